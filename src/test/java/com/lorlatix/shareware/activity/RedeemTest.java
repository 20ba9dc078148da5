/*
 * Checks the Redeem screen against the test backend: the balance, payout and tariff table it
 * shows, the confirm dialog and request that follow a tap on the redeem button, the order of the
 * checks that can block that request, and the retry card shown after a network error. The @After
 * hook stops and restarts the backend on the same port, so each test starts from the seed balances
 * with baseUrl still valid.
 */
package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RedeemTest extends AppTestBase {

    private static Redeem open() {
        return Robolectric.buildActivity(Redeem.class).setup().get();
    }

    private static View root(Redeem redeem) {
        return redeem.getWindow().getDecorView();
    }

    @After
    public void resetBackend() throws Exception {
        whileBackendDown(() -> { }); // a redeem empties the balance: give the next tests the seed data
    }

    @Test
    public void showsTariffAndRedeemsAfterConfirm() throws Exception {
        signIn("9000000001"); // 5200 coins at 7 paise
        Redeem redeem = open();
        View v = root(redeem);
        // The balance arrives asynchronously, so each test waits for it before reading the fields
        // derived from it.
        waitUntil(() -> text(v, R.id.user_balance).equals("5200"));
        assertNull(redeem.mInterstitialAd); // the ad stand-in fails every load
        // 5200 coins at 7 paise is 36400 paise, shown as 364 rupees; the 700 below is that rate
        // times 100.
        assertEquals("364 Rs", text(v, R.id.payable_amount));
        assertEquals("5200 x 7 paise", text(v, R.id.multiply_paise_per_coin));
        assertEquals("700", text(v, R.id.coins_100_paise));
        assertEquals("Request Redeem 364 Rs", text(v, R.id.redeem_now_btn));
        GridLayout grid = v.findViewById(R.id.tariff_grid_layout);
        // Four ranges with their paise-per-coin rates, one TextView per cell in row order; 5200
        // falls in 5000 - 19999, hence the rate 7.
        String[] cells = {"0 - 999", "0", "1000 - 4999", "5", "5000 - 19999", "7", "20000 - 999999", "10"};
        assertEquals(cells.length, grid.getChildCount());
        for (int i = 0; i < cells.length; i++) assertEquals(cells[i], ((TextView) grid.getChildAt(i)).getText().toString());

        v.findViewById(R.id.redeem_now_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Your UPI: - asha@upi"));
        // Only the positive button sends the request; the success layout appearing shows the reply
        // was handled.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> v.findViewById(R.id.redeem_success_layout).getVisibility() == View.VISIBLE);
        assertEquals("Redeem request of Rs 364 received, it is processing", text(v, R.id.redeem_request_status));
        assertEquals(View.VISIBLE, v.findViewById(R.id.redeem_request_status_holder).getVisibility());
        // A successful request marks a redeem as processing in the session, and that flag blocks a
        // further request, as the next test shows.
        assertEquals(1, session.getRedeemProcessing());
        Map<String, String> sent = backend.lastParams("User/requestRedeem");
        assertEquals("364", sent.get("redeem_amount"));
        assertEquals("5200", sent.get("redeem_coins"));
        // the refetch runs after requestReview (Play Core's real ReviewManagerFactory): so that did not throw
        waitUntil(() -> text(v, R.id.user_balance).equals("0"));

        v.findViewById(R.id.redeem_history_btn).performClick();
        assertEquals(RedeemHistory.class.getName(), shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void requestChecksRunInOrder() throws Exception {
        signIn("9000000004"); // 750 coins (0 paise), no UPI, no email
        Redeem redeem = open();
        View v = root(redeem), button = v.findViewById(R.id.redeem_now_btn);
        waitUntil(() -> text(v, R.id.user_balance).equals("750"));
        // 750 falls in the 0 - 999 range at rate 0, so the button reads Not Withdrawable.
        assertEquals("Not Withdrawable", text(v, R.id.redeem_now_btn));

        // Setting processing while still not withdrawable shows the withdrawable check comes
        // first; each later step clears one blocker and expects the next check's toast, so the
        // test relies on each click reading the session anew.
        session.setRedeemProcessing(1);
        button.performClick();
        assertEquals(redeem.getString(R.string.not_withdrawable), ShadowToast.getTextOfLatestToast());
        session.setWithdrawable(1);
        button.performClick();
        assertEquals(redeem.getString(R.string.redeem_already_process), ShadowToast.getTextOfLatestToast());
        session.setRedeemProcessing(0);
        button.performClick();
        assertEquals(redeem.getString(R.string.please_update_your_upi), ShadowToast.getTextOfLatestToast());
        // The argument order follows signIn: the email is empty while the UPI is now set, so only
        // the email check remains.
        session.setUserInfo("SW1004", session.getUserid(), session.getMobile(), "Rahul", "Das", "", "rahul@upi", "", "", "");
        button.performClick();
        assertEquals(redeem.getString(R.string.please_update_your_email), ShadowToast.getTextOfLatestToast());
        // No confirm dialog appeared, since every click stopped at a check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void networkErrorShowsRetryCardThatReloads() throws Exception {
        signIn("9000000001");
        // A one-element array lets the lambda hand the activity out, since a captured local must
        // be effectively final.
        Redeem[] redeem = new Redeem[1];
        whileBackendDown(() -> {
            redeem[0] = open();
            // With the backend stopped the load fails, and the screen swaps its content for the
            // try-again card.
            waitUntil(() -> redeem[0].findViewById(R.id.try_again_layout).getVisibility() == View.VISIBLE);
        });
        View v = root(redeem[0]);
        assertEquals(View.GONE, v.findViewById(R.id.srl).getVisibility());
        assertEquals("Something Wrong!", ShadowToast.getTextOfLatestToast());

        signIn("9000000001"); // the restarted stand-in forgot the token
        v.findViewById(R.id.try_again_layout).performClick();
        waitUntil(() -> text(v, R.id.user_balance).equals("5200"));
        assertEquals(View.GONE, v.findViewById(R.id.try_again_layout).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.srl).getVisibility());
    }
}
