/*
 * Tests the History tab of Feed, chosen through the bottom navigation in openHistory. The first
 * test creates seven share links for known posts and opens the last one once. It then expects the
 * list newest first, showing title, view count and earning, along with info sheets for valid and
 * invalid views. It expects five rows at first and two more after scrolling to the end. The second
 * test covers an account with no shares, which shows the no-data message in the try_again view,
 * and a refused token, which shows an error toast.
 */
package com.lorlatix.shareware.activity.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.Feed;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragmentTest extends AppTestBase {

    /** Feed with its History tab picked in the bottom navigation. */
    private Feed openHistory() {
        Feed feed = Robolectric.buildActivity(Feed.class).setup().get();
        ((BottomNavigationView) feed.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_history);
        feed.getSupportFragmentManager().executePendingTransactions();
        return feed;
    }

    /**
     * Taps the holder, then checks that the latest dialog shows the given title and description
     * strings.
     */
    private void assertSheet(View row, int holder, int title, int description) {
        row.findViewById(holder).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(row.getContext().getString(title), ((TextView) sheet.findViewById(R.id.bs_title)).getText().toString());
        assertEquals(row.getContext().getString(description), ((TextView) sheet.findViewById(R.id.bs_description)).getText().toString());
    }

    @Test
    public void sharesListNewestFirstAndPageOnScroll() throws Exception {
        signIn("9876500051");
        List<String> ids = new ArrayList<>();
        String link = "";
        for (String post : new String[]{"101", "102", "103", "201", "202", "301", "401"}) {
            // Each reply's shareLink ends in the link id, the part after the last slash, and the
            // ids are kept in creation order.
            link = new JSONObject(post("Common/generateShareLink", "postid=" + post)).getString("shareLink");
            ids.add(link.substring(link.lastIndexOf('/') + 1));
        }
        // Only the last link is opened, so it is the one expected to show a view count of 1.
        fetch(link, null);

        Feed feed = openHistory();
        RecyclerView list = feed.findViewById(R.id.history_recycler);
        waitUntil(() -> list.getChildCount() > 1);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // The list is newest first: row 0 is the seventh link (post 401) and row 1 is the sixth
        // (post 301).
        assertEquals(ids.get(6), text(first, R.id.share_link_id));
        assertEquals("Budget Planner App", text(first, R.id.post_title));
        assertEquals("1", text(first, R.id.post_views));
        assertEquals("3", text(first, R.id.total_earning));
        assertEquals(ids.get(5), text(second, R.id.share_link_id));
        assertEquals("Five Minute Breakfast Recipes", text(second, R.id.post_title));
        assertEquals("0", text(second, R.id.post_views));

        assertSheet(first, R.id.valid_view_title_holder, R.string.valid_views_title, R.string.valid_views_description);
        assertSheet(first, R.id.invalid_view_title_holder, R.string.invalid_views_title, R.string.invalid_views_description);

        // Only five of the seven shares arrive in the first page.
        assertEquals(5, list.getAdapter().getItemCount());
        // Paging must reuse the existing request threads rather than add new ones.
        long threads = volleyThreads();
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 100000); // at the end again before the page came: no second request
        waitUntil(() -> list.getAdapter().getItemCount() == 7);
        idleAWhile();
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(threads, volleyThreads());
        // The second page asks with pagination 5, the count already shown.
        assertEquals("5", backend.lastParams("AnalyticsTrack/fetch_share_history").get("pagination"));
        list.scrollBy(0, 100000);
        // Scrolling on until adapter position 6 is the last child brings the oldest link, ids
        // index 0, to the bottom.
        waitUntil(() -> list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)) == 6);
        assertEquals(ids.get(0), text(list.getChildAt(list.getChildCount() - 1), R.id.share_link_id));
    }

    @Test
    public void noSharesShowsMessageAndRefusedReplyShowsError() throws Exception {
        signIn("9876500052");
        Feed feed = openHistory();
        // With no shares, the try_again view becomes visible and carries the no-data string in
        // try_again_text.
        waitUntil(() -> feed.findViewById(R.id.try_again).getVisibility() == View.VISIBLE);
        assertEquals(feed.getString(R.string.history_no_data), text(feed.findViewById(R.id.try_again), R.id.try_again_text));

        // With a refused token, a fresh Feed's history request fails, and the fragment reports
        // this with a toast.
        session.setJwtToken("expired");
        ShadowToast.reset();
        openHistory();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error To fetch History", ShadowToast.getTextOfLatestToast());
    }
}
