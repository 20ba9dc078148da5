/*
 * Exercises the UserInfo profile form. A complete entry must send trimmed names and the signed-in
 * user id to Login/saveUserInfo, update the session and start Feed. A blank first or last name
 * must only raise a toast and send nothing. Fields are filled through type and the save button is
 * clicked directly, so the second test reuses one activity instance for both blank cases.
 */
package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class UserInfoTest extends AppTestBase {

    private static void type(UserInfo a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newUserSavesProfileAndOpensFeed() throws Exception {
        JSONObject u = signIn("9123400001");
        UserInfo a = Robolectric.buildActivity(UserInfo.class).setup().get();
        // The leading and trailing spaces are deliberate: the assertions below expect the name
        // without them, so the save path must trim.
        type(a, R.id.first_name, " Kiran ");
        type(a, R.id.last_name, "Mehta");
        type(a, R.id.email, "kiran@example.com");
        type(a, R.id.vpa, "kiran@upi");
        type(a, R.id.state, "Goa");
        type(a, R.id.city, "Panaji");
        type(a, R.id.pincode, "403001");
        a.findViewById(R.id.save_btn).performClick();
        // Saving finishes asynchronously, so the test waits until some activity start is queued,
        // then consumes it with getNextStartedActivity.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Feed.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Map<String, String> sent = backend.lastParams("Login/saveUserInfo");
        assertEquals("Kiran", sent.get("first_name"));
        assertEquals("Mehta", sent.get("last_name"));
        assertEquals(u.getString("userid"), sent.get("userid"));
        assertEquals("Kiran", session.getFirstName());
        assertEquals("Mehta", session.getLastName());
        assertEquals("kiran@upi", session.getVpa());
        // The referral code, user id and mobile come from the sign-in reply u and must survive the
        // save unchanged.
        assertEquals(u.getString("referral_code"), session.getReferralCode());
        assertEquals(u.getString("userid"), session.getUserid());
        assertEquals("9123400001", session.getMobile());
    }

    @Test
    public void emptyFirstOrLastNameShowsToastWithoutRequest() throws Exception {
        signIn("9123400002");
        UserInfo a = Robolectric.buildActivity(UserInfo.class).setup().get();
        Map<String, String> before = backend.lastParams("Login/saveUserInfo");
        // The second pair has a whitespace-only last name, so the blank check must trim and not
        // just test for empty.
        String[][] names = {{"", "Mehta"}, {"Kiran", "  "}};
        for (String[] n : names) {
            // Reset per case so the assertion reads this click's toast rather than the previous
            // one.
            ShadowToast.reset();
            type(a, R.id.first_name, n[0]);
            type(a, R.id.last_name, n[1]);
            a.findViewById(R.id.save_btn).performClick();
            assertEquals(a.getString(R.string.first_last_name_required), ShadowToast.getTextOfLatestToast());
            // The save button stays visible, so the form was not switched into a pending state.
            assertEquals(View.VISIBLE, a.findViewById(R.id.save_btn).getVisibility());
        }
        // About 300 ms of idling and sleeping (15 rounds of 20 ms) gives any stray request time to
        // land before the identity check.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // assertSame checks that the very map object from before is still returned, meaning no
        // newer saveUserInfo call was recorded.
        assertSame(before, backend.lastParams("Login/saveUserInfo"));
        assertEquals("", session.getFirstName());
    }
}
