/*
 * Stand-in for the com.fenterex.lib SDK's API server (the addresses ApiUrls.init builds). Bodies both ways are
 * JSON text encrypted with the client's own cipher (com.fenterex.lib.http.crypto.DesCipher: DESede on CryptoKeys,
 * Base64). It answers the startup request (/active) from its game settings, keeps the uploaded error reports
 * (/exception/upload), the pay and order logs (/order/paylog) and role events (/Event), and signs in the game's own accounts by their
 * open id (/user/loginlog: an account per open id, a new token per sign-in); all in memory.
 */
package backend;

import com.fenterex.lib.http.crypto.DesCipher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LsApi {
    /** Switches sent in the startup reply (hide.*), as the game's back office sets them. */
    public static volatile int loginSwitch = 1;
    public static volatile int giftSwitch = 0;
    public static volatile int rechargeSwitch = 1;
    /** tj.ad_log: "2" turns the game's ad reports off. */
    public static volatile String adLog = "1";
    /** tj.online_tj: minutes class of the online-time reports ("0" off). */
    public static volatile String onlineTj = "0";
    /** Non-null while the game is closed for maintenance: startup answers code 1 with this text. */
    public static volatile String maintenance;
    /** The newest game build once published (LsUpdateApi): {pver, url (path on the web host), file_md5, msg, type ("1" = forced)}. */
    public static volatile JSONObject release;
    /** Error reports received, as their JSON bodies. */
    public static final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Pay ("1") and order ("0") logs received. */
    public static final List<JSONObject> payLogs = new CopyOnWriteArrayList<>();

    /** Role events (/Event) received. */
    public static final List<JSONObject> roleEvents = new CopyOnWriteArrayList<>();
    /** Notice pages and event windows the back office shows at startup. */
    public static volatile int initNotices = 0;
    public static volatile int initWindows = 0;
    /** Accounts by open id (puid). */
    public static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();

    private static boolean installed;

    private LsApi() {
    }

    public static synchronized void install() {
        Backend backend = Backend.get();
        if (installed) {
            return;
        }
        installed = true;
        backend.route(null, "/active", request -> reply(active(request.host, decrypt(request))));
        backend.route(null, "/exception/upload", request -> reply(upload(decrypt(request))));
        backend.route(null, "/order/paylog", request -> reply(payLog(decrypt(request))));
        backend.route(null, "/Event", request -> reply(roleEvent(decrypt(request))));
        backend.route(null, "/user/loginlog", request -> reply(loginLog(decrypt(request))));
    }

    private static JSONObject active(String host, JSONObject device) throws Exception {
        if (maintenance != null) {
            return result(1, maintenance);
        }
        if (device.optString("dpgn").isEmpty() || device.optString("refer").isEmpty()) {
            return result(2, "缺少游戏信息");
        }
        // The web pages live on the "m." host of the API's own domain.
        String web = "https://m." + host.substring(host.indexOf('.') + 1);
        JSONObject data = new JSONObject()
                .put("hide", new JSONObject().put("login", loginSwitch).put("gift", giftSwitch)
                        .put("recharge", rechargeSwitch).put("ball", 0))
                .put("red", new JSONObject().put("gift", 0).put("more", 0).put("mine", 0))
                .put("url", new JSONObject().put("h5", new JSONObject()
                        .put("privacy", web + "/help/privacy?refer=" + device.getString("refer"))
                        .put("server_desc", web + "/help/server_desc?refer=" + device.getString("refer")))
                        .put("ball", new JSONArray().put(web + "/ball/index?refer=" + device.getString("refer")))
                        .put("notice", pages(web + "/notice/", initNotices)).put("window", pages(web + "/event/window?n=", initWindows)))
                .put("tj", new JSONObject().put("ad_log", adLog).put("online_tj", onlineTj));
        JSONObject newest = release;
        if (newest != null && !newest.getString("pver").equals(device.optString("pver"))) {
            data.put("update", new JSONObject(newest.toString()).put("url", web + newest.getString("url")));
        }
        return result(0, "ok").put("data", data);
    }

    private static JSONObject upload(JSONObject report) throws Exception {
        if (report.optString("ext").isEmpty()) {
            return result(1, "empty report");
        }
        reports.add(report);
        return result(0, "ok");
    }

    private static JSONObject payLog(JSONObject log) throws Exception {
        for (String key : new String[]{"type", "money", "puid"}) {
            if (log.optString(key).isEmpty()) {
                return result(1, "missing " + key);
            }
        }
        payLogs.add(log);
        return result(0, "ok").put("data", new JSONObject().put("id", payLogs.size()));
    }

    private static JSONObject roleEvent(JSONObject event) throws Exception {
        if (!event.has("eid")) {
            return result(1, "missing eid");
        }
        roleEvents.add(event);
        return result(0, "ok");
    }

    private static JSONObject loginLog(JSONObject login) throws Exception {
        String openId = login.optString("puid");
        if (openId.isEmpty()) {
            return result(1, "missing puid");
        }
        JSONObject user;
        synchronized (accounts) {
            user = accounts.get(openId);
            if (user == null) {
                int uid = 100000 + accounts.size() + 1;
                user = new JSONObject().put("uid", uid).put("nick_name", "player" + uid)
                        .put("pwd", String.format("%06d", new Random().nextInt(1000000)));
                accounts.put(openId, user);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            user.put("token", token);
            ShellApi.libTokens.put(token, user.get("uid").toString());
        }
        return result(0, "ok").put("data", new JSONObject().put("user", user.toString()));
    }

    private static JSONArray pages(String prefix, int count) {
        JSONArray pages = new JSONArray();
        for (int i = 0; i < count; i++) {
            pages.put(prefix + i);
        }
        return pages;
    }

    /** The signed-in account holding this token, or null. */
    static JSONObject userByToken(String token) {
        for (JSONObject user : accounts.values()) {
            if (!token.isEmpty() && token.equals(user.optString("token"))) {
                return user;
            }
        }
        return null;
    }

    static JSONObject result(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    static JSONObject decrypt(Backend.Request request) throws Exception {
        return new JSONObject(new DesCipher().decrypt(request.bodyText()));
    }

    static Backend.Reply reply(JSONObject json) {
        return Backend.Reply.text(new DesCipher().encrypt(json.toString()));
    }
}
