/*
 * Stores the user's login state, profile, credit figures, tokens and UI flags in one private
 * SharedPreferences file named SHAREWARE. Each setter opens an editor, writes its keys and calls
 * apply. The new value is visible to later reads at once, while the disk write happens in the
 * background. Getters fall back to fixed defaults when a key is absent: an empty string for text,
 * "0" for the two credit figures, 0 for integers and false for booleans. Several keys are written
 * by more than one setter, and logoutUser resets a subset of them.
 */
package com.lorlatix.shareware.Libs;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
    SharedPreferences sharedpreferences;

    /**
     * Every Session in the same process reads the same preferences, since Android returns one
     * shared instance per file name.
     */
    public Session(Context context) {
        sharedpreferences = context.getSharedPreferences("SHAREWARE",
                Context.MODE_PRIVATE);
    }

    public void setLoggedIN(boolean logged_in){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("LOGGEDIN", logged_in);
        editor.apply();
    }

    public boolean isLoggedIN(){
        return sharedpreferences.getBoolean("LOGGEDIN", false);
    }


    /**
     * All ten keys go through one editor and one apply, so they change together. REFERRAL_CODE,
     * USERID and MOBILE are also written by setReferralCode and saveLogin; whichever runs last
     * wins.
     */
    public void setUserInfo(String referral_code, String userid, String mobile, String first_name, String last_name, String email, String vpa, String state, String city, String pincode){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("REFERRAL_CODE", referral_code);
        editor.putString("USERID", userid);
        editor.putString("MOBILE", mobile);
        editor.putString("FIRST_NAME", first_name);
        editor.putString("LAST_NAME", last_name);
        editor.putString("EMAIL", email);
        editor.putString("VPA", vpa);
        editor.putString("USER_STATE", state);
        editor.putString("USER_CITY", city);
        editor.putString("USER_PINCODE", pincode);
        editor.apply();
    }

    /**
     * Credits are stored as strings and read back as "0" when unset.
     */
    public void setCredits(String total, String balance){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("TOTAL_CREDITS", total);
        editor.putString("BALANCE", balance);
        editor.apply();
    }

    public void setFirebaseToken(String token){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("FIREBASE_TOKEN", token);
        editor.apply();
    }

    public void setReferralCode(String referral_code){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("REFERRAL_CODE", referral_code);
        editor.apply();
    }

    public String getReferralCode(){
        return sharedpreferences.getString("REFERRAL_CODE", "");
    }

    public String getMobile(){
        return sharedpreferences.getString("MOBILE", "");
    }

    public String getUserid(){
        return sharedpreferences.getString("USERID", "");
    }

    public String getEmail(){
        return sharedpreferences.getString("EMAIL", "");
    }

    public String getFirstName(){
        return sharedpreferences.getString("FIRST_NAME", "");
    }

    public String getLastName(){
        return sharedpreferences.getString("LAST_NAME", "");
    }

    public String getVpa(){
        return sharedpreferences.getString("VPA", "");
    }

    public String getTotalCredits(){
        return sharedpreferences.getString("TOTAL_CREDITS", "0");
    }

    public String getBalance(){
        return sharedpreferences.getString("BALANCE", "0");
    }

    /**
     * Each reset step applies separately. getMobile runs before setUserInfo writes, so the stored
     * mobile number is written back and survives logout. The Firebase token, tab categories,
     * intro-slider flag, app-update status, profile image and ad flag are left as they are.
     */
    public void logoutUser(){
        setLoggedIN(false);
        setRedeemProcessing(0);
        setWithdrawable(0);
        setCredits("0","0");
        setMyTodayRank("");
        setUserInfo("","",getMobile(),"","","","","","","");
        setJwtToken("");
        }

    public String getFirebaseToken() {
        return sharedpreferences.getString("FIREBASE_TOKEN", "");
    }

    public void setWithdrawable(int withdrawable) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("WITHDRAWABLE", withdrawable);
        editor.apply();
    }

    public int getWithdrawable() {
        return sharedpreferences.getInt("WITHDRAWABLE", 0);
    }

    /**
     * Stored under the key WITHDRAW_PROCESSING, which getRedeemProcessing reads.
     */
    public void setRedeemProcessing(int redeem_processing) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("WITHDRAW_PROCESSING", redeem_processing);
        editor.apply();
    }

    public int getRedeemProcessing() {
        return sharedpreferences.getInt("WITHDRAW_PROCESSING", 0);
    }

    public void setAppUpdate(int app_update) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("APP_UPDATE_STATUS", app_update);
        editor.apply();
    }

    public int getAppUpdate() {
        return sharedpreferences.getInt("APP_UPDATE_STATUS", 0);
    }

    public String getState() {
        return sharedpreferences.getString("USER_STATE", "");
    }

    public String getCity() {
        return sharedpreferences.getString("USER_CITY", "");
    }

    public String getPincode() {
        return sharedpreferences.getString("USER_PINCODE", "");
    }

    public void setMyTodayRank(String myTodayRank) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("MY_TODAY_RANK", myTodayRank);
        editor.apply();
    }

    public String getMyTodayRank() {
        return sharedpreferences.getString("MY_TODAY_RANK", "");
    }

    /**
     * Returns a boxed Boolean that is never null, because an absent key yields false.
     */
    public Boolean getIntroSliderStatus() { return sharedpreferences.getBoolean("INTRO_SLIDER_STATUS", false);
    }

    public void setIntroSliderStatus(boolean introSliderStatus) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("INTRO_SLIDER_STATUS", introSliderStatus);
        editor.apply();
    }

    /**
     * Holds the tab list as a JSON array string; CategoryAdapter parses it and reads "id" and
     * "title" from each element. The empty default makes the adapter skip parsing and return its
     * News page with an empty title.
     */
    public void setTabsCategory(String tabs_category) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("tabs_categories", tabs_category);
        editor.apply();
    }

    public String getTabsCategory() {
        return sharedpreferences.getString("tabs_categories", "");
    }

    /**
     * Shares the jwt_token key with saveLogin; logoutUser clears it by storing an empty string.
     */
    public void setJwtToken(String jwtToken) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("jwt_token", jwtToken);
        editor.apply();
    }

    public String getJwtToken() {
        return sharedpreferences.getString("jwt_token", "");
    }

    public void setProfileImg(String profile_img) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("profile_img", profile_img);
        editor.apply();
    }

    public String getProfileImg() {
        return sharedpreferences.getString("profile_img", "");
    }

    public boolean isShowAd() {
        return sharedpreferences.getBoolean("is_show_ad", false);
    }

    public void setShowAd(boolean showAd) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean("is_show_ad", showAd);
        editor.apply();
    }

    /**
     * Writes only the login identity and token in one apply; names, email and the other profile
     * keys stay as they were.
     */
    public void saveLogin(String mobile, String userid, String jwtToken) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("USERID", userid);
        editor.putString("MOBILE", mobile);
        editor.putString("jwt_token", jwtToken);
        editor.apply();
    }
}
