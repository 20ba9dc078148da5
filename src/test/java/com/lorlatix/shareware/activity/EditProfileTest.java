/*
 * Checks that EditProfile opens filled with the signed-in user's details from the session and, on
 * save, sends the form to Login/saveUserInfo, copies the new values into the session and finishes.
 * The @After hook stops and restarts the backend on the same port, so baseUrl stays valid while
 * its data returns to the seed.
 */
package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class EditProfileTest extends AppTestBase {

    @After
    public void resetBackend() throws Exception {
        whileBackendDown(() -> { }); // the stand-in keeps the saved profile: give the next tests the seed data
    }

    @Test
    public void opensFilledFromSessionAndSavesChanges() throws Exception {
        signIn("9000000002");
        EditProfile screen = Robolectric.buildActivity(EditProfile.class).setup().get();
        EditText firstName = screen.findViewById(R.id.first_name), email = screen.findViewById(R.id.email);
        EditText vpa = screen.findViewById(R.id.vpa), city = screen.findViewById(R.id.city);
        // These values reach the form only through signIn, which stored the backend's user record
        // in the session.
        assertEquals("Vikram", firstName.getText().toString());
        assertEquals("Singh", ((EditText) screen.findViewById(R.id.last_name)).getText().toString());
        assertEquals("vikram@example.com", email.getText().toString());
        assertEquals("vikram@upi", vpa.getText().toString());

        email.setText("vik@example.com");
        vpa.setText("vik@okbank");
        city.setText("Pune");
        screen.findViewById(R.id.save_btn).performClick();
        // The save reply is handled on the main looper; the screen finishing is the sign that it
        // was.
        waitUntil(screen::isFinishing);

        Map<String, String> sent = backend.lastParams("Login/saveUserInfo");
        // The first name was left untouched yet is sent too, so the whole form goes, not only
        // changed fields.
        assertEquals("Vikram", sent.get("first_name"));
        assertEquals("vik@example.com", sent.get("email"));
        assertEquals("vik@okbank", sent.get("vpa"));
        assertEquals("Pune", sent.get("city"));
        assertEquals("vik@example.com", session.getEmail());
        assertEquals("vik@okbank", session.getVpa());
        assertEquals("Pune", session.getCity());
        // Fields not on the form, such as the referral code, keep their values.
        assertEquals("SW1002", session.getReferralCode());
        assertNull(shadowOf(screen).getNextStartedActivity()); // back to the profile, not on to Feed
    }
}
