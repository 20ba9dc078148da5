/*
 * Shows a paged, pull-to-refresh list of posts for the social category, and lets each row fetch a
 * share link or open a detail screen. onCreateView calls initVars, which attaches the recycler and
 * adapter to one shared ArrayList and then calls fetchSocialMedia. That method posts a page
 * request; its callback clears the list for page "0", appends the parsed records and notifies the
 * adapter. The SwipeRefreshLayout's refreshing flag also serves as a busy flag: fetchSocialMedia
 * sets it, both callbacks clear it, and the scroll listener asks for the next page only while it
 * is off.
 */
package com.lorlatix.shareware.activity.cats;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class SocialMedia extends Fragment {
    private static final String TAG = "SocialMedia";
    /**
     * View, context and session fields stay null until initVars runs from onCreateView; the
     * callbacks below read them.
     */
    RecyclerView object_recycler;
    Context context;
    Session session;
    SwipeRefreshLayout srl;

    /**
     * Holds only the most recently parsed record; each row's data lives in the list below.
     */
    SocialMediaModel socialMediaData;
    SimpleRVAdapter socialMediaAdapter;
    /**
     * The same list instance is handed to the adapter, so rows added or cleared here appear after
     * a notifyDataSetChanged call.
     */
    ArrayList<SocialMediaModel> socialMediaModel;

    public static SocialMedia newInstance(String param1, String param2) {
        SocialMedia fragment = new SocialMedia();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * initVars must run before the view is returned, because it looks up the recycler and refresh
     * layout inside this inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        initVars(view);
        return view;
    }

    /**
     * Order matters: the layout manager is captured by the scroll listener, and the list must
     * exist before the first fetch and the adapter use it.
     */
    private void initVars(View view){
        context = getContext();
        session = new Session(context);
        object_recycler = view.findViewById(R.id.products_recycler);
        srl = view.findViewById(R.id.srl);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        object_recycler.setLayoutManager(layoutManager);
        object_recycler.setItemAnimator(new DefaultItemAnimator());
        socialMediaModel = new ArrayList<SocialMediaModel>();

        // Volley delivers the response later on the main thread, after this method returns, so the
        // adapter created below is already set when the callback notifies it.
        fetchSocialMedia("0");

        // The adapter keeps this same list reference rather than its own copy.
        socialMediaAdapter = new SimpleRVAdapter(socialMediaModel);
        object_recycler.setAdapter(socialMediaAdapter);
        socialMediaAdapter.notifyDataSetChanged();

        // Pull-to-refresh asks for offset "0", which replaces the whole list once that response
        // succeeds.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchSocialMedia("0");
            }
        });

        object_recycler.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // With an empty list this returns NO_POSITION (-1), which equals size() - 1 = -1,
                // so a scroll with no rows and no load running requests offset "0" again.
                int pos = layoutManager.findLastCompletelyVisibleItemPosition() ;

                // For example, with 20 rows loaded and index 19 fully visible, the next request
                // sends pagination "20", unless a load is still running (its refresh indicator
                // is on).
                if (pos == socialMediaModel.size() - 1 && !srl.isRefreshing()) {
                    fetchSocialMedia(String.valueOf(socialMediaModel.size()));
                    Log.d(TAG, "onScrolled: " + pos );
                }
            }
        });
    }

    /**
     * The pagination argument is the row offset as a string; "0" means a fresh first page that
     * replaces the list, and any other value appends.
     */
    private void fetchSocialMedia(final String pagination) {
        // Turning the indicator on before sending keeps the scroll listener from starting a second
        // page load while this one is pending.
        this.srl.setRefreshing(true);

        // A form POST; its body comes from getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.FETCH_PRODUCTS_URL,
            new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            // The indicator is cleared before parsing, so it is off even when parsing fails.
            srl.setRefreshing(false);
            Log.d(TAG, "onResponse: "+response);

            try {
                JSONObject data = new JSONObject(response);
                // Any status other than "success" leaves the list as it was and shows nothing; a
                // missing status key throws and reaches the catch.
                if(data.getString("status").equals("success")){

                    // The clear comes only after a successful response, so a failed refresh keeps
                    // the old rows on screen.
                    if(pagination.equals("0")){
                        socialMediaModel.clear();
                    }
                    // A missing products_data key, or a record lacking any of the seven fields,
                    // throws JSONException. Rows added before that stay in the list, and the
                    // catch below shows them.
                    JSONArray jsonArray = data.getJSONArray("products_data");
                    for (int i = 0; i < jsonArray.length(); ++i) {

                        JSONObject rec = jsonArray.getJSONObject(i);
                        Log.d(TAG, "onResponse: "+ rec.toString());
                        // getString on Android's JSONObject coerces non-string values such as
                        // numbers to text, so a numeric id or price still parses.
                        socialMediaData = new SocialMediaModel(
                                rec.getString("title"),
                                rec.getString("post_image"),
                                rec.getString("trend_status"),
                                rec.getString("price_per_view"),
                                rec.getString("id"),
                                rec.getString("description"),
                                rec.getString("source_image")
                        );
                        socialMediaModel.add(socialMediaData);


                    }
                    // A single notify after the loop redraws the whole list once for the page.
                    socialMediaAdapter.notifyDataSetChanged();

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Notifying here shows any rows appended before the parse error.
                socialMediaAdapter.notifyDataSetChanged();
                Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
            }

        }
        }, new Response.ErrorListener() {
            // Network and HTTP errors only stop the indicator; the list stays unchanged and no
            // message is shown.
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
                params.put("category", Constants.CATEGORY_SOCIAL);
                params.put("userid", session.getUserid());
                params.put("token", session.getJwtToken());
                return params;
            }
        };

        // With zero retries, a timed-out POST is not sent again; the timeout value comes from
        // Constants.
        request.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go through the shared queue from Libs, not a queue owned by this fragment.
        RequestQueue rq = Libs.getRequestQueue(context);
        rq.add(request);

    }





    /**
     * An inner class, so it can use the fragment's context and session; its list field refers to
     * the fragment's list.
     */
    public class SimpleRVAdapter extends RecyclerView.Adapter<SocialMediaViewHolder> {
        private ArrayList<SocialMediaModel> socialMediaModel;

        public SimpleRVAdapter(ArrayList<SocialMediaModel> docs) {
            this.socialMediaModel = docs;
        }

        @Override
        public SocialMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.social_media_card_layout, parent, false);

            return new SocialMediaViewHolder(itemView);
        }

        /**
         * Each bind sets the texts, visibility, images and new click listeners; the listeners read
         * the list at click time using the position captured here.
         */
        @Override
        public void onBindViewHolder(final SocialMediaViewHolder holder, final int position) {
            holder.title.setText(socialMediaModel.get(position).getTitle());
            holder.profit_per_view.setText(socialMediaModel.get(position).getProfit_per_view());
            holder.trend_status.setText(socialMediaModel.get(position).getTrend_status());

            // Exact, case-sensitive title match. Such rows hide the price, trend and source views
            // along with their containers; other rows show them again, as holders are reused.
            if(socialMediaModel.get(position).getTitle().equals("Comming Soon")){
                holder.profit_per_view.setVisibility(View.GONE);
                holder.trend_status.setVisibility(View.GONE);
                holder.source_image.setVisibility(View.GONE);
                holder.price_view_holder.setVisibility(View.GONE);
                holder.title_holder.setVisibility(View.GONE);
                holder.trend_holder.setVisibility(View.GONE);
            }else{
                holder.profit_per_view.setVisibility(View.VISIBLE);
                holder.trend_status.setVisibility(View.VISIBLE);
                holder.source_image.setVisibility(View.VISIBLE);
                holder.price_view_holder.setVisibility(View.VISIBLE);
                holder.title_holder.setVisibility(View.VISIBLE);
                holder.trend_holder.setVisibility(View.VISIBLE);
            }

            // Loads the post image into the feature view, scaled with fitCenter.
            Glide.with(context).load(socialMediaModel.get(position).getImgUrl()).fitCenter().into(holder.feature_image);

            // Every row loads the same fixed image into the source view, whatever the post.
            Glide.with(context).load("http://assets.stickpng.com/images/580b57fcd9996e24bc43c53e.png").fitCenter().into(holder.source_image);

            // The button is hidden and the spinner shown until one of the callbacks restores them,
            // which blocks repeat taps while a request is pending.
            holder.share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.share_btn.setVisibility(View.GONE);

                    // If a put fails, the error is only logged and the request is still sent with
                    // the keys added so far.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("postid", socialMediaModel.get(position).getId());
                        jsonObject.put("mobile", session.getMobile());
                        jsonObject.put("userid", session.getUserid());
                        jsonObject.put("token", session.getJwtToken());
                    } catch (Exception ex) {
                        Log.d(TAG, "generateShareLink: Something Wrong " + ex);
                    }


                    // The body is sent as JSON here, unlike the form-encoded list request above.
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.GENERATE_SHARE_LINK, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            holder.progress_bar.setVisibility(View.GONE);
                            holder.share_btn.setVisibility(View.VISIBLE);
                            Log.d(TAG, "generateShareLink: " + response);
                            try {
                                // On success the returned shareLink goes to Libs.shareLinkToSocial
                                // with the "other" medium; otherwise the server's message is shown
                                // as a toast.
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
                        // Restores the button on any network or HTTP failure, so it can be tapped
                        // again.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error);
                            holder.progress_bar.setVisibility(View.GONE);
                            holder.share_btn.setVisibility(View.VISIBLE);
                            Toast.makeText(context,"Something Wrong!",Toast.LENGTH_SHORT).show();
                        }
                    });

                    // No retries, so a slow share request is never sent twice.
                    request.setRetryPolicy(new DefaultRetryPolicy(
                            Constants.VOLLEY_TIMEOUT,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    Libs.getRequestQueue(context).add(request);
                }
            });

            // The title and the image open the same detail screen with identical arguments; the
            // post id is passed in both of the first two id slots.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Libs.openPostDescActivity(
                            context,
                            socialMediaModel.get(position).getId(),
                            socialMediaModel.get(position).getId(),
                            socialMediaModel.get(position).getTitle(),
                            socialMediaModel.get(position).getImgUrl(),
                            socialMediaModel.get(position).getDescription(),
                            ""
                    );
                }
            });

            holder.feature_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Libs.openPostDescActivity(
                            context,
                            socialMediaModel.get(position).getId(),
                            socialMediaModel.get(position).getId(),
                            socialMediaModel.get(position).getTitle(),
                            socialMediaModel.get(position).getImgUrl(),
                            socialMediaModel.get(position).getDescription(),
                            ""
                    );
                }
            });

        }

        /**
         * Counts the shared list, so the row count changes as soon as fetches add or clear rows.
         */
        @Override
        public int getItemCount() {
            return socialMediaModel.size();
        }
    }

    /**
     * Caches the row's views once, so binding does not repeat findViewById.
     */
    public class SocialMediaViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView news_id;
        public TextView trend_status;
        public TextView profit_per_view;
        public ImageView feature_image;
        public ImageView share_btn;
        public ProgressBar progress_bar;
        public ImageView source_image;

        /**
         * These containers are hidden together with their contents for "Comming Soon" rows.
         */
        public RelativeLayout price_view_holder;
        public LinearLayout title_holder;
        public LinearLayout trend_holder;


        /**
         * Every cached view id must exist in social_media_card_layout; otherwise findViewById
         * returns null and binding fails.
         */
        public SocialMediaViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            trend_status = view.findViewById(R.id.trend_status);
            profit_per_view = view.findViewById(R.id.profit_per_view);
            feature_image = view.findViewById(R.id.image);
            share_btn = view.findViewById(R.id.share_btn);
            progress_bar = view.findViewById(R.id.progress_bar);
            source_image = view.findViewById(R.id.source_image);
            price_view_holder = view.findViewById(R.id.price_view_holder);
            title_holder = view.findViewById(R.id.title_holder);
            trend_holder = view.findViewById(R.id.trend_holder);
        }
    }
}
