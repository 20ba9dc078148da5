package com.lorlatix.shareware.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

public class LoginTest extends AppTestBase {

    private Login start() {
        return Robolectric.buildActivity(Login.class).setup().get();
    }

    private static void type(Login login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void signInWithOtpOpensUserInfoForNewUser() {
        Login login = start();
        type(login, R.id.mobile, "9123456780");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> login.findViewById(R.id.otp_holder).getVisibility() == View.VISIBLE);
        assertEquals("Verify", ((TextView) login.findViewById(R.id.login_btn)).getText().toString());

        type(login, R.id.otp, backend.lastOtp("9123456780"));
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("9123456780", session.getMobile());
        assertFalse(session.getJwtToken().isEmpty());
    }

    @Test
    public void requestOtpWhileBackendDownShowsError() throws Exception {
        Login login = start();
        type(login, R.id.mobile, "9123456781");
        whileBackendDown(() -> {
            login.findViewById(R.id.login_btn).performClick();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
        });
        assertEquals(login.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> login.findViewById(R.id.otp_holder).getVisibility() == View.VISIBLE);
    }
}
