/*
 * Opens Feed for a signed-in user and checks what the first load leaves behind: category tabs
 * saved in the session as a JSON array, the home fragment in feed_container and an info dialog on
 * screen; then it drives the bottom navigation through each item. open() idles until a fragment is
 * present, since the first one may appear only after setup returns.
 */
package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.ui.HistoryFragment;
import com.lorlatix.shareware.activity.ui.HomeFragment;
import com.lorlatix.shareware.activity.ui.NotificationFragment;
import com.lorlatix.shareware.activity.ui.ProfileFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FeedTest extends AppTestBase {

    /**
     * Whatever fragment currently fills the feed container, or null before any has been added.
     */
    private static Fragment shown(Feed feed) {
        return feed.getSupportFragmentManager().findFragmentById(R.id.feed_container);
    }

    private Feed open() throws Exception {
        signIn("9000000003");
        Feed feed = Robolectric.buildActivity(Feed.class).setup().get();
        waitUntil(() -> shown(feed) != null);
        return feed;
    }

    @Test
    public void openingFeedStoresTabsShowsHomeAndInfoPopup() throws Exception {
        Feed feed = open();
        assertTrue(shown(feed) instanceof HomeFragment);
        JSONArray tabs = new JSONArray(session.getTabsCategory());
        // The session holds the tabs as a string; parsing it checks both the count of 6 and the
        // order.
        assertEquals(6, tabs.length());
        assertEquals("Technology", tabs.getJSONObject(0).getString("title"));
        assertEquals("1", tabs.getJSONObject(2).getString("id"));
        assertEquals("Social Media", tabs.getJSONObject(5).getString("title"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof MyCustomInfoDialog);
        assertTrue(popup.isShowing());
    }

    @Test
    public void bottomNavigationSwitchesTabs() throws Exception {
        Feed feed = open();
        BottomNavigationView nav = feed.findViewById(R.id.bottom_navigation);
        // Items are visited in a fixed order ending back on home, so every switch, including the
        // return, is checked.
        int[] items = {R.id.nav_history, R.id.nav_notification, R.id.nav_profile, R.id.nav_home};
        Class<?>[] expected = {HistoryFragment.class, NotificationFragment.class, ProfileFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            // Idling runs the fragment transaction the selection queued, so the container holds
            // the new fragment before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[i], shown(feed).getClass());
        }
    }
}
