/*
 * Shows a paged, pull-to-refresh list of posts for the videos category, and each row can request a
 * share link or open a detail screen. initVars wires the recycler to an adapter that shares the
 * fragment's ArrayList and then calls fetchVideos. That method's callback clears the list for
 * offset "0", appends each parsed record and notifies the adapter. While a page request is
 * pending, the refresh indicator stays on, and the scroll listener reads it to avoid starting
 * another load.
 */
package com.lorlatix.shareware.activity.cats;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class Videos extends Fragment {
    private static final String TAG = "Videos";
    /**
     * These stay null until initVars runs from onCreateView; the network callbacks depend on them.
     */
    RecyclerView object_recycler;
    Context context;
    Session session;
    SwipeRefreshLayout srl;

    /**
     * Only the most recently parsed record; the list below holds every row.
     */
    VideosModel videosData;
    SimpleRVAdapter videosAdapter;
    /**
     * Shared by reference with the adapter, so changes appear after a notify.
     */
    ArrayList<VideosModel> videosModel;

    public static Videos newInstance(String param1, String param2) {
        Videos fragment = new Videos();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Reuses the same products layout as the other category screens; initVars looks up its
     * recycler and refresh views by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        initVars(view);
        return view;
    }

    /**
     * The layout manager is kept final because the scroll listener below queries it for the last
     * fully visible row.
     */
    private void initVars(View view){
        context = getContext();
        session = new Session(context);
        object_recycler = view.findViewById(R.id.products_recycler);
        srl = view.findViewById(R.id.srl);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        object_recycler.setLayoutManager(layoutManager);
        object_recycler.setItemAnimator(new DefaultItemAnimator());
        videosModel = new ArrayList<VideosModel>();

        // The response is delivered on the main thread after initVars returns, so the adapter
        // below already exists when the callback notifies it.
        fetchVideos("0");

        videosAdapter = new SimpleRVAdapter(videosModel);
        object_recycler.setAdapter(videosAdapter);
        videosAdapter.notifyDataSetChanged();

        // Refreshing asks for offset "0", which replaces the list only when that response
        // succeeds.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchVideos("0");
            }
        });

        object_recycler.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // An empty list gives NO_POSITION (-1), equal to size() - 1, so scrolling with no
                // rows and no load running fetches offset "0".
                int pos = layoutManager.findLastCompletelyVisibleItemPosition() ;

                // For example, with 10 rows loaded and index 9 fully visible, the next request
                // sends pagination "10", unless a load is still running (its refresh indicator
                // is on).
                if (pos == videosModel.size() - 1 && !srl.isRefreshing()) {
                    fetchVideos(String.valueOf(videosModel.size()));
                    Log.d(TAG, "onScrolled: " + pos );
                }
            }
        });
    }

    /**
     * The pagination argument is the number of rows already loaded, as a string; "0" replaces the
     * list and any other offset appends.
     */
    private void fetchVideos(final String pagination) {
        // The indicator is set before sending so the scroll listener cannot start an overlapping
        // load.
        this.srl.setRefreshing(true);

        StringRequest request = new StringRequest(Request.Method.POST, Constants.FETCH_PRODUCTS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Cleared before parsing so a bad body does not leave the spinner running.
                        srl.setRefreshing(false);
                        Log.d(TAG, "onResponse: "+response);

                        try {
                            JSONObject data = new JSONObject(response);
                            // A non-success status leaves the list untouched without a message; a
                            // missing status key goes to the catch.
                            if(data.getString("status").equals("success")){

                                // The clear waits for a successful reply, so a failed refresh
                                // keeps the current rows.
                                if(pagination.equals("0")){
                                    videosModel.clear();
                                }
                                // A missing key or field throws JSONException, which ends the
                                // loop. Rows already added remain, and the catch shows them.
                                JSONArray jsonArray = data.getJSONArray("products_data");
                                for (int i = 0; i < jsonArray.length(); ++i) {

                                    JSONObject rec = jsonArray.getJSONObject(i);
                                    Log.d(TAG, "onResponse: "+ rec.toString());
                                    // Unlike the social list, no source image field is read; six
                                    // string fields per record.
                                    videosData = new VideosModel(
                                            rec.getString("title"),
                                            rec.getString("post_image"),
                                            rec.getString("trend_status"),
                                            rec.getString("price_per_view"),
                                            rec.getString("id"),
                                            rec.getString("description")
                                    );
                                    videosModel.add(videosData);


                                }
                                // One notify per page after all rows are appended.
                                videosAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Shows whatever rows were appended before the parse error.
                            videosAdapter.notifyDataSetChanged();
                            Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            // Network or HTTP failures only turn the spinner off; no rows change and no toast
            // appears.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: "+error);
                srl.setRefreshing(false);
            }
        }
        ){
            @Override
            protected Map<String, String> getParams()throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pagination", pagination);
                params.put("category", Constants.CATEGORY_VIDEOS);
                params.put("userid", session.getUserid());
                params.put("token", session.getJwtToken());
                return params;
            }
        };

        // Zero retries means a timed-out request is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue rq = Libs.getRequestQueue(context);
        rq.add(request);

    }





    /**
     * An inner class, so it can use the fragment's context and session; its list is the fragment's
     * list passed in.
     */
    public class SimpleRVAdapter extends RecyclerView.Adapter<VideosViewHolder> {
        private ArrayList<VideosModel> videosModel;

        public SimpleRVAdapter(ArrayList<VideosModel> docs) {
            this.videosModel = docs;
        }

        @Override
        public VideosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.videos_card_layout, parent, false);

            return new VideosViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final VideosViewHolder holder, final int position) {
            holder.title.setText(videosModel.get(position).getTitle());
            holder.profit_per_view.setText(videosModel.get(position).getProfit_per_view());
            holder.trend_status.setText(videosModel.get(position).getTrend_status());

            // Loads the post image into the feature view with fitCenter scaling.
            Glide.with(context).load(videosModel.get(position).getImgUrl()).fitCenter().into(holder.feature_image);

            // Hiding the button and showing the spinner blocks repeat taps until a callback
            // restores them.
            holder.share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.share_btn.setVisibility(View.GONE);

                    // A failed put is only logged; the request still goes out with the keys
                    // already set.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("postid", videosModel.get(position).getId());
                        jsonObject.put("mobile", session.getMobile());
                        jsonObject.put("userid", session.getUserid());
                        jsonObject.put("token", session.getJwtToken());
                    } catch (Exception ex) {
                        Log.d(TAG, "generateShareLink: Something Wrong " + ex);
                    }


                    // Sends a JSON body to the share-link endpoint; the reply is parsed as a
                    // JSONObject.
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.GENERATE_SHARE_LINK, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            holder.progress_bar.setVisibility(View.GONE);
                            holder.share_btn.setVisibility(View.VISIBLE);
                            Log.d(TAG, "generateShareLink: " + response);
                            try {
                                // On success the link goes to Libs.shareLinkToSocial with the
                                // "other" medium; otherwise the server's message is shown.
                                if(response.getString("status").equals("success")){
                                    String link = response.getString("shareLink");
                                    Libs.shareLinkToSocial(context,link,Constants.LINK_SHARE_MEDIUM_OTHER);
                                }else{
                                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context,"Something Wrong!",Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                        // Restores the button after a network or HTTP error so the user can try
                        // again.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error);
                            holder.progress_bar.setVisibility(View.GONE);
                            holder.share_btn.setVisibility(View.VISIBLE);
                            Toast.makeText(context,"Something Wrong!",Toast.LENGTH_SHORT).show();
                        }
                    });

                    // No retries, so a slow request does not create a second share link.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            Constants.VOLLEY_TIMEOUT,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    Libs.getRequestQueue(context).add(request);
                }
            });

            // Tapping the title or the image opens the same detail screen; the post id is passed
            // in both of the first two id slots, followed by an empty final argument.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Libs.openPostDescActivity(
                            context,
                            videosModel.get(position).getId(),
                            videosModel.get(position).getId(),
                            videosModel.get(position).getTitle(),
                            videosModel.get(position).getImgUrl(),
                            videosModel.get(position).getDescription(),
                            ""
                    );
                }
            });

            holder.feature_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Libs.openPostDescActivity(
                            context,
                            videosModel.get(position).getId(),
                            videosModel.get(position).getId(),
                            videosModel.get(position).getTitle(),
                            videosModel.get(position).getImgUrl(),
                            videosModel.get(position).getDescription(),
                            ""
                    );
                }
            });

        }

        /**
         * Reads the shared list, so the row count tracks fetches directly.
         */
        @Override
        public int getItemCount() {
            return videosModel.size();
        }
    }

    /**
     * Only the views used in binding are looked up in videos_card_layout; news_id and source_image
     * are declared but not looked up.
     */
    public class VideosViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView news_id;
        public TextView trend_status;
        public TextView profit_per_view;
        public ImageView feature_image;
        public ImageView share_btn;
        public ProgressBar progress_bar;
        public ImageView source_image;


        /**
         * Each lookup runs once per holder, not on every bind.
         */
        public VideosViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            trend_status = view.findViewById(R.id.trend_status);
            profit_per_view = view.findViewById(R.id.profit_per_view);
            feature_image = view.findViewById(R.id.image);
            share_btn = view.findViewById(R.id.share_btn);
            progress_bar = view.findViewById(R.id.progress_bar);
        }
    }
}
