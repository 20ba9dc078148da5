/*
 * Robolectric tests of the Profile tab, opened the way a user does it: sign in a seeded user,
 * build Feed, select the profile item in the bottom navigation, then read the fragment's views.
 * Most checks wait for the SwipeRefreshLayout to stop refreshing, or for a text to change, because
 * the profile request completes asynchronously. The tests first check what the tab shows from the
 * session cache and then from the server reply. They also cover the clipboard, share and
 * navigation buttons, logout, and the error path with the backend down. Earning coins changes
 * server state, so the @After hook restores the seed data for later tests.
 */
package com.lorlatix.shareware.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.EditProfile;
import com.lorlatix.shareware.activity.Feed;
import com.lorlatix.shareware.activity.Rank;
import com.lorlatix.shareware.activity.Redeem;
import com.lorlatix.shareware.activity.ReferralHistory;
import com.lorlatix.shareware.activity.TermsAndConditions;
import com.lorlatix.shareware.activity.WebviewActivity;
import com.lorlatix.shareware.auth.Login;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileFragmentTest extends AppTestBase {
    /**
     * The Feed of the current test; profileTab and the started-activity checks read it, so it must
     * be set before either is used.
     */
    private Feed feed;

    /**
     * Builds Feed through create, start and resume, then switches to the profile tab and returns
     * the fragment's root view.
     */
    private View openProfile() {
        feed = Robolectric.buildActivity(Feed.class).setup().get();
        return profileTab();
    }

    /** Opens the Profile tab as the user does: Feed's bottom navigation. */
    private View profileTab() {
        ((BottomNavigationView) feed.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        // Applies the fragment transaction queued by the item selection, so the lookup below finds
        // the profile fragment rather than the one shown before.
        feed.getSupportFragmentManager().executePendingTransactions();
        return feed.getSupportFragmentManager().findFragmentById(R.id.feed_container).getView();
    }

    /**
     * Counts the tab as loaded once the refresh spinner is off; the error test shows that it also
     * goes off when the request fails.
     */
    private static boolean loaded(View v) {
        return !((SwipeRefreshLayout) v.findViewById(R.id.srl)).isRefreshing();
    }

    @After
    public void resetBackend() throws Exception {
        whileBackendDown(() -> { }); // a view below earns coins: give the next tests the seed data
    }

    @Test
    public void showsCachedThenFetchedProfileAndEarnings() throws Exception {
        signIn("9000000001");
        // one view of a share link earns 4 coins today (post 101)
        fetch(new JSONObject(post("Common/generateShareLink", "postid=101")).getString("shareLink"), null);
        // Feed is built here rather than through openProfile so the cached credits can be
        // overwritten after setup and before the tab reads them.
        feed = Robolectric.buildActivity(Feed.class).setup().get();
        session.setCredits("10", "42"); // after Home, which may have stored the balance already
        View v = profileTab();
        // 42 is not a value the server would send, so seeing it proves the tab shows the cached
        // balance before its own request returns.
        assertEquals("42", text(v, R.id.balance));
        assertEquals("Asha Rao", text(v, R.id.full_name));

        // The fetched balance of 5204 includes the 4 coins just earned, which also show as today's
        // earning; total profit equals the balance because nothing has been redeemed yet.
        waitUntil(() -> text(v, R.id.balance).equals("5204"));
        assertEquals("5204", text(v, R.id.total_profit));
        assertEquals("4", text(v, R.id.today_earning));
        assertEquals("0", text(v, R.id.referral_earning));
        assertEquals("9000000001", text(v, R.id.mobile_number));
        assertEquals("asha@example.com", text(v, R.id.email));
        assertEquals("asha@upi", text(v, R.id.vpa));
        assertEquals(Constants.REFER_URL + "SW1001", text(v, R.id.referral_link));
        // The fetched balance is written back to the session, replacing the 42 set earlier.
        assertEquals("5204", session.getBalance());
        // The profile request carries the signed-in user's id, 1 for this seeded user.
        assertEquals("1", backend.lastParams("User/fetchUserProfileDetails").get("userid"));

        // The redeem goes straight to the API, bypassing the UI, so only the pull-to-refresh below
        // can bring the new values onto the screen.
        assertTrue(post("User/requestRedeem", "").contains("\"success\"")); // the balance goes, the credits stay
        pullToRefresh(v.findViewById(R.id.srl));
        // Waiting for 0 shows that a second request ran; total profit stays at 5204, so the two
        // fields come from separate values.
        waitUntil(() -> text(v, R.id.balance).equals("0"));
        assertEquals("5204", text(v, R.id.total_profit));
    }

    @Test
    public void copiesReferralLinkAndInvitesByWhatsApp() throws Exception {
        signIn("9000000001");
        View v = openProfile();
        // Waits for the first load so the clicks below do not race the profile request.
        waitUntil(() -> loaded(v));
        v.findViewById(R.id.copy_referral_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(Constants.REFER_URL + "SW1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied To Clipboard", ShadowToast.getTextOfLatestToast());

        v.findViewById(R.id.invite_whatsapp).performClick();
        // The fragment starts activities through its host, so the intent is recorded on Feed.
        Intent chooser = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        // The referral creative is expected as a content URI for refer.png under the app's
        // provider authority.
        assertEquals(Uri.parse("content://com.lorlatix.shareware.provider/cache/refer.png"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Use my referral code SW1001"));
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        signIn("9000000001");
        View v = openProfile();
        // Parallel arrays: tapping taps[i] must start opens[i]; two views lead to EditProfile and
        // two to ReferralHistory.
        int[] taps = {R.id.profile_image, R.id.edit_profile_btn, R.id.referral_history, R.id.referral_profit_holder,
                R.id.apply_withdraw_btn, R.id.tandc_buttom, R.id.show_ranking_chart, R.id.total_profit_holder};
        Class<?>[] opens = {EditProfile.class, EditProfile.class, ReferralHistory.class, ReferralHistory.class,
                Redeem.class, TermsAndConditions.class, Rank.class, WebviewActivity.class};
        // Declared outside the loop so the last intent, from total profit to WebviewActivity, can
        // be checked for its url extra.
        Intent next = null;
        for (int i = 0; i < taps.length; i++) {
            v.findViewById(taps[i]).performClick();
            // getNextStartedActivity removes the intent, so each pass sees only the activity
            // started by its own tap.
            next = shadowOf(feed).getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
        }
        assertEquals(Constants.TENTATIVE_COINS_INFO_URL, next.getStringExtra("url"));
    }

    @Test
    public void logoutOpensLoginAndClearsSessionButMobile() throws Exception {
        signIn("9000000001");
        openProfile().findViewById(R.id.logout).performClick();
        assertEquals(Login.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        // Feed finishes as Login opens, so it does not stay under the login screen.
        assertTrue(feed.isFinishing());
        assertFalse(session.isLoggedIN());
        // Token, user id and first name become empty strings, but the mobile number is kept.
        assertEquals("", session.getJwtToken());
        assertEquals("", session.getUserid());
        assertEquals("", session.getFirstName());
        assertEquals("9000000001", session.getMobile());
    }

    @Test
    public void missingEmailAndUpiAndNetworkErrorAreShown() throws Exception {
        signIn("9000000004"); // Rahul: no email, no UPI
        // Opening the tab and every check below run while requests fail.
        whileBackendDown(() -> {
            View v = openProfile();
            waitUntil(() -> "Something Wrong!".equals(ShadowToast.getTextOfLatestToast()));
            // The spinner stops even though the request failed.
            assertTrue(loaded(v));
            // Without a successful fetch, these texts come from the session stored at sign-in; the
            // empty email and UPI show as placeholder texts.
            assertEquals("Email Not Updated", text(v, R.id.email));
            assertEquals("Upi Not Updated", text(v, R.id.vpa));
            assertEquals("Rahul Das", text(v, R.id.full_name));
        });
    }
}
