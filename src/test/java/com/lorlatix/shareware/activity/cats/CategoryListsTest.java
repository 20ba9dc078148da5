/*
 * Tests the category pages that CategoryAdapter builds, each hosted alone in a plain
 * AppCompatActivity through showPage, plus the Latest News page inside a real Feed. For every tab
 * page it checks the three listed titles, the category sent to Products/fetchProducts, share links
 * from Common/generateShareLink, the toast for a refused token, and the PostDesc intent opened by
 * tapping a title. Further tests cover the targeted share buttons and filter sheets on Latest
 * News, late image loads on rebound cards, and paging on scroll with pull to refresh. The h1600dp
 * qualifier gives enough height for the rows counted by child count to be laid out.
 */
package com.lorlatix.shareware.activity.cats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlatix.shareware.Adapter.CategoryAdapter;
import com.lorlatix.shareware.AppTestBase;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.Feed;
import com.lorlatix.shareware.activity.PostDesc;
import com.lorlatix.shareware.activity.ui.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "h1600dp")
public class CategoryListsTest extends AppTestBase {
    /**
     * Replaced on each showPage call; sharedVia and the started-intent checks always read from the
     * latest host.
     */
    private AppCompatActivity host;

    /** The page CategoryAdapter builds at this tab position, shown in a plain activity. */
    private RecyclerView showPage(int position, Class<?> expected) {
        // A fresh host on each call keeps intents and fragments from an earlier page out of the
        // next check.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The number 7 is passed as CategoryAdapter's third argument, and position picks the page;
        // the assertion guards the position-to-class mapping.
        Fragment page = new CategoryAdapter(host, host.getSupportFragmentManager(), 7).getItem(position);
        assertEquals(expected, page.getClass());
        // commitNow attaches the page synchronously, so its view exists before the findViewById
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host.findViewById(R.id.products_recycler);
    }

    /**
     * Reads only the currently attached children. Product rows use prduct_title instead of title,
     * so it falls back to that id when title is missing.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t == null) t = list.getChildAt(i).findViewById(R.id.prduct_title);
            out.add(t.getText().toString());
        }
        return out;
    }

    /** Taps the view and returns the share intent inside the chooser the app starts. */
    private Intent sharedVia(View button) {
        // Sharing first has to obtain a link, so the test waits for a started activity before
        // taking it.
        button.performClick();
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertStandInLink(Intent share, String postId) throws Exception {
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The link must be baseUrl followed by s/sh and digits. Dots in baseUrl are escaped so
        // they match literally, so a link ending s/sh7 passes but s/shx does not.
        assertTrue(link, link.matches(baseUrl.replace(".", "\\.") + "s/sh\\d+"));
        assertEquals(postId, backend.lastParams("Common/generateShareLink").get("postid"));
    }

    @Test
    public void eachTabPageListsSharesAndOpensItsCategory() throws Exception {
        signIn("9876500011");
        // The ids here come back as the category parameter: page p uses the id of entry p-1. For
        // example, page 5 is the Technology entry with id 2, loaded by News.
        session.setTabsCategory("[{\"id\":\"1\",\"title\":\"Products\"},{\"id\":\"3\",\"title\":\"Videos\"},{\"id\":\"4\",\"title\":\"Apps\"},"
                + "{\"id\":\"5\",\"title\":\"Social Media\"},{\"id\":\"2\",\"title\":\"Technology\"}]");
        Class<?>[] pages = {Products.class, Videos.class, Apps.class, SocialMedia.class, News.class};
        long threads = 0;
        // Each row holds the expected category id, the first post id, and then the three titles in
        // list order.
        String[][] rows = {
                {"1", "101", "Wireless Earbuds Pro", "Smart Fitness Band", "Steel Water Bottle 1L"},
                {"3", "301", "Five Minute Breakfast Recipes", "Beginner Yoga Routine", "Street Food Tour of Delhi"},
                {"4", "401", "Budget Planner App", "Language Learning App", "Photo Editor Lite"},
                {"5", "501", "Viral Dance Challenge", "Funny Pet Moments", "Sunset Photography Tips"},
                {"2", "201", "New Budget Phone Launches at Rs 8999", "Tips to Make Your Laptop Battery Last", "UPI Payments Hit a New Record"}};
        for (int p = 1; p <= 5; p++) {
            String[] want = rows[p - 1];
            RecyclerView list = showPage(p, pages[p - 1]);
            // Exactly three cards must be laid out before the titles are compared.
            waitUntil(() -> list.getChildCount() == 3);
            // The thread count is taken once, after the first page loads, so later pages can be
            // checked to add no request threads.
            if (p == 1) threads = volleyThreads();
            assertEquals(Arrays.asList(want).subList(2, 5), titles(list));
            assertEquals(want[0], backend.lastParams("Products/fetchProducts").get("category"));

            View row = list.getChildAt(0);
            assertStandInLink(sharedVia(row.findViewById(R.id.share_btn)), want[1]);

            String token = session.getJwtToken();
            // The token is swapped for one the backend refuses and restored after the toast, so
            // later pages still load.
            session.setJwtToken("expired");
            ShadowToast.reset();
            row.findViewById(R.id.share_btn).performClick();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Session expired, please sign in again", ShadowToast.getTextOfLatestToast());
            session.setJwtToken(token);

            // Product cards use prduct_title and the other pages use title.
            View title = row.findViewById(p == 1 ? R.id.prduct_title : R.id.title);
            title.performClick();
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(PostDesc.class.getName(), open.getComponent().getClassName());
            assertEquals(want[1], open.getStringExtra("post_id"));
            assertEquals(want[2], open.getStringExtra("post_title"));
            // The description is passed as HTML, so it begins with a paragraph tag.
            assertTrue(open.getStringExtra("post_desc").startsWith("<p>"));
        }
        // The loop ends on page 5, the Technology entry, so its title is the last tab_category
        // sent.
        assertEquals("Technology", backend.lastParams("Products/fetchProducts").get("tab_category"));
        assertEquals("loads and shares run on the app's one request queue", threads, volleyThreads());
    }

    @Test
    public void latestNewsSharesToTheChosenAppAndOpensFilters() throws Exception {
        signIn("9876500012");
        // Position 0 is Latest News, which sends an empty tab_category.
        RecyclerView list = showPage(0, News.class);
        waitUntil(() -> list.getChildCount() > 1);
        assertEquals("", backend.lastParams("Products/fetchProducts").get("tab_category"));
        // The second row, post 202, is used; its two targeted buttons share to fixed packages.
        View row = list.getChildAt(1);
        Intent fb = sharedVia(row.findViewById(R.id.share_fb_btn));
        assertEquals("com.facebook.katana", fb.getPackage());
        // The medium is sent to the link request in upper case.
        assertEquals("FACEBOOK", backend.lastParams("Common/generateShareLink").get("link_share_medium"));
        assertStandInLink(fb, "202");
        Intent wa = sharedVia(row.findViewById(R.id.share_wt_btn));
        assertEquals("com.whatsapp", wa.getPackage());
        assertStandInLink(wa, "202");

        // Each pair is a filter view and the heading its bottom sheet must show first.
        int[][] filters = {{R.id.category_filter, R.string.category_filter}, {R.id.sort_by_filter, R.string.sort_by_filter}};
        for (int[] f : filters) {
            host.findViewById(f[0]).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            // The sheet's content is the first child of the Material bottom-sheet container, and
            // its first child holds the heading.
            ViewGroup content = (ViewGroup) ((ViewGroup) sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
            assertEquals(host.getString(f[1]), ((TextView) content.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void recycledCardsShowOnlyTheirOwnItem() throws Exception {
        signIn("9876500014");
        session.setTabsCategory("[{\"id\":\"5\",\"title\":\"Social Media\"}]");
        RecyclerView social = showPage(1, SocialMedia.class);
        waitUntil(() -> social.getChildCount() == 3);
        SocialMedia socialPage = (SocialMedia) host.getSupportFragmentManager().getFragments().get(0);
        // Overwriting item 2 with a placeholder-titled card and binding it hides the price area.
        // Binding item 0 into the same holder must then show every part again, so a reused holder
        // never keeps views hidden.
        socialPage.socialMediaModel.set(2, new SocialMediaModel("Comming Soon", "", "", "", "599", "", ""));
        SocialMedia.SocialMediaViewHolder socialCard = socialPage.socialMediaAdapter.onCreateViewHolder(social, 0);
        socialPage.socialMediaAdapter.onBindViewHolder(socialCard, 2);
        assertEquals(View.GONE, socialCard.price_view_holder.getVisibility());
        socialPage.socialMediaAdapter.onBindViewHolder(socialCard, 0);
        for (View v : new View[]{socialCard.profit_per_view, socialCard.trend_status, socialCard.source_image,
                socialCard.price_view_holder, socialCard.title_holder, socialCard.trend_holder})
            assertEquals(View.VISIBLE, v.getVisibility());

        RecyclerView list = showPage(0, News.class);
        waitUntil(() -> list.getChildCount() > 1);
        News news = (News) host.getSupportFragmentManager().getFragments().get(0);
        News.NewsViewHolder newsCard = news.newsAdapter.onCreateViewHolder(list, 0); // a card the list won't rebind itself
        news.newsAdapter.onBindViewHolder(newsCard, 0);
        waitUntil(() -> newsCard.feature_image.getScaleType() == ImageView.ScaleType.CENTER_CROP); // its image is in
        // Item 1 gets a different image URL; binding it and then at once rebinding item 0 leaves
        // that image load in flight.
        news.newsModel.set(1, new NewsModel("Slow image", baseUrl + "img/123456.png", "", "1", "299", "", "", "", "", "", "", ""));
        news.newsAdapter.onBindViewHolder(newsCard, 1);
        news.newsAdapter.onBindViewHolder(newsCard, 0); // rebound before that image came
        Drawable shown = newsCard.feature_image.getDrawable();
        idleAWhile();
        // After idling, the drawable must be the same object, so the late image for item 1 never
        // lands on the card that now shows item 0.
        assertSame(shown, newsCard.feature_image.getDrawable());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void nextPageAppendsAndPullToRefreshReplaces() throws Exception {
        signIn("9876500013");
        Feed feed = Robolectric.buildActivity(Feed.class).setup().get();
        waitUntil(() -> feed.getSupportFragmentManager().findFragmentById(R.id.feed_container) instanceof HomeFragment);
        FragmentManager pages = ((HomeFragment) feed.getSupportFragmentManager().findFragmentById(R.id.feed_container)).getChildFragmentManager();
        // This is the tag format FragmentPagerAdapter gives page 0 of the viewPager.
        Fragment latestNews = pages.findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        assertEquals(News.class, latestNews.getClass());
        RecyclerView list = latestNews.getView().findViewById(R.id.products_recycler);
        // The first page holds five items.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);

        // Scrolling to the end, back one pixel, then to the end again reaches the end twice, yet
        // only one request is expected.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 100000); // at the end again before the page came: no second request
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        idleAWhile();
        assertEquals(6, list.getAdapter().getItemCount());
        // The second page adds one item and asks with pagination 5, the number of items already
        // shown.
        assertEquals("5", backend.lastParams("Products/fetchProducts").get("pagination"));
        // Back at the top the first title is unchanged, which shows the new page was appended
        // rather than replacing the list.
        list.scrollToPosition(0);
        waitUntil(() -> list.getChildAdapterPosition(list.getChildAt(0)) == 0);
        assertEquals("New Budget Phone Launches at Rs 8999", titles(list).get(0));

        // A refresh must reset pagination to 0 and replace the six items with the first five.
        pullToRefresh(latestNews.getView().findViewById(R.id.srl));
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("0", backend.lastParams("Products/fetchProducts").get("pagination"));
    }
}
