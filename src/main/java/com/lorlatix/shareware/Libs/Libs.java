/*
 * Static helpers shared by the app's screens: a lazily created Volley request queue, status-bar
 * colouring, length checks that show a toast on failure, share and clipboard actions, query-string
 * lookup, opening the post detail screen, posting the Firebase token and a connectivity check.
 * save_fcm_token reads the Session and sends through getRequestQueue, so its request joins the
 * same queue other callers use. The other helpers do not depend on each other.
 */
package com.lorlatix.shareware.Libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorlatix.shareware.R;
import com.lorlatix.shareware.activity.PostDesc;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers. The only state is the app's one request queue.
 */
public class Libs {

    private static final String TAG = "Libs";
    /**
     * Null until the first getRequestQueue call; after that it is never replaced.
     */
    private static RequestQueue requestQueue;

    /**
     * The request queue every screen adds its requests to. It is made once, on the application
     * context, so its worker threads start once instead of with every request.
     */
    public static synchronized RequestQueue getRequestQueue(Context ctx) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        return requestQueue;
    }

    /**
     * The translucent flag is cleared and the system-bar-backgrounds flag added because the window
     * only paints the colour given to setStatusBarColor when it draws the bar background itself.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window w = activity.getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //next modify the Window flags:
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        w.setStatusBarColor(color);
    }

    /**
     * Only the length is checked, and exactly ten characters pass. So "12345abcde" is accepted,
     * while a nine-digit number shows the invalid-mobile toast and returns false. A null string
     * throws NullPointerException.
     */
    public static boolean validateMobile(Context ctx, String mobile) {
        if (mobile.length() != 10) {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.invalidmobile), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Same rule as validateMobile with six characters; the toast asks for a six-digit code.
     */
    public static boolean validateOTP(Context ctx, String otp) {
        if (otp.length() != 6) {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.enter_6_digit_otp), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    public static void generateShareLink(Context ctx, String postId, String postType) {
    }

    /**
     * The URL goes into title, subject and text. A known medium pins the intent to that app's
     * package, so the chooser lists just that app. OTHER, or any unknown name, leaves the package
     * unset, and the chooser offers every app that takes plain text. Messenger and Facebook map to
     * the same package. Any exception while starting the chooser shows a toast naming the medium.
     */
    public static void shareLinkToSocial(Context ctx, String shareUrl, String shareMedium) {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TITLE, shareUrl);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareUrl);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            Log.d(TAG, "shareLinkToSocial: "+shareMedium);
            if (shareMedium.equals(Constants.LINK_SHARE_MEDIUM_WHATSAPP))
                shareIntent.setPackage("com.whatsapp");
            else if (shareMedium.equals(Constants.LINK_SHARE_MEDIUM_FACEBOOK))
                shareIntent.setPackage("com.facebook.katana");
            else if (shareMedium.equals(Constants.LINK_SHARE_MEDIUM_TWITTER))
                shareIntent.setPackage("com.twitter.android");
            else if (shareMedium.equals(Constants.LINK_SHARE_MEDIUM_TELEGRAM))
                shareIntent.setPackage("org.telegram.messenger");
            else if (shareMedium.equals(Constants.LINK_SHARE_MEDIUM_MESSANGER))
                shareIntent.setPackage("com.facebook.katana");
            else if (shareMedium.equals(Constants.LINK_SHARE_MEDIUM_MESSAGES))
                shareIntent.setPackage("com.google.android.apps.messaging");
            else if (shareMedium.equals(Constants.LINK_SHARE_MEDIUM_INSTAGRAM))
                shareIntent.setPackage("com.instagram.android");
            else if (shareMedium.equals(Constants.LINK_SHARE_MEDIUM_SNAPCHAT))
                shareIntent.setPackage("com.snapchat.android");
            else if (shareMedium.equals(Constants.LINK_SHARE_MEDIUM_LINKEDIN))
                shareIntent.setPackage("com.linkedin.android");
            ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.link_share_to)));
        } catch (Exception e) {
            Toast.makeText(ctx, "Seems that "+shareMedium+" is not installed",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below Honeycomb the older text clipboard service is used; otherwise a plain-text ClipData
     * labelled "Copied Text" becomes the primary clip. The toast shows on both paths.
     */
    public static void setClipboard(Context context, String text) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(context, "Copied To Clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * Splits on & and then on =, keeping the part after the first =. For "a=1&b=2" and name "b"
     * the result is "2". A repeated name keeps its last value, and a missing name gives "". A pair
     * without a value, such as "a" or "a=", throws ArrayIndexOutOfBoundsException, and "t=x=y"
     * yields "x". Values are not URL-decoded.
     */
    public static String getQueryString(String query, String queryname) {

        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }
        for (String key : map.keySet()) {
            if (key.equals(queryname))
                return map.get(key);

            // Keys visited before the match, in HashMap order, are printed to standard output.
            System.out.println("Name=" + key);
            System.out.println("Value=" + map.get(key));
        }
        return "";
    }

    /**
     * Passes the six values as string extras keyed by their parameter names.
     */
    public static void openPostDescActivity(Context ctx, String post_id, String post_type, String post_title, String post_image, String post_desc, String post_url) {
        Intent intent = new Intent(ctx, PostDesc.class);
        intent.putExtra("post_id", post_id);
        intent.putExtra("post_title", post_title);
        intent.putExtra("post_type", post_type);
        intent.putExtra("post_image", post_image);
        intent.putExtra("post_desc", post_desc);
        intent.putExtra("post_url", post_url);
        ctx.startActivity(intent);
    }

    /**
     * Sends nothing unless a Firebase token is stored.
     */
    public static void save_fcm_token(Context ctx, Session session) {
        // The token is read here only to decide whether to send. getParams reads the session again
        // when Volley builds the body, so the request carries the values stored at that moment.
        String firebase_token = session.getFirebaseToken();
        Log.d(TAG, "save_fcm_token");
        Log.d(TAG, "mobile: "+session.getMobile());
        // An empty string is the Session default, meaning no token has been stored.
        if (!firebase_token.equals("")) {
            StringRequest strApiRequest = new StringRequest(Request.Method.POST, Constants.SAVE_FCM_TOKEN_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: " + response);
                    try {

                        // A body that is not JSON, or that lacks "status", throws JSONException,
                        // which is only printed.
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("success")) {


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("mobile", session.getMobile());
                    params.put("fcm_token", session.getFirebaseToken());
                    params.put("userid", session.getUserid());
                    params.put("token", session.getJwtToken());
                    return params;
                }
            };
            // Zero retries: the request is sent once and given up after the 30-second timeout.
            strApiRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getRequestQueue(ctx).add(strApiRequest);
        }
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is connected. A null
     * context, or no connected network, gives false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if(context != null)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfoArr = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo netInfo : netInfoArr)
            {
                if (netInfo.isConnected())
                    return true;
            }
        }
        return false;
    }
}
