package com.lorlatix.shareware.activity;

import android.os.Bundle;

/**
 * The UserInfo form filled from the session. After saving it closes, and ProfileFragment reloads
 * on resume.
 */
public class EditProfile extends UserInfo {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        first_name.setText(session.getFirstName());
        last_name.setText(session.getLastName());
        email.setText(session.getEmail());
        vpa.setText(session.getVpa());
        state.setText(session.getState());
        city.setText(session.getCity());
        pincode.setText(session.getPincode());
    }

    @Override
    protected void onSaved() {
        finish();
    }
}
