/*
 * Stand-in for the shell's publishing-platform API (ks.sdk.common.api.CommonApis; the real server cannot be had).
 * JSON in, {"code","msg","data"} out, code 0 = success. All in memory: the maintenance notice, platform users
 * (one per channel id + channel account; a login is verified against what the channel's own stand-in issued,
 * KsApi's uid, time and sign or the lib stand-ins' tokens), their login signs, role reports, online beats and orders.
 * Pay routing answers H5 with this server's own pay page (served here), or the channel's own pay where a test
 * routes the channel so; an order stays unpaid until a test marks it paid. Orders above a user's recharge limit are
 * refused. The init reply names the app's sub-channel on the channel (app id-channel id). Per test: the init reply's
 * guide and language, the login notice, the real-name demand, a minor's play time (from the cn.ks.sdk account's ID
 * number) and a forced update, whose package this server serves.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ShellApi {
    public static final String HOST = "sdkapi.kssdk.example";
    private static boolean installed;

    /** When set, the downtime query answers "down" with this notice. */
    public static volatile String maintenanceNotice;
    /** App ids the platform has closed: their init is refused. */
    public static final List<String> closedApps = Collections.synchronizedList(new ArrayList<String>());
    /** Platform user id by "channelId:channelUser". */
    public static final Map<String, String> users = Collections.synchronizedMap(new HashMap<String, String>());
    /** When set, a login whose cn.ks.sdk account has no ID number is asked for the real-name check. */
    public static volatile boolean realNameRequired;
    /** A minor's (cn.ks.sdk account under 18 by its ID number) play time left today, in seconds; 0: no limit. */
    public static volatile long minorPlaySeconds;
    /** The guide (WeChat, QQ) and the language the init reply hands out, and the notice shown after login. */
    public static volatile JsonObject guideInfo;
    public static volatile String language;
    public static volatile JsonObject loginNotice;
    /** When set, the init reply names this game version as a forced update, with its notes; its package is served. */
    public static volatile String updateVersion;
    public static volatile String updateContent;
    public static final List<JsonObject> roles = Collections.synchronizedList(new ArrayList<JsonObject>());
    public static final List<JsonObject> beats = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Channel ids whose pay the platform routes to the channel's own SDK; the others pay on the H5 page. */
    public static final List<String> channelPayRoutes = Collections.synchronizedList(new ArrayList<String>());
    /** App ids with a questionnaire open to their users. */
    public static final List<String> questionnaireApps = Collections.synchronizedList(new ArrayList<String>());
    /** A user's recharge limit: the largest order (fen) by platform user id; a larger order is refused with code 2. */
    public static final Map<String, Integer> rechargeLimits = new ConcurrentHashMap<>();
    /** Orders by platform order id; "paid" is false until a test marks it. */
    public static final Map<String, JsonObject> orders = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    /** Login tokens the com.fenterex.lib stand-ins issued, each to its account's id (they put every token they issue). */
    public static final Map<String, String> libTokens = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(10000);

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        Backend.get().route(HOST, "/sdk/", ShellApi::handle);
        Backend.get().route(HOST, "/pay/", ShellApi::payPage);
        Backend.get().route(HOST, "/download/", ShellApi::download);
    }

    /** The update's package (/download/game-{version}.apk): an archive that holds its version. */
    private static Backend.Reply download(Backend.Request request) throws Exception {
        String version = updateVersion;
        if (version == null || !request.path.equals("/download/game-" + version + ".apk")) {
            return new Backend.Reply(404, "text/plain", ("no package " + request.path).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        }
        return new Backend.Reply(200, "application/vnd.android.package-archive", apk.toByteArray());
    }

    /**
     * The H5 pay page of an order (/pay/{order id}) and its status (/pay/{order id}/status). The page asks for the
     * status until the order is paid, then tells the SDK through its ksPay bridge; its button cancels.
     */
    private static Backend.Reply payPage(Backend.Request request) {
        String id = request.path.substring("/pay/".length());
        boolean status = id.endsWith("/status");
        JsonObject order = orders.get(status ? id.substring(0, id.length() - "/status".length()) : id);
        if (order == null) {
            return new Backend.Reply(404, "text/plain", ("unknown order " + id).getBytes(StandardCharsets.UTF_8));
        }
        if (status) {
            return Backend.Reply.json("{\"paid\":" + order.get("paid").getAsBoolean() + "}");
        }
        String html = "<html><body><p>" + String.valueOf(str(order, "productName")).replace("<", "&lt;") + " "
                + Integer.parseInt(str(order, "amount")) / 100.0 + "</p>"
                + "<button onclick=\"ksPay.payFail('取消支付')\">取消</button>"
                + "<script>(function check() { fetch(location.pathname + '/status').then(function (r) { return r.json(); })"
                + ".then(function (s) { if (s.paid) { ksPay.paySuccess(); } else { setTimeout(check, 2000); } }); })();"
                + "</script></body></html>";
        return new Backend.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Backend.Reply reply(int code, String msg, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        out.add("data", new Gson().toJsonTree(data));
        return Backend.Reply.json(out.toString());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static String sign(String... parts) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(String.join("|", parts).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Backend.Reply handle(Backend.Request request) throws Exception {
        JsonObject in = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        String packageId = str(in, "package_id");
        if (packageId == null) {
            return reply(1, "package_id missing", null);
        }
        Map<String, Object> data = new HashMap<>();
        switch (request.path) {
            case "/sdk/downtime":
                data.put("down", maintenanceNotice == null ? 0 : 1);
                data.put("notice", maintenanceNotice);
                return reply(0, "", data);
            case "/sdk/init":
                if (closedApps.contains(str(in, "app_id"))) {
                    return reply(3, "app " + str(in, "app_id") + " closed", null);
                }
                data.put("ks_app_id", str(in, "app_id"));
                // The app's sub-channel on this channel, which the channel's customer service and community use.
                data.put("customer_service_channel_id", str(in, "app_id") + "-" + str(in, "channel_id"));
                data.put("ban", false);
                data.put("h5_url", "");
                data.put("guide_info", guideInfo);
                data.put("language", language);
                if (updateVersion != null) {
                    data.put("init_game_update", "https://" + HOST + "/download/game-" + updateVersion + ".apk");
                    data.put("init_game_update_version", updateVersion);
                    data.put("init_game_update_content", updateContent);
                }
                return reply(0, "", data);
            case "/sdk/login/verify": {
                JsonObject ext = in.getAsJsonObject("ext");
                // The channel's proof: Qx's uid, time and sign as the cn.ks.sdk server issued them, MengYou's token.
                KsApi.Account account = KsApi.signedIn(str(ext, "uid"), str(ext, "time"), str(ext, "sign"));
                String channelUser = ext.has("uid") ? (account == null ? null : account.userId)
                        : libTokens.get(String.valueOf(str(ext, "token")));
                if (channelUser == null) {
                    return reply(1, ext.has("uid") ? "login sign check failed" : "login token check failed", null);
                }
                String key = str(in, "channel_id") + ":" + channelUser;
                String userId;
                synchronized (users) {
                    userId = users.get(key);
                    if (userId == null) {
                        userId = String.valueOf(ids.incrementAndGet());
                        users.put(key, userId);
                    }
                }
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                data.put("user_id", userId);
                int age = account != null ? account.age() : 18;
                data.put("age", age);
                data.put("visitor", account != null && account.visitor ? 1 : 0);
                data.put("timestamp", time);
                data.put("new_sign", sign(userId, time, packageId));
                data.put("guid", sign(key));
                data.put("cp_ext", "");
                data.put("real_name", realNameRequired && account != null && account.idNumber == null ? 1 : 0);
                data.put("init_notice", loginNotice);
                if (age > 0 && age < 18 && minorPlaySeconds > 0) {
                    Calendar next = Calendar.getInstance();
                    next.add(Calendar.DAY_OF_MONTH, 1);
                    data.put("remain_time", minorPlaySeconds);
                    data.put("next_allow_time", new SimpleDateFormat("yyyy-MM-dd 08:00").format(next.getTime()));
                }
                return reply(0, "", data);
            }
            case "/sdk/role/submit":
                if (!users.containsValue(str(in, "user_id"))) {
                    return reply(1, "unknown user", null);
                }
                roles.add(in);
                data.put("role_id", str(in.getAsJsonObject("role"), "roleId"));
                return reply(0, "", data);
            case "/sdk/online":
                beats.add(in);
                return reply(0, "", data);
            case "/sdk/order": {
                JsonObject order = in.getAsJsonObject("order");
                if (!users.containsValue(str(order, "user_id"))) {
                    return reply(1, "unknown user", null);
                }
                int amount = Integer.parseInt(str(order, "amount"));
                if (amount <= 0) {
                    return reply(1, "amount must be positive", null);
                }
                Integer limit = rechargeLimits.get(str(order, "user_id"));
                if (limit != null && amount > limit) {
                    return reply(2, "超出充值限额：单笔最多 " + limit / 100 + " 元", null);
                }
                String orderId = "KS" + ids.incrementAndGet();
                order.addProperty("cp_order_id", str(in, "cp_order_id"));
                order.addProperty("paid", false);
                orders.put(orderId, order);
                data.put("order_id", orderId);
                return reply(0, "", data);
            }
            case "/sdk/pay/channel": {
                JsonObject order = orders.get(str(in, "order_id"));
                if (order == null) {
                    return reply(1, "unknown order", null);
                }
                if (channelPayRoutes.contains(str(in, "channel_id"))) {
                    data.put("type", "channel");
                    return reply(0, "", data);
                }
                data.put("type", "h5");
                data.put("url", "https://" + HOST + "/pay/" + str(in, "order_id"));
                data.put("naf_orderId", str(in, "order_id"));
                data.put("cp_orderId", str(order, "cp_order_id"));
                data.put("price", str(order, "amount"));
                return reply(0, "", data);
            }
            case "/sdk/questionnaire/support":
                return questionnaireApps.contains(str(in, "appid")) && users.containsValue(str(in, "user_id"))
                        ? reply(0, "", data) : reply(1, "no questionnaire", null);
            default:
                return reply(404, "unknown api " + request.path, null);
        }
    }
}
