/*
 * Tests WebviewActivity opened with the coins-info URL extra. The page must load with the
 * session's token, mobile and user id as query parameters. Links that leave the site or ask for a
 * new window must turn into ACTION_VIEW intents. onPageFinished must push the token and mobile
 * into localStorage for the loaded page but not for an outside site. A second, freshly inflated
 * MyWebView is checked for its own client. The JavaScript bridge registered as Android is called
 * for navigation, sharing, login, logout and back. The ScriptLog shadow collects evaluated scripts
 * in a static list that the tests clear before each check.
 */
package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.customviews.MyWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registering ScriptLog here makes Robolectric use it instead of the stock WebView shadow for
 * every WebView in this class's tests.
 */
@Config(shadows = WebviewActivityTest.ScriptLog.class)
public class WebviewActivityTest extends AppTestBase {

    /** ShadowWebView keeps only the last script; this keeps them all. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * The list is static so the activity's WebView and the test see the same list; nothing
         * resets it between tests, hence the clear() calls before each check.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps the stock shadow behaviour, including its own record of the last
            // script.
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Set by open(); each test calls signIn before open() so the activity sees the signed-in
     * session.
     */
    private WebviewActivity screen;
    private MyWebView web;

    /** WebviewActivity started as the Profile tab starts it for the coins info. */
    private void open() {
        // Only the url extra is given; the token, mobile and user id seen later in the loaded URL
        // are appended by the activity from the session.
        Intent intent = new Intent(context, WebviewActivity.class).putExtra("url", Constants.TENTATIVE_COINS_INFO_URL);
        screen = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        web = screen.findViewById(R.id.mywebview);
    }

    private Intent started() {
        return shadowOf(screen).getNextStartedActivity();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void loadsThePageAsTheUserAndRoutesLinks() throws Exception {
        signIn("9876500071");
        open();
        String url = shadowOf(web).getLastLoadedUrl();
        // The expected form is the base URL, then token, mobile and userid joined as one query
        // string, in that order.
        assertEquals(Constants.TENTATIVE_COINS_INFO_URL + "?token=" + session.getJwtToken() + "&mobile=9876500071&userid="
                + session.getUserid(), url);
        assertTrue(fetch(url, null).contains("Your balance: 0 coins"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link under baseUrl without new_window returns false, so the WebView loads it itself
        // and no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(web, baseUrl + "terms_and_conditions"));
        // There are three ways out: a tel: URI, an own-site page with new_window=1, and an outside
        // site. Each must return true and start ACTION_VIEW carrying exactly that link.
        String[] leaving = {"tel:+919876500071", baseUrl + "p/201?new_window=1", "https://news.example.org/story"};
        for (String link : leaving) {
            assertTrue(client.shouldOverrideUrlLoading(web, link));
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
        }

        ScriptLog.scripts.clear();
        // Finishing the app's own page must inject two scripts, the token first and then the
        // mobile, in that order.
        client.onPageFinished(web, url);
        assertEquals(Arrays.asList("window.localStorage.setItem('utoken','" + session.getJwtToken() + "');",
                "window.localStorage.setItem('umisid','9876500071');"), ScriptLog.scripts);
        ScriptLog.scripts.clear();
        // An outside page gets no scripts, so the token is not written into that site's storage.
        client.onPageFinished(web, "https://news.example.org/story");
        assertTrue(ScriptLog.scripts.isEmpty());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void webViewsOwnClientKeepsOtherSitesOutAndBearsErrors() throws Exception {
        signIn("9876500074");
        open();
        // A MyWebView inflated outside the activity exposes the client the view installs for
        // itself, which is what this test checks.
        MyWebView own = (MyWebView) screen.getLayoutInflater().inflate(R.layout.activity_webview, null).findViewById(R.id.mywebview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, own.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(own).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(own, baseUrl + "terms_and_conditions"));
        assertTrue(client.shouldOverrideUrlLoading(own, "https://news.example.org/story"));
        assertEquals("https://news.example.org/story", started().getDataString());

        own.loadMyURL(Constants.TANDC_URL); // hands over no views to switch on an error
        // The request and response are null; the check is only that the call completes without
        // throwing.
        client.onReceivedHttpError(own, null, null);
    }

    @Test
    public void javascriptBridgeActsForThePage() throws Exception {
        signIn("9876500072");
        open();
        // The bridge is looked up under the name Android and is the MyWebView object itself.
        MyWebView bridge = (MyWebView) shadowOf(web).getJavascriptInterface("Android");

        // WebAction must open another WebviewActivity with the given URL in its url extra.
        bridge.WebAction(Constants.FEED_WEBVIEW_URL);
        Intent next = started();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.FEED_WEBVIEW_URL, next.getStringExtra("url"));

        // Each medium name is paired with the package its share intent must target; the share is
        // wrapped in a chooser and read back through EXTRA_INTENT.
        String[][] media = {{"facebook", "com.facebook.katana"}, {"telegram", "org.telegram.messenger"}, {"sms", "com.whatsapp"}};
        for (String[] m : media) {
            bridge.sharePostTo(baseUrl + "s/sh1", m[0]);
            Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(m[1], share.getPackage());
            assertEquals(baseUrl + "s/sh1", share.getStringExtra(Intent.EXTRA_TEXT));
        }

        String code = session.getReferralCode();
        // The Firebase token is set before saveLogin so the test can check that the bridge still
        // reports it afterwards.
        session.setFirebaseToken("fcm-72");
        bridge.saveLogin("9876500073", "73", "web-token");
        // saveLogin replaces mobile, user id and token and marks the session logged in, while the
        // referral code from the earlier sign-in is kept.
        assertEquals(Arrays.asList("9876500073", "73", "web-token", true),
                Arrays.asList(session.getMobile(), session.getUserid(), session.getJwtToken(), session.isLoggedIN()));
        assertEquals(Arrays.asList("9876500073", code, "fcm-72"),
                Arrays.asList(bridge.getMobile(), bridge.getReferralCode(), bridge.getFirebaseToken()));

        // logout empties the user id and token and clears the logged-in flag but leaves the mobile
        // in place.
        bridge.logout();
        assertEquals(Arrays.asList("9876500073", "", "", false),
                Arrays.asList(session.getMobile(), session.getUserid(), session.getJwtToken(), session.isLoggedIN()));

        // navigateBack must finish the hosting activity.
        bridge.navigateBack();
        assertTrue(screen.isFinishing());
    }
}
