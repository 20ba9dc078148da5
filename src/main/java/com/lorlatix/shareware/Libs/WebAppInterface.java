package com.lorlatix.shareware.Libs;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lorlatix.shareware.activity.MyCustomInfoDialog;

/**
 * This class represents the interface to enable communication between Web component and
 * Native component
 */
public class WebAppInterface {
    private static final String TAG = "WebAppInterface";
    MyCustomInfoDialog myCustomInfoDialog;

    /**
     * Holds the dialog that page JavaScript can close through closePopup.
     */
    public WebAppInterface(MyCustomInfoDialog myCustomInfoDialog) {
        this.myCustomInfoDialog = myCustomInfoDialog;
    }

    /**
     * Called from JavaScript to close the popup dialog
     */
    @JavascriptInterface
    public void closePopup() {
        Log.d(TAG, "closePopup:popup closed from here webappinterface ");
        // Methods annotated @JavascriptInterface are invoked on a WebView-owned background thread,
        // not on the UI thread.
        myCustomInfoDialog.dismiss();
    }

    public void showToast(String toast) {
        Log.d(TAG, "showToast: clicked js");
    }
}
