/*
 * WebView set up to host the app's web pages. It stays in the view for http(s) links on the
 * BASE_URL host and hands other links to external apps. After every page load it copies the
 * session's JWT, mobile and user id into the page's localStorage. It exposes its
 * @JavascriptInterface methods to page scripts as "Android", for login, logout, sharing and
 * navigation. The three-argument loadMyURL records a content view and an offline view that the
 * error callbacks switch between.
 */
package com.lorlatix.shareware.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.activity.WebviewActivity;

import org.json.JSONObject;

import java.net.URLDecoder;

public class MyWebView extends WebView {
    /**
     * Used to start activities and open Session; navigateBack casts it to Activity, so the view
     * has to sit in an Activity context for that call.
     */
    Context context;
    /**
     * Set only by the three-argument loadMyURL; the error callbacks toggle them depending on
     * network availability.
     */
    RelativeLayout rtl;
    SwipeRefreshLayout srl;
    private static final String TAG = "MyWebView";

    /**
     * Stores the context only. Settings, the client and the Android bridge are applied by init,
     * which only the XML constructor calls.
     */
    public MyWebView(Context context) {
        super(context);
        this.context=context;
    }
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
         this.context=context;
        // JavaScript and DOM storage are both needed for the localStorage writes and the bridge
        // calls that pages make.
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setAllowFileAccessFromFileURLs(true);
        this.getSettings().setAllowUniversalAccessFromFileURLs(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Every load goes to the network instead of the HTTP cache.
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setDatabaseEnabled(true);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setAllowContentAccess(true);
        // An https page will not load http subresources.
        this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // This static setting applies to every WebView in the process, not just this one.
        this.setWebContentsDebuggingEnabled(true);

        this.setLongClickable(false);
        // Allow media autoplay
        this.getSettings().setMediaPlaybackRequiresUserGesture(false);

        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:") || url.startsWith("whatsapp:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: "+url);
                saveTokenDataToLocalStorage();
            }

        });

        // Replaces the client set just above, so this one's callbacks are the ones in effect.
        this.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();

                // Stays in the WebView only for http or https on the same host as BASE_URL with no
                // new_window query parameter. Adding ?new_window=1 to such a link sends it to an
                // external app instead.
                if (
                        (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http"))
                                &&
                                host!=null &&
                                (host.equalsIgnoreCase(Uri.parse(Constants.BASE_URL).getHost()))
                                &&
                                uri.getQueryParameter("new_window")==null
                )
                {
                    return false;
                }else {
                    if (url.startsWith("tel:") || url.startsWith("whatsapp:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        return true;
                    } else{
                        //open other apps
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // An sms link with a body is split so the body goes in as the sms_body
                            // extra, e.g. "sms:12345?body=Hi%20there" opens "sms:12345" with the
                            // body "Hi there".
                            String urlparts[] = url.split("\\?body=");
                            if(scheme.equalsIgnoreCase("sms") && urlparts.length>1)
                            {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlparts[0]));
                                intent.putExtra("sms_body", URLDecoder.decode(urlparts[1]));
                            }
                            context.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Returns true even when no app could take the intent, so the WebView
                        // never tries to load these links itself.
                        return true;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: "+url);
                // Runs after each finished page, so the localStorage values are rewritten on every
                // navigation.
                saveTokenDataToLocalStorage();
            }

            @Override
            public void onReceivedHttpError(
                    WebView view,
                    WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only loadMyURL with the two views sets them; loadMyURL(String) leaves them null.
                if(srl == null || rtl == null) return;
                // An HTTP error while the network is up keeps the page view showing; with no
                // network it swaps to the offline layout.
                if(Libs.isNetworkAvailable(context)){
                    srl.setVisibility(VISIBLE);
                    rtl.setVisibility(GONE);
                }else{
                    srl.setVisibility(GONE);
                    rtl.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if(srl == null || rtl == null) return;
                if(Libs.isNetworkAvailable(context)){
                    srl.setVisibility(VISIBLE);
                    rtl.setVisibility(GONE);
                }else{
                    srl.setVisibility(GONE);
                    rtl.setVisibility(VISIBLE);
                }
                // Requests a redraw after the visibility swap.
                invalidate();
            }

        });
        // Page scripts reach the @JavascriptInterface methods as window.Android; these calls
        // arrive off the UI thread.
        this.addJavascriptInterface(this, "Android");
    }

    /**
     * Opens a Session and writes three values into the current page origin's localStorage under
     * the keys utoken, umisid and umsdisid.
     */
    public void saveTokenDataToLocalStorage() {
        Session session = new Session(context);
        // Values are quoted as JS string literals so they cannot break out of the script
        this.evaluateJavascript("window.localStorage.setItem('utoken',"+JSONObject.quote(String.valueOf(session.getJwtToken()))+");", null);
        this.evaluateJavascript("window.localStorage.setItem('umisid',"+JSONObject.quote(String.valueOf(session.getMobile()))+");", null);
        this.evaluateJavascript("window.localStorage.setItem('umsdisid',"+JSONObject.quote(String.valueOf(session.getUserid()))+");", null);
        Log.d(TAG, "saveTokenDataToLocalStorage: setdata");
    }

    @JavascriptInterface
    public void WebAction(String msg) {
        Log.d("TAG", "from webview msg to mywebview "+msg);
       Intent intent = new Intent(context, WebviewActivity.class);
       intent.putExtra("url",msg);
       context.startActivity(intent);
    }

    @JavascriptInterface
    public void sharePostTo(String msg, String platform) {
        Log.d("TAG", "from webview msg to mywebview "+msg);
        // Maps the platform name from the page to a share-medium constant; names must match these
        // lowercase strings exactly, e.g. "messanger" as spelled here.
        switch (platform){
            case "messanger":
                Libs.shareLinkToSocial(context,msg,Constants.LINK_SHARE_MEDIUM_MESSANGER);
                break;

            case "telegram":
                Libs.shareLinkToSocial(context,msg,Constants.LINK_SHARE_MEDIUM_TELEGRAM);
                break;

            case "twitter":
                Libs.shareLinkToSocial(context,msg,Constants.LINK_SHARE_MEDIUM_TWITTER);
                break;

            case "messages":
                Libs.shareLinkToSocial(context,msg,Constants.LINK_SHARE_MEDIUM_MESSAGES);
                break;

            case "instagram":
                Libs.shareLinkToSocial(context,msg,Constants.LINK_SHARE_MEDIUM_INSTAGRAM);
                break;

            case "snapchat":
                Libs.shareLinkToSocial(context,msg,Constants.LINK_SHARE_MEDIUM_SNAPCHAT);
                break;

            case "facebook":
                Libs.shareLinkToSocial(context,msg,Constants.LINK_SHARE_MEDIUM_FACEBOOK);
                break;

            case "linkedin":
                Libs.shareLinkToSocial(context,msg,Constants.LINK_SHARE_MEDIUM_LINKEDIN);
                break;

            case "whatsapp":
                Libs.shareLinkToSocial(context,msg,Constants.LINK_SHARE_MEDIUM_WHATSAPP);
                break;

            default:
                // Any unrecognised platform falls back to sharing through WhatsApp.
                Libs.shareLinkToSocial(context,msg,Constants.LINK_SHARE_MEDIUM_WHATSAPP);
                break;

        }
    }

    @JavascriptInterface
    public void saveLogin(String mobile,String id,String jwt) {
        Session session = new Session(context);
        session.saveLogin(mobile,id,jwt);
        session.setLoggedIN(true);
    }

    @JavascriptInterface
    public void logout() {
        Session session = new Session(context);
        Log.d(TAG, "Logout method called");
        session.logoutUser();
    }


    @JavascriptInterface
    public String getFirebaseToken() {
        Session session = new Session(context);
        return session.getFirebaseToken();
    }

    @JavascriptInterface
    public String getMobile() {
        Session session = new Session(context);
        return session.getMobile();
    }

    @JavascriptInterface
    public String getReferralCode() {
        Session session = new Session(context);
        return session.getReferralCode();
    }

    @JavascriptInterface
    public void navigateBack() {
        Log.d("TAG", " navigating back");
        ((Activity) context).finish();
    }

    public void loadMyURL(String text) {
        Session session = new Session(context);
        String jwtToken = session.getJwtToken();
        String uid = session.getUserid();
        String url = "?token="+jwtToken+"&mobile="+session.getMobile()+"&userid="+uid;
        this.loadUrl(text+url);
    }

    /**
     * Records the two views for the error callbacks and loads only when a network is available;
     * offline, it shows the offline layout without starting a load.
     */
    public void loadMyURL(String loadurl, SwipeRefreshLayout srl, RelativeLayout relativeLayout) {
        this.srl = srl;
        this.rtl = relativeLayout;
        if(Libs.isNetworkAvailable(context)){
            this.loadUrl(loadurl);
            srl.setVisibility(VISIBLE);
            relativeLayout.setVisibility(GONE);
        }else{
            srl.setVisibility(GONE);
            relativeLayout.setVisibility(VISIBLE);
        }
    }
}
