/*
 * Holds one news item as the strings that fetchNews reads from the server's JSON, with plain
 * getters and setters and no validation. The adapter reads it to fill a card, split the tag chips,
 * load two images, request share links and open the detail screen.
 */
package com.lorlatix.shareware.activity.cats;

public class NewsModel {
    String title;
    String imgUrl;
    String trend_status;
    /**
     * Filled from the "price_per_view" key.
     */
    String profit_per_view;
    String news_desc;
    String source_image;
    /**
     * A comma-separated string that the adapter splits into tag chips.
     */
    String news_tags;
    /**
     * Filled from "get_trend_text"; the card shows its tips panel only when this is non-empty.
     */
    String exiting_content;
    String date_time;
    String news_source_text;
    /**
     * Sent as "postid" when a share link is requested, and passed as both ids to the detail
     * screen.
     */
    String news_id;
    String news_url;

    /**
     * Every parameter is a String, so a swapped argument still compiles: the id comes fifth and
     * the description sixth, which differs from the field order, and the caller must match this
     * order.
     */
    public NewsModel(String title, String imgUrl, String trend_status, String profit_per_view, String news_id, String news_desc, String source_image, String news_tags,String exiting_content,String date_time,String news_source_text,String news_url) {
        this.title = title;
        this.imgUrl = imgUrl;
        this.trend_status = trend_status;
        this.profit_per_view = profit_per_view;
        this.news_id = news_id;
        this.news_desc = news_desc;
        this.source_image = source_image;
        this.news_tags = news_tags;
        this.date_time = date_time;
        this.exiting_content = exiting_content;
        this.news_source_text = news_source_text;
        this.news_url = news_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTrend_status() {
        return trend_status;
    }

    public void setTrend_status(String trend_status) {
        this.trend_status = trend_status;
    }

    public String getProfit_per_view() {
        return profit_per_view;
    }

    public void setProfit_per_view(String profit_per_view) {
        this.profit_per_view = profit_per_view;
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getNews_desc() {
        return news_desc;
    }

    public void setNews_desc(String news_desc) {
        this.news_desc = news_desc;
    }

    public String getSource_image() {
        return source_image;
    }

    public void setSource_image(String source_image) {
        this.source_image = source_image;
    }

    public String getNews_tags() {
        return news_tags;
    }

    public void setNews_tags(String news_tags) {
        this.news_tags = news_tags;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getExiting_content() {
        return exiting_content;
    }

    public void setExiting_content(String exiting_content) {
        this.exiting_content = exiting_content;
    }

    public String getNews_source_text() {
        return news_source_text;
    }

    public void setNews_source_text(String news_source_text) {
        this.news_source_text = news_source_text;
    }

    public String getNews_url() {
        return news_url;
    }

    public void setNews_url(String news_url) {
        this.news_url = news_url;
    }
}
