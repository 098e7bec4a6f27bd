/*
 * Stand-in for the cn.ks.sdk pay server (paths sdk/pay/... and the cashier page page/pay on KsApi's hosts) and its
 * image host (img/...): the pay gate's charge config, orders and their state, the cashier page, and the notice
 * images. It works on KsApi's accounts and KsAccountApi's recharge limits. Every order stays unpaid until a test
 * marks it paid with markPaid; replies are computed from the request and this state, encrypted as KsApi's are.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public final class KsPayApi {
    /** One order: the purchase's fields as sent, its owner and whether it is paid. */
    public static final class Order {
        public final String orderId;
        public final String userId;
        public final Map<String, String> fields;
        public boolean paid;

        private Order(String orderId, String userId, Map<String, String> fields) {
            this.orderId = orderId;
            this.userId = userId;
            this.fields = fields;
        }

        /** The amount in yuan. */
        public int money() {
            return Integer.parseInt(fields.get("money"));
        }
    }

    /** Server settings: what the gate asks of a user with no real name (0 nothing, 1 must fill it, 2 may), and of
     * one with no recharge limit (0 nothing, 1 must set one, 2 may). */
    public static int realNameCfg = 1;
    public static int noLimitMode;

    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static boolean installed;

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        KsApi.install();
        for (String host : new String[]{KsApi.LIVE_HOST, KsApi.TEST_HOST}) {
            Backend backend = Backend.get();
            backend.route(host, "/sdk/pay/", r -> KsApi.reply(handle(r.path.substring("/sdk/pay/".length()), r.params())));
            backend.route(host, "/page/pay", r -> cashier(r.params()));
            backend.route(host, "/img/", r -> image(r.path));
        }
    }

    /** Marks the order paid and counts it in its user's month, as the payment channel's notice would. */
    public static void markPaid(String orderId) {
        Order order = orders.get(orderId);
        order.paid = true;
        KsAccountApi.extras.computeIfAbsent(order.userId, id -> new KsAccountApi.Extra()).paid += order.money();
    }

    private static JSONObject handle(String action, Map<String, String> p) throws Exception {
        KsApi.Account account = KsApi.user(p);
        if (account == null) {
            return KsApi.result(1101, "请先登录");
        }
        if ("order_state".equals(action)) {
            Order order = orders.get(String.valueOf(p.get("order_id")));
            if (order == null || !order.userId.equals(account.userId)) {
                return KsApi.result(1202, "订单不存在");
            }
            return KsApi.result(0, order.paid ? "已支付" : "未支付").put("order_id", order.orderId)
                    .put("paid", order.paid ? 1 : 0);
        }
        if (!String.valueOf(p.get("money")).matches("[1-9]\\d{0,6}")) {
            return KsApi.result(1201, "金额不正确");
        }
        if ("charge_config".equals(action)) {
            return chargeConfig(account, Integer.parseInt(p.get("money")));
        }
        if (!"order".equals(action)) {
            return KsApi.result(1100, "unknown request " + action);
        }
        Order order = new Order("KS" + System.currentTimeMillis() + nextId.getAndIncrement(), account.userId, p);
        orders.put(order.orderId, order);
        return KsApi.result(0, "下单成功").put("order_id", order.orderId);
    }

    /** The gate: real name first, then the month's limit (type 0 none set, 1 over it; mode 0 pass, 1 stop, 2 ask). */
    private static JSONObject chargeConfig(KsApi.Account account, int money) throws Exception {
        KsAccountApi.Extra extra = KsAccountApi.extra(account);
        JSONObject limit = new JSONObject();
        if (extra.rechargeLimit == 0) {
            limit.put("type", 0).put("mode", noLimitMode);
        } else {
            limit.put("type", 1).put("mode", extra.paid + money > extra.rechargeLimit ? 1 : 0);
        }
        return KsApi.result(0, "ok").put("charge_real_name_cfg", account.idNumber == null ? realNameCfg : 0)
                .put("charge_limit_cfg", limit);
    }

    /** The cashier page of the user's order. */
    private static Backend.Reply cashier(Map<String, String> p) {
        Order order = orders.get(String.valueOf(p.get("order_id")));
        KsApi.Account account = KsApi.user(p);
        String body = order == null || account == null || !order.userId.equals(account.userId)
                ? "<p>订单不存在</p>"
                : "<h1>" + order.fields.get("productName") + "</h1><p>" + order.money() + "元</p><p>"
                + (order.paid ? "已支付" : "待支付") + "</p>";
        return new Backend.Reply(200, "text/html; charset=utf-8",
                ("<html><head><title>收银台</title></head><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** A solid image, its colour taken from its path: img/<any name>.png. */
    private static Backend.Reply image(String path) throws Exception {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, path.hashCode() & 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Backend.Reply(200, "image/png", out.toByteArray());
    }
}
