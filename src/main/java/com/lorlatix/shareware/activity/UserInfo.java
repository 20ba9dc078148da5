/*
 * Profile form for a new user. initVars binds the seven fields, and Save calls saveUserInfo. That
 * method checks the names, hides the button while a POST runs, and on status "success" writes all
 * the values to the Session. It then calls onSaved, the hook subclasses override. Here onSaved
 * opens Feed; EditProfile only closes. A refused reply shows the server's message, and a bad reply
 * or network error shows a generic one.
 */
package com.lorlatix.shareware.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile form for a new user. On a saved reply the values are stored in the session and Feed
 * opens. EditProfile reuses this form.
 */
public class UserInfo extends AppCompatActivity {
    private static final String TAG = "UserInfo";
    Context context = this;
    Session session;
    Toolbar toolbar;
    /**
     * Package-visible so a subclass can fill them once super.onCreate has bound them.
     */
    EditText first_name, last_name, email, vpa, state, city, pincode;
    Button save_btn;
    ProgressBar loadingbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Subclasses rely on the views being bound when super.onCreate returns.
        initVars();
    }

    private void initVars() {
        session = new Session(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        first_name = findViewById(R.id.first_name);
        last_name = findViewById(R.id.last_name);
        email = findViewById(R.id.email);
        vpa = findViewById(R.id.vpa);
        state = findViewById(R.id.state);
        city = findViewById(R.id.city);
        pincode = findViewById(R.id.pincode);
        save_btn = findViewById(R.id.save_btn);
        loadingbar = findViewById(R.id.loadingbar);

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserInfo();
            }
        });
    }

    /**
     * Refuses an empty first or last name before any request. Otherwise POSTs the seven fields
     * with mobile, userid and token.
     */
    private void saveUserInfo() {
        // Trimmed and captured as finals, so the request and the session get the values from the
        // moment of the tap, even if the form is edited meanwhile.
        final String first_name_str = first_name.getText().toString().trim();
        final String last_name_str = last_name.getText().toString().trim();
        final String email_str = email.getText().toString().trim();
        final String vpa_str = vpa.getText().toString().trim();
        final String state_str = state.getText().toString().trim();
        final String city_str = city.getText().toString().trim();
        final String pincode_str = pincode.getText().toString().trim();
        // E.g. a first name of "  " trims to "" and is refused. Email, vpa, state, city and
        // pincode may be empty.
        if (first_name_str.isEmpty() || last_name_str.isEmpty()) {
            Toast.makeText(context, getResources().getString(R.string.first_last_name_required), Toast.LENGTH_LONG).show();
            return;
        }

        loadingbar.setVisibility(View.VISIBLE);
        // Hiding the button blocks a second tap during the request; both listeners show it again.
        save_btn.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.SAVE_USER_INFO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingbar.setVisibility(View.GONE);
                save_btn.setVisibility(View.VISIBLE);
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject o = new JSONObject(response);
                    // A refusal without a message key throws here and falls into the generic toast
                    // below.
                    if (o.getString("status").equals("success")) {
                        // Referral code, userid and mobile are kept as stored.
                        session.setUserInfo(session.getReferralCode(), session.getUserid(), session.getMobile(), first_name_str, last_name_str, email_str, vpa_str, state_str, city_str, pincode_str);
                        // Runs only after the session holds the new values, so the next screen
                        // reads them.
                        onSaved();
                    } else {
                        Toast.makeText(context, o.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingbar.setVisibility(View.GONE);
                save_btn.setVisibility(View.VISIBLE);
                // The form keeps its text, so the user can tap Save again.
                Toast.makeText(context, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The seven form fields go out with the same identity fields the other screens
                // send.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", session.getMobile());
                params.put("userid", session.getUserid());
                params.put("token", session.getJwtToken());
                params.put("first_name", first_name_str);
                params.put("last_name", last_name_str);
                params.put("email", email_str);
                params.put("vpa", vpa_str);
                params.put("state", state_str);
                params.put("city", city_str);
                params.put("pincode", pincode_str);
                return params;
            }
        };
        // One attempt only, with the Constants.VOLLEY_TIMEOUT timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Libs.getRequestQueue(context).add(stringRequest);
    }

    /**
     * Runs after the profile is stored. A new user goes on to Feed.
     */
    protected void onSaved() {
        // Finishing after starting Feed means back from Feed does not return to this form.
        startActivity(new Intent(context, Feed.class));
        finish();
    }
}
