/*
 * Shows a paged, pull-to-refresh list of news cards that are fetched by POST from the server and
 * rendered by an inner RecyclerView adapter. initVars wires the views, then fetchNews fills the
 * single newsModel list, which the adapter reads by reference. A reply for page "0" replaces the
 * list; any other offset appends to it. The refresh indicator doubles as the in-flight flag that
 * keeps scroll-to-end from starting a second load. Each card binds text, tag chips and two Glide
 * images, has three share buttons that request a share link for their medium, and opens the post
 * detail screen on a tap.
 */
package com.lorlatix.shareware.activity.cats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.bumptech.glide.request.target.CustomTarget;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.customviews.MyFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends Fragment {
    private static final String TAG = "News";
    /**
     * Sent as the "tab_category" form field with every fetch; stays "" when the fragment has no
     * arguments.
     */
    String tab_category = "";

    RecyclerView object_recycler;
    /**
     * The one list shared with newsAdapter: fetchNews mutates it in place and the adapter only
     * reads it, so its identity must not be replaced.
     */
    ArrayList<NewsModel> newsModel;
    SimpleRVAdapter newsAdapter;
    /**
     * Holds only the item most recently parsed in fetchNews; the list keeps the rest.
     */
    NewsModel newsData;
    SwipeRefreshLayout srl;
    /**
     * Replaced by a fresh dialog on every filter tap.
     */
    BottomSheetDialog bottomSheetDialog;
    LinearLayout filters_layout,category_filter, sort_by_filter;
    /**
     * Set in initVars and used by the adapter, Glide and every Volley request, so initVars must
     * run before any of them.
     */
    Context context;
    Session session;

    /**
     * Only param1 is stored, under "TAB_CATEGORY", which onCreate reads back into tab_category.
     */
    public static News newInstance(String param1, String param2) {
        News fragment = new News();
        Bundle args = new Bundle();
        args.putString("TAB_CATEGORY", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments, and tab_category keeps its ""
        // default.
        if (getArguments() != null) {
            try {
                tab_category = getArguments().getString("TAB_CATEGORY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        // Runs on each view creation, so a recreated view starts again with an empty list and a
        // fresh page-0 fetch.
        initVars(view);
        return view;
    }


    private void initVars(View view) {
        context = getContext();
        session = new Session(context);
        object_recycler = view.findViewById(R.id.products_recycler);

        filters_layout = view.findViewById(R.id.filters_layout);
        srl = view.findViewById(R.id.srl);
        category_filter = view.findViewById(R.id.category_filter);
        sort_by_filter = view.findViewById(R.id.sort_by_filter);

        // Both filter rows open a bottom sheet, and the string resource id picks which layout it
        // shows.
        category_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilterBottomSheet(R.string.category_filter);
            }
        });
        sort_by_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilterBottomSheet(R.string.sort_by_filter);
            }
        });

        // Final because the scroll listener below asks it which item is last on screen.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        object_recycler.setLayoutManager(layoutManager);
        object_recycler.setItemAnimator(new DefaultItemAnimator());

        // The list is created empty before the first fetch. Volley delivers replies on the main
        // thread after this method returns, so newsAdapter is assigned before any reply touches
        // it.
        newsModel = new ArrayList<NewsModel>();
        // Offset "0" means first page: its reply clears the list before adding items.
        fetchNews("0");
        newsAdapter = new SimpleRVAdapter(newsModel);
        object_recycler.setAdapter(newsAdapter);
        newsAdapter.notifyDataSetChanged();


        // Pull-to-refresh reloads from offset "0", replacing whatever pages were loaded.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchNews("0");
            }
        });

        // Load the next page once the last item is fully visible and no load is running (every
        // load shows the refresh indicator until its reply or error arrives)
        object_recycler.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int current_visible_pos = layoutManager.findLastCompletelyVisibleItemPosition();
                // The offset sent is the number of items already held. With 20 items, last visible
                // position 19 equals 20-1 and "20" is requested. With an empty list both sides are
                // -1 (no visible position), so a scroll asks for "0" again.
                if (current_visible_pos == newsModel.size() - 1 && !srl.isRefreshing()) {
                    fetchNews(String.valueOf(newsModel.size()));
                    Log.d(TAG, "onScrolled: " + current_visible_pos);
                }
            }
        });
    }
    /**
     * A fresh dialog per call; an id that matches neither case shows a sheet with no content set.
     */
    private void openFilterBottomSheet(int filterNameId) {
        bottomSheetDialog = new BottomSheetDialog(context);
        switch (filterNameId){
            case R.string.category_filter :
                bottomSheetDialog.setContentView(R.layout.category_filter_layout);
                break;
            case R.string.sort_by_filter :
                bottomSheetDialog.setContentView(R.layout.sort_by_filter_layout);
                break;
        }
        bottomSheetDialog.show();
    }

    /**
     * pagination is the item offset as a string. The indicator is switched on before queuing,
     * which blocks scroll-triggered loads until the reply or the error clears it.
     */
    private void fetchNews(final String pagination) {
        srl.setRefreshing(true);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.FETCH_PRODUCTS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so a malformed reply still lets further loads
                        // start.
                        srl.setRefreshing(false);
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // Any status other than "success" leaves the list untouched and shows
                            // nothing.
                            if (status.equals("success")) {
                                // Only offset "0" clears; other offsets append in the order
                                // replies arrive.
                                if (pagination.equals("0")) {
                                    newsModel.clear();
                                }
                                // products is JSONArray
                                JSONArray jsonArray = jsonObject.getJSONArray("products_data");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Arguments follow the NewsModel constructor order: "id"
                                    // becomes news_id, "get_trend_text" becomes exiting_content
                                    // and "price_per_view" becomes profit_per_view. A missing key
                                    // throws, which ends the loop, but items already added stay in
                                    // the list.
                                    newsData = new NewsModel(object.getString("title"),
                                            object.getString("post_image"),
                                            object.getString("trend_status"),
                                            object.getString("price_per_view"),
                                            object.getString("id"), object.getString("description"),
                                            object.getString("source_image"),
                                            object.getString("tags"),
                                            object.getString("get_trend_text"),
                                            object.getString("date_time"),
                                            object.getString("news_source_text"),
                                            object.getString("post_url"));
                                    newsModel.add(newsData);
                                }
                                // One notification after the whole page has been added.
                                newsAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Shows any items appended before the parse failure stopped the loop.
                            newsAdapter.notifyDataSetChanged();
                            Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error);
                srl.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("pagination", pagination);
                params.put("category", Constants.CATEGORY_NEWS);
                params.put("tab_category",tab_category);
                params.put("userid", session.getUserid());
                params.put("token", session.getJwtToken());
                return params;
            }
        };
        // Zero retries: one attempt with Constants.VOLLEY_TIMEOUT, so a timeout goes straight to
        // onErrorResponse and clears the indicator.
        request.setRetryPolicy(
                new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Libs.getRequestQueue(context);
        requestQueue.add(request);


    }
    /**
     * Keeps the same list object the fragment fills, so fragment-side clear and add calls show up
     * after notifyDataSetChanged.
     */
    public class SimpleRVAdapter extends RecyclerView.Adapter<NewsViewHolder> {
        private ArrayList<NewsModel> newsModel;

        public SimpleRVAdapter(ArrayList<NewsModel> newsModel) {
            this.newsModel = newsModel;
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the card itself.
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.news_card_layout3, parent, false);
            NewsViewHolder newsViewHolder = new NewsViewHolder(v);
            return newsViewHolder;
        }

        @Override
        public void onBindViewHolder(final NewsViewHolder holder, final int position) {
            holder.title.setText(newsModel.get(position).getTitle());

            holder.profit_per_view.setText(newsModel.get(position).getProfit_per_view());

            holder.trend_status.setText(newsModel.get(position).getTrend_status());

            holder.date_time.setText(newsModel.get(position).getDate_time());

            holder.news_source_text.setText(newsModel.get(position).getNews_source_text());

            // Holders are reused, so both branches set visibility; otherwise a card could keep the
            // tips panel of an earlier item.
            if (!newsModel.get(position).getExiting_content().isEmpty()) {
                holder.more_info_tips_holder.setVisibility(View.VISIBLE);
                holder.exiting_content.setText(newsModel.get(position).getExiting_content());
            }else{
                holder.more_info_tips_holder.setVisibility(View.GONE);
            }

            // Tags are one comma-separated string. The chips of the earlier item are removed first
            // because the holder may be recycled. "a,b" gives two chips; split drops trailing
            // empties, so "a,b," also gives two, while ",a" gives an empty first chip.
            String tags = newsModel.get(position).getNews_tags();
            holder.tags_category_holder.removeAllViews();
            if (tags.length() > 0) {
                String[] tags_arr = tags.split(",");
                for (int i = 0; i < tags_arr.length; i++) {
                    TextView textView = new MyFontTextView(context);
                    // Margins and padding are raw pixel values, not dp.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.height = GridLayout.LayoutParams.WRAP_CONTENT;
                    param.width = GridLayout.LayoutParams.WRAP_CONTENT;
                    param.setMargins(5, 0, 5, 0);
                    textView.setLayoutParams(param);
                    textView.setPadding(20, 5, 20, 5);
                    textView.setTextSize(11);
                    textView.setText(tags_arr[i]);
                    textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_category_bg));
                    textView.setTextColor(getResources().getColor(R.color.gray_dark_category_tag));

                    holder.tags_category_holder.addView(textView);
                }
            }

            // Resets to the placeholder and FIT_CENTER on every bind, so a recycled card never
            // shows the previous item's bitmap while the new one loads.
            holder.feature_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.feature_image.setImageDrawable(getResources().getDrawable(R.drawable.video1));
            // A CustomTarget is used so the scale type switches to CENTER_CROP only when the
            // bitmap arrives. The placeholder keeps FIT_CENTER. The holder's earlier load is
            // cancelled first, so it can't land on this item's card.
            Glide.with(context).clear(holder.image_target);
            holder.image_target = Glide.with(context).asBitmap().load(newsModel.get(position).getImgUrl()).centerCrop().into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    holder.feature_image.setImageBitmap(resource);
                    holder.feature_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });

            // Loading into the ImageView itself makes Glide drop any earlier request on that view.
            Glide.with(context).load(newsModel.get(position).getSource_image()).into(holder.source_image);

            // All three share buttons hide themselves and show the progress bar until the link
            // request answers or fails, so a card cannot start a second share while one is
            // pending. They differ only in the medium constant they send.
            holder.share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.share_btn.setVisibility(View.GONE);
                    holder.share_fb_btn.setVisibility(View.GONE);
                    holder.share_wt_btn.setVisibility(View.GONE);
                    requestGenerateShareLink(context, holder, newsModel.get(position).getNews_id(),Constants.LINK_SHARE_MEDIUM_OTHER);
                }
            });
            holder.share_fb_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.share_btn.setVisibility(View.GONE);
                    holder.share_fb_btn.setVisibility(View.GONE);
                    holder.share_wt_btn.setVisibility(View.GONE);
                    requestGenerateShareLink(context, holder, newsModel.get(position).getNews_id(),Constants.LINK_SHARE_MEDIUM_FACEBOOK);
                }
            });
            holder.share_wt_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.share_btn.setVisibility(View.GONE);
                    holder.share_fb_btn.setVisibility(View.GONE);
                    holder.share_wt_btn.setVisibility(View.GONE);
                    requestGenerateShareLink(context, holder, newsModel.get(position).getNews_id(),Constants.LINK_SHARE_MEDIUM_WHATSAPP);
                }
            });


            // The image and the title both open the detail screen; the news id is passed for both
            // of the first two id arguments.
            holder.feature_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Libs.openPostDescActivity(context, newsModel.get(position).getNews_id(), newsModel.get(position).getNews_id(),
                            newsModel.get(position).getTitle(), newsModel.get(position).getImgUrl(),
                            newsModel.get(position).getNews_desc(), newsModel.get(position).getNews_url());
                }
            });
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Libs.openPostDescActivity(context, newsModel.get(position).getNews_id(), newsModel.get(position).getNews_id(),
                            newsModel.get(position).getTitle(), newsModel.get(position).getImgUrl(),
                            newsModel.get(position).getNews_desc(), newsModel.get(position).getNews_url());
                }
            });

        }

        /**
         * Builds a JSON body from the post id, the medium and session data. A failure while
         * building is only logged, and the request is still sent with whatever was put. Both
         * callbacks restore the buttons first, so the card is usable again on any outcome.
         */
        private void requestGenerateShareLink(Context context, final NewsViewHolder holder, String postid, final String link_share_medium) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("link_share_medium", link_share_medium);
                obj.put("postid", postid);
                obj.put("mobile", session.getMobile());
                obj.put("userid", session.getUserid());
                obj.put("token", session.getJwtToken());
            } catch (Exception e) {
                Log.d(TAG, "generateShareLink: Something Wrong " + e);
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.GENERATE_SHARE_LINK, obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            holder.progress_bar.setVisibility(View.GONE);
                            holder.share_btn.setVisibility(View.VISIBLE);
                            holder.share_fb_btn.setVisibility(View.VISIBLE);
                            holder.share_wt_btn.setVisibility(View.VISIBLE);
                            Log.d(TAG, "generateShareLink: " + response);
                            try {
                                String status = response.getString("status");
                                if (status.equals("success")) {
                                    String share_url = response.getString("shareLink");
                                    // The same medium that was requested decides where the link is
                                    // shared.
                                    Libs.shareLinkToSocial(context, share_url, link_share_medium);
                                } else {
                                    // A reply without "message" throws and falls through to the
                                    // generic toast below.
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
                    holder.share_fb_btn.setVisibility(View.VISIBLE);
                    holder.share_wt_btn.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
                }
            });
            // One attempt only, as in fetchNews.
            jsonObjectRequest.setRetryPolicy(
                    new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Libs.getRequestQueue(context);
            requestQueue.add(jsonObjectRequest);

        }

        @Override
        public int getItemCount() {
            // The length of the shared list, including items appended by pending pages once
            // notified.
            return newsModel.size();
        }
    }

    /**
     * Looks up every card view once. image_target remembers this holder's last Glide bitmap target
     * so a rebind can clear it first.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView title,trend_status, profit_per_view, date_time,exiting_content,news_source_text,news_id;
        public ImageView feature_image,source_image,share_btn,share_fb_btn,share_wt_btn;
        public ProgressBar progress_bar;
        public LinearLayout tags_category_holder,more_info_tips_holder;
        /**
         * Null until the first bind assigns it.
         */
        public CustomTarget<Bitmap> image_target;

        public NewsViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            trend_status = v.findViewById(R.id.trend_status);
            profit_per_view = v.findViewById(R.id.profit_per_view);
            feature_image = v.findViewById(R.id.image);
            source_image = v.findViewById(R.id.source_image);
            share_btn = v.findViewById(R.id.share_btn);
            progress_bar = v.findViewById(R.id.progress_bar);
            tags_category_holder = v.findViewById(R.id.category_holder);
            exiting_content = v.findViewById(R.id.exiting_content);
            more_info_tips_holder = v.findViewById(R.id.more_info_tips_holder);
            date_time = v.findViewById(R.id.date_time);
            news_source_text = v.findViewById(R.id.news_source_text);
            share_fb_btn = v.findViewById(R.id.share_fb_btn);
            share_wt_btn = v.findViewById(R.id.share_wt_btn);

        }
    }
}
