/*
 * Checks both notification screens: each must load the expected backend URL into its WebView. The
 * shadow WebView only records that URL, so the test fetches the page itself over HTTP and looks
 * for the user's notes or the category offers.
 */
package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationsTest extends AppTestBase {

    @Test
    public void notificationsPageShowsTheUsersNotes() throws Exception {
        signIn("9876500061");
        // Sharing post 303 and then opening the link with a GET (null form) gives the backend a
        // view to report, which the page below lists as coins earned.
        String link = new JSONObject(post("Common/generateShareLink", "postid=303")).getString("shareLink");
        fetch(link, null);

        Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
        String url = shadowOf((WebView) screen.findViewById(R.id.tandc_webview)).getLastLoadedUrl();
        assertEquals(Constants.NOTIFICATIONS_URL + "/" + session.getUserid(), url);
        String page = fetch(url, null);
        assertTrue(page, page.contains("Your referral code is " + session.getReferralCode()));
        // The post title appears HTML-escaped, so its quotes show as &quot;.
        assertTrue(page, page.contains("+5 coins: a view on your share of &quot;Street Food Tour of Delhi&quot;"));
    }

    @Test
    public void notificationTabShowsTheNotificationCentre() throws Exception {
        signIn("9876500062");
        Feed feed = Robolectric.buildActivity(Feed.class).setup().get();
        ((BottomNavigationView) feed.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_notification);
        // Commits the tab switch now so the notification fragment's WebView exists for
        // findViewById.
        feed.getSupportFragmentManager().executePendingTransactions();
        String url = shadowOf((WebView) feed.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(Constants.NOTIFICATION_CENTER_URL, url);
        String page = fetch(url, null);
        assertTrue(page, page.contains("Technology: New Budget Phone Launches at Rs 8999 - earn 5 coins per view"));
        assertTrue(page, page.contains("Apps: Photo Editor Lite - earn 2 coins per view"));
    }
}
