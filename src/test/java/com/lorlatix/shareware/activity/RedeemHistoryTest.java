package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RedeemHistoryTest extends AppTestBase {

    @After
    public void resetBackend() throws Exception {
        whileBackendDown(() -> { }); // the redeem below empties the balance: give the next tests the seed data
    }

    @Test
    public void listsPastTransfers() throws Exception {
        signIn("9000000002"); // 3100 coins at 5 paise
        assertTrue(post("User/requestRedeem", "redeem_amount=155&redeem_coins=3100").contains("\"success\""));
        // The stand-in never completes a transfer, and a processing one blocks the next: one row is all a user gets.
        assertTrue(post("User/requestRedeem", "redeem_amount=0&redeem_coins=0").contains("already processing"));

        RedeemHistory screen = Robolectric.buildActivity(RedeemHistory.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("155", text(row, R.id.transfer_rupees));
        assertEquals("3100", text(row, R.id.transfer_coins));
        assertEquals("Rs 155 is being sent to vikram@upi", text(row, R.id.transfer_message));
        assertTrue(text(row, R.id.transfer_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        signIn("9000000003"); // no transfers: a refresh empties the list on screen
        pullToRefresh(screen.findViewById(R.id.srl));
        waitUntil(() -> list.getChildCount() == 0);
    }
}
