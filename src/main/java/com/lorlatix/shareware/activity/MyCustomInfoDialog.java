/*
 * A title-less dialog whose WebView loads the popup URL with JavaScript on and exposes a
 * WebAppInterface, bound to this dialog, to the page as "Android".
 */
package com.lorlatix.shareware.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.WebAppInterface;
import com.lorlatix.shareware.R;

/**
 * Info popup whose WebView shows the server's popup page. The page closes it by calling
 * Android.closePopup(), which WebAppInterface handles.
 */
public class MyCustomInfoDialog extends Dialog {
    WebView info_webview;

    public MyCustomInfoDialog(Activity a) {
        super(a);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info_popup);
        info_webview = findViewById(R.id.info_webview);
        // Without JavaScript the page could not call the Android interface.
        info_webview.getSettings().setJavaScriptEnabled(true);
        info_webview.addJavascriptInterface(new WebAppInterface(this), "Android");
        info_webview.loadUrl(Constants.FETCH_INFO_POPUP_URL);
    }
}
