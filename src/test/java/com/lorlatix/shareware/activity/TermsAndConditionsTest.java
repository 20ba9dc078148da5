/*
 * Checks that TermsAndConditions loads Constants.TANDC_URL into its WebView, read back through the
 * Robolectric shadow's last loaded URL, and that fetching that same address returns text
 * containing one of the terms' rules.
 */
package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TermsAndConditionsTest extends AppTestBase {

    @Test
    public void loadsTermsPageFromBackend() throws Exception {
        TermsAndConditions screen = Robolectric.buildActivity(TermsAndConditions.class).setup().get();
        WebView web = screen.findViewById(R.id.tandc_webview);
        // The WebView shadow only records the URL passed to it and renders nothing, so the page
        // content is fetched separately below.
        assertEquals(Constants.TANDC_URL, shadowOf(web).getLastLoadedUrl());
        // the address is the stand-in's terms page
        assertTrue(fetch(Constants.TANDC_URL, null).contains("Only one redeem can be processing at a time."));
    }
}
