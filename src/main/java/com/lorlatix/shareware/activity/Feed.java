/*
 * Main screen holding one fragment container driven by a bottom navigation bar. On creation it
 * wires the bar, then POSTs for the tab categories and shows the info popup. Both the reply and
 * the error path end in showHome, which adds HomeFragment only if the container is still empty. A
 * tab tap replaces the container with a new fragment. The categories reach HomeFragment through
 * the Session as stored JSON text, so the request must finish before Home is built.
 */
package com.lorlatix.shareware.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.ui.HistoryFragment;
import com.lorlatix.shareware.activity.ui.HomeFragment;
import com.lorlatix.shareware.activity.ui.NotificationFragment;
import com.lorlatix.shareware.activity.ui.ProfileFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: a bottom navigation over the Home, History, Notifications and Profile tabs. The tab
 * categories are fetched first, so Home builds its tabs from what is stored.
 */
public class Feed extends AppCompatActivity {
    private static final String TAG = "Feed";
    /**
     * Used as the Context for the Session and the Volley queue.
     */
    Context context = this;
    Session session;
    BottomNavigationView bottom_navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        initVars();
    }

    private void initVars() {
        session = new Session(context);
        bottom_navigation = findViewById(R.id.bottom_navigation);
        // Each tap builds a new fragment instance, so the tab's state is not kept between visits.
        bottom_navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_home) {
                    showFragment(new HomeFragment());
                } else if (id == R.id.nav_history) {
                    showFragment(new HistoryFragment());
                } else if (id == R.id.nav_notification) {
                    showFragment(new NotificationFragment());
                } else if (id == R.id.nav_profile) {
                    showFragment(new ProfileFragment());
                }
                // Returning true marks the tapped item as selected, even for an id not matched
                // above.
                return true;
            }
        });

        // Until the reply or error arrives, the container stays empty unless the user taps a tab.
        fetchTabsCategories();
        // A new popup is shown each time this activity is created, including when it is recreated.
        new MyCustomInfoDialog(this).show();
    }

    /**
     * Home is shown once the request ends, whatever its outcome, unless a tab is already shown
     * (picked meanwhile, or restored after a configuration change).
     */
    private void showHome() {
        if (getSupportFragmentManager().findFragmentById(R.id.feed_container) == null) {
            // The reply may arrive after the state is saved; committing then must not throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.feed_container, new HomeFragment()).commitAllowingStateLoss();
        }
    }

    private void showFragment(Fragment fragment) {
        // Always replaces what is shown, with a normal commit, unlike showHome.
        getSupportFragmentManager().beginTransaction().replace(R.id.feed_container, fragment).commit();
    }

    /**
     * POSTs mobile, userid and token. On status "success" the reply's data array is stored as text
     * for HomeFragment and CategoryAdapter.
     */
    private void fetchTabsCategories() {
        // Volley delivers the reply on the main thread, so the listeners can touch fragments
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.FETCH_TABS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other status leaves the stored categories as they were.
                    if (jsonObject.getString("status").equals("success")) {
                        // E.g. the reply {"status":"success","data":[{"id":"1"}]} stores the text
                        // [{"id":"1"}].
                        session.setTabsCategory(jsonObject.getJSONArray("data").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so Home appears even when the reply cannot be parsed.
                showHome();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error);
                showHome();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the body and sends the map as a URL-encoded
                // form. The session values are read at send time.
                Map<String, String> params = new HashMap<>();
                params.put("mobile", session.getMobile());
                params.put("userid", session.getUserid());
                params.put("token", session.getJwtToken());
                return params;
            }
        };
        // A retry count of 0 means one attempt, timed out after Constants.VOLLEY_TIMEOUT
        // milliseconds; the backoff multiplier has no effect without retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Libs.getRequestQueue(context).add(stringRequest);
    }
}
