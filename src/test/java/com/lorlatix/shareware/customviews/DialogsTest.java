/*
 * Robolectric tests of three dialogs shown over a bare Activity. The promo dialog shows its title
 * and each of its three buttons closes it. The views dialog picks its title and description from a
 * valid or invalid argument. The info dialog's WebView loads the popup page, and a call from the
 * page's JavaScript through the bridge named Android closes the dialog.
 */
package com.lorlatix.shareware.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.WebAppInterface;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.MyCustomInfoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/** MyCustomDialog, ValidviewsDialog and MyCustomInfoDialog. */
public class DialogsTest extends AppTestBase {

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh host activity.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void promoDialogShowsTitleAndEachButtonDismisses() {
        // A fresh dialog for each button, so one dismissal cannot hide whether another button
        // works.
        for (int id : new int[]{R.id.bs_ok_btn, R.id.bs_close_btn, R.id.bs_ok_card}) {
            MyCustomDialog d = new MyCustomDialog(host, "JackPot Offer!", baseUrl + "img/ff9800.png");
            d.show();
            assertEquals("JackPot Offer!", ((TextView) d.findViewById(R.id.bs_modal_title)).getText().toString());
            d.findViewById(id).performClick();
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void validViewsDialogShowsValidOrInvalidTexts() {
        String[][] cases = {{"valid", host.getString(R.string.valid_views_title), host.getString(R.string.valid_views_description)},
                {"invalid", host.getString(R.string.invalid_views_title), host.getString(R.string.invalid_views_description)}};
        // buttons[i] goes with cases[i], so the valid case closes with OK and the invalid case
        // with close, covering both buttons.
        int[] buttons = {R.id.bs_ok_btn, R.id.bs_close_btn};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            ValidviewsDialog d = new ValidviewsDialog(host, c[0]);
            d.show();
            assertEquals(c[1], ((TextView) d.findViewById(R.id.bs_title)).getText().toString());
            assertEquals(c[2], ((TextView) d.findViewById(R.id.bs_description)).getText().toString());
            d.findViewById(buttons[i]).performClick();
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void infoDialogLoadsPopupAndClosePopupFromPageDismisses() throws Exception {
        MyCustomInfoDialog d = new MyCustomInfoDialog(host);
        d.show();
        WebView web = d.findViewById(R.id.info_webview);
        assertEquals(Constants.FETCH_INFO_POPUP_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(Constants.FETCH_INFO_POPUP_URL.startsWith(baseUrl));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The dialog registers its WebAppInterface under the name Android; the page's close link
        // calls Android.closePopup().
        WebAppInterface bridge = (WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // The page's JavaScript calls the bridge on a WebView thread, not the main thread.
        Thread js = new Thread(bridge::closePopup);
        js.start();
        js.join();
        // Runs whatever the bridge posted to the main thread; the dialog counts as dismissed only
        // once that work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }
}
