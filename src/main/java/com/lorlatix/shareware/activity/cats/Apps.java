/*
 * Lists products of the apps category, fetched page by page from a POST endpoint, in a
 * RecyclerView with pull-to-refresh and loading of more items on scroll. fetchApps sends an offset
 * as "pagination". On success, offset "0" replaces the list and any other offset appends to it.
 * The fragment and the adapter hold the same ArrayList, so each change is followed by
 * notifyDataSetChanged. The swipe layout's refreshing flag also marks that a load is under way,
 * and the scroll listener checks it before asking for more. Each card can request a share link
 * from the server, then pass it to Libs.shareLinkToSocial, or open a detail screen.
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

public class Apps extends Fragment {

    private static final String TAG = "Apps";
    Context context;
    Session session;
    /**
     * Built over the same list object as appsModel, so rows added by fetchApps show up after a
     * notify.
     */
    SimpleRVAdapter appsAdapter;

    public static Apps newInstance(String param1, String param2) {
        Apps fragment = new Apps();
        return fragment;
    }
    RecyclerView object_recycler;
    SwipeRefreshLayout srl;
    /**
     * Items shown by the adapter. A refresh resets it, and each later page is appended to it.
     */
    ArrayList<AppsModel> appsModel;
    /**
     * Holds the last item parsed; it is overwritten on every pass of the parse loop.
     */
    AppsModel appsData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        initVars(view);

        return view;
    }

    private void initVars(View view) {
        context = getContext();
        session = new Session(context);
        object_recycler = view.findViewById(R.id.products_recycler);
        srl = view.findViewById(R.id.srl);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        object_recycler.setLayoutManager(layoutManager);
        object_recycler.setItemAnimator(new DefaultItemAnimator());
        appsModel = new ArrayList<>();
        // The request starts before the adapter is set. Volley delivers the response later on the
        // main thread, and by then appsAdapter exists.
        fetchApps("0");
        appsAdapter = new SimpleRVAdapter(appsModel);
        object_recycler.setAdapter(appsAdapter);
        appsAdapter.notifyDataSetChanged();
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchApps("0");
            }
        });

        // load the next page once the last item is fully visible and no load is running
        object_recycler.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int lastVisibleItemIndex = layoutManager.findLastCompletelyVisibleItemPosition();
                // With 10 items, index 9 fully visible and no load running, this requests offset
                // "10". While the list is empty, the position is RecyclerView.NO_POSITION (-1),
                // which equals size-1 (-1), so a scroll event requests offset "0".
                if(lastVisibleItemIndex==appsModel.size()-1 && !srl.isRefreshing()){
                    fetchApps(String.valueOf(appsModel.size()));
                    Log.d(TAG, "onScrolled: "+lastVisibleItemIndex);
                }
            }
        });
    }

    private void fetchApps(final String pagination) {
        // Marks a load as running; both the response listener and the error listener clear the
        // flag.
        srl.setRefreshing(true);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.FETCH_PRODUCTS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                srl.setRefreshing(false);
                Log.d(TAG, "onResponse: "+response );
                try {
                    JSONObject object = new JSONObject(response);
                    // Any status other than "success" leaves the list unchanged and shows nothing
                    // to the user.
                    if(object.getString("status").equals("success")){
                        if(pagination.equals("0")) appsModel.clear();
                        JSONArray appsArray = object.getJSONArray("products_data");
                        for(int i = 0;i<appsArray.length();i++){
                            JSONObject post = appsArray.getJSONObject(i);
                            Log.d(TAG, "onResponse: "+post.toString());
                            // getString throws JSONException when a key is missing, which ends the
                            // loop early; items added before that point stay in the list.
                            appsData = new AppsModel(post.getString("title"), post.getString("post_image"),post.getString("trend_status"),post.getString("price_per_view"),post.getString("id"),post.getString("description"));
                            appsModel.add(appsData);
                        }
                        appsAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Notifies the adapter here as well, so items parsed before the failure
                    // appear.
                    appsAdapter.notifyDataSetChanged();
                    Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: "+error);
                // On a network or server error the list keeps its current items.
                srl.setRefreshing(false);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pagination",pagination);
                params.put("category", Constants.CATEGORY_APPS);
                params.put("userid",session.getUserid());
                params.put("token", session.getJwtToken());
                return params;
            }
        };
        // Uses a timeout of Constants.VOLLEY_TIMEOUT with zero retries, so each fetch makes a
        // single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Libs.getRequestQueue(context);
        requestQueue.add(request);
    }


    public class AppsViewHolder extends RecyclerView.ViewHolder {

        public TextView  news_id;
        public TextView trend_status;
        public TextView  profit_per_view;
        public TextView  title;
        public ImageView feature_image, source_image, share_btn;
        public ProgressBar progress_bar;

        /**
         * Finds the card's text, image, share button and progress bar views by id in the inflated
         * apps_card_layout.
         */
        public AppsViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            trend_status = view.findViewById(R.id.trend_status);
            profit_per_view = view.findViewById(R.id.profit_per_view);
            feature_image = view.findViewById(R.id.image);
            share_btn = view.findViewById(R.id.share_btn);
            progress_bar = view.findViewById(R.id.progress_bar);
        }
    }
    public class SimpleRVAdapter extends RecyclerView.Adapter<AppsViewHolder> {

        private ArrayList<AppsModel> appsModel;

        public SimpleRVAdapter(ArrayList<AppsModel> listdata) {
            // Stores the caller's list reference, so items added through the fragment's appsModel
            // are counted and bound here.
            this.appsModel = listdata;
        }
        @Override
        public AppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View listItem = inflater.inflate(R.layout.apps_card_layout, parent, false);
            return new AppsViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(final AppsViewHolder holder, final int position) {
            holder.title.setText(appsModel.get(position).getTitle());
            holder.profit_per_view.setText(appsModel.get(position).getProfit_per_view());
            holder.trend_status.setText(appsModel.get(position).getTrend_status());
            holder.share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the share button behind a progress bar until the request ends. The
                    // success listener and the error listener both restore the button.
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.share_btn.setVisibility(View.GONE);
                    requestGenerateShareLink(context, holder, appsModel.get(position).getId(),Constants.LINK_SHARE_MEDIUM_OTHER);

                }
            });

            holder.feature_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item id as both of the first two id arguments, with an empty
                    // string as the last argument.
                    Libs.openPostDescActivity(context,appsModel.get(position).getId(),appsModel.get(position).getId(),appsModel.get(position).getTitle(),appsModel.get(position).getImgUrl(),appsModel.get(position).getDescription(),"");
                }
            });
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Libs.openPostDescActivity(context,appsModel.get(position).getId(),appsModel.get(position).getId(),appsModel.get(position).getTitle(),appsModel.get(position).getImgUrl(),appsModel.get(position).getDescription(),"");

                }
            });
        }
        /**
         * Posts a JSON body with the post id, the medium and session fields to
         * GENERATE_SHARE_LINK. On status "success", it passes the returned shareLink to
         * Libs.shareLinkToSocial with the same medium. Otherwise it shows the server's "message"
         * as a toast.
         */
        private void requestGenerateShareLink(final Context context, final AppsViewHolder holder, String postid, final String link_share_medium) {
            JSONObject request_data = new JSONObject();
            try {
                request_data.put("postid", postid);
                    request_data.put("mobile", session.getMobile());
                request_data.put("userid", session.getUserid());
                request_data.put("link_share_medium", link_share_medium);
                request_data.put("token", session.getJwtToken());
            } catch (Exception e) {
                // A failed put is only logged; the request is still sent with the fields added
                // before the failure.
                Log.d(TAG, "generateShareLink: Something Wrong "+e);
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.GENERATE_SHARE_LINK, request_data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    holder.progress_bar.setVisibility(View.GONE);
                    holder.share_btn.setVisibility(View.VISIBLE);
                    Log.d(TAG, "generateShareLink: " + response);
                    try {
                        // A response without "status", or a success without "shareLink", throws
                        // and ends in the generic toast.
                        if(response.getString("status").equals("success")) {
                            String shareLink = response.getString("shareLink");
                            Libs.shareLinkToSocial(context,shareLink, link_share_medium);
                        }
                        else{
                            Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: " + error);
                    holder.progress_bar.setVisibility(View.GONE);
                    holder.share_btn.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
                }
            });

            // Like fetchApps, makes one attempt with the shared timeout and no retries.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Libs.getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the size reflects the latest fetch once the adapter is
            // notified.
            return appsModel.size();
        }

    }
}
