/*
 * Robolectric tests of the OTP sign-in screen. The first tap on the login button requests an OTP;
 * that reveals the OTP field and relabels the button Verify, and the second tap verifies. The
 * tests read the generated OTP back from the backend with lastOtp, and they wait for started
 * activities or toasts because every request completes asynchronously. After a successful sign-in
 * the screen opens Feed when the stored user has names, and UserInfo otherwise. assertNoRequest
 * proves that invalid input never reaches the server.
 */
package com.lorlatix.shareware.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.Feed;
import com.lorlatix.shareware.activity.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

public class LoginTest extends AppTestBase {

    private Login start() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    /**
     * Sets the text directly without key events; the checks below depend only on the field's value
     * when the button is clicked.
     */
    private static void type(Login login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void signInWithOtpOpensUserInfoForNewUser() {
        Login login = start();
        // An unregistered number, so the server creates a user without names and verification
        // leads to UserInfo.
        type(login, R.id.mobile, "9123456780");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> login.findViewById(R.id.otp_holder).getVisibility() == View.VISIBLE);
        assertEquals("Verify", ((TextView) login.findViewById(R.id.login_btn)).getText().toString());

        // The app never shows the OTP, so the test reads the one the server generated for this
        // number.
        type(login, R.id.otp, backend.lastOtp("9123456780"));
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("9123456780", session.getMobile());
        // A token from the verify reply has been stored in the session.
        assertFalse(session.getJwtToken().isEmpty());
    }

    @Test
    public void requestOtpWhileBackendDownShowsError() throws Exception {
        Login login = start();
        type(login, R.id.mobile, "9123456781");
        whileBackendDown(() -> {
            login.findViewById(R.id.login_btn).performClick();
            // Any toast marks the failed request; once this block ends the backend answers again.
            waitUntil(() -> ShadowToast.getLatestToast() != null);
        });
        assertEquals(login.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        // After a failure the button is still in request mode, so a second tap must still request
        // an OTP and reveal the OTP field.
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> login.findViewById(R.id.otp_holder).getVisibility() == View.VISIBLE);
    }

    private Login requestOtp(String mobile) {
        Login login = start();
        type(login, R.id.mobile, mobile);
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> login.findViewById(R.id.otp_holder).getVisibility() == View.VISIBLE);
        return login;
    }

    /**
     * Waits for the asynchronous request to start an activity, then takes that activity's class
     * name.
     */
    private static String nextActivity(Login login) {
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    /** Idles a while, then checks that no new request reached the path. */
    private static void assertNoRequest(String path, Map<String, String> before) throws Exception {
        idleAWhile();
        assertSame(before, backend.lastParams(path));
    }

    @Test
    public void seededUserWithNamesLandsOnFeed() {
        Login login = requestOtp("9000000001");
        type(login, R.id.otp, backend.lastOtp("9000000001"));
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(Feed.class.getName(), nextActivity(login));
        assertEquals("Asha", session.getFirstName());
        assertTrue(session.isLoggedIN() && login.isFinishing());
    }

    @Test
    public void badInputShowsToastsAndWrongOtpShowsServerMessage() throws Exception {
        Login login = start();
        Map<String, String> before = backend.lastParams("Login/appLogin");
        // Nine digits, one short of a valid number.
        type(login, R.id.mobile, "912345678");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.invalidmobile), ShadowToast.getTextOfLatestToast());
        assertNoRequest("Login/appLogin", before);

        login = requestOtp("9123456782");
        before = backend.lastParams("Login/verifyOTP");
        // Five digits, one short of a full OTP.
        type(login, R.id.otp, "12345");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.enter_6_digit_otp), ShadowToast.getTextOfLatestToast());
        assertNoRequest("Login/verifyOTP", before);

        // Picks a six-digit code that is sure to differ from the real OTP: if that OTP is 111111,
        // the test types 222222.
        String wrong = backend.lastOtp("9123456782").equals("111111") ? "222222" : "111111";
        type(login, R.id.otp, wrong);
        login.findViewById(R.id.login_btn).performClick();
        // The toast shows the server's message text, not an app string.
        waitUntil(() -> "Wrong OTP, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isLoggedIN());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void resendAfterTimerSendsNewOtp() throws Exception {
        Login login = requestOtp("9123456783");
        TextView resend = login.findViewById(R.id.resend_otp_btn);
        assertFalse(resend.isEnabled());
        // Runs the main looper's delayed tasks for 61 seconds so the resend countdown finishes and
        // re-enables the button.
        shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        assertEquals("Resend OTP", resend.getText().toString());
        whileBackendDown(() -> { // a failed resend may be tried again
            resend.performClick();
            // The button is disabled as soon as the resend request starts, and is enabled again
            // once the request fails.
            assertFalse(resend.isEnabled());
            waitUntil(resend::isEnabled);
        });
        resend.performClick();
        waitUntil(() -> backend.lastParams("Login/appLogin") != null); // the stand-in started anew
        // The new OTP request went out for the same mobile number.
        assertEquals("9123456783", backend.lastParams("Login/appLogin").get("mobile"));
    }

    @Test
    public void signedInUserReopeningLoginSkipsIt() throws Exception {
        signIn("9000000002");
        Login login = start();
        // A signed-in user with a stored name never sees Login; it forwards to Feed and finishes.
        assertEquals(Feed.class.getName(), nextActivity(login));
        assertTrue(login.isFinishing());

        // Rewrites the stored user info with blank name fields apart from Singh, which sends the
        // reopened Login to UserInfo instead of Feed.
        session.setUserInfo("SW1002", "2", "9000000002", "", "Singh", "", "", "", "", "");
        login = start();
        assertEquals(UserInfo.class.getName(), nextActivity(login));
        assertTrue(login.isFinishing());
    }
}
