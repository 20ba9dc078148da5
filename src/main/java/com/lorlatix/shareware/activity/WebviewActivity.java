/*
 * Shows a web page whose address arrives in the "url" intent extra, inside a custom web view with
 * pull-to-refresh. The web view client keeps http and https links on the start URL's host inside
 * the view unless they carry a "new_window" query parameter, and hands every other link to another
 * app through an ACTION_VIEW intent. For sms links, the text after "?body=" is moved into an
 * "sms_body" extra. When a page from the start host finishes loading, two session values are
 * written into that page's localStorage. The start address in the url field is read by isStartHost
 * for both the link and the page-finished checks.
 */
package com.lorlatix.shareware.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.customviews.MyWebView;

import java.net.URLDecoder;

public class WebviewActivity extends AppCompatActivity {

    private static final String TAG = "WebviewActivity";
    MyWebView myWebView;
    SwipeRefreshLayout srl;
    CardView try_again;
    TextView try_again_text;
    Context context = this;
    /**
     * Start address of the page. It stays "" when the activity has no extras, and it is null when
     * the extras lack a "url" key.
     */
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            // getString yields null when the key is absent, so url can become null here;
            // isStartHost returns false in that case.
            url = extras.getString("url");
        }
        initVars();


    }
    private void initVars(){
        srl = findViewById(R.id.srl);
        myWebView = findViewById(R.id.mywebview);
        try_again = findViewById(R.id.try_again);
        try_again_text = findViewById(R.id.try_again_text);
        Log.d(TAG, "initVars: " + url);
        myWebView.loadMyURL(url);
        // The spinner is shown from the first load until onPageFinished clears it.
        srl.setRefreshing(true);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the page currently shown rather than the start address, so a refresh
                // stays on the page the user navigated to.
                myWebView.loadMyURL(myWebView.getUrl());
            }
        });
        myWebView.setWebViewClient(new WebViewClient() {
            // Returning false lets the web view load the link itself, and returning true means the
            // activity has dealt with it. For example, a same-host https link with "?new_window=1"
            // fails the first check and goes to an external app.
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                Uri uri = Uri.parse(url);

                String url_scheme = uri.getScheme();
                String host = uri.getHost();

                // check whether the url should be open in external browser
                if ((url_scheme.equalsIgnoreCase("https") || url_scheme.equalsIgnoreCase("http")) && host != null &&
                        isStartHost(url) &&
                        uri.getQueryParameter("new_window")==null
                ) {
                    // Plain web link, so do not override; let the WebView load the page
                    return false;
                }
                if(url.startsWith("tel:") || url.startsWith("whatsapp:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // SHOW IN DEFAULT BROWSER BY DEFAULT
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // For a link such as "sms:123?body=Hi%20there", the split gives "sms:123" and
                    // "Hi%20there", so the intent targets sms:123 with the extra text "Hi there".
                    String[] metadata = url.split("\\?body=");
                    if(url_scheme.equalsIgnoreCase("sms") && metadata.length > 1){
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(metadata[0]));
                        intent.putExtra("sms_body",URLDecoder.decode(metadata[1]));
                    }
                    context.startActivity(intent);
                } catch (Exception e){
                    // no activity can handle the link; ignore it
                }
                // Returns true even when no app accepted the intent, so the web view never loads
                // these links itself.
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                Log.d(TAG, "onPageFinished: " + url);
                srl.setRefreshing(false);
                // The session values go only into pages whose host matches the start host, not
                // into other sites the user reaches.
                if (isStartHost(url)) {
                    saveTokenDataToLocalStorage();
                }
                // handleError only logs whether a network is available; it changes nothing on
                // screen.
                handleError();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "onReceivedError: "+context.getAssets());
                handleError();
                myWebView.invalidate();
            }
        });

    }

    /**
     * True only when pageUrl uses http or https and its host equals the start URL's host, ignoring
     * case. A null pageUrl or url, a null start host, or any other scheme gives false.
     */
    private boolean isStartHost(String pageUrl) {
        if (pageUrl == null || url == null) return false;
        Uri page = Uri.parse(pageUrl);
        String scheme = page.getScheme();
        if (scheme == null || !(scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http"))) return false;
        String startHost = Uri.parse(url).getHost();
        return startHost != null && startHost.equalsIgnoreCase(page.getHost());
    }

    /**
     * Runs JavaScript in the current page that stores the session values under the keys 'utoken'
     * and 'umisid'. Each value is placed inside a single-quoted JavaScript string literal. It is
     * called from onPageFinished once the page's host has been checked.
     */
    private void saveTokenDataToLocalStorage() {
        Session session = new Session(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myWebView.evaluateJavascript("window.localStorage.setItem('utoken','" + session.getJwtToken() + "');", null);
            myWebView.evaluateJavascript("window.localStorage.setItem('umisid','" + session.getMobile() + "');", null);
            Log.d(TAG, "saveTokenDataToLocalStorage: setdata");
        } else {
            myWebView.evaluateJavascript("javascript:localStorage.setItem('utoken','" + session.getJwtToken() + "');", null);
            myWebView.evaluateJavascript("javascript:localStorage.setItem('umisid','" + session.getMobile() + "');", null);
            Log.d(TAG, "saveTokenDataToLocalStorage: setdata 1");
        }
    }

    public void handleError(){
        if(!Libs.isNetworkAvailable(context)) Log.d(TAG, "onPageFinished: NONET");
        else Log.d(TAG, "onPageFinished: YESNET");
    }
}
