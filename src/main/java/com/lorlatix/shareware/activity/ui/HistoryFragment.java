/*
 * Shows the session user's share history as a paged, pull-to-refresh list of cards. onCreateView
 * inflates the layout and initVars wires the RecyclerView, refresh layout and scroll listener,
 * then starts the first fetch. fetchHistory posts the session's mobile, user id and token plus an
 * offset to the history endpoint. Its response handler parses each entry into a HistoryModel,
 * changes the list it shares with SimpleRVAdapter and notifies the adapter: offset "0" replaces
 * the list and any other offset appends a page. Each card's valid and invalid view labels open a
 * bottom sheet that explains that count.
 */
package com.lorlatix.shareware.activity.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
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
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.customviews.MyFontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
    private static final String TAG = "HistoryFragment";
    /**
     * Taken from the inflated view in initVars and used afterwards for the session, toasts, string
     * resources, Glide and the bottom sheets.
     */
    Context context;
    RecyclerView object_recycler;
    /**
     * The one list instance the adapter reads. fetchHistory clears and appends to it in place, so
     * assigning a new list here after the adapter is built would leave the adapter showing the old
     * one.
     */
    ArrayList<HistoryModel> historyModel;
    /**
     * Holds only the last row built by the parse loop; every row is also stored in historyModel.
     */
    HistoryModel historyData;
    Session session;
    SwipeRefreshLayout srl;
    /**
     * Shown here only as the no-data card, with its text set from R.string.history_no_data.
     */
    CardView try_again;
    TextView try_again_text;
    /**
     * Replaced each time an info sheet opens; the close button dismisses whichever dialog this
     * field holds when it is tapped.
     */
    BottomSheetDialog bottomSheetDialog;



    SimpleRVAdapter historyAdapter;

    public HistoryFragment() {
        // Required empty public constructor
    }



    /**
     * Returns a new fragment with an empty argument bundle attached.
     */
    public static HistoryFragment newInstance(String param1, String param2) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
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
        // Inflate the layout for this fragment
        View view=  inflater.inflate(R.layout.fragment_history, container, false);
        // Setup runs before the view is returned, so the first history request is sent as soon as
        // the view is created.
        initVars(view);
        return view;
    }
    private void initVars(View view){
        // Every later use of context depends on this assignment, so initVars must run before any
        // fetch or bind.
        context = view.getContext();
        session = new Session(context);
        object_recycler = view.findViewById(R.id.history_recycler);
        try_again = view.findViewById(R.id.try_again);
        try_again_text = view.findViewById(R.id.try_again_text);
        srl = view.findViewById(R.id.srl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        object_recycler.setLayoutManager(layoutManager);
        object_recycler.setItemAnimator(new DefaultItemAnimator());
        // Created empty before both the first fetch and the adapter, so they share this instance.
        historyModel = new ArrayList<>();

        // Volley delivers the response on the main thread only after initVars returns, so
        // historyAdapter, assigned just below, is already set when onResponse calls
        // notifyDataSetChanged.
        fetchHistory("0");

        historyAdapter = new SimpleRVAdapter(historyModel);
        object_recycler.setAdapter(historyAdapter);
        // The list is still empty here, so no cards appear until the first response arrives.
        historyAdapter.notifyDataSetChanged();
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh always sends offset "0", so its response clears the list and
                // reloads the first page.
                fetchHistory("0");
            }
        });
        object_recycler.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // When the last fully visible row is the last loaded item and no load is running,
                // the next page is requested with the current item count as the offset. For
                // example, 20 loaded rows send pagination "20". With an empty list both sides are
                // -1, so offset "0" is sent.
                int pos = layoutManager.findLastCompletelyVisibleItemPosition();
                if(pos == historyModel.size()-1 && !srl.isRefreshing()){
                    fetchHistory(String.valueOf(historyModel.size()));
                    Log.d(TAG, "onScrolled: "+pos);
                }
            }
        });
    }
    /**
     * pagination is the offset sent to the server as a string; the value "0" also makes the
     * response replace the list instead of extending it.
     */
    private void fetchHistory(String pagination){
        // The spinner is shown for every request. It is hidden on success, on a parse failure and
        // on a network error; both failures show a toast.
        srl.setRefreshing(true);
        // The body is sent as form fields from getParams below; the response must be a JSON object
        // holding a "history_data" array.
        StringRequest request = new StringRequest(Request.Method.POST,Constants.FETCH_SHARE_HISTORY_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);
                srl.setRefreshing(false);
                try {
                    JSONObject myObject = new JSONObject(response);
                    // This lookup comes before the clear, so a response without the array throws
                    // first and leaves the current rows in place, even on a refresh.
                    JSONArray myArray = myObject.getJSONArray("history_data");
                    // Compared with equals, so both the first load and a pull refresh, which pass
                    // the literal "0", take this branch.
                    if(pagination.equals("0")){
                        historyModel.clear();
                    }
                    // A missing key in any entry throws and ends the loop. Rows added before that
                    // entry stay in the list, and the catch shows them.
                    for(int i=0; i<myArray.length(); i++){
                        JSONObject myObj = myArray.getJSONObject(i);
                        String uniqueShareValue = myObj.getString("uniqueShareValue");
                        String post_title = myObj.getString("post_title");
                        String total_sessions = myObj.getString("total_sessions");
                        String total_transactions = myObj.getString("total_transactions");
                        String total_earnings = myObj.getString("total_earnings");
                        String created_at = myObj.getString("created_at");
                        String post_image = myObj.getString("post_image");
                        String invalid_views = myObj.getString("invalid_views");
                        // Field mapping into the model: uniqueShareValue becomes share_link_id,
                        // total_sessions becomes post_views, total_earnings becomes total_earning,
                        // created_at becomes shared_date and post_image the image address Glide
                        // loads.
                        historyData = new HistoryModel(uniqueShareValue, post_title, total_sessions, total_transactions, total_earnings, created_at,post_image, invalid_views);
                        historyModel.add(historyData);
                    }
                    // The no-data message appears only when the whole list is empty, and goes
                    // once rows arrive. An empty later page leaves the existing rows shown.
                    if(historyModel.size() == 0){
                        try_again.setVisibility(View.VISIBLE);
                        try_again_text.setText(context.getResources().getString(R.string.history_no_data));
                    }else{
                        try_again.setVisibility(View.GONE);
                    }
                    // Redraws the whole list, since rows may have been both cleared and added.
                    historyAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    srl.setRefreshing(false);
                    historyAdapter.notifyDataSetChanged();
                    Toast.makeText(context, "Error To fetch History", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the list and the no-data card as they were.
                srl.setRefreshing(false);
                Toast.makeText(context, "Error To fetch History", Toast.LENGTH_SHORT).show();
            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Each request sends four fields: mobile, pagination, userid and token, the three
                // credentials read from Session when Volley builds the body.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("mobile", session.getMobile());
                hashMap.put("pagination", pagination);
                hashMap.put("userid", session.getUserid());
                hashMap.put("token", session.getJwtToken());
                return hashMap;
            }
        };
        // A retry count of 0 sends the request once, with Constants.VOLLEY_TIMEOUT as its timeout;
        // a timeout reaches the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go through the queue that Libs.getRequestQueue returns for this context.
        RequestQueue queue = Libs.getRequestQueue(context);
        queue.add(request);
    }

    /**
     * Non-static inner class, so binding can reach the fragment's context and bottomSheetDialog
     * fields.
     */
    public class SimpleRVAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        /**
         * Shadows the fragment's field but is given the same list instance in initVars, so changes
         * made by fetchHistory show here after a notify.
         */
        private ArrayList<HistoryModel> historyModel;

        public SimpleRVAdapter(ArrayList<HistoryModel> historyModel){
            this.historyModel = historyModel;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_card_layout, parent, false);

            return new HistoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            // Every value is set as the string received from the server, with no formatting.
            holder.share_link_id.setText(historyModel.get(position).getShare_link_id());
            holder.post_title.setText(historyModel.get(position).getPost_title());
            holder.post_views.setText(historyModel.get(position).getPost_views());
            holder.total_transactions.setText(historyModel.get(position).getTotal_transactions());
            holder.total_earning.setText(historyModel.get(position).getTotal_earning());
            holder.shared_date.setText(historyModel.get(position).getShared_date());
            holder.invalid_views.setText(historyModel.get(position).getInvalid_views());
            // Loads the row's image address into the card, scaled with fitCenter inside the view's
            // bounds.
            Glide.with(context).load(historyModel.get(position).getShared_product_image()).fitCenter().into(holder.shared_product_image);
            // Listeners are set again on every bind, so a recycled holder has its earlier
            // listeners replaced.
            holder.valid_view_title_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openInfoBottomSheet("valid");
                }
            });
            holder.invalid_view_title_holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openInfoBottomSheet("invalid");
                }
            });
        }
        /**
         * Builds a new dialog on each call, fills its title and description for the given type,
         * wires the close button and shows it.
         */
        private void openInfoBottomSheet(String type){
            bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(R.layout.valid_invalid_views_dialog_layout);
            MyFontTextView bs_title = bottomSheetDialog.findViewById(R.id.bs_title);
            MyFontTextView bs_description = bottomSheetDialog.findViewById(R.id.bs_description);
            // The valid label passes "valid" and takes this branch; the invalid label passes
            // "invalid" and falls to the else branch.
            if(type=="valid"){
                bs_title.setText(R.string.valid_views_title);
                bs_description.setText(R.string.valid_views_description);
            }else{
                bs_title.setText(R.string.invalid_views_title);
                bs_description.setText(R.string.invalid_views_description);
            }
            View bs_close_btn = bottomSheetDialog.findViewById(R.id.bs_close_btn);
            bs_close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses the dialog held in the fragment field at tap time.
                    bottomSheetDialog.dismiss();
                }
            });
            bottomSheetDialog.show();
        }

        @Override
        public int getItemCount() {
            // Follows the size of the shared list, so a cleared list followed by a notify removes
            // every card.
            return historyModel.size();
        }
    }
    /**
     * The Simple view holder for the RecyclerView which displays the data
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView share_link_id, post_title, post_views, total_transactions, total_earning, shared_date;
        public ImageView shared_product_image;
        public LinearLayout valid_view_title_holder, invalid_view_title_holder;
        public TextView invalid_views;
        /**
         * Each child view is found once per inflated card, so onBindViewHolder only sets values.
         */
        public HistoryViewHolder(View view){
            super(view);
            share_link_id = view.findViewById(R.id.share_link_id);
            post_title = view.findViewById(R.id.post_title);
            post_views = view.findViewById(R.id.post_views);
            total_transactions = view.findViewById(R.id.total_transactions);
            total_earning = view.findViewById(R.id.total_earning);
            shared_date = view.findViewById(R.id.shared_date);
            shared_product_image = view.findViewById(R.id.shared_product_image);
            valid_view_title_holder = view.findViewById(R.id.valid_view_title_holder);
            invalid_view_title_holder = view.findViewById(R.id.invalid_view_title_holder);
            invalid_views = view.findViewById(R.id.invalid_views);


        }
    }
}
