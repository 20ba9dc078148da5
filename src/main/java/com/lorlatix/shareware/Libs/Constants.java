/*
 * Holds the backend endpoint URLs, the tab category ids, the share-medium names and the request
 * timeout. Every URL is built by string concatenation when the class is initialized. BASE_URL, and
 * so every URL derived from it, is fixed at first use; setting the system property afterwards
 * changes nothing.
 */
package com.lorlatix.shareware.Libs;

public class Constants {
    /**
     * Read from the system property "shareware.base_url", so a run or a test can point the app at
     * another backend; without it, the default below.
     */
    public static final String BASE_URL = System.getProperty("shareware.base_url", "https://api.shareware.example/");
    /**
     * Unlike BASE_URL, the referral host is not read from a system property.
     */
    public static final String REFERRAL_BASE_URL = "http://refer.shareware.example/";

    public static final String WEB_LOGIN_URL = BASE_URL+"App/login";
    public static final String REFER_URL = REFERRAL_BASE_URL+"refer/";
    public static final String VERIFY_OTP = BASE_URL+"Login/verifyOTP";
    public static final String LOGIN_URL = BASE_URL+"Login/appLogin";
    public static final String REQUEST_REDEEM_URL = BASE_URL+"/User/requestRedeem";

    public static final String SAVE_FCM_TOKEN_URL = BASE_URL+"Login/save_fcm_token";
    public static final String SAVE_USER_INFO = BASE_URL+"Login/saveUserInfo";

    public static final String FETCH_PRODUCTS_URL = BASE_URL+"Products/fetchProducts";
    public static final String FETCH_REDEEM_HISTORY_URL = BASE_URL+"/User/fetch_redeem_history";
    public static final String FETCH_SHARE_HISTORY_DETAILS = BASE_URL+"AnalyticsTrack/fetch_share_history";
    public static final String FETCH_RANK_URL = BASE_URL+"/User/fetchRank";
    public static final String FETCH_USER_PROFILE_DETAILS = BASE_URL+"User/fetchUserProfileDetails";
    public static final String FETCH_PROMO_POPUP_DETAILS_URL = BASE_URL+"/User/getPromoPopup";
    public static final String NOTIFICATIONS_URL = BASE_URL+"/User/notifications/";
    public static final String TENTATIVE_COINS_INFO_URL = BASE_URL+"App/tentativeInfo";
    public static final String NOTIFICATION_CENTER_URL = BASE_URL+"/User/notification_center/";

    public static final String FETCH_TABS_URL = BASE_URL+"Products/fetchTabsCategories";
    public static final String FETCH_INTRO_SLIDER_URL = BASE_URL+"/User/fetch_intro_slider";
    public static final String FETCH_REFERRAL_HISTORY = BASE_URL+"User/fetchReferralHistory";
    public static final String CHECK_UPDATE_AVAILABLE_URL = BASE_URL+"/User/check_update_available";
    public static final String FETCH_INFO_POPUP_URL = BASE_URL+"/App/popupInfo";
    public static final String GET_TARIFF_DATA_URL = BASE_URL+"/User/getTariffData";
    public static final String FEED_WEBVIEW_URL = BASE_URL+"App/feedHome";
    public static final String PROFILE_WEBVIEW_URL = BASE_URL+"App/userProfile";
    public static final String VIEWS_HISTORY_URL = BASE_URL+"App/viewsHistory";

    /**
     * Ids are strings because CategoryAdapter compares them with equals against the "id" string of
     * each stored tab entry. An id that matches none of product, videos, apps or social, such as
     * CATEGORY_NEWS, falls through to a News page.
     */
    public static final String CATEGORY_NEWS = "2";
    public static final String CATEGORY_PRODUCT = "1";
    public static final String CATEGORY_VIDEOS = "3";
    public static final String CATEGORY_APPS = "4";
    public static final String CATEGORY_SOCIAL = "5";


    public static final String  GENERATE_SHARE_LINK = BASE_URL+"Common/generateShareLink";
    public static final String TANDC_URL = BASE_URL+"/terms_and_conditions/";
    /**
     * Names a caller passes to Libs.shareLinkToSocial, which matches them with equals, so the
     * spelling must be exact: MESSANGER only matches "MESSANGER". OTHER matches no branch and
     * leaves the share open to any app.
     */
    public static final String LINK_SHARE_MEDIUM_WHATSAPP = "WHATSAPP";
    public static final String LINK_SHARE_MEDIUM_TWITTER = "TWITTER";
    public static final String LINK_SHARE_MEDIUM_LINKEDIN = "LINKEDIN";
    public static final String LINK_SHARE_MEDIUM_TELEGRAM = "TELEGRAM";
    public static final String LINK_SHARE_MEDIUM_SNAPCHAT = "SNAPCHAT";
    public static final String LINK_SHARE_MEDIUM_FACEBOOK = "FACEBOOK";
    public static final String LINK_SHARE_MEDIUM_INSTAGRAM = "INSTAGRAM";
    public static final String LINK_SHARE_MEDIUM_MESSANGER = "MESSANGER";
    public static final String LINK_SHARE_MEDIUM_MESSAGES = "MESSAGES";
    public static final String LINK_SHARE_MEDIUM_OTHER = "OTHER";
    /**
     * Milliseconds. Libs.save_fcm_token uses it as the initial timeout of a policy with zero
     * retries, so a request fails after one 30-second wait.
     */
    public static final int VOLLEY_TIMEOUT = 30000;
}
