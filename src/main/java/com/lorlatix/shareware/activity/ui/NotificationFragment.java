/*
 * Shows the web page at Constants.NOTIFICATION_CENTER_URL in a WebView with pull-to-refresh.
 * initVars calls loadUrl, which enables JavaScript, starts the load and installs a WebViewClient
 * that keeps tapped links inside the same WebView. The client hides the spinner once a page starts
 * or finishes loading.
 */
package com.lorlatix.shareware.activity.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.R;

public class NotificationFragment extends Fragment {

    WebView webview;
    SwipeRefreshLayout srl;
    public NotificationFragment() {

    }

    public static NotificationFragment newInstance(String param1, String param2) {
        NotificationFragment fragment = new NotificationFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        initVars(view);
        return view;
    }
    private void initVars(View view){
        srl = view.findViewById(R.id.srl);
        webview = view.findViewById(R.id.webview);
        // Runs before the listener below is set, so this listener replaces the one loadUrl
        // installs.
        loadUrl();
        // The first pull runs this listener. Its call to loadUrl swaps in the listener defined
        // there, so later pulls only reload the page.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                srl.setRefreshing(true);
                loadUrl();
            }
        });
    }
    /**
     * Each call re-enables JavaScript, restarts the load, and replaces both the refresh listener
     * and the WebViewClient.
     */
    private void loadUrl(){
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(Constants.NOTIFICATION_CENTER_URL);
        srl.setRefreshing(true);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webview.loadUrl(Constants.NOTIFICATION_CENTER_URL);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A tapped link hides the spinner and loads in this WebView; returning true tells
                // the WebView the load was already handled.
                srl.setRefreshing(false);
                webview.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner is hidden as soon as a page begins loading, before its content has
                // arrived.
                srl.setRefreshing(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);
            }
        });
    }
}
