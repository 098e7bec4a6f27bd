/*
 * Stand-in for the cn.ks.sdk account server that ApiClient talks to (live and test host): init, login, register,
 * real-name register, the visitor state, notice clicks and role reports. Accounts, visitors and tokens live in
 * memory; every reply is computed from the request and this state, as JSON encrypted with the client's own
 * cipher (com.fenterex.lib.http.crypto.DesCipher).
 */
package backend;

import cn.ks.sdk.util.Md5Utils;
import cn.ks.sdk.util.Utils;

import com.fenterex.lib.http.crypto.DesCipher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KsApi {
    public static final String LIVE_HOST = "api.ks-sdk.example";
    public static final String TEST_HOST = "test.ks-sdk.example";

    /** One account of the server. */
    public static final class Account {
        public final String userId;
        public String name;
        public String password;
        public boolean visitor;
        public String realName;
        public String idNumber;
        public String mobile = "";
        public String token;
        /** The login time and sign the last login issued. */
        public String loginTime;
        public String sign;
        /** Device id to the time of its last login (seconds). */
        public final Map<String, String> devices = new LinkedHashMap<>();

        private Account(String userId, String name, String password, boolean visitor) {
            this.userId = userId;
            this.name = name;
            this.password = password;
            this.visitor = visitor;
        }

        /** Age in whole years from the birth date in the ID number; 0 without one. */
        public int age() {
            if (idNumber == null) {
                return 0;
            }
            String birth = idNumber.length() == 18 ? idNumber.substring(6, 14) : "19" + idNumber.substring(6, 12);
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
            int monthDay = (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
            return monthDay < Integer.parseInt(birth.substring(4)) ? age - 1 : age;
        }
    }

    /** Server settings the init reply hands out. */
    public static int regUiCfg;
    public static int regAutoPwdCfg;
    public static int phoneLoginCfg;
    public static int visitorMode = 1;
    public static int chargeLimitViewCfg = 1;
    /** The notice the init reply carries (id, url_type, url, image_url), or null for none. */
    public static JSONObject initNotice;

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Device id to its visitor account's name. */
    public static final Map<String, String> visitors = new ConcurrentHashMap<>();
    /** Notice clicks and role reports, as received. */
    public static final List<Map<String, String>> reports = new ArrayList<>();
    private static final AtomicInteger nextId = new AtomicInteger(100000);
    private static boolean installed;

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        for (String host : new String[]{LIVE_HOST, TEST_HOST}) {
            Backend backend = Backend.get();
            backend.route(host, "/sdk/init", r -> reply(init(r.params(), host)));
            backend.route(host, "/sdk/login", r -> reply(login(r.params())));
            backend.route(host, "/sdk/register", r -> reply(register(r.params(), false)));
            backend.route(host, "/sdk/register_real_name", r -> reply(register(r.params(), true)));
            backend.route(host, "/sdk/visitor_state", r -> reply(visitorState(r.params())));
            backend.route(host, "/sdk/notice_log", r -> reply(report(r.params())));
            backend.route(host, "/sdk/role", r -> reply(report(r.params())));
        }
    }

    /** The encrypted reply body. */
    public static Backend.Reply reply(JSONObject json) {
        return Backend.Reply.text(new DesCipher().encrypt(json.toString()));
    }

    public static JSONObject result(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** A new account under the next user id. */
    public static Account add(String name, String password, boolean visitor) {
        Account account = new Account(String.valueOf(nextId.incrementAndGet()), name, password, visitor);
        accounts.put(name.toLowerCase(), account);
        return account;
    }

    /** The account whose token the request carries, or null. */
    public static Account user(Map<String, String> params) {
        Account account = byId(params.get("user_id"));
        return account != null && account.token != null && account.token.equals(params.get("access_token")) ? account : null;
    }

    /** The account whose last login issued this time and sign, or null (the shell's platform checks logins with it). */
    public static Account signedIn(String userId, String time, String sign) {
        Account account = byId(userId);
        return account != null && account.sign != null && account.loginTime.equals(time) && account.sign.equals(sign)
                ? account : null;
    }

    private static Account byId(String userId) {
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject init(Map<String, String> p, String host) throws Exception {
        if (p.get("game_id") == null || p.get("game_id").isEmpty()) {
            return result(1001, "game_id is missing");
        }
        String web = "https://" + host + "/page/";
        return result(0, "init ok")
                .put("reg_ui_cfg", regUiCfg)
                .put("reg_auto_pwd_cfg", regAutoPwdCfg)
                .put("phone_login_cfg", phoneLoginCfg)
                .put("visitor_mode", visitorMode)
                .put("float_menus", new JSONArray().put(new JSONObject().put("name", "礼包").put("url", web + "gift"))
                        .put(new JSONObject().put("name", "攻略").put("url", web + "guide")))
                .put("phone_login_url", web + "phone_login?game_id=" + p.get("game_id"))
                .put("phone_register_url", web + "phone_register?game_id=" + p.get("game_id"))
                .put("forget_password_url", web + "forget_password?game_id=" + p.get("game_id"))
                .put("help_url", web + "help?game_id=" + p.get("game_id"))
                .put("pay_url", web + "pay?game_id=" + p.get("game_id"))
                .putOpt("init_notice", initNotice)
                .put("tab_urls", new JSONArray().put(web + "hot").put(web + "gift").put(web + "guide"));
    }

    /** A session for the account: a new token, the login time and a sign over both. */
    private static JSONObject session(Account account, Map<String, String> p, String msg) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        account.devices.put(String.valueOf(p.get("device_id")), time);
        account.loginTime = time;
        account.sign = Md5Utils.getMd5(account.userId + time + account.token);
        return result(0, msg)
                .put("user_id", account.userId)
                .put("user_name", account.name)
                .put("password", account.password)
                .put("access_token", account.token)
                .put("login_time", time)
                .put("sign", account.sign)
                .put("real_name_status", account.idNumber == null ? 0 : 1)
                .put("age", account.age())
                .put("visitor", account.visitor ? 1 : 0);
    }

    private static JSONObject login(Map<String, String> p) throws Exception {
        Account account = accounts.get(String.valueOf(p.get("user_name")).toLowerCase());
        if (account == null || !account.password.equals(p.get("password"))) {
            return result(1002, "账号或密码错误");
        }
        if ("1".equals(p.get("type")) && !account.visitor) {
            return result(1006, "不是游客账号");
        }
        return session(account, p, "登录成功");
    }

    private static JSONObject register(Map<String, String> p, boolean realName) throws Exception {
        String name = String.valueOf(p.get("user_name"));
        String password = String.valueOf(p.get("password"));
        boolean visitor = "1".equals(p.get("type"));
        String device = p.get("device_id");
        if (!name.matches("[A-Za-z0-9]{6,20}") || !password.matches("[A-Za-z0-9]{6,20}")) {
            return result(1003, "账号和密码须为6-20位字母或数字");
        }
        if (accounts.containsKey(name.toLowerCase())) {
            return result(1004, "账号已存在");
        }
        if (visitor && (device == null || visitors.containsKey(device))) {
            return result(1005, "该设备不能注册游客");
        }
        if (realName && (p.get("real_name") == null || p.get("real_name").trim().isEmpty()
                || !Utils.isIdNumber(String.valueOf(p.get("id_number"))))) {
            return result(1007, "实名信息不正确");
        }
        Account account = add(name, password, visitor);
        if (realName) {
            account.realName = p.get("real_name");
            account.idNumber = p.get("id_number");
        }
        if (visitor) {
            visitors.put(device, account.name.toLowerCase());
        }
        return session(account, p, "注册成功");
    }

    private static JSONObject visitorState(Map<String, String> p) throws Exception {
        String name = p.get("device_id") == null ? null : visitors.get(p.get("device_id"));
        if (name == null) {
            return result(0, "no visitor").put("visitor", 0);
        }
        Account account = accounts.get(name);
        return result(0, "visitor").put("visitor", 1).put("user_name", account.name).put("passwd", account.password);
    }

    private static JSONObject report(Map<String, String> p) throws Exception {
        synchronized (reports) {
            reports.add(p);
            return result(0, "ok").put("count", reports.size());
        }
    }
}
