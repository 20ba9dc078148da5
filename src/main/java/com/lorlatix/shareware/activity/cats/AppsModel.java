package com.lorlatix.shareware.activity.cats;

/**
 * One item from the server's products_data array, every field kept as the string received.
 */
public class AppsModel {
    String title;
    String imgUrl;
    String trend_status;
    String profit_per_view;
    String id;
    String description;

    /**
     * Arguments are title, post_image, trend_status, price_per_view, id and description, in that
     * order.
     */
    public AppsModel(String title, String imgUrl, String trend_status, String profit_per_view, String id, String description) {
        this.title = title;
        this.imgUrl = imgUrl;
        this.trend_status = trend_status;
        this.profit_per_view = profit_per_view;
        this.id = id;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTrend_status() {
        return trend_status;
    }

    public String getProfit_per_view() {
        return profit_per_view;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
