package com.lorlatix.shareware;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.android.volley.NetworkDispatcher;
import com.lorlatix.shareware.Libs.Session;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in once per JVM and points the app at it through the base-URL setting,
 * before Constants is first read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer backend;
    protected static int port;
    protected static String baseUrl;
    protected Context context;
    protected Session session;

    static {
        backend = BackendServer.start(0);
        port = backend.port();
        baseUrl = "http://127.0.0.1:" + port + "/";
        System.setProperty("shareware.base_url", baseUrl);
    }

    @Before
    public void setUpSession() {
        context = RuntimeEnvironment.getApplication();
        session = new Session(context);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Volley's live network threads: a fixed set for the app's one queue, more for each queue made per request. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** What a pull on the layout does: its refresh listener runs. */
    protected static void pullToRefresh(View srl) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }

    /** Runs the main looper a while, so late replies land too. */
    protected static void idleAWhile() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, as Volley answers on it. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    public interface Body {
        void run() throws Exception;
    }

    /** Runs the body with the stand-in stopped (a network error), then starts it anew on its port. */
    protected static void whileBackendDown(Body body) throws Exception {
        backend.stop();
        try {
            body.run();
        } finally {
            backend = BackendServer.start(port);
        }
    }

    /** Signs in on the stand-in over HTTP and stores what Login stores. */
    protected JSONObject signIn(String mobile) throws Exception {
        session.setJwtToken(""); // sent as no one, not as the user signed in before
        post("Login/appLogin", "mobile=" + mobile);
        JSONObject o = new JSONObject(post("Login/verifyOTP", "mobile=" + mobile + "&otp=" + backend.lastOtp(mobile)));
        JSONObject u = o.getJSONArray("userdata").getJSONObject(0);
        session.setUserInfo(u.getString("referral_code"), u.getString("userid"), u.getString("mobile"), u.getString("first_name"),
                u.getString("last_name"), u.getString("email"), u.getString("vpa"), u.getString("state"), u.getString("city"), u.getString("pincode"));
        session.setLoggedIN(true);
        session.setJwtToken(o.getString("token"));
        return u;
    }

    /** Form POST to the stand-in, as the signed-in user when a token is stored. */
    protected String post(String path, String form) throws Exception {
        if (!session.getJwtToken().isEmpty()) {
            form += "&userid=" + session.getUserid() + "&token=" + session.getJwtToken() + "&mobile=" + session.getMobile();
        }
        return fetch(baseUrl + path, form);
    }

    protected static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString(StandardCharsets.UTF_8);
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
