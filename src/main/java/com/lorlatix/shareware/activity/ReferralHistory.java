/*
 * Shows the user's referrals in a RecyclerView. They are fetched once on creation and again on
 * each swipe. referralList is the same object the adapter holds, so a reply updates the screen by
 * refilling it in place and calling notifyDataSetChanged. The no-data message follows whether that
 * list is empty. The spinner is turned on for every fetch and off when the request ends either
 * way.
 */
package com.lorlatix.shareware.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the users who signed up with this user's referral code. Swipe-to-refresh reloads the list.
 */
public class ReferralHistory extends AppCompatActivity {
    private static final String TAG = "ReferralHistory";
    Toolbar toolbar;
    Session session;
    RecyclerView recycler_view;
    Context context = this;
    TextView no_data;
    SwipeRefreshLayout srl;
    /**
     * Must be changed in place, never reassigned: the adapter keeps this exact list.
     */
    ArrayList<JSONObject> referralList;
    SimpleRVAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_history);
        initVars();
    }

    private void initVars() {
        session = new Session(context);
        no_data = findViewById(R.id.no_data);
        recycler_view = findViewById(R.id.recycler_view);
        srl = findViewById(R.id.srl);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Puts the referral wording into the shared layout's empty-state text.
        no_data.setText(R.string.referral_no_data);
        recycler_view.setLayoutManager(new LinearLayoutManager(context));
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        referralList = new ArrayList<>();
        myAdapter = new SimpleRVAdapter(referralList);
        recycler_view.setAdapter(myAdapter);
        // The first fetch runs before the refresh listener is set, and it shows its own spinner.
        fetchReferralHistory();

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchReferralHistory();
            }
        });
    }

    /**
     * POSTs mobile, userid and token. The list is replaced only when status is "success".
     */
    private void fetchReferralHistory() {
        // Set by hand because only a user swipe starts the spinner by itself.
        srl.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.FETCH_REFERRAL_HISTORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing, so a bad reply still stops the spinner.
                srl.setRefreshing(false);
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On any other status the list and the no-data message stay as they were.
                    if (jsonObject.getString("status").equals("success")) {
                        referralList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Items stay raw JSONObjects; the adapter reads their fields only when
                        // binding rows.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            referralList.add(jsonArray.getJSONObject(i));
                        }
                        myAdapter.notifyDataSetChanged();
                        // E.g. data [] empties the list and shows the message; one item hides it.
                        no_data.setVisibility(referralList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list keeps its previous contents.
                srl.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The same three identity fields that Feed sends.
                Map<String, String> mydata = new HashMap<>();
                mydata.put("mobile", session.getMobile());
                mydata.put("userid", session.getUserid());
                mydata.put("token", session.getJwtToken());
                return mydata;
            }
        };
        // One attempt only, with the Constants.VOLLEY_TIMEOUT timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Libs.getRequestQueue(context).add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the toolbar's up button, which acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // True is returned for every item, so each one counts as handled here.
        return true;
    }

    /**
     * Reads the list it was given, so changes to referralList show after a notify call.
     */
    private class SimpleRVAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private ArrayList<JSONObject> privateModel;

        public SimpleRVAdapter(ArrayList<JSONObject> model) {
            this.privateModel = model;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing the parent with false gives the row its layout params without attaching it;
            // RecyclerView attaches rows itself.
            View v = LayoutInflater.from(context).inflate(R.layout.referral_history_card_design, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            JSONObject item = privateModel.get(position);
            // optString gives "" for a missing key, so {"first_name":"A"} shows "A " with a
            // trailing space.
            holder.referral_name.setText(item.optString("first_name") + " " + item.optString("last_name"));
            holder.referral_mobile.setText(item.optString("mobile"));
            holder.referral_date.setText(item.optString("created_at"));
        }

        @Override
        public int getItemCount() {
            return privateModel.size();
        }
    }

    /**
     * Finds the three row views once per holder, so binding does no lookups.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView referral_name, referral_mobile, referral_date;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            referral_name = itemView.findViewById(R.id.referral_name);
            referral_mobile = itemView.findViewById(R.id.referral_mobile);
            referral_date = itemView.findViewById(R.id.referral_date);
        }
    }
}
