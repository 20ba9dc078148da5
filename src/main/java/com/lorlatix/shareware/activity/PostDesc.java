/*
 * Shows one post from the values passed in the launching intent: the title as text, the image
 * loaded with Glide and the HTML description rendered in a WebView. The floating button sends the
 * post id and the session's mobile, user id and token as a JSON POST to the share-link endpoint.
 * On a success status the returned link goes to Libs.shareLinkToSocial with the "other" medium;
 * any other status shows the server's message, and parse or network failures show a generic toast.
 * The navigation icon closes the screen.
 */
package com.lorlatix.shareware.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDesc extends AppCompatActivity {

    Context context = this;
    Toolbar toolbar;
    /**
     * Start empty and are overwritten in initVars from the intent extras; postId is later read by
     * the share button.
     */
    String postId = "", postTitle = "", postUrl = "";

    TextView post_title;
    ImageView post_image;
    WebView post_desc;
    SwipeRefreshLayout srl;
    Session session;

    private static final String TAG = "PostDes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_desc);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initVars();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If a put fails, the error is only logged and the request still goes out carrying
                // the fields added before the failure.
                JSONObject json = new JSONObject();
                try {
                    json.put("postid", postId);
                    json.put("mobile", session.getMobile());
                    json.put("userid", session.getUserid());
                    json.put("token", session.getJwtToken());
                } catch (Exception e) {
                    Log.d(TAG, "generateShareLink: Something Wrong " + e);
                }


                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.GENERATE_SHARE_LINK, json, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "generateShareLink: " + response);
                        try {
                            // A missing "status" key makes getString throw, which ends in the
                            // catch below with the generic toast.
                            if (response.getString("status").equals("success")) {
                                String shareLink = response.getString("shareLink");
                                Libs.shareLinkToSocial(context, shareLink, Constants.LINK_SHARE_MEDIUM_OTHER);
                            } else {
                                // If the failure response carries no "message" key, this getString
                                // throws too and the generic toast is shown instead.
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
                        Toast.makeText(context, "Something Wrong!", Toast.LENGTH_SHORT).show();
                    }
                });

                // Zero retries means exactly one attempt within the timeout, so the backoff
                // multiplier never comes into play.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT, 0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Libs.getRequestQueue(context).add(jsonObjectRequest);
            }
        });

    }

    private void initVars() {
        post_image = findViewById(R.id.post_image);
        post_title = findViewById(R.id.post_title);
        post_desc = findViewById(R.id.post_desc);

        // Every value is read with getString, which gives null for any key the intent did not
        // include.
        Bundle bundle = getIntent().getExtras();
        session = new Session(context);
        postTitle = bundle.getString("post_title");
        String postImage = bundle.getString("post_image");
        postId = bundle.getString("post_id");
        String postDesc = bundle.getString("post_desc");
        String postType = bundle.getString("post_type");
        postUrl = bundle.getString("post_url");

        Log.d("TAG", "initVars: postType ===" + postType);

        post_title.setText(postTitle);
        // Glide loads the image asynchronously and puts it in the view when it arrives, so the
        // rest of setup does not wait for it.
        Glide.with(context).load(postImage).into(post_image);

        // These settings are applied before loadData at the end of this method, so the first
        // render of the description already uses them.
        post_desc.getSettings().setJavaScriptEnabled(true);
        post_desc.getSettings().setUseWideViewPort(false);
        post_desc.getSettings().setAllowFileAccess(false);
        post_desc.getSettings().setAllowFileAccessFromFileURLs(false);
        post_desc.getSettings().setAllowUniversalAccessFromFileURLs(false);
        post_desc.getSettings().setDomStorageEnabled(true);
        post_desc.getSettings().setPluginState(WebSettings.PluginState.ON);
        post_desc.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        post_desc.getSettings().setDatabaseEnabled(true);
        // Only applied below API 19; on newer versions WebView manages the database location
        // itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            post_desc.getSettings().setDatabasePath(String.format("/data/data/%s/databases/", post_desc.getContext().getPackageName()));
        }
        post_desc.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        WebView.setWebContentsDebuggingEnabled(true);

        post_desc.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser; both overrides only call super.
        post_desc.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });

        // Encoding the HTML as base64 keeps characters such as # and % from being read as URL
        // syntax by loadData; for example, "<p>100% off</p>" is passed through unchanged. Any
        // failure here, including a missing description, is only printed and leaves the view
        // empty.
        try {
            byte[] data = postDesc.getBytes("UTF-8");
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);

            post_desc.loadData(base64, "text/html; charset=utf-8", "base64");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The toolbar's navigation icon closes this activity rather than going back through
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
