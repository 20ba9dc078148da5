/*
 * Checks PostDesc end to end: a post is fetched from the backend, opened through
 * Libs.openPostDescActivity as the app's lists open it, and its title, image and HTML body are
 * compared with the product record. The share button must then request a new link for that post
 * and start a chooser with it. A second test shows a refused share request surfacing the server's
 * message as a toast.
 */
package com.lorlatix.shareware.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.Libs.Libs;
import com.lorlatix.shareware.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class PostDescTest extends AppTestBase {

    /** PostDesc opened the way the lists open it, for the stand-in's first news post. */
    private PostDesc open(JSONObject p) throws Exception {
        // A bare activity serves as the caller; the intent it started is taken back from its
        // shadow and used to launch PostDesc, so the extras pass through the same path as in the
        // app.
        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Libs.openPostDescActivity(list, p.getString("id"), p.getString("id"), p.getString("title"),
                p.getString("post_image"), p.getString("description"), p.getString("post_url"));
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(PostDesc.class, intent).setup().get();
    }

    private JSONObject firstNewsPost() throws Exception {
        return new JSONObject(post("Products/fetchProducts", "category=2")).getJSONArray("products_data").getJSONObject(0);
    }

    @Test
    public void showsThePostAndSharesANewLink() throws Exception {
        signIn("9876500041");
        JSONObject p = firstNewsPost();
        PostDesc desc = open(p);

        assertEquals(p.getString("title"), ((TextView) desc.findViewById(R.id.post_title)).getText().toString());
        ImageView image = desc.findViewById(R.id.post_image);
        waitUntil(() -> image.getDrawable() != null); // the stand-in's picture (the view has none of its own)
        ShadowWebView.LoadData html = shadowOf((android.webkit.WebView) desc.findViewById(R.id.post_desc)).getLastLoadData();
        // The body is handed to the WebView base64-encoded; decoding it must give back the
        // description unchanged.
        assertEquals(p.getString("description"), new String(Base64.decode(html.data, Base64.DEFAULT), "UTF-8"));
        assertEquals("base64", html.encoding);

        desc.findViewById(R.id.fab).performClick();
        // The chooser starts only after the link request returns, so the test waits for it.
        waitUntil(() -> shadowOf(desc).peekNextStartedActivity() != null);
        Intent share = shadowOf(desc).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(p.getString("id"), backend.lastParams("Common/generateShareLink").get("postid"));
        assertTrue(link, link.startsWith(baseUrl + "s/sh"));
        // A GET on the new link must serve a page carrying the post title.
        assertTrue(fetch(link, null).contains(p.getString("title")));
    }

    @Test
    public void shareRefusedShowsTheServersMessage() throws Exception {
        signIn("9876500041");
        PostDesc desc = open(firstNewsPost());
        // Replacing the token after the screen is open makes the next request fail on the server
        // side while the screen stays as it was.
        session.setJwtToken("expired");
        desc.findViewById(R.id.fab).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Session expired, please sign in again", ShadowToast.getTextOfLatestToast());
    }
}
