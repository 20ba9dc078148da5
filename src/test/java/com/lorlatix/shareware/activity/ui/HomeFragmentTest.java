/*
 * Tests HomeFragment inside Feed. It checks the greeting, the balance and today's earnings against
 * the profile reply, the seven category tabs in order, and the two-image promo carousel, whose
 * second item opens a MyCustomDialog. It also covers the bell and logout actions. openFeed waits
 * until feed_container holds HomeFragment, and next waits for and consumes the next started
 * activity. An empty JWT at startup must send the user to Login and finish Feed.
 */
package com.lorlatix.shareware.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jama.carouselview.CarouselView;
import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.Feed;
import com.lorlatix.shareware.activity.Notifications;
import com.lorlatix.shareware.auth.Login;
import com.lorlatix.shareware.customviews.MyCustomDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeFragmentTest extends AppTestBase {

    private Feed openFeed() {
        Feed feed = Robolectric.buildActivity(Feed.class).setup().get();
        waitUntil(() -> feed.getSupportFragmentManager().findFragmentById(R.id.feed_container) instanceof HomeFragment);
        return feed;
    }

    private static String text(Feed feed, int id) {
        return ((TextView) feed.findViewById(id)).getText().toString();
    }

    private static String next(Feed feed) {
        waitUntil(() -> shadowOf(feed).peekNextStartedActivity() != null);
        return shadowOf(feed).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsGreetingBalanceTabsAndPromoCarousel() throws Exception {
        signIn("9000000001");
        // The profile is fetched directly first so the expected balance values come from the same
        // kind of reply the screen shows.
        JSONObject me = new JSONObject(post("User/fetchUserProfileDetails", "")).getJSONArray("customer_data").getJSONObject(0);
        Feed feed = openFeed();
        assertEquals("Asha", text(feed, R.id.hello_user));
        // The balance arrives after the view is built, so waiting on today's text ensures the
        // reply was applied.
        waitUntil(() -> text(feed, R.id.top_today_balance_text).length() > 0);
        assertEquals(me.getString("balance"), text(feed, R.id.top_balance_text));
        assertEquals(me.getString("today_earnings"), text(feed, R.id.top_today_balance_text));
        // The balance is also stored in the session.
        assertEquals(me.getString("balance"), session.getBalance());

        TabLayout tabs = feed.findViewById(R.id.tabLayout);
        // Titles are expected in this exact order, with Latest News at position 0.
        String[] titles = {"Latest News", "Technology", "Sports", "Products", "Videos", "Apps", "Social Media"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        CarouselView carousel = feed.findViewById(R.id.image_slider);
        assertEquals(2, carousel.getAdapter().getCount());
        // Both carousel pages must be real child views, each with a drawable loaded.
        assertEquals(2, carousel.getChildCount());
        for (int i = 0; i < 2; i++) assertNotNull(((ImageView) carousel.getChildAt(i)).getDrawable());
        carousel.getChildAt(1).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo instanceof MyCustomDialog && promo.isShowing());
        assertEquals("JackPot Offer!", ((TextView) promo.findViewById(R.id.bs_modal_title)).getText().toString());

        long threads = volleyThreads();
        openFeed(); // Home's view made anew: its requests join the app's one queue
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void bellOpensNotificationsAndLogoutClearsSession() throws Exception {
        signIn("9000000002");
        Feed feed = openFeed();
        feed.findViewById(R.id.notification_icon_holder).performClick();
        assertEquals(Notifications.class.getName(), next(feed));

        // Logout must open Login, finish Feed and empty the token and first name, leaving
        // isLoggedIN false.
        feed.findViewById(R.id.logout).performClick();
        assertEquals(Login.class.getName(), next(feed));
        assertTrue(feed.isFinishing());
        assertFalse(session.isLoggedIN());
        assertEquals("", session.getJwtToken());
        assertEquals("", session.getFirstName());
    }

    @Test
    public void emptyTokenLogsOut() throws Exception {
        signIn("9000000002");
        // An empty token set before Feed starts must log out at once, with no tap needed.
        session.setJwtToken("");
        Feed feed = openFeed();
        assertEquals(Login.class.getName(), next(feed));
        assertTrue(feed.isFinishing());
        assertFalse(session.isLoggedIN());
    }
}
