package com.lorlatix.shareware.activity.cats;

/**
 * One item from the server's products_data array, every field kept as the string received.
 */
public class ProductsModel {
    String product_id;
    String title;
    String imgUrl;
    String price;
    String trend_status;
    String profit_price;
    String product_desc;
    String product_type;

    /**
     * Arguments are id, title, post_image, price, trend_status, price_per_sale, description and
     * category_name, in that order.
     */
    public ProductsModel(String product_id, String title, String imgUrl, String price, String trend_status, String profit_price, String product_desc, String product_type) {
        this.product_id = product_id;
        this.title = title;
        this.imgUrl = imgUrl;
        this.price = price;
        this.trend_status = trend_status;
        this.profit_price = profit_price;
        this.product_desc = product_desc;
        this.product_type = product_type;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getTrend_status() {
        return trend_status;
    }

    public String getProfit_price() {
        return profit_price;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public String getProduct_type() {
        return product_type;
    }
}
