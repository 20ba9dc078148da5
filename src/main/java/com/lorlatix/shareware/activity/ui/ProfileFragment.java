/*
 * Shows the signed-in user's profile and earnings screen. initVars binds the views, fills them
 * first from values cached in Session, and wires taps to other activities, a clipboard copy,
 * logout and three share buttons. Each onResume and each swipe-to-refresh calls
 * fetchUserProfileDetails. On success it stores the returned image URL and credits in Session,
 * updates the views and re-runs setValues. The share buttons send the creative bitmap and caption
 * that the last successful fetch left in place, so before any fetch completes the caption is
 * empty.
 */
package com.lorlatix.shareware.activity.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.EditProfile;
import com.lorlatix.shareware.activity.Rank;
import com.lorlatix.shareware.activity.Redeem;
import com.lorlatix.shareware.activity.ReferralHistory;
import com.lorlatix.shareware.activity.TermsAndConditions;
import com.lorlatix.shareware.activity.WebviewActivity;
import com.lorlatix.shareware.auth.Login;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    /**
     * Set from getContext() in initVars and used by every listener, Glide call and request below,
     * so none of them work before onCreateView has run.
     */
    Context context;
    private static final String TAG = "ProfileFragment";

    CardView total_profit_holder, pending_profit_holder, apply_withdraw_btn, today_earning_holder, tandc_buttom;
    TextView hello_user, referral_link, copy_referral_link;
    Session session;

    CardView referral_profit_holder;
    CardView show_ranking_chart;
    ImageView logout;

    TextView today_earning, referral_earning, total_profit, balance;
    TextView full_name, mobile_number, email, vpa, edit_profile_btn;
    ImageView profile_image;
    TextView referral_history;
    LinearLayout invite_facebook, invite_twitter, invite_whatsapp;
    ImageView refer_and_earn_creative;

    // refresh stuff
    SwipeRefreshLayout srl;


    /**
     * Caption sent as EXTRA_TEXT by all three invite buttons; it is replaced only when a fetch
     * response supplies refer_and_earn_text_share.
     */
    String refer_and_earn_text_share = "";

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Neither parameter is stored; the fragment is given an empty argument Bundle.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // onResume runs after onCreateView, so fetchUserProfileDetails can rely on srl and the
        // text views bound here being non-null.
        initVars(view);

        return view;
    }

    private void initVars(View view) {
        context = getContext();
        session = new Session(context);
        // Runs on every view creation; the completion callback only logs and nothing on this
        // screen waits for it.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete: ADDINIT complete");
            }
        });
        profile_image = view.findViewById(R.id.profile_image);
        invite_facebook = view.findViewById(R.id.invite_facebook);
        invite_twitter = view.findViewById(R.id.invite_twitter);
        invite_whatsapp = view.findViewById(R.id.invite_whatsapp);

        // swipe refresh layout
        srl = view.findViewById(R.id.srl);


        hello_user = view.findViewById(R.id.hello_user);
        logout = view.findViewById(R.id.logout);
        copy_referral_link = view.findViewById(R.id.copy_referral_link);
        referral_link = view.findViewById(R.id.referral_link);
        referral_profit_holder = view.findViewById(R.id.referral_profit_holder);
        referral_history = view.findViewById(R.id.referral_history);
        total_profit_holder = view.findViewById(R.id.total_profit_holder);
        pending_profit_holder = view.findViewById(R.id.pending_profit_holder);
        apply_withdraw_btn = view.findViewById(R.id.apply_withdraw_btn);
        tandc_buttom = view.findViewById(R.id.tandc_buttom);
        show_ranking_chart = view.findViewById(R.id.show_ranking_chart);

        today_earning_holder = view.findViewById(R.id.today_earning_holder);
        today_earning = view.findViewById(R.id.today_earning);
        referral_earning = view.findViewById(R.id.referral_earning);
        total_profit = view.findViewById(R.id.total_profit);
        balance = view.findViewById(R.id.balance);

        full_name = view.findViewById(R.id.full_name);
        mobile_number = view.findViewById(R.id.mobile_number);
        email = view.findViewById(R.id.email);
        vpa = view.findViewById(R.id.vpa);
        edit_profile_btn = view.findViewById(R.id.edit_profile_btn);
        refer_and_earn_creative = view.findViewById(R.id.refer_and_earn_creative);


        // Opens the web view with the URL passed under the "url" extra key, which WebviewActivity
        // must read under the same key.
        total_profit_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra("url", Constants.TENTATIVE_COINS_INFO_URL);
                context.startActivity(intent);
            }
        });

        // Shows the cached balance at once, so the screen has a value before the network response
        // arrives in fetchUserProfileDetails.
        balance.setText(session.getBalance());
        setValues();


        hello_user.setText(session.getFirstName());
        // The code is appended with no separator, so a code such as ABC12 lands directly after
        // REFER_URL, which must carry any slash or query key itself.
        referral_link.setText(Constants.REFER_URL + session.getReferralCode());


        // loading profile img
        if (!session.getProfileImg().isEmpty()) {
            Glide.with(context).load(session.getProfileImg()).into(profile_image);
        }

        // click listeners
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditProfile.class);
                startActivity(intent);
            }
        });

        // Both the referral profit card and the referral history text open the same
        // ReferralHistory screen.
        referral_profit_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReferralHistory.class);
                startActivity(intent);
            }
        });

        referral_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReferralHistory.class);
                startActivity(intent);
            }
        });

        apply_withdraw_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Redeem.class);
                startActivity(intent);
            }
        });

        tandc_buttom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TermsAndConditions.class);
                startActivity(intent);
            }
        });

        show_ranking_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Rank.class);
                startActivity(intent);
            }
        });

        edit_profile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, EditProfile.class));
            }
        });

        copy_referral_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the link view currently shows, so after a fetch updates the
                // referral code the copied text follows it.
                Libs.setClipboard(context, referral_link.getText().toString());
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutUser();
            }
        });


        // Pulling down runs the same fetch as onResume; the spinner is stopped in both the success
        // and error listeners.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchUserProfileDetails();
            }
        });


        // click invite facebook
        invite_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the view's drawable to be a BitmapDrawable, which setImageBitmap
                // in the fetch response supplies.
                refer_and_earn_creative.invalidate();
                BitmapDrawable drawable = (BitmapDrawable) refer_and_earn_creative.getDrawable();
                Bitmap bitmap = drawable.getBitmap();

                try {
                    // All three invite buttons write the same cache file, refer.png, overwriting
                    // it on each tap. The try-with-resources closes the stream before the URI is
                    // built, so the file is complete when the receiving app reads it.
                    File file = new File(context.getCacheDir() + "/refer.png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }

                    // FileProvider turns the cache file into a content URI; the authority must
                    // match a provider declared in the manifest whose paths cover the cache dir,
                    // otherwise an exception lands in the catch below and a toast is shown.
                    Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(context), "com.lorlatix.shareware.provider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, refer_and_earn_text_share);
                    context.startActivity(Intent.createChooser(intent, "Refer To"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Something Wrong", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // click invite Twitter
        invite_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refer_and_earn_creative.invalidate();
                // Get the bitmap of referral image
                BitmapDrawable drawable = (BitmapDrawable) refer_and_earn_creative.getDrawable();
                Bitmap bitmap = drawable.getBitmap();

                try {
                    File file = new File(context.getCacheDir() + "/refer.png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }

                    Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(context), "com.lorlatix.shareware.provider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // setPackage restricts the send to the single app package named here; the rest
                    // of the flow matches invite_facebook.
                    intent.setPackage("com.twitter.android");
                    intent.putExtra(Intent.EXTRA_TEXT, refer_and_earn_text_share);
                    context.startActivity(Intent.createChooser(intent, "Refer To"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Something Wrong", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // whatsapp
        invite_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refer_and_earn_creative.invalidate();
                // Get the bitmap of referral image
                BitmapDrawable drawable = (BitmapDrawable) refer_and_earn_creative.getDrawable();
                Bitmap bitmap = drawable.getBitmap();

                try {
                    File file = new File(context.getCacheDir() + "/refer.png");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }

                    Uri uri = FileProvider.getUriForFile(Objects.requireNonNull(context), "com.lorlatix.shareware.provider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Same flow as invite_twitter, restricted to the package named here instead.
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_TEXT, refer_and_earn_text_share);
                    context.startActivity(Intent.createChooser(intent, "Refer To"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Something Wrong", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Reads only Session, never the network, so it shows whatever was last stored. A null or empty
     * UPI id or email shows a placeholder text instead; a first name with an empty last name still
     * gets the trailing space from the concatenation.
     */
    private void setValues() {

        full_name.setText(session.getFirstName() + " " + session.getLastName());
        mobile_number.setText(session.getMobile());

        if (session.getVpa() == null || session.getVpa().equals("")) {
            vpa.setText("Upi Not Updated");
        } else {
            vpa.setText(session.getVpa());
        }

        if (session.getEmail() == null || session.getEmail().equals("")) {
            email.setText("Email Not Updated");
        } else {
            email.setText(session.getEmail());
        }
    }


    /**
     * Posts the user's mobile, userid and token to the profile endpoint and, on a parseable
     * response, writes the profile image and credits to Session and refreshes the views. A JSON
     * error leaves every view with its previous value, and a network error only shows a toast.
     */
    private void fetchUserProfileDetails() {
        // starting refreshing animation
        srl.setRefreshing(true);

        // Request a string response from the provided URL.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.FETCH_USER_PROFILE_DETAILS,
                new Response.Listener<String>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(String response) {
                        // ending refreshing animation
                        srl.setRefreshing(false);
                        Log.d(TAG, "onResponse: " + response);

                        try {
                            // Any missing key from here on throws JSONException, which is caught
                            // below; the spinner is already stopped by then, and fields set before
                            // the failing key keep their new values.
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray jsonArray = jsonObject.getJSONArray("customer_data");
                            // Only the first element of customer_data is read; an empty array
                            // throws JSONException.
                            JSONObject customerData = jsonArray.getJSONObject(0);

                            String referral_code = customerData.getString("referral_code");
                            String total_credits = customerData.getString("total_credits");
                            String balance = customerData.getString("balance");
                            String today_earnings = customerData.getString("today_earnings");
                            String referral_earning = customerData.getString("referral_earning");
                            String profile_img = customerData.getString("profile_img");

                            // The URL is stored before it is read back, so the next initVars can
                            // load the same image from Session without a fetch.
                            session.setProfileImg(profile_img);
                            // loading profile img
                            if (!session.getProfileImg().isEmpty()) {
                                Glide.with(context).load(session.getProfileImg()).into(profile_image);
                            }

                            // refer and earn data
                            refer_and_earn_text_share = jsonObject.getString("refer_and_earn_text_share");
                            String refer_and_earn_creative_url = jsonObject.getString("refer_and_earn_creative_url");

                            // Loads the creative as a Bitmap into a custom target; the bitmap
                            // arrives asynchronously after this method returns, and setImageBitmap
                            // gives the view the BitmapDrawable the invite buttons cast to.
                            // onLoadCleared does nothing, so the view keeps the last bitmap it was
                            // given.
                            Glide.with(context)
                                    .asBitmap()
                                    .load(refer_and_earn_creative_url)
                                    .centerCrop()
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            refer_and_earn_creative.setImageBitmap(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });


                            // setting value to fields
                            today_earning.setText(today_earnings);
                            // ProfileFragment.this is required because the local Strings
                            // referral_earning and balance shadow the fields of the same names.
                            ProfileFragment.this.referral_earning.setText(referral_earning);
                            // setting credits
                            session.setCredits(total_credits, balance);
                            // set balance
                            ProfileFragment.this.balance.setText(balance);
                            //setting total profit
                            total_profit.setText(total_credits);

                            referral_link.setText(Constants.REFER_URL + referral_code);
                            // The response does not write name, mobile, UPI id or email to
                            // Session, so setValues shows what Session already held for those.
                            setValues();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ending refreshing animation
                srl.setRefreshing(false);
                Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a POST, Volley sends these values as the form-encoded request body; all
                // three come from Session.
                HashMap<String, String> data = new HashMap<>();
                data.put("mobile", session.getMobile());
                data.put("userid", session.getUserid());
                data.put("token", session.getJwtToken());

                return data;
            }
        };

        // With zero retries a single failed attempt goes straight to the error listener, which
        // stops the spinner and shows a toast.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Enqueuing is all this method does synchronously; both listeners run later and touch the
        // views bound in initVars.
        Libs.getRequestQueue(context).add(stringRequest);


    }


    /**
     * Clears the stored session through Session.logoutUser, opens Login and finishes the host
     * activity so Back does not return to this screen; getActivity() must be non-null, which holds
     * while the fragment is attached.
     */
    public void logoutUser() {
        session.logoutUser();
        startActivity(new Intent(context, Login.class));
        getActivity().finish();
    }

    /**
     * Refetches on every resume, so returning from EditProfile, Redeem or any other screen opened
     * here shows fresh values; the fetch is started before super.onResume() runs.
     */
    @Override
    public void onResume() {

        // fetch user data
        fetchUserProfileDetails();

        super.onResume();
    }
}
