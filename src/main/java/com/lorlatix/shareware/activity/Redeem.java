/*
 * Shows the user's coin balance, the payable amount and a tariff table fetched from the server,
 * and lets the user ask for that amount to be redeemed to their UPI ID. onCreate builds the views
 * and starts fetchTariffData. Its reply fills the screen, stores the withdrawable and
 * redeem-processing flags in the Session, and keeps the amount and coin count in fields.
 * requestRedeem checks those flags and the profile, then asks for confirmation before
 * finalRequestRedeem posts the amount and coins read at the last fetch. A successful redeem shows
 * the success layout, asks for a Play review and fetches the data again.
 */
package com.lorlatix.shareware.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.customviews.MyFontTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Redeem extends AppCompatActivity {
    Session session;
    /**
     * Field initializers run when the activity object is built, so this holds the activity itself;
     * requestReview relies on that when it casts it to Activity.
     */
    Context context = this;
    ImageView close_btn;
    Toolbar toolbar;
    ProgressBar loadingbar;
    SwipeRefreshLayout srl;
    /**
     * Set only by a successful ad load and set back to null when a load fails.
     */
    InterstitialAd mInterstitialAd;
    RelativeLayout redeem_success_layout;
    GridLayout tariff_grid_layout;
    TextView user_balance,multiply_paise_per_coin,payable_amount,coins_100,coins_100_paise;
    TextView redeem_now_btn, redeem_request_status;
    private static final String TAG = "Redeem";
    CardView try_again_layout, redeem_history_btn, redeem_request_status_holder;

    AlertDialog.Builder alertdialog;
    /**
     * Amount and coin count from the latest tariff reply, kept as strings and sent unchanged by
     * finalRequestRedeem; until a reply is parsed, both stay "0".
     */
    String redeem_amount = "0";
    String redeem_coins = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_redeem);
       initVars();
    }
    /**
     * Starts an asynchronous interstitial load and returns at once; the callbacks run later, by
     * which time session, created just before this call in initVars, is set. The full-screen
     * callbacks only pass through to their super methods.
     */
    private void initializeAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                Log.d(TAG, "onAdLoaded: AdLoaded Successfully.!");
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                    }
                });
                session.isShowAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;
                Log.d(TAG, "onAdLoaded:Failed to load ads");            }
        });
    }
    /**
     * Session must be created first because the ad callback, the cached redeem flag check and
     * fetchTariffData all read it.
     */
    private void initVars(){
        session = new Session(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initializeAds();
        close_btn = findViewById(R.id.close_btn);
        redeem_success_layout = findViewById(R.id.redeem_success_layout);
        // Hidden at start; only a success reply in finalRequestRedeem makes it visible.
        redeem_success_layout.setVisibility(View.GONE);
        srl = findViewById(R.id.srl);
        try_again_layout = findViewById(R.id.try_again_layout);
        redeem_now_btn = findViewById(R.id.redeem_now_btn);
        loadingbar = findViewById(R.id.loadingbar);
           tariff_grid_layout = findViewById(R.id.tariff_grid_layout);
        user_balance = findViewById(R.id.user_balance);
        multiply_paise_per_coin = findViewById(R.id.multiply_paise_per_coin);
        payable_amount = findViewById(R.id.payable_amount);
        coins_100 = findViewById(R.id.coins_100);
        coins_100_paise = findViewById(R.id.coins_100_paise);
        redeem_request_status_holder = findViewById(R.id.redeem_request_status_holder);
        redeem_request_status = findViewById(R.id.redeem_request_status);
        redeem_history_btn = findViewById(R.id.redeem_history_btn);
        // The banner first follows the flag cached in the Session from an earlier reply, so it
        // appears before the network answers; fetchTariffData later sets both flag and banner from
        // the server.
        if (session.getRedeemProcessing() == 1) {
            redeem_request_status_holder.setVisibility(View.VISIBLE);
        } else {
            redeem_request_status_holder.setVisibility(View.GONE);
        }
        // Swipe-to-refresh and the retry card run the same fetch, which clears and rebuilds the
        // grid, so repeated fetches don't pile up rows.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTariffData();
            }
        });
        try_again_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchTariffData();
            }
        });


        fetchTariffData();


        redeem_history_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Redeem.this,RedeemHistory.class));
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * POSTs mobile, userid and token and fills the screen from the reply, on the app's one
     * request queue.
     */
    public void fetchTariffData(){
        // The spinner starts here and the retry card is swapped back for the content, so a tap on
        // the card shows loading at once.
        srl.setRefreshing(true);
        try_again_layout.setVisibility(View.GONE);
        srl.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Constants.GET_TARIFF_DATA_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try_again_layout.setVisibility(View.GONE);
                srl.setVisibility(View.VISIBLE);
                srl.setRefreshing(false);


                Log.d(TAG, "onResponse: " + response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // redeem_processing is compared as text: only "0" clears the flag, and
                            // any other value, such as "1" or "2", marks a request as pending and
                            // shows the banner.
                            if (jsonObject.getString("redeem_processing").equals("0")) {
                                session.setRedeemProcessing(0);
                                redeem_request_status_holder.setVisibility(View.GONE);
                            }else {
                                session.setRedeemProcessing(1);
                                redeem_request_status_holder.setVisibility(View.VISIBLE);

                            }
                            // Keys are read in order, and a missing key throws JSONException at
                            // that point, so labels and flags set before it keep their new values
                            // while the rest keep the old ones; for example, a reply without
                            // tariff_data updates balance and button but leaves the old grid.
                            payable_amount.setText(jsonObject.getString("final_redeemable_amount") + " Rs");
                            redeem_amount = jsonObject.getString("final_redeemable_amount");
                            // redeem_coins takes the same cbalance string shown as the balance, so
                            // a redeem sends the whole balance along with final_redeemable_amount.
                            redeem_coins = jsonObject.getString("cbalance");
                            multiply_paise_per_coin.setText(jsonObject.getString("calculate_price"));
                            user_balance.setText(jsonObject.getString("cbalance"));
                            coins_100.setText(jsonObject.getString("coins_100"));
                            coins_100_paise.setText(jsonObject.getString("paise_per_100_coins"));

                            // withdrawable is read as a number: 0 stores 0 and sets the button to
                            // Not Withdrawable, and any other number stores 1 and puts the amount
                            // on the button, so final_redeemable_amount "25" gives "Request Redeem
                            // 25 Rs".
                            if (jsonObject.getInt("withdrawable") == 0) {
                                redeem_now_btn.setText("Not Withdrawable");
                                session.setWithdrawable(0);
                            } else {
                                session.setWithdrawable(1);
                                redeem_now_btn.setText("Request Redeem " + jsonObject.getString("final_redeemable_amount") + " Rs");
                            }
                            JSONArray tariff_data = jsonObject.getJSONArray("tariff_data");
                            // Clearing first is what stops a refresh from appending a second copy
                            // of the table.
                            tariff_grid_layout.removeAllViews();
                            // Each tariff row fills two grid columns: coin range and paise per coin
                            for (int i = 0; i < tariff_data.length(); i++) {
                                JSONObject item = tariff_data.getJSONObject(i);

                                // For an item with range_start "0", range_end "1000" and
                                // paise_per_coin "5", the two cells read "0 - 1000" and "5".
                                MyFontTextView range_start_end_textview = new MyFontTextView(context);
                                MyFontTextView paise_per_coin_textview = new MyFontTextView(context);

                                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();

                                layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
                                layoutParams.width = GridLayout.LayoutParams.WRAP_CONTENT;
                                // No row spec is set, so GridLayout chooses the row itself; the
                                // range cell is pinned to column 0 and the paise cell to column 1.
                                layoutParams.columnSpec = GridLayout.spec(0, 1);

                                // setMargins takes pixels, so the 20 above and below each cell
                                // does not scale with screen density.
                                layoutParams.setMargins(0, 20, 0, 20);

                                GridLayout.LayoutParams layoutParams1 = new GridLayout.LayoutParams();
                                layoutParams1.height = GridLayout.LayoutParams.WRAP_CONTENT;
                                layoutParams1.width = GridLayout.LayoutParams.WRAP_CONTENT;
                                layoutParams1.columnSpec = GridLayout.spec(1, 1);
                                layoutParams1.setGravity(Gravity.CENTER);
                                layoutParams1.setMargins(0, 20, 0, 20);


                                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/montserrat_bold.ttf");

                                range_start_end_textview.setLayoutParams(layoutParams);
                                range_start_end_textview.setTypeface(typeface);
                                paise_per_coin_textview.setLayoutParams(layoutParams1);
                                paise_per_coin_textview.setTypeface(typeface);

                                range_start_end_textview.setText(item.getString("range_start") + " - " + item.getString("range_end"));

                                paise_per_coin_textview.setText(item.getString("paise_per_coin"));


                                tariff_grid_layout.addView(range_start_end_textview);
                                tariff_grid_layout.addView(paise_per_coin_textview);

                            }

                        } catch (JSONException e) {
                            // A parse failure is only logged; the spinner was already stopped
                            // above and nothing on screen reports the error.
                            e.printStackTrace();
                        }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure the content is swapped for the retry card. Tapping the card
                // calls fetchTariffData again.
                try_again_layout.setVisibility(View.VISIBLE);
                srl.setVisibility(View.GONE);
                Toast.makeText(context,"Something Wrong!", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> mydata = new HashMap<>();
                // Sent as form fields of the POST body; finalRequestRedeem sends the same three to
                // identify the user.
                mydata.put("mobile",session.getMobile());
                mydata.put("userid",session.getUserid());
                mydata.put("token",session.getJwtToken());

                return mydata;
            }
        };
        // The timeout is 30 s with 0 retries, so Volley never resends this
        // POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
          Libs.getRequestQueue(Redeem.this).add(stringRequest);
    }
    /**
     * The View argument is not read. The checks run in a fixed order, and the first that fails
     * shows its message and stops: not withdrawable, then a request already pending, then an empty
     * UPI ID, then an empty email. Both flags come from the Session as last written by
     * fetchTariffData or finalRequestRedeem, so until the first reply arrives they can hold values
     * from an earlier visit.
     */
    public void requestRedeem(View view) {


        if (session.getWithdrawable() == 0) {
            Toast.makeText(context,R.string.not_withdrawable,Toast.LENGTH_LONG).show();
        }else
        if (session.getRedeemProcessing() == 1){
            Toast.makeText(context,R.string.redeem_already_process,Toast.LENGTH_LONG).show();
        }else
        if (session.getVpa().isEmpty()){
            Toast.makeText(context,R.string.please_update_your_upi,Toast.LENGTH_LONG).show();
        }else
        if (session.getEmail().isEmpty()){
            Toast.makeText(context,R.string.please_update_your_email,Toast.LENGTH_LONG).show();
        } else {
            // Reached only when every check passes; only the positive button sends the request,
            // and Cancel just dismisses.
            alertdialog = new AlertDialog.Builder(context);
            alertdialog.setTitle("Request For Redeem");
            String message = "Your Amount will be sent to your UPI ID\n\n";
            // Built from the Session's profile values, so the UPI ID shown is the one just checked
            // as non-empty.
            message += "Name: " +  session.getFirstName() +  " " + session.getLastName() + "\n\n";
            message += "Your UPI: - " + session.getVpa() + "\n\n";
            message += "\nPlease Confirm Your UPI id before Redeem.";
            alertdialog.setMessage(message);
            alertdialog.setPositiveButton(R.string.redeem_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finalRequestRedeem();
                }
            });
            alertdialog.setNegativeButton(R.string.cancel,null);
            alertdialog.create();
            alertdialog.show();
        }


    }



    /**
     * Hides the button while the POST is in flight so it can't be tapped again; both the response
     * and the error path bring it back and hide the spinner.
     */
    public void finalRequestRedeem(){
        redeem_now_btn.setVisibility(View.GONE);
        loadingbar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Constants.REQUEST_REDEEM_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Restored before parsing, so the button comes back even when the reply can't be
                // read.
                redeem_now_btn.setVisibility(View.VISIBLE);
                loadingbar.setVisibility(View.GONE);
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only status "success" counts; any other status shows the server's message
                    // and changes no state.
                    if (jsonObject.getString("status").equals("success")) {
                        redeem_success_layout.setVisibility(View.VISIBLE);
                        requestReview();
                        // The refetch is asynchronous, so the local flag set next already blocks a
                        // second request, and the server's redeem_processing value replaces it
                        // when that reply arrives.
                        fetchTariffData();
                        session.setRedeemProcessing(1);
                        Toast.makeText(context,jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        redeem_request_status_holder.setVisibility(View.VISIBLE);
                        redeem_request_status.setText(jsonObject.getString("message"));
                    } else {

                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    // Reached when the reply is not JSON or lacks status or message; on the
                    // success path some steps above may already have run when message is missing.
                    Toast.makeText(context,R.string.something_wrong,Toast.LENGTH_LONG).show();

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                redeem_now_btn.setVisibility(View.VISIBLE);
                loadingbar.setVisibility(View.GONE);
                Toast.makeText(context,"Something Wrong!", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> mydata = new HashMap<>();
                mydata.put("mobile", session.getMobile());
                // Both values come from the last parsed tariff reply, not from anything shown in
                // the confirmation dialog.
                mydata.put("redeem_amount",redeem_amount);
                mydata.put("redeem_coins",redeem_coins);
                mydata.put("userid",session.getUserid());
                mydata.put("token",session.getJwtToken());


                return mydata;
            }
        };
        // With no retries, Volley never sends a timed-out redeem POST again, so a second request
        // can only come from the user tapping again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Libs.getRequestQueue(context).add(stringRequest);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's home button does anything, going back; every item returns true,
        // marking it as handled.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    /**
     * Uses the Play In-App Review API in two steps: requestReviewFlow obtains a ReviewInfo, and
     * launchReviewFlow starts with this activity only if that step succeeds. A failed first step
     * is dropped without any message. The second task has a Void result, so its log line prints
     * null.
     */
    public void requestReview(){
        ReviewManager reviewManager = ReviewManagerFactory.create(Redeem.this);
        Task<ReviewInfo> reviewInfoTask = reviewManager.requestReviewFlow();
        reviewInfoTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Log.d(TAG, "requestReview: " + reviewInfo);

                // context is this activity (see its field), so the cast holds.
                Task<Void> flow = reviewManager.launchReviewFlow((Activity) context,reviewInfo);
                flow.addOnCompleteListener(result ->{
                    Log.d(TAG, "requestReviewResult: " + result.getResult());

                }) ;
            }


        });
    }

}
