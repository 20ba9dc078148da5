/*
 * Builds the home screen: greeting, balance, notification and logout buttons, a two-slide promo
 * carousel, and category tabs paged by a ViewPager. initVars does all setup when the view is
 * inflated. It first sends the user to login if the session has no token, then shows cached
 * session values and calls fetchUserProfileDetails to refresh the balances from the server. The
 * tabs are "Latest News" plus one per title in the session's stored category JSON, and
 * CategoryAdapter receives the resulting tab count. Tab taps and page swipes are linked in both
 * directions.
 */
package com.lorlatix.shareware.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Adapter.CategoryAdapter;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.Notifications;
import com.lorlatix.shareware.auth.Login;
import com.lorlatix.shareware.customviews.MyCustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private static final String TAG = "HomeFragment";
    public HomeFragment() {
    }
    /**
     * Taken from the inflated view; it is also cast to Activity for the promo dialog.
     */
    Context ctx;
    ViewPager viewPager;
    TabLayout tabLayout;
    CarouselView carouselView;
    CardView cat_products, cat_videos, cat_news, cat_apps, cat_socail_media;
    int catNewsIndex = 0;
    int catVideosIndex = 1;
    int catAppsIndex = 2;
    int catSocialMediaIndex = 3;
    ImageView logout;
    TextView hello_user;
    RelativeLayout notification_icon_holder;
    Session session;
    TextView top_balance_text, top_today_balance_text;




    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initVars(view);
        return view;
    }


    private void initVars(View view){
        ctx = view.getContext();
        session = new Session(ctx);
        // An empty stored token triggers logoutUser, which clears the session, opens Login and
        // finishes the host activity.
        if(session.getJwtToken().isEmpty()){
            logoutUser();
        }
        cat_products = view.findViewById(R.id.cat_products);
        cat_videos = view.findViewById(R.id.cat_videos);
        cat_news = view.findViewById(R.id.cat_news);
        cat_apps = view.findViewById(R.id.cat_apps);
        cat_socail_media = view.findViewById(R.id.cat_socail_media);
        hello_user = view.findViewById(R.id.hello_user);
        logout = view.findViewById(R.id.logout);
        notification_icon_holder = view.findViewById(R.id.notification_icon_holder);
        top_balance_text = view.findViewById(R.id.top_balance_text);
        top_today_balance_text = view.findViewById(R.id.top_today_balance_text);
        // Shows the cached balance at once; fetchUserProfileDetails overwrites it when its
        // response arrives.
        top_balance_text.setText(session.getBalance());
        fetchUserProfileDetails();

        // Greets by first name, and falls back to the mobile number when no first name is stored.
        hello_user.setText(session.getFirstName().isEmpty() ? session.getMobile():session.getFirstName());
        notification_icon_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ctx, Notifications.class));
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutUser();
            }
        });
        carouselView = view.findViewById(R.id.image_slider);
        // The size must match the length of c_images, because onBindView indexes that array by
        // position; a size of 3 would read past its two entries.
        carouselView.setSize(2);
        // To set resource for each slider
        final int[] c_images = new int[]{
                R.drawable.shareware_offer,
                R.drawable.shareware_offer2
        };
        carouselView.setCarouselViewListener(new CarouselViewListener() {
            @Override
            public void onBindView(View view, int position) {
                ImageView slider_image = view.findViewById(R.id.carousal_image_view);
                slider_image.setImageDrawable(getResources().getDrawable(c_images[position]));
                slider_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onClick: promo_id "+position);
                        // Every slide opens the same dialog with a fixed title and a fixed remote
                        // image; only the position is logged.
                        new MyCustomDialog((Activity) ctx,"JackPot Offer!","https://elements-video-cover-images-0.imgix.net/files/291848461/Intro_Promo_Logo_Opener_vid_pic.jpg?auto=compress&crop=edges&fit=crop&fm=jpeg&h=800&w=1200&s=d187555d8e2796d7e89f6ca9cf35e162").show();
                    }
                });
            }
        });
        carouselView.show();


        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);



        // "Latest News" is always tab 0, and stored categories follow in their array order.
        tabLayout.addTab(tabLayout.newTab().setText("Latest News"));

        // Adding the other categories stored in the session
        String tabsCategory = session.getTabsCategory();
        // An empty string skips parsing. A parse error or a missing "title" ends the loop in the
        // catch, keeping any tabs already added.
        if(!tabsCategory.isEmpty()){
            try {
                JSONArray tabsCategoryArray = new JSONArray(tabsCategory);
                for(int i = 0; i <tabsCategoryArray.length(); i++) {
                    JSONObject categoryObj = tabsCategoryArray.getJSONObject(i);
                    String catName = categoryObj.getString("title");
                    tabLayout.addTab(tabLayout.newTab().setText(catName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The tab count is passed once. For example, three stored categories give four tabs, and
        // the adapter is built with 4.
        CategoryAdapter adapter = new CategoryAdapter(ctx, getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping updates the tab indicator; the listener below moves the pager when a tab is
        // tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Posts the session credentials and reads the first customer_data entry. It then sets today's
     * earnings and the balance on screen and stores credits and balance in the session. A network
     * error does nothing, so the cached balance stays shown.
     */
    private void fetchUserProfileDetails(){
        StringRequest request = new StringRequest(Request.Method.POST,Constants.FETCH_USER_PROFILE_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);
                try {
                    JSONObject myObject = new JSONObject(response);
                    JSONArray myArray = myObject.getJSONArray("customer_data");
                    // An empty customer_data array throws here, and no view is updated.
                    JSONObject myObj = myArray.getJSONObject(0);
                    String referral_code = myObj.getString("referral_code");
                    String total_credits = myObj.getString("total_credits");
                    String balance = myObj.getString("balance");
                    String today_earnings = myObj.getString("today_earnings");
                    // All five keys are read before any view is touched, so a missing referral
                    // field also leaves both balance texts unchanged.
                    String referral_earning = myObj.getString("referral_earning");
                    top_today_balance_text.setText(today_earnings);
                    top_balance_text.setText(balance);
                    // Storing the balance lets the next inflate show it right away from the
                    // session.
                    session.setCredits(total_credits, balance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("mobile", session.getMobile());
                hashMap.put("userid", session.getUserid());
                hashMap.put("token", session.getJwtToken());
                return hashMap;
            }
        };
        // Sent once with Constants.VOLLEY_TIMEOUT as its timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Libs.getRequestQueue(ctx);
        queue.add(request);
    }

    /**
     * Clears the session before Login starts, then finishes the host activity so back navigation
     * cannot return to this screen.
     */
    public void logoutUser(){
        session.logoutUser();
        Intent intent = new Intent(ctx, Login.class);
        startActivity(intent);
        getActivity().finish();
    }
}
