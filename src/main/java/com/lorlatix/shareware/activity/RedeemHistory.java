/*
 * Lists the user's past redeem transfers in a RecyclerView, loaded from the server when the screen
 * opens and again on each swipe-to-refresh. fetchRedeemHistory posts the user's credentials,
 * rebuilds the list of RedeemHistoryModel entries from the reply and tells the adapter to redraw.
 * The activity and the adapter hold the same ArrayList, so the list is changed only in place
 * through the field, and the adapter reads it by position when binding cards.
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
import org.json.JSONObject;

public class RedeemHistory extends AppCompatActivity {
    Toolbar toolbar;
    Session session;
    RecyclerView recycler_view;
    Context context = this;
    TextView no_data;
    /**
     * The one list object the adapter also holds; it is cleared and refilled in place rather than
     * replaced, which keeps the adapter in step.
     */
    ArrayList<RedeemHistoryModel> redeemHistoryModelArrayList;
    /**
     * Reassigned for each parsed entry.
     */
    RedeemHistoryModel redeemHistoryModel;
    private static final String TAG = "RedeemHistory";
    SimpleRVAdapter myAdapter;
    SwipeRefreshLayout srl;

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
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        redeemHistoryModelArrayList = new ArrayList<>();
        // The adapter keeps this reference, so later clear and add calls on the field change what
        // it displays.
        myAdapter = new SimpleRVAdapter(redeemHistoryModelArrayList);
        recycler_view.setAdapter(myAdapter);
        fetchRedeemHistory();

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchRedeemHistory();
            }
        });

    }

    private void fetchRedeemHistory() {
        // The spinner starts at once, also on the first load from initVars.
        srl.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Constants.FETCH_REDEEM_HISTORY_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                srl.setRefreshing(false);
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The list is cleared only on status "success"; any other status keeps the
                    // previous entries, which are redrawn unchanged.
                    if (jsonObject.getString("status").equals("success")) {
                        redeemHistoryModelArrayList.clear();
                        JSONArray arrayList = jsonObject.getJSONArray("data");

                        // An empty data array leaves the cleared list empty, so no cards are
                        // shown.
                        if (arrayList.length()>0){
                            for (int i =0;i<arrayList.length();i++){
                                JSONObject item = arrayList.getJSONObject(i);

                                String transferId = item.getString("transfer_id");
                                String transferStatus = item.getString("transfer_status");
                                String transferMessage = item.getString("transfer_message");
                                String transferRupees = item.getString("transfer_rupees");
                                String transferCoins = item.getString("transfer_coins");
                                String transferDate = item.getString("transfer_date");
                                String transferType = item.getString("transfer_type");

                                // The constructor takes type before rupees, so the arguments are
                                // not in the order they were read; transferType goes fourth.
                                redeemHistoryModel = new RedeemHistoryModel(transferId,transferStatus,transferMessage,transferType,transferRupees,transferCoins,transferDate);
                                redeemHistoryModelArrayList.add(redeemHistoryModel);

                            }

                        }




                    }
                } catch (Exception e) {
                    // Any exception ends the loop; if, say, the fifth entry lacks a key, the four
                    // entries already added stay in the list.
                    e.printStackTrace();
                }
                // Also after an empty list or a bad entry: the clear above must reach the screen.
                myAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network error only stops the spinner; the list and the screen keep what they
                // showed before.
                srl.setRefreshing(false);

            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> mydata = new HashMap<>();
                mydata.put("mobile",session.getMobile());
                mydata.put("userid",session.getUserid());
                mydata.put("token",session.getJwtToken());

                return mydata;
            }
        };
        // The timeout is 30 s with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Libs.getRequestQueue(context).add(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }
    private class SimpleRVAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private ArrayList<RedeemHistoryModel> privateModel;

        public SimpleRVAdapter(ArrayList<RedeemHistoryModel> model) {
            this.privateModel = model;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches each card itself.
            View v = LayoutInflater.from(RedeemHistory.this.context)
                    .inflate(R.layout.redeem_history_card_design, parent, false);

            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RedeemHistory.MyViewHolder holder, final int position) {

            // Only rupees, coins, date and message are shown; id, status and type are stored but
            // not bound.
            holder.transfer_rupees.setText(privateModel.get(position).getTransfer_rupees());
            holder.transfer_coins.setText(privateModel.get(position).getTransfer_coins());
            holder.transfer_date.setText(privateModel.get(position).getTransfer_date());
            holder.transfer_message.setText(privateModel.get(position).getTransfer_message());

        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size, so it reflects fetchRedeemHistory's edits as soon as
            // they are made; notifyDataSetChanged then makes the view ask again.
            return privateModel.size();

        }

    }
    /**
     * Looks up the four card labels once per card, so binding only has to set text.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView transfer_rupees,transfer_coins,transfer_date,transfer_message;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            transfer_rupees = itemView.findViewById(R.id.transfer_rupees);
            transfer_coins = itemView.findViewById(R.id.transfer_coins);
            transfer_date = itemView.findViewById(R.id.transfer_date);
            transfer_message = itemView.findViewById(R.id.transfer_message);
        }
    }
}
