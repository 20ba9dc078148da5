/*
 * Shows products from the server in a two-column staggered grid and loads them a page at a time
 * with Volley POST requests. initVars sets up the grid and adapter, and it, pull-to-refresh and
 * the scroll listener all call fetchProducts, which sends an offset and replaces or extends the
 * productsModel list the adapter reads by reference. The swipe layout's refreshing flag is on from
 * request start until the response or error, and the scroll listener checks it, so scrolling
 * starts no second load while one is pending. Each card can request a share link or open a
 * description screen for its product.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

/**
 * Keeps the list, adapter and swipe layout as fields so the asynchronous response callbacks in
 * fetchProducts and the adapter's click handlers can still reach them after initVars returns.
 */
public class Products extends Fragment {
    private static final  String TAG = "Products";
    Context context;
    /**
     * One list is created in initVars and handed to the adapter; fetchProducts clears and appends
     * to it, so its size is also the offset of the next page.
     */
    ArrayList<ProductsModel> productsModel;
    SimpleRVAdapter productsAdapter;
    /**
     * Scratch reference to the row being parsed; after a load it holds only the last row added.
     */
    ProductsModel productsData;
    RecyclerView object_recycler;
    Session session;
    /**
     * Its refreshing state doubles as the loading flag: true from the start of fetchProducts until
     * the response or error callback runs.
     */
    SwipeRefreshLayout srl;

    public static Products newInstance(String param1, String param2) {
        Products fragment = new Products();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_products, container, false);
       initVars(view);
        return view;
    }

    /**
     * Must run after inflation, and srl has to be assigned before fetchProducts calls
     * setRefreshing on it.
     */
    private void initVars(View view) {
        context = getContext();
        session = new Session(context);
        object_recycler = view.findViewById(R.id.products_recycler);
        srl = view.findViewById(R.id.srl);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        object_recycler.setLayoutManager(layoutManager);
        object_recycler.setItemAnimator(new DefaultItemAnimator());

        productsModel = new ArrayList<>();
        // The first page is requested before the adapter exists; this works because Volley
        // delivers the response on the main thread, which can only happen after this method has
        // returned and productsAdapter is set.
        fetchProducts("0");
        // The adapter keeps this same list object, so changes made by fetchProducts show up after
        // notifyDataSetChanged without handing the list over again.
        productsAdapter = new SimpleRVAdapter(productsModel);
        object_recycler.setAdapter(productsAdapter);
        productsAdapter.notifyDataSetChanged();
        // Pulling down requests offset 0, which clears the list only once a successful response
        // arrives, so a failed refresh keeps the old items.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchProducts("0");
            }
        });

        // For example, with two spans showing positions 8 and 9 fully and ten items loaded,
        // lastItem is 9, which equals size minus one, so offset "10" is requested.
        object_recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int [] lastVisibleItems = null;
                // Passing null lets the layout manager allocate an array with one entry per span;
                // an entry is -1 when that span has no fully visible item.
                lastVisibleItems = layoutManager.findLastCompletelyVisibleItemPositions(lastVisibleItems);
                int lastItem = 0;
                // The span count is fixed at 2 above, so the second branch is the one taken; for
                // any count above 3 lastItem would stay 0.
                if(layoutManager.getSpanCount() == 1){
                    lastItem = lastVisibleItems[0];
                }else if(layoutManager.getSpanCount() == 2){
                    lastItem = Math.max(lastVisibleItems[0], lastVisibleItems[1]);
                }else if(layoutManager.getSpanCount() == 3){
                    lastItem = Math.max(Math.max(lastVisibleItems[0], lastVisibleItems[1]), lastVisibleItems[2]);
                }
                // load the next page once the last item is fully visible and no load is running
                if(lastItem == productsModel.size()-1 && !srl.isRefreshing()){
                    // The offset equals the number of items loaded, so the server is asked for the
                    // rows after the last one shown.
                    fetchProducts(String.valueOf(productsModel.size()));
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * pagination is the number of items already held, sent as a string; "0" means start over and
     * replace the list.
     */
    private void fetchProducts(final String pagination) {
        // Set before queuing so the scroll listener sees a load in progress and does not queue the
        // same offset again.
        srl.setRefreshing(true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.FETCH_PRODUCTS_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing so that even a malformed response lets the next scroll or
                // pull start a load.
                srl.setRefreshing(false);
                Log.d(TAG, "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status other than success leaves the list as it is and shows nothing; a
                    // missing status key throws and reaches the catch below.
                    if(jsonObject.getString("status").equals("success")) {
                        if(pagination.equals("0")) // clearing object list
                            productsModel.clear();
                        JSONArray postsDataArray = jsonObject.getJSONArray("products_data");
                        for (int i = 0; i < postsDataArray.length(); i++) {
                            JSONObject postsObjData = postsDataArray.getJSONObject(i);
                            // Every field is read with getString, so a missing key throws. That
                            // stops the loop, and the catch below shows the rows added so far.
                            productsData = new ProductsModel(postsObjData.getString("id"), postsObjData.getString("title"), postsObjData.getString("post_image"), postsObjData.getString("price"), postsObjData.getString("trend_status"), postsObjData.getString("price_per_sale"), postsObjData.getString("description"),postsObjData.getString("category_name"));
                            productsModel.add(productsData);
                        }
                        // One notification after the whole batch rather than one per row.
                        productsAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    productsAdapter.notifyDataSetChanged();
                    Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts only log and stop the spinner; the list stays as it
                // was, and the same offset can be requested again by scrolling.
                Log.d(TAG, "onErrorResponse: " + error);
                srl.setRefreshing(false);
            }
        })
        {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("pagination", pagination);
                params.put("category", Constants.CATEGORY_PRODUCT);
                params.put("userid", session.getUserid());
                params.put("token", session.getJwtToken());
                return params;
            }
        };
        // Zero retries, so a POST that times out after VOLLEY_TIMEOUT is not sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Libs.getRequestQueue(context);
        queue.add(stringRequest);
    }


    /**
     * An inner class so it can use the fragment's context and session; its own productsModel field
     * refers to the same list the fragment fills.
     */
    public class SimpleRVAdapter extends  RecyclerView.Adapter<Products.ProductsViewHolder>{
        private ArrayList<ProductsModel> productsModel;

        public SimpleRVAdapter(ArrayList<ProductsModel> productsModel) {
            this.productsModel = productsModel;
        }

        @NonNull
        @Override
        public ProductsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_card_layout, parent, false);
            return new ProductsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final ProductsViewHolder holder, final int position) {
            holder.product_title.setText(productsModel.get(position).getTitle());
            holder.product_price.setText(productsModel.get(position).getPrice());
            holder.product_profit_price.setText(productsModel.get(position).getProfit_price());
            holder.product_trend_status.setText(productsModel.get(position).getTrend_status());
            // Every row starts a load with fitCenter; even rows then get a 600 pixel tall image
            // view and a second load into the same view, odd rows 400 pixels, so position 4 is
            // taller than position 5 and the grid looks staggered.
            Glide.with(context).load(productsModel.get(position).getImgUrl()).fitCenter().into(holder.product_image);
            if(position % 2 == 0 ){
                holder.product_image.getLayoutParams().height = 600;
                Glide.with(context).load(productsModel.get(position).getImgUrl()).into(holder.product_image);
            }else {
                holder.product_image.getLayoutParams().height = 400;
            }
            // Listeners are set on each bind, so a recycled holder acts on the position it was
            // last bound to. While the share request runs the button is hidden and a spinner
            // shown; both callbacks swap them back.
            holder.share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.share_btn.setVisibility(View.GONE);
                    JSONObject reqObj = new JSONObject();
                    try {
                        reqObj.put("postid", productsModel.get(position).getProduct_id());
                        reqObj.put("mobile", session.getMobile());
                        reqObj.put("userid", session.getUserid());
                        reqObj.put("token", session.getJwtToken());
                    }catch (Exception e){
                        Log.d(TAG, "generateShareLink: Something Wrong "+e);
                    }
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.GENERATE_SHARE_LINK, reqObj, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            holder.progress_bar.setVisibility(View.GONE);
                            holder.share_btn.setVisibility(View.VISIBLE);
                            Log.d(TAG, "generateShareLink: "+ response);
                            try {
                                // On success the returned link goes to Libs.shareLinkToSocial;
                                // otherwise the server's message is shown, and a missing key ends
                                // in the generic toast.
                                if(response.getString("status").equals("success")){
                                    String shareLink = response.getString("shareLink");
                                    Libs.shareLinkToSocial(context, shareLink, Constants.LINK_SHARE_MEDIUM_OTHER);
                                }else{
                                    Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error);
                            holder.progress_bar.setVisibility(View.GONE);
                            holder.share_btn.setVisibility(View.VISIBLE);
                            Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // No retries here either, matching the product list request.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    RequestQueue queue = Libs.getRequestQueue(context);
                    queue.add(jsonObjectRequest);
                }
            });


            // The image, the card container and the title each open the same description screen
            // with this item's id, type, title, image URL and description.
            holder.product_image.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Libs.openPostDescActivity(context, productsModel.get(position).getProduct_id(), productsModel.get(position).getProduct_type(), productsModel.get(position).getTitle(), productsModel.get(position).getImgUrl(), productsModel.get(position).getProduct_desc(),"");
                }
            });

            holder.product_image_container.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Libs.openPostDescActivity(context, productsModel.get(position).getProduct_id(), productsModel.get(position).getProduct_type(), productsModel.get(position).getTitle(), productsModel.get(position).getImgUrl(), productsModel.get(position).getProduct_desc(),"");
                        }
                    });

            holder.product_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: card view: clickedd....sdf");
                    Libs.openPostDescActivity(context, productsModel.get(position).getProduct_id(), productsModel.get(position).getProduct_type(), productsModel.get(position).getTitle(), productsModel.get(position).getImgUrl(), productsModel.get(position).getProduct_desc(),"");
                }
            });
        }


        @Override
        public int getItemCount() {
            // Reads the shared list, so the count grows as pages are appended and drops back to
            // the first page after a refresh.
            return productsModel.size();
        }
    }

    /**
     * Looks up the card's views once per holder so that binding only sets text, images and
     * listeners.
     */
    public class ProductsViewHolder extends RecyclerView.ViewHolder {
        public TextView product_title, product_trend_status, product_id, product_price, product_profit_price, price_per_view;
        public ImageView product_image, share_btn;
        public CardView product_image_container;
        public ProgressBar progress_bar;

        public ProductsViewHolder(View view) {
            super(view);
            product_title = view.findViewById(R.id.prduct_title);
            product_trend_status = view.findViewById(R.id.trend_status);
            product_price = view.findViewById(R.id.product_price);
            product_profit_price = view.findViewById(R.id.profit_price);
            product_image = view.findViewById(R.id.product_image);
           share_btn = view.findViewById(R.id.share_btn);
            progress_bar = view.findViewById(R.id.progress_bar);
            product_image_container = view.findViewById(R.id.product_image_container);
        }
    }
}
