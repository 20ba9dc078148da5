/*
 * Shows a ranking list fetched with a form POST that carries the session's mobile, user id and
 * token. On a success status the data array is parsed into RankModel rows in a list that the
 * adapter shares by reference, so rows are cleared and refilled in place before the adapter is
 * notified. The row whose mobile matches the session's fills the header with that user's rank and
 * balance and stores the rank in the session. An empty array shows the no-ranks text and records
 * rank 0. Pull-to-refresh repeats the same fetch.
 */
package com.lorlatix.shareware.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import com.bumptech.glide.Glide;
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

public class Rank extends AppCompatActivity {

    private static final String TAG = "Rank";
    TextView your_rank, balance_coin, no_ranks;
    Context context = this;
    SwipeRefreshLayout srl;
    Session session;
    RecyclerView object_recycler;
    /**
     * Built over myRankModelArrayList itself, so changes to that list become visible once
     * notifyDataSetChanged runs.
     */
    SimpleRVAdapter myRankAdapter;
    ArrayList<RankModel> myRankModelArrayList;
    /**
     * Reused as a holder for each parsed row in turn; every row added to the list is a new
     * instance.
     */
    RankModel myRankModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);

        initVars();

    }

    private void initVars() {
        session = new Session(context);
        srl = findViewById(R.id.srl);
        your_rank = findViewById(R.id.your_rank);
        balance_coin = findViewById(R.id.balance_coin);
        object_recycler = findViewById(R.id.rank_recycler_view);
        no_ranks = findViewById(R.id.no_ranks);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        object_recycler.setLayoutManager(layoutManager);
        object_recycler.setItemAnimator(new DefaultItemAnimator());
        myRankModelArrayList = new ArrayList<>();
        myRankAdapter = new SimpleRVAdapter(myRankModelArrayList);
        object_recycler.setAdapter(myRankAdapter);

        fetchRankList();

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchRankList();
            }
        });

    }

    private void fetchRankList() {
        // The list is made visible again before each fetch, so an earlier empty state does not
        // persist after a refresh that returns rows.
        srl.setRefreshing(true);
        object_recycler.setVisibility(View.VISIBLE);
        no_ranks.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.FETCH_RANK_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                srl.setRefreshing(false);
                Log.d(TAG, "onResponse: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-success status leaves the list and header as they were; the spinner
                    // has already been stopped above.
                    if (jsonObject.getString("status").equals("success")) {

                        // Clearing first makes a refresh replace the rows instead of appending
                        // them: two fetches of 3 rows give 3 rows, not 6.
                        myRankModelArrayList.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject rank = jsonArray.getJSONObject(i);
                                Log.d(TAG, "onResponse: " + rank.toString());
                                // The header changes only when a row matches the session's mobile;
                                // if none match it keeps its earlier text, and if several match
                                // the last one wins.
                                if (rank.getString("mobile").equals(session.getMobile())) {
                                    your_rank.setText(rank.getString("user_rank"));
                                    balance_coin.setText(rank.getString("user_balance"));
                                    session.setMyTodayRank(rank.getString("user_rank"));
                                }

                                // A missing key makes getString throw and jumps to the catch,
                                // which only prints the trace.
                                myRankModel = new RankModel(rank.getString("first_name"), rank.getString("user_rank"),
                                        rank.getString("user_balance"), rank.getString("profile_img"),rank.getString("mobile"));

                                myRankModelArrayList.add(myRankModel);
                            }
                        } else {
                            // Only the rank is reset here; the balance text keeps whatever it
                            // showed before.
                            your_rank.setText("0");
                            session.setMyTodayRank("0");
                            object_recycler.setVisibility(View.GONE);
                            no_ranks.setVisibility(View.VISIBLE);
                        }
                        // Called for an empty array too, so rows from an earlier fetch are removed
                        // from the screen.
                        myRankAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error);
                // On a network error only the spinner stops; the list and header keep their
                // previous contents.
                srl.setRefreshing(false);
            }
        }) {
            // Volley sends these as form fields in the POST body and reads the session values when
            // the request is built for sending.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", session.getMobile());
                params.put("userid", session.getUserid());
                params.put("token", session.getJwtToken());

                return params;
            }
        };
        // Zero retries: each fetch is a single attempt within the timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Libs.getRequestQueue(context).add(stringRequest);
    }

    /**
     * An inner class, so it can use the activity's context, session and resources when it binds
     * rows.
     */
    public class SimpleRVAdapter extends RecyclerView.Adapter<RankViewHolder> {

        private ArrayList<RankModel> privateRankModel;

        public SimpleRVAdapter(ArrayList<RankModel> privateRankModel) {
            this.privateRankModel = privateRankModel;
        }

        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView adds the row view to the list
            // itself.
            View view = LayoutInflater.from(context).inflate(R.layout.rank_card_design, parent, false);
            RankViewHolder viewHolder = new RankViewHolder(view);
            return viewHolder;

        }


        @Override
        public void onBindViewHolder(RankViewHolder holder, final int position) {
            holder.first_name.setText(privateRankModel.get(position).getFirst_name());
            holder.user_rank.setText(privateRankModel.get(position).getUser_rank());
            holder.user_balance.setText(privateRankModel.get(position).getUser_balance());
            // Highlight the current user's own row. A recycled row may come from that row, so the
            // other rows get the card's own background and text colours back.
            if(privateRankModel.get(position).getMobile().equals(session.getMobile())){
                // The highlight replaces the card's background drawable entirely and turns all
                // three texts white.
                holder.rank_cardview.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_rank_card_border));
                holder.first_name.setTextColor(getResources().getColor(R.color.white));
                holder.user_rank.setTextColor(getResources().getColor(R.color.white));
                holder.user_balance.setTextColor(getResources().getColor(R.color.white));
            } else {
                // Puts back the drawable and text colours captured in the holder's constructor,
                // then sets the card colour to white.
                holder.rank_cardview.setBackgroundDrawable(holder.card_background);
                holder.rank_cardview.setCardBackgroundColor(getResources().getColor(R.color.white));
                holder.first_name.setTextColor(holder.text_colors);
                holder.user_rank.setTextColor(holder.text_colors);
                holder.user_balance.setTextColor(holder.text_colors);
            }
            // Loading into the same ImageView replaces any earlier Glide request for that view, so
            // a recycled row does not show the previous row's picture.
            Glide.with(context).asBitmap().load(privateRankModel.get(position).getProfile_img())
                    .centerCrop()
                    .into(holder.profile_img);



        }

        @Override
        public int getItemCount() {
            return privateRankModel.size();
        }
    }

    /**
     * Holds one row's child views, looked up once when the row is created instead of on every
     * bind.
     */
    public class RankViewHolder extends RecyclerView.ViewHolder {
        TextView first_name, user_rank, user_balance;
        ImageView profile_img;
        CardView rank_cardview;
        Drawable card_background;
        ColorStateList text_colors;

        public RankViewHolder(View rankCardDesign) {
            super(rankCardDesign);

            first_name = rankCardDesign.findViewById(R.id.first_name);
            user_rank = rankCardDesign.findViewById(R.id.user_rank);
            user_balance = rankCardDesign.findViewById(R.id.user_balance);
            profile_img = rankCardDesign.findViewById(R.id.profile_img);
            rank_cardview = rankCardDesign.findViewById(R.id.rank_cardview);
            // Captured in the constructor, before any bind, so these are the layout's original
            // background and text colours that non-highlighted rows get back.
            card_background = rank_cardview.getBackground();
            text_colors = first_name.getTextColors();
        }
    }

}
