/*
 * Runs a two-step phone-number login. The text on login_btn is the state: "Request OTP" validates
 * the number and posts it with the install-referrer value and the Firebase token, and a success
 * shows the OTP field, starts the resend countdown and relabels the button "Verify". "Verify"
 * posts the number and code, stores the returned profile and JWT in Session, and routes to Feed or
 * UserInfo. The referrer value is read asynchronously from onCreate, so it only reaches requests
 * sent after it arrives. Users already marked logged in skip the screen at start.
 */
package com.lorlatix.shareware.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.Feed;
import com.lorlatix.shareware.activity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {


    /**
     * Alias for the activity, so the anonymous listeners below can pass a Context where this would
     * mean the listener itself.
     */
    Context context = this;
    TextView login_btn;
    EditText mobile,otp;
    ProgressBar loadingbar;
    Session session;
    /**
     * Number captured when "Request OTP" passes validation. verifyOTP and the resend button reuse
     * it, so it has to be set before either runs; the mobile field is disabled after a successful
     * send so the shown number keeps matching it.
     */
    String mobile_str="";
    LinearLayout otp_holder;
    private static final String TAG = "Login";
    InstallReferrerClient  referrerClient;
    /**
     * Empty until the install referrer answers OK; an OTP requested before that sends an empty
     * referral_by.
     */
    String utm_source="";
    Button resend_otp_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVars looks up views in this layout, so it has to come after setContentView.
        setContentView(R.layout.activity_login);
        initVars();
        initReferrerClient();
    }

    private void initVars() {
        mobile = findViewById(R.id.mobile);
        otp = findViewById(R.id.otp);
        login_btn = findViewById(R.id.login_btn);
        loadingbar = findViewById(R.id.loadingbar);
        otp_holder = findViewById(R.id.otp_holder);
        resend_otp_btn = findViewById(R.id.resend_otp_btn);

        session = new Session(context);
        // Pre-fills the number kept in the session from an earlier login.
        mobile.setText(session.getMobile());
        // A logged-in user with a stored first name goes to Feed, and one with a blank first name
        // goes to UserInfo. A first name of only spaces is not "", so it passes the first test and
        // goes to Feed. finish() removes this screen from the back stack, but the rest of initVars
        // still runs.
        if(session.isLoggedIN() && !"".equals(session.getFirstName()))
        {
            startActivity(new Intent(context,Feed.class));
            finish();
        }else{
            if(session.isLoggedIN() && session.getFirstName().trim().equals(""))
            {
                startActivity(new Intent(context,UserInfo.class));
                finish();
            }
        }


        resend_otp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the request settles: a failure re-enables it, and a success
                // starts a new countdown whose onFinish re-enables it.
                resend_otp_btn.setEnabled(false);
                requestOTP(mobile_str);
            }
        });


    }

    /**
     * Counts down on the resend button once per second. The duration gets one extra second, so 60
     * gives 61000 ms.
     */
    private void resendTimer(int seconds) {
        final long tseconds=seconds*1000+1000;
        new CountDownTimer(tseconds, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds, e.g. 75000 ms gives 75 s,
                // shown as "01:15".
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                seconds = seconds % 60;

                resend_otp_btn.setText("Resend in "+ String.format("%02d:%02d", minutes, seconds));

            }

            public void onFinish() {
                // Makes the button usable again and resets its text and colour after the
                // countdown.
                resend_otp_btn.setEnabled(true);
                resend_otp_btn.setTextColor(Color.WHITE);
                resend_otp_btn.setText("Resend OTP");
            }
        }.start();
    }

    /**
     * Takes a View so it can act as a click handler. It branches on the button label rather than a
     * separate flag, so any change to those label strings must also be made in requestOTP's
     * success path.
     */
    public void loginUser(View v){
        String form_data_action = login_btn.getText().toString();
        if(form_data_action.equals("Request OTP")){
            mobile_str = mobile.getText().toString();
            // Libs.validateMobile decides whether to send; when it returns false nothing is
            // posted.
            if(Libs.validateMobile(context,mobile_str)){
                 requestOTP(mobile_str);
            }
        }

        // Only reachable after a successful OTP request has relabelled the button "Verify".
        if(form_data_action.equals("Verify")){
            String otp_str = otp.getText().toString();
            if(Libs.validateOTP(context,otp_str)){
                 verifyOTP(mobile_str,otp_str);
           }
        }

    }

    /**
     * Posts the number to LOGIN_URL. The progress bar replaces the login button until a reply or
     * error arrives, and both callbacks restore it.
     */
    private void requestOTP(final String mobile_str) {
        loadingbar.setVisibility(View.VISIBLE);
        login_btn.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.LOGIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingbar.setVisibility(View.GONE);
                        login_btn.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onResponse: "+response);
                        try{
                            JSONObject o = new JSONObject(response);
                            // Only status "success" moves the screen into the OTP step; any other
                            // status keeps it in the number step.
                            if(o.getString("status").equals("success")){

                                Toast.makeText(context, getResources().getString(R.string.otp_sent), Toast.LENGTH_LONG).show();
                                otp_holder.setVisibility(View.VISIBLE);
                                // Each success, including a resend, starts a fresh 60-second
                                // countdown.
                                resendTimer(60);
                                login_btn.setText("Verify");
                                mobile.setEnabled(false);

                            }else{
                                // A failed resend (the OTP field is already shown) may be tried again.
                                resend_otp_btn.setEnabled(otp_holder.getVisibility() == View.VISIBLE);
                                // The failure text comes from the "message" key. A reply without
                                // it throws JSONException and ends in the generic error toast
                                // below.
                                Toast.makeText(context, o.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resend_otp_btn.setEnabled(otp_holder.getVisibility() == View.VISIBLE);
                            Toast.makeText(context, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingbar.setVisibility(View.GONE);
                login_btn.setVisibility(View.VISIBLE);
                // Transport errors and timeouts land here. Resend is re-enabled only once the OTP
                // field is showing, so it can't be used before a first successful send.
                resend_otp_btn.setEnabled(otp_holder.getVisibility() == View.VISIBLE);
                Toast.makeText(context, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Sent as form fields: the captured number, the referrer value (possibly empty)
                // and the session's Firebase token.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile_str);
                params.put("referral_by",utm_source);
                params.put("fcm_token",session.getFirebaseToken());
                return params;
            }
        };
        // Zero retries: a timeout after VOLLEY_TIMEOUT goes straight to the error listener instead
        // of posting the OTP request again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Uses the request queue that Libs.getRequestQueue returns for this context.
        RequestQueue requestQueue = Libs.getRequestQueue(context);
        requestQueue.add(stringRequest);


    }

    /**
     * Posts the number and code to VERIFY_OTP. On success it saves the first userdata entry and
     * the token, then leaves for Feed or UserInfo.
     */
    public void verifyOTP(final String mobile_str, final String otp_str) {
        loadingbar.setVisibility(View.VISIBLE);
        login_btn.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.VERIFY_OTP,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingbar.setVisibility(View.GONE);
                        login_btn.setVisibility(View.VISIBLE);
                        Log.d(TAG, "onResponse received");
                        try{
                            JSONObject o = new JSONObject(response);
                            if(o.getString("status").equals("success")){
                                // Every listed key must be present in userdata[0], otherwise
                                // getString throws and the generic error toast shows with the user
                                // still on this screen.
                                JSONArray userdata = o.getJSONArray("userdata");
                                String referral_code = userdata.getJSONObject(0).getString("referral_code");
                                String mobile = userdata.getJSONObject(0).getString("mobile");
                                String userid = userdata.getJSONObject(0).getString("userid");
                                String first_name = userdata.getJSONObject(0).getString("first_name");
                                String last_name = userdata.getJSONObject(0).getString("last_name");
                                String email = userdata.getJSONObject(0).getString("email");
                                String active = userdata.getJSONObject(0).getString("active");
                                String vpa = userdata.getJSONObject(0).getString("vpa");
                                String state = userdata.getJSONObject(0).getString("state");
                                String city = userdata.getJSONObject(0).getString("city");
                                String pincode = userdata.getJSONObject(0).getString("pincode");
                                // The profile is saved and the user is marked logged in before the
                                // token is read. A reply missing "token" therefore leaves the
                                // session logged in without a new JWT while showing the error
                                // toast.
                                session.setUserInfo(referral_code,userid,mobile,first_name,last_name,email,vpa,state,city,pincode);
                                session.setLoggedIN(true);
                                String token = o.getString("token");
                                session.setJwtToken(token);
                                Log.d(TAG, "onResponse: first_name: "+first_name+" last_name "+last_name);
                                // Needs both names non-empty to go to Feed; the start-up check in
                                // initVars looks only at the first name.
                                if(!first_name.isEmpty() && !last_name.isEmpty()){
                                    startActivity(new Intent(Login.this,Feed.class));
                                }else{
                                    startActivity(new Intent(Login.this, UserInfo.class));
                                }

                                Toast.makeText(context, getResources().getString(R.string.login_success), Toast.LENGTH_LONG).show();
                                // Closes the login screen so Back from the next screen does not
                                // return here.
                                finish();

                            }else{
                                // This endpoint's failure text is under "msg", not "message" as in
                                // requestOTP; a missing key ends in the catch below.
                                Toast.makeText(context, o.getString("msg"), Toast.LENGTH_LONG).show();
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
                login_btn.setVisibility(View.VISIBLE);
                // Unlike requestOTP's error path, this one leaves the resend button as it is.
                Toast.makeText(context, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Only the number captured at request time and the typed code are sent.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile_str);
                params.put("otp", otp_str);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue requestQueue = Libs.getRequestQueue(context);
        requestQueue.add(stringRequest);


    }

    /**
     * Connects to the Play install referrer service asynchronously; the result arrives on the
     * listener, possibly after the user has already requested an OTP.
     */
    private void initReferrerClient() {
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    // Only an OK setup reads the referrer. Every other response code leaves
                    // utm_source empty.
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerCodeUrl = response.getInstallReferrer();
                            Log.d(TAG, "initVars: referrerUrl "+referrerCodeUrl.trim());
                            // Stores whatever Libs.getQueryString returns for the trimmed referrer
                            // string and the "utm_source" key; requestOTP sends it as referral_by.
                            utm_source = Libs.getQueryString(referrerCodeUrl.trim(),"utm_source");
                            Log.d(TAG, "onInstallReferrerSetupFinished: utm_source "+utm_source);
                        } catch (RemoteException e) {
                            Log.d(TAG, "initVars: Exception: "+e);
                        }
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unbinds from the referrer service, whether or not its answer came.
        referrerClient.endConnection();
        super.onDestroy();
    }


}
