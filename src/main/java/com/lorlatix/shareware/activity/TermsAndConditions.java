/*
 * Loads the terms URL into a JavaScript-enabled WebView and ties the pull-to-refresh spinner to
 * page loads. The spinner is set on at start, a swipe sets it on and reloads the same URL, and
 * onPageFinished turns it off. The toolbar's up button acts as back.
 */
package com.lorlatix.shareware.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.R;

/**
 * Shows the terms and conditions page in a WebView. Pull to refresh reloads it.
 */
public class TermsAndConditions extends AppCompatActivity {

    Toolbar toolbar;
    SwipeRefreshLayout srl;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        initVars();
    }

    private void initVars() {
        srl = findViewById(R.id.srl);
        webView = findViewById(R.id.tandc_webview);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient also keeps links followed in the page inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);
            }
        });
        webView.loadUrl(Constants.TANDC_URL);

        // The first load is started by code, so the spinner is set on by hand.
        srl.setRefreshing(true);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(Constants.TANDC_URL);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item counts as handled.
        return true;
    }
}
