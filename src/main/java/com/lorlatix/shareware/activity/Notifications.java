/*
 * Shows the signed-in user's notifications page in a WebView and keeps the pull-to-refresh spinner
 * in step with page loads. The URL is the notifications address plus the session's user id, and a
 * swipe reloads that same URL. The WebViewClient keeps followed links inside the view and uses two
 * flags, loadingFinished and redirect, to track whether a load is still in progress.
 */
package com.lorlatix.shareware.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.R;

public class Notifications extends AppCompatActivity {

    Toolbar toolbar;
    Session session;
    SwipeRefreshLayout srl;
    boolean loadingFinished = true;
    boolean redirect = false;
    WebView webView;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        initVars();
    }

    private void initVars() {
        session = new Session(context);
        srl = findViewById(R.id.srl);
        webView = findViewById(R.id.tandc_webview);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        webView.getSettings().setJavaScriptEnabled(true);
        // For a user id of 42 this loads the notifications URL followed by /42; onRefresh builds
        // the same string.
        webView.loadUrl(Constants.NOTIFICATIONS_URL + "/" + session.getUserid());

        // The spinner is turned on by hand for the first load, and each onPageFinished turns it
        // off.
        srl.setRefreshing(true);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(Constants.NOTIFICATIONS_URL + "/" + session.getUserid());
            }
        });


        webView.setWebViewClient(new WebViewClient() {

            // Navigations started before the previous page finished are tracked as redirects
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!loadingFinished) {
                    redirect = true;
                }

                // Set before the new load starts, so another navigation arriving before
                // onPageFinished is counted as a redirect.
                loadingFinished = false;
                webView.loadUrl(request.getUrl().toString());
                // Returning true tells WebView the app has handled the URL, so the page is loaded
                // only by the loadUrl call above, in this same view.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);

                // After a redirect, this finish belongs to the interim page, so only the flag is
                // cleared and loadingFinished stays false until the next finish.
                if (!redirect) {
                    loadingFinished = true;
                } else {
                    redirect = false;
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so any selection counts as handled; only the home button
        // acts, by going back.
        return true;
    }
}
