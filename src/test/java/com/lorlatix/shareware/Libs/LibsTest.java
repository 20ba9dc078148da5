/*
 * Checks static helpers in Libs against Robolectric's shadows and the test backend: the input
 * validators and their toasts, query-string parsing, share intents per medium, the FCM-token
 * upload and status-bar styling. Each test reads its result from what the shadows record (toasts,
 * started activities, window flags) or from the parameters the backend saw last.
 */
package com.lorlatix.shareware.Libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LibsTest extends AppTestBase {

    @Test
    public void validateMobileAndOtpCheckExactLength() {
        // A 10-digit mobile and a 6-digit OTP both pass, and the zero toast count below shows that
        // valid input raises no toast.
        assertTrue(Libs.validateMobile(context, "9876543210") && Libs.validateOTP(context, "123456"));
        assertEquals(0, ShadowToast.shownToastCount());
        // One digit too many (11) fails, and the latest toast names the reason; a 7-digit OTP
        // fails the same way.
        assertFalse(Libs.validateMobile(context, "98765432101"));
        assertEquals(context.getString(R.string.invalidmobile), ShadowToast.getTextOfLatestToast());
        assertFalse(Libs.validateOTP(context, "1234567"));
        assertEquals(context.getString(R.string.enter_6_digit_otp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getQueryStringLastValueWinsAbsentIsEmpty() {
        assertEquals("SW1001", Libs.getQueryString("utm_source=SW1001&utm_medium=organic", "utm_source"));
        // With the key a given twice, the later value 2 is returned, not the first.
        assertEquals("2", Libs.getQueryString("a=1&b=x&a=2", "a"));
        // An absent key yields an empty string rather than null.
        assertEquals("", Libs.getQueryString("utm_medium=organic", "utm_source"));
    }

    @Test
    public void shareLinkToSocialPinsPackageByMedium() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pair is a medium and the package the inner share intent must be pinned to; the last
        // medium expects a null package.
        String[][] map = {{Constants.LINK_SHARE_MEDIUM_WHATSAPP, "com.whatsapp"},
                {Constants.LINK_SHARE_MEDIUM_FACEBOOK, "com.facebook.katana"},
                {Constants.LINK_SHARE_MEDIUM_MESSANGER, "com.facebook.katana"},
                {Constants.LINK_SHARE_MEDIUM_TWITTER, "com.twitter.android"},
                {Constants.LINK_SHARE_MEDIUM_TELEGRAM, "org.telegram.messenger"},
                {Constants.LINK_SHARE_MEDIUM_MESSAGES, "com.google.android.apps.messaging"},
                {Constants.LINK_SHARE_MEDIUM_INSTAGRAM, "com.instagram.android"},
                {Constants.LINK_SHARE_MEDIUM_SNAPCHAT, "com.snapchat.android"},
                {Constants.LINK_SHARE_MEDIUM_LINKEDIN, "com.linkedin.android"},
                {Constants.LINK_SHARE_MEDIUM_OTHER, null}};
        for (String[] m : map) {
            Libs.shareLinkToSocial(a, "http://x/s/sh1", m[0]);
            // Only the chooser is started; the share intent sits inside it as EXTRA_INTENT and
            // carries the link as its text.
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(m[0], m[1], share.getPackage());
            assertEquals("http://x/s/sh1", share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void saveFcmTokenSendsOnlyAStoredToken() throws Exception {
        signIn("9000000004");
        // assertSame below compares identity, so it passes only if no new save_fcm_token request
        // replaced this map.
        Map<String, String> before = backend.lastParams("Login/save_fcm_token");
        Libs.save_fcm_token(context, session);
        // With no Firebase token stored, about 300 ms (15 × 20 ms) of idling gives any stray
        // request time to arrive.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertSame(before, backend.lastParams("Login/save_fcm_token"));

        session.setFirebaseToken("fcm-token-4");
        Libs.save_fcm_token(context, session);
        // Once a token is stored, the request goes out with the session's user id and JWT.
        waitUntil(() -> backend.lastParams("Login/save_fcm_token") != before);
        Map<String, String> sent = backend.lastParams("Login/save_fcm_token");
        assertEquals("fcm-token-4", sent.get("fcm_token"));
        assertEquals("4", sent.get("userid"));
        assertEquals(session.getJwtToken(), sent.get("token"));
    }

    @Test
    public void setStatusBarColorDrawsSolidColour() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Window w = a.getWindow();
        // Translucent status is set first so the test can see setStatusBarColor clear it and add
        // the system-bar-background flag.
        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Libs.setStatusBarColor(a, Color.RED);
        int flags = w.getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(Color.RED, w.getStatusBarColor());
    }
}
