/*
 * Holds one row of the ranking list: a first name, rank, balance, profile image address and mobile
 * number, with getters and setters.
 */
package com.lorlatix.shareware.activity;

public class RankModel {

    /**
     * All values are kept as the strings read from the JSON, so the rank and balance go straight
     * into TextViews without any conversion, and the mobile is compared with the session's mobile
     * to find the user's own row.
     */
    String first_name, user_rank, user_balance, profile_img,mobile;

    public RankModel(String first_name, String user_rank, String user_balance, String profile_img,String mobile) {
        this.first_name = first_name;
        this.user_rank = user_rank;
        this.user_balance = user_balance;
        this.profile_img = profile_img;
        this.mobile = mobile;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getUser_rank() {
        return user_rank;
    }

    public void setUser_rank(String user_rank) {
        this.user_rank = user_rank;
    }

    public String getUser_balance() {
        return user_balance;
    }

    public void setUser_balance(String user_balance) {
        this.user_balance = user_balance;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
