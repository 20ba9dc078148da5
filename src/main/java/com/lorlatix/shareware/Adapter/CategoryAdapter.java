package com.lorlatix.shareware.Adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorlatix.shareware.Libs.Constants;
import com.lorlatix.shareware.Libs.Session;
import com.lorlatix.shareware.activity.cats.Apps;
import com.lorlatix.shareware.activity.cats.News;
import com.lorlatix.shareware.activity.cats.Products;
import com.lorlatix.shareware.activity.cats.SocialMedia;
import com.lorlatix.shareware.activity.cats.Videos;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds one page per tab. The page count comes from the constructor, not from the stored category
 * list, so the two can differ.
 */
public class CategoryAdapter extends FragmentPagerAdapter {
    Context context;
    int totalTabs;
    Session session;

    public CategoryAdapter(Context c, FragmentManager fm,
                           int totalTabs) {
        super(fm);
        this.context = c;
        this.totalTabs = totalTabs;

        session = new Session(this.context);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Products products = new Products();
        News news = News.newInstance("","");

        // Tab 0 is the default feed; tab k shows the (k-1)th stored category
        String tabs_categories = session.getTabsCategory();
        if(!tabs_categories.isEmpty()) {
            try {
                JSONArray jArray = new JSONArray(tabs_categories);
                JSONObject jsonObject;
                // k starts at 1, so array index i serves tab position i + 1. For example, position
                // 3 takes jArray[2]. The category id picks the page; news or an unknown id gets a
                // News page for that title. Position 0 and any position past the array end keep the
                // empty-title page.
                int k = 1;
                for (int i = 0; i < jArray.length(); i++) {

                    if (position == k) {
                        jsonObject = jArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        if (id.equals(Constants.CATEGORY_PRODUCT)) return products;
                        if (id.equals(Constants.CATEGORY_VIDEOS)) return new Videos();
                        if (id.equals(Constants.CATEGORY_APPS)) return new Apps();
                        if (id.equals(Constants.CATEGORY_SOCIAL)) return new SocialMedia();
                        news = News.newInstance(jsonObject.getString("title"),"");
                    }

                    k++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
            return news;
    }

    @Override
    public int getCount() {
        return totalTabs;
    }

}
