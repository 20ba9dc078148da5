/*
 * Stand-in for the app's real backend, written only from what the app sends and reads (the
 * Volley callers and WebViews under src/main/java). JDK only: com.sun.net.httpserver on
 * 127.0.0.1, state kept in memory and seeded at start from the files in stubs/backend/data
 * (posts.tsv, tabs.tsv, tariff.tsv, users.tsv, terms.txt). Images are solid-colour PNGs made here.
 * Run from the project root: java -cp <classes> backend.BackendServer [port]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {
    static final int PAGE = 5;

    static class User {
        String id, mobile, first = "", last = "", email = "", vpa = "", state = "", city = "", pincode = "";
        String code, referralBy, joined, fcm = "", token, otp;
        int balance, credits, today, referralEarning;
        boolean processing;
        List<String> notes = new ArrayList<>();
        List<Object> transfers = new ArrayList<>();
    }

    static class Share {
        String id, created;
        User user;
        Map<String, String> post;
        int views, earnings;
    }

    final HttpServer server;
    final List<Map<String, String>> posts, tabs, tariffRows;
    final String terms;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Share> shares = new LinkedHashMap<>();
    final Map<String, Map<String, String>> lastParams = new HashMap<>();
    final Random random = new Random();
    int seq;

    BackendServer(int port, Path data) throws IOException {
        posts = tsv(data.resolve("posts.tsv"));
        tabs = tsv(data.resolve("tabs.tsv"));
        tariffRows = tsv(data.resolve("tariff.tsv"));
        terms = new String(Files.readAllBytes(data.resolve("terms.txt")), StandardCharsets.UTF_8);
        for (Map<String, String> r : tsv(data.resolve("users.tsv"))) {
            User u = newUser(r.get("mobile"), r.get("referral_by"));
            u.first = r.get("first_name");
            u.last = r.get("last_name");
            u.email = r.get("email");
            u.vpa = r.get("vpa");
            u.balance = u.credits = Integer.parseInt(r.get("balance"));
            u.code = r.get("referral_code");
            u.joined = r.get("joined");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, Paths.get("stubs/backend/data"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + b.base());
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized String lastOtp(String mobile) {
        User u = byMobile(mobile);
        return u == null ? null : u.otp;
    }

    public synchronized Map<String, String> lastParams(String path) { return lastParams.get(norm(path)); }

    String base() { return "http://127.0.0.1:" + port() + "/"; }

    String img(String hex) { return base() + "img/" + hex + ".png"; }

    /** "//User/notifications//42/" -> "User/notifications/42". */
    static String norm(String p) { return p.replaceAll("/+", "/").replaceAll("^/|/$", ""); }

    synchronized void handle(HttpExchange ex) throws IOException {
        try {
            // The raw target: getPath() would read "//User/fetchRank" as host "User" and path "/fetchRank".
            String target = ex.getRequestURI().toString();
            String path = norm(target.contains("?") ? target.substring(0, target.indexOf('?')) : target);
            Map<String, String> q = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), q);
            String body = read(ex.getRequestBody()).trim();
            if (body.startsWith("{")) q.putAll(parseJson(body)); else form(body, q);
            lastParams.put(path, q);
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", png(Integer.parseInt(path.substring(4, 10), 16)));
                return;
            }
            String html = webPage(path, q);
            if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> reply = api(path, q);
            send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    json(reply == null ? fail("Unknown path " + path) : reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", json(fail("Server error")).getBytes(StandardCharsets.UTF_8));
        }
    }

    Map<String, Object> api(String path, Map<String, String> q) {
        if (path.equals("Login/appLogin")) {
            String mobile = q.getOrDefault("mobile", "");
            if (!mobile.matches("\\d{10}")) return fail("Please enter a valid 10 digit mobile number");
            User u = byMobile(mobile);
            if (u == null) {
                u = newUser(mobile, q.getOrDefault("referral_by", ""));
                u.notes.add("Welcome to Shareware! Your referral code is " + u.code + ".");
            }
            u.fcm = q.getOrDefault("fcm_token", u.fcm);
            u.otp = String.valueOf(100000 + random.nextInt(900000));
            System.out.println("OTP for " + mobile + ": " + u.otp);
            return obj("status", "success", "message", "OTP sent to " + mobile);
        }
        if (path.equals("Login/verifyOTP")) {
            User u = byMobile(q.getOrDefault("mobile", ""));
            if (u == null || u.otp == null || !u.otp.equals(q.get("otp"))) return obj("status", "fail", "msg", "Wrong OTP, please try again");
            u.token = UUID.randomUUID().toString().replace("-", "");
            return obj("status", "success", "message", "Signed in", "token", u.token, "userdata", Collections.singletonList(obj(
                    "referral_code", u.code, "mobile", u.mobile, "userid", u.id, "first_name", u.first, "last_name", u.last,
                    "email", u.email, "active", "1", "vpa", u.vpa, "state", u.state, "city", u.city, "pincode", u.pincode)));
        }
        User u = auth(q);
        if (u == null) return fail("Session expired, please sign in again");
        switch (path) {
            case "Login/saveUserInfo":
                u.first = q.getOrDefault("first_name", u.first);
                u.last = q.getOrDefault("last_name", u.last);
                u.email = q.getOrDefault("email", u.email);
                u.vpa = q.getOrDefault("vpa", u.vpa);
                u.state = q.getOrDefault("state", u.state);
                u.city = q.getOrDefault("city", u.city);
                u.pincode = q.getOrDefault("pincode", u.pincode);
                return obj("status", "success", "message", "Profile saved");
            case "Login/save_fcm_token":
                u.fcm = q.getOrDefault("fcm_token", u.fcm);
                return obj("status", "success", "message", "Token saved");
            case "Products/fetchTabsCategories":
                return obj("status", "success", "data", tabs);
            case "Products/fetchProducts": {
                // News tabs send their title as tab_category: that picks the posts of that tab, else the category's.
                String cat = q.getOrDefault("category", ""), tab = q.getOrDefault("tab_category", "");
                List<Object> found = new ArrayList<>();
                for (Map<String, String> p : posts)
                    if (tab.isEmpty() ? p.get("category").equals(cat) : p.get("tab_category").equals(tab)) found.add(postJson(p));
                return obj("status", "success", "products_data", page(found, q));
            }
            case "Common/generateShareLink": {
                Map<String, String> p = post(q.get("postid"));
                if (p == null) return fail("Unknown post");
                Share s = new Share();
                s.id = "sh" + (++seq);
                s.user = u;
                s.post = p;
                s.created = now();
                shares.put(s.id, s);
                return obj("status", "success", "message", "Share link created", "shareLink", base() + "s/" + s.id);
            }
            case "AnalyticsTrack/fetch_share_history": {
                List<Object> rows = new ArrayList<>();
                for (Share s : shares.values())
                    if (s.user == u) rows.add(0, obj("uniqueShareValue", s.id, "post_title", s.post.get("title"),
                            "total_sessions", s.views, "total_transactions", 0, "total_earnings", s.earnings,
                            "created_at", s.created, "post_image", img(s.post.get("colour")), "invalid_views", 0));
                return obj("status", "success", "history_data", page(rows, q));
            }
            case "User/fetchUserProfileDetails":
                return obj("status", "success", "customer_data", Collections.singletonList(obj("referral_code", u.code,
                        "total_credits", u.credits, "balance", u.balance, "today_earnings", u.today,
                        "referral_earning", u.referralEarning, "profile_img", img(colour(u)))),
                        "refer_and_earn_text_share", "Join me on Shareware and earn coins by sharing posts. Use my referral code " + u.code,
                        "refer_and_earn_creative_url", img("ff9800"));
            case "User/fetchRank": {
                List<User> ranked = new ArrayList<>(users.values());
                ranked.sort((a, b) -> b.balance - a.balance);
                List<Object> rows = new ArrayList<>();
                for (User r : ranked)
                    rows.add(obj("first_name", r.first, "user_rank", rows.size() + 1, "user_balance", r.balance,
                            "profile_img", img(colour(r)), "mobile", r.mobile));
                return obj("status", "success", "data", rows);
            }
            case "User/getTariffData":
                return tariff(u);
            case "User/requestRedeem": {
                Map<String, Object> t = tariff(u);
                if (u.processing) return fail("A redeem request is already processing");
                if ((Integer) t.get("withdrawable") == 0) return fail("Your balance is not withdrawable yet");
                String rupees = (String) t.get("final_redeemable_amount");
                u.transfers.add(0, obj("transfer_id", "TR" + (++seq), "transfer_status", "processing",
                        "transfer_message", "Rs " + rupees + " is being sent to " + u.vpa, "transfer_rupees", rupees,
                        "transfer_coins", u.balance, "transfer_date", now(), "transfer_type", "UPI"));
                u.notes.add("Redeem of " + u.balance + " coins (Rs " + rupees + ") is processing.");
                u.balance = 0;
                u.processing = true;
                return obj("status", "success", "message", "Redeem request of Rs " + rupees + " received, it is processing");
            }
            case "User/fetch_redeem_history":
                return obj("status", "success", "data", u.transfers);
            case "User/fetchReferralHistory": {
                List<Object> rows = new ArrayList<>();
                for (User r : users.values())
                    if (u.code.equals(r.referralBy)) rows.add(obj("first_name", r.first, "last_name", r.last, "mobile", r.mobile, "created_at", r.joined));
                return obj("status", "success", "data", rows);
            }
        }
        return null;
    }

    /** The WebView pages, the share link (each opening is a view) and a post's page; null for anything else. */
    String webPage(String path, Map<String, String> q) {
        StringBuilder b = new StringBuilder();
        if (path.startsWith("s/")) {
            Share s = shares.get(path.substring(2));
            if (s == null) return html("Link not found", "<p>This share link does not exist.</p>");
            int coins = Integer.parseInt(s.post.get("price_per_view"));
            s.views++;
            s.earnings += coins;
            s.user.balance += coins;
            s.user.credits += coins;
            s.user.today += coins;
            s.user.notes.add("+" + coins + " coins: a view on your share of \"" + s.post.get("title") + "\".");
            return postPage(s.post);
        }
        if (path.startsWith("p/")) {
            Map<String, String> p = post(path.substring(2));
            return p == null ? html("Post not found", "") : postPage(p);
        }
        if (path.startsWith("User/notifications/")) {
            User u = users.get(path.substring(19));
            for (int i = u == null ? -1 : u.notes.size() - 1; i >= 0; i--) b.append("<li>").append(esc(u.notes.get(i))).append("</li>");
            return html("Your notifications", b.length() == 0 ? "<p>No notifications yet.</p>" : "<ul>" + b + "</ul>");
        }
        switch (path) {
            case "User/notification_center":
                for (Map<String, String> p : posts)
                    b.append("<li>").append(esc(p.get("tab_category") + ": " + p.get("title") + " - earn "
                            + p.get("price_per_view") + " coins per view")).append("</li>");
                return html("Notification centre", "<ul>" + b + "</ul>");
            case "App/tentativeInfo": {
                User u = auth(q);
                for (Map<String, String> t : tariffRows)
                    b.append("<tr><td>").append(t.get("range_start")).append(" - ").append(t.get("range_end"))
                            .append("</td><td>").append(t.get("paise_per_coin")).append("</td></tr>");
                String mine = u == null ? "" : "<p>Your balance: " + u.balance + " coins = Rs "
                        + tariff(u).get("final_redeemable_amount") + "</p>";
                return html("Coins info", mine + "<table><tr><th>Coins</th><th>Paise per coin</th></tr>" + b + "</table>");
            }
            case "terms_and_conditions":
                for (String line : terms.split("\n")) if (!line.trim().isEmpty()) b.append("<p>").append(esc(line)).append("</p>");
                return html("Terms and conditions", b.toString());
            case "App/popupInfo": {
                int best = 0;
                for (Map<String, String> p : posts) best = Math.max(best, Integer.parseInt(p.get("price_per_view")));
                return html("Share and earn", "<p>Share posts and earn up to " + best + " coins for every view.</p>"
                        + "<a href=\"#\" onclick=\"Android.closePopup(); return false;\">Close</a>");
            }
        }
        return null;
    }

    String postPage(Map<String, String> p) {
        return html(p.get("title"), "<img src=\"" + img(p.get("colour")) + "\" width=\"100%\">" + p.get("description"));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    Map<String, Object> tariff(User u) {
        int paise = 0;
        for (Map<String, String> t : tariffRows)
            if (u.balance >= Integer.parseInt(t.get("range_start")) && u.balance <= Integer.parseInt(t.get("range_end")))
                paise = Integer.parseInt(t.get("paise_per_coin"));
        BigDecimal rupees = BigDecimal.valueOf((long) u.balance * paise, 2).stripTrailingZeros();
        return obj("status", "success", "redeem_processing", u.processing ? "1" : "0", "cbalance", u.balance,
                "tariff_data", tariffRows, "final_redeemable_amount", rupees.toPlainString(),
                "calculate_price", u.balance + " x " + paise + " paise", "coins_100", "100",
                "paise_per_100_coins", 100 * paise, "withdrawable", rupees.signum() > 0 ? 1 : 0);
    }

    Map<String, Object> postJson(Map<String, String> p) {
        Map<String, Object> o = new LinkedHashMap<>(p);
        o.put("post_image", img(p.get("colour")));
        o.put("source_image", img("455a64"));
        o.put("post_url", base() + "p/" + p.get("id"));
        o.put("category_name", p.get("tab_category"));
        return o;
    }

    Map<String, String> post(String id) {
        for (Map<String, String> p : posts) if (p.get("id").equals(id)) return p;
        return null;
    }

    static List<Object> page(List<Object> rows, Map<String, String> q) {
        int from = Math.min(Math.max(0, Integer.parseInt(q.getOrDefault("pagination", "0"))), rows.size());
        return rows.subList(from, Math.min(from + PAGE, rows.size()));
    }

    User newUser(String mobile, String referralBy) {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        u.mobile = mobile;
        u.referralBy = referralBy;
        u.code = "SW" + (1000 + users.size() + 1);
        u.joined = now();
        users.put(u.id, u);
        return u;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    /** The user named by userid, when token is that user's current token. */
    User auth(Map<String, String> q) {
        User u = users.get(q.getOrDefault("userid", ""));
        return u != null && u.token != null && u.token.equals(q.get("token")) ? u : null;
    }

    static String colour(User u) { return String.format("%06x", (u.mobile.hashCode() * 0x9E3779B1 & 0x7f7f7f) + 0x404040); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    static Map<String, Object> fail(String message) { return obj("status", "fail", "message", message); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) b.append(b.length() == 0 ? "[" : ",").append(json(o));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        for (char c : String.valueOf(v).toCharArray())
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        return "\"" + b + "\"";
    }

    /** Flat JSON object -> field map; numbers, true/false and null come back as their text. */
    static Map<String, String> parseJson(String s) {
        List<String> tokens = new ArrayList<>();
        StringBuilder str = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (str != null) {
                if (c == '"') {
                    tokens.add(str.toString());
                    str = null;
                } else if (c == '\\') {
                    c = s.charAt(++i);
                    if (c == 'u') {
                        str.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else str.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c);
                } else str.append(c);
            } else if (c == '"') {
                str = new StringBuilder();
            } else if ("{}:, \t\r\n".indexOf(c) < 0) {
                int j = i;
                while (j < s.length() && "}, \t\r\n".indexOf(s.charAt(j)) < 0) j++;
                tokens.add(s.substring(i, j));
                i = j - 1;
            }
        }
        Map<String, String> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < tokens.size(); k += 2) m.put(tokens.get(k), tokens.get(k + 1));
        return m;
    }

    static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static List<Map<String, String>> tsv(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] head = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) continue;
            String[] v = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i], i < v.length ? v[i] : "");
            rows.add(row);
        }
        return rows;
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** A 64x64 PNG of one colour: RGB rows, each with filter byte 0, deflated. */
    static byte[] png(int rgb) throws IOException {
        int w = 64, row = 1 + 3 * w;
        byte[] raw = new byte[w * row];
        for (int i = 0; i < w * w; i++) {
            int o = i / w * row + 1 + 3 * (i % w);
            raw[o] = (byte) (rgb >> 16);
            raw[o + 1] = (byte) (rgb >> 8);
            raw[o + 2] = (byte) rgb;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
