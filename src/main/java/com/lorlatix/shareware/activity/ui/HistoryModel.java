/*
 * Holds one share history row as eight strings, filled from a single history_data entry by
 * HistoryFragment and read by its adapter when a card is bound. The getters and setters give
 * direct access to each field; nothing is parsed or checked, so counts, amounts and dates stay
 * exactly as the server sent them.
 */
package com.lorlatix.shareware.activity.ui;

public class HistoryModel {
    /**
     * In HistoryFragment, post_views receives the total_sessions value and shared_date the
     * created_at value; shared_product_image holds the image address that Glide loads into the
     * card.
     */
    String share_link_id, post_title, post_views, total_transactions, total_earning, shared_date, shared_product_image, invalid_views;

    /**
     * All eight parameters are Strings matched only by position, so swapping two arguments still
     * compiles; the call in HistoryFragment must keep this order.
     */
    public HistoryModel(String share_link_id, String post_title, String post_views, String total_transactions, String total_earning, String shared_date, String shared_product_image, String invalid_views) {
        this.share_link_id = share_link_id;
        this.post_title = post_title;
        this.post_views = post_views;
        this.total_transactions = total_transactions;
        this.total_earning = total_earning;
        this.shared_date = shared_date;
        this.shared_product_image = shared_product_image;
        this.invalid_views = invalid_views;
    }

    public String getShare_link_id() {
        return share_link_id;
    }

    public void setShare_link_id(String share_link_id) {
        this.share_link_id = share_link_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_views() {
        return post_views;
    }

    public void setPost_views(String post_views) {
        this.post_views = post_views;
    }

    public String getTotal_transactions() {
        return total_transactions;
    }

    public void setTotal_transactions(String total_transactions) {
        this.total_transactions = total_transactions;
    }

    public String getTotal_earning() {
        return total_earning;
    }

    public void setTotal_earning(String total_earning) {
        this.total_earning = total_earning;
    }

    public String getShared_date() {
        return shared_date;
    }

    public void setShared_date(String shared_date) {
        this.shared_date = shared_date;
    }

    public String getShared_product_image() {
        return shared_product_image;
    }

    public void setShared_product_image(String shared_product_image) {
        this.shared_product_image = shared_product_image;
    }

    public String getInvalid_views() {
        return invalid_views;
    }

    public void setInvalid_views(String invalid_views) {
        this.invalid_views = invalid_views;
    }
}
