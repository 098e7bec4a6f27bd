/*
 * Stand-in for the com.fenterex.lib API server's pay side (billing cannot be had here): orders (/order/add) for a
 * signed-in account (LsLoginApi's, or LsApi's by open id), each with an order id and its pay page on the "m." web
 * host (/order/pay/<id>), and the online-time reports (/online/index). Orders stay unpaid unless a test marks one
 * paid (markPaid). Bodies are encrypted as LsApi's are; all in memory.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LsPayApi {
    /** Number of event windows the back office shows before the pay page of each new order. */
    public static volatile int orderWindows = 0;
    /** When set, an account must pass the real-name check first: orders answer the real-name page, no pay page. */
    public static volatile boolean realNameRequired = false;
    /** Orders by order id, as received, with "uid" and "paid". */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Online-time reports received. */
    public static final List<JSONObject> onlineReports = new CopyOnWriteArrayList<>();

    private static boolean installed;

    private LsPayApi() {
    }

    public static synchronized void install() {
        LsApi.install();
        LsLoginApi.install();
        if (installed) {
            return;
        }
        installed = true;
        Backend backend = Backend.get();
        backend.route(null, "/order/add", request -> LsApi.reply(addOrder(request.host, LsApi.decrypt(request))));
        backend.route(null, "/order/pay/", LsPayApi::payPage);
        backend.route(null, "/online/index", request -> LsApi.reply(online(LsApi.decrypt(request))));
    }

    /** Marks an order paid, as the billing service would once the player pays. */
    public static void markPaid(String orderId) throws Exception {
        orders.get(orderId).put("paid", true);
    }

    private static JSONObject addOrder(String host, JSONObject order) throws Exception {
        String uid = uidByToken(order.optString("token"));
        if (uid == null) {
            return LsApi.result(1, "登录已失效，请重新登录");
        }
        if (order.optDouble("money", 0) <= 0) {
            return LsApi.result(2, "金额错误");
        }
        String web = "https://m." + host.substring(host.indexOf('.') + 1);
        String id = "LS" + (100000 + orders.size() + 1);
        orders.put(id, order.put("uid", uid).put("paid", false));
        JSONObject data = new JSONObject().put("osn", id).put("puid", uid);
        if (realNameRequired) {
            return LsApi.result(0, "ok").put("data", data.put("trade_url", "")
                    .put("id_card", web + "/idcard/index?uid=" + uid).toString());
        }
        data.put("trade_url", web + "/order/pay/" + id);
        JSONArray windows = new JSONArray();
        for (int i = 0; i < orderWindows; i++) {
            windows.put(web + "/event/window?osn=" + id + "&n=" + i);
        }
        if (windows.length() > 0) {
            data.put("window", windows);
        }
        return LsApi.result(0, "ok").put("data", data.toString());
    }

    /** The uid of the account signed in with this token (an account login, or a sign-in by open id), or null. */
    private static String uidByToken(String token) {
        JSONObject user = LsApi.userByToken(token);
        if (user != null) {
            return user.optString("uid");
        }
        for (LsLoginApi.Account account : LsLoginApi.accounts.values()) {
            if (LsLoginApi.issued(token) && account.token.equals(token)) {
                return String.valueOf(account.uid);
            }
        }
        return null;
    }

    private static Backend.Reply payPage(Backend.Request request) {
        JSONObject order = orders.get(request.path.substring("/order/pay/".length()));
        String body = order == null ? "<p>订单不存在</p>"
                : "<p>" + order.optString("money") + " " + (order.optBoolean("paid") ? "已支付" : "待支付") + "</p>";
        return new Backend.Reply(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject online(JSONObject report) throws Exception {
        for (String key : new String[]{"uid", "eid", "drid", "stime", "etime"}) {
            if (report.optString(key).isEmpty()) {
                return LsApi.result(1, "missing " + key);
            }
        }
        onlineReports.add(report);
        return LsApi.result(0, "ok");
    }
}
