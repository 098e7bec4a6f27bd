/*
 * Stand-in for the com.fenterex.lib API server's account routes (the addresses ApiUrls.init builds), on LsApi's
 * cipher: account login (/user/login), guest registration (/user/reg), SMS codes (/sms/send?t=reg|idcard; the
 * outbox stands in for the SMS gateway), code check (/sms/check), phone registration (/user/phone_reg), phone
 * binding (/idcard/bindphone), real-name check (/idcard/id) and the partner login (/user/partneLogin). Accounts,
 * tokens and codes live in memory. A login reply asks the client to bind a phone or an ID card (links in
 * url.window) when the account lacks one and the back-office switches below say so, and carries the back
 * office's notices and event windows.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LsLoginApi {
    /** Back-office switches: 0 off, 1 ask after login, 2 forced. */
    public static volatile int phoneBind = 0;
    public static volatile int idCardBind = 0;
    /** Lets the user choose which of the two to bind, when both are asked. */
    public static volatile boolean chooseBind;
    /** Notice pages and event windows the back office shows after each login. */
    public static volatile int loginNotices = 0;
    public static volatile int loginWindows = 0;
    /** A login reply without its url part (no binds, notices or windows named), where a test sets it. */
    public static volatile boolean noUrl;
    /** The last code sent to each phone (the SMS gateway's outbox). */
    public static final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** Accounts by account name (the uid for guest and phone accounts). */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();

    private static final Map<String, Account> tokens = new ConcurrentHashMap<>();
    /** Phones whose code was checked, allowed one registration. */
    private static final Set<String> verified = ConcurrentHashMap.newKeySet();
    /** Sessions the partner's own SDK handed out: partner token -> partner user id. */
    private static final Map<String, String> partnerSessions = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static int nextUid = 200000;
    private static boolean installed;

    public static final class Account {
        public final String name;
        public final int uid;
        public String pwd;
        public String phone = "";
        public String realName = "";
        public String idCard = "";
        public String token = "";

        Account(String name, int uid, String pwd) {
            this.name = name;
            this.uid = uid;
            this.pwd = pwd;
        }
    }

    private LsLoginApi() {
    }

    public static synchronized void install() {
        Backend backend = Backend.get();
        if (installed) {
            return;
        }
        installed = true;
        backend.route(null, "/user/login", request -> LsApi.reply(login(LsApi.decrypt(request))));
        backend.route(null, "/user/reg", request -> LsApi.reply(register(LsApi.decrypt(request))));
        backend.route(null, "/sms/send", request -> LsApi.reply(sendCode(request.params().get("t"), LsApi.decrypt(request))));
        backend.route(null, "/sms/check", request -> LsApi.reply(checkCode(LsApi.decrypt(request))));
        backend.route(null, "/user/phone_reg", request -> LsApi.reply(phoneRegister(LsApi.decrypt(request))));
        backend.route(null, "/idcard/bindphone", request -> LsApi.reply(bindPhone(LsApi.decrypt(request))));
        backend.route(null, "/idcard/id", request -> LsApi.reply(realName(LsApi.decrypt(request))));
        backend.route(null, "/user/partneLogin", request -> LsApi.reply(partnerLogin(LsApi.decrypt(request))));
    }

    /** Whether this server issued the token and it is still the account's current one (for the shell's login verify). */
    public static boolean issued(String token) {
        Account account = tokens.get(token);
        return account != null && account.token.equals(token);
    }

    /** What the partner's own SDK does on the device: signs its user in and hands the game a partner token. */
    public static String partnerSignIn(String partnerUserId) {
        String token = UUID.randomUUID().toString();
        partnerSessions.put(token, partnerUserId);
        return token;
    }

    private static JSONObject login(JSONObject params) throws Exception {
        Account account = find(params.optString("uid"));
        if (account == null) {
            return LsApi.result(1, "账号不存在");
        }
        if (!account.pwd.equals(params.optString("pwd"))) {
            return LsApi.result(1, "密码错误!");
        }
        return session(account);
    }

    private static JSONObject register(JSONObject params) throws Exception {
        if (params.optString("pwd").length() < 6) {
            return LsApi.result(1, "密码至少6位");
        }
        return session(create(null, params.optString("pwd")));
    }

    private static JSONObject sendCode(String type, JSONObject params) throws Exception {
        String phone = params.optString("phone");
        if (!phone.matches("1\\d{10}")) {
            return LsApi.result(1, "手机号格式错误");
        }
        if ("idcard".equals(type)) {
            Account account = byToken(params.optString("token"));
            if (account == null) {
                return LsApi.result(2, "登录已失效");
            }
            Account owner = find(phone);
            if (owner != null && owner != account) {
                return LsApi.result(1, "该手机号已绑定其他账号");
            }
        } else if (!"reg".equals(type)) {
            return LsApi.result(1, "unknown type");
        }
        outbox.put(phone, String.format("%04d", random.nextInt(10000)));
        return LsApi.result(0, "验证码已发送");
    }

    private static JSONObject checkCode(JSONObject params) throws Exception {
        String phone = params.optString("phone");
        if (!takeCode(phone, params.optString("code"))) {
            return LsApi.result(1, "验证码错误");
        }
        Account owner = find(phone);
        JSONObject data = new JSONObject().put("phone_reg", owner == null ? 0 : 1);
        if (owner == null) {
            verified.add(phone);
        } else {
            data.put("pwd", owner.pwd);
        }
        return LsApi.result(0, "ok").put("data", data);
    }

    private static JSONObject phoneRegister(JSONObject params) throws Exception {
        String phone = params.optString("phone");
        if (!verified.remove(phone)) {
            return LsApi.result(1, "手机号未验证");
        }
        Account account = create(null, params.optString("pwd"));
        account.phone = phone;
        return session(account);
    }

    private static JSONObject bindPhone(JSONObject params) throws Exception {
        Account account = byToken(params.optString("token"));
        if (account == null) {
            return LsApi.result(2, "登录已失效");
        }
        String phone = params.optString("phone");
        if (!takeCode(phone, params.optString("code"))) {
            return LsApi.result(1, "验证码错误");
        }
        account.phone = phone;
        return LsApi.result(0, "绑定成功");
    }

    private static JSONObject realName(JSONObject params) throws Exception {
        Account account = byToken(params.optString("token"));
        if (account == null) {
            return LsApi.result(2, "登录已失效");
        }
        String name = params.optString("real_name").trim();
        String idCard = params.optString("idcard_no").toUpperCase();
        if (name.isEmpty()) {
            return LsApi.result(1, "请输入真实姓名");
        }
        if (!validIdCard(idCard)) {
            return LsApi.result(1, "身份证号码错误");
        }
        account.realName = name;
        account.idCard = idCard;
        return LsApi.result(0, "认证成功");
    }

    private static JSONObject partnerLogin(JSONObject params) throws Exception {
        String partnerUser = partnerSessions.get(params.optString("ptoken"));
        if (partnerUser == null || !partnerUser.equals(params.optString("pdata"))) {
            return LsApi.result(1, "渠道登录校验失败");
        }
        String name = "p_" + partnerUser;
        Account account = accounts.get(name);
        if (account == null) {
            account = create(name, String.format("%06d", random.nextInt(1000000)));
        }
        return session(account);
    }

    /** The 18-digit resident ID: 17 digits and a check character (ISO 7064 mod 11-2). */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static boolean takeCode(String phone, String code) {
        return !code.isEmpty() && outbox.remove(phone, code);
    }

    private static Account find(String name) {
        Account account = accounts.get(name);
        if (account != null) {
            return account;
        }
        for (Account each : accounts.values()) {
            if (!each.phone.isEmpty() && each.phone.equals(name)) {
                return each;
            }
        }
        return null;
    }

    private static Account byToken(String token) {
        return issued(token) ? tokens.get(token) : null;
    }

    /** Opens an account, as a registration or the back office does. */
    public static synchronized Account create(String name, String pwd) {
        int uid = ++nextUid;
        Account account = new Account(name == null ? String.valueOf(uid) : name, uid, pwd);
        accounts.put(account.name, account);
        return account;
    }

    /** A new token for the account, and the login reply with the binds the back office asks for. */
    private static JSONObject session(Account account) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(account.token, account);
        ShellApi.libTokens.put(account.token, String.valueOf(account.uid));
        JSONObject user = new JSONObject().put("uid", account.uid).put("token", account.token)
                .put("nick_name", "player" + account.uid).put("idcard", account.idCard).put("money", 0)
                .put("pwd", account.pwd);
        StringBuilder links = new StringBuilder();
        if (phoneBind > 0 && account.phone.isEmpty()) {
            links.append("https://m.sdk/sdk-bind-phone");
        }
        if (idCardBind > 0 && account.idCard.isEmpty()) {
            links.append(links.length() > 0 ? "|" : "").append("https://m.sdk/sdk-idcard");
        }
        JSONArray window = new JSONArray();
        if (links.length() > 0) {
            window.put("https://m.sdk/window?urls="
                    + Base64.getEncoder().encodeToString(links.toString().getBytes(StandardCharsets.UTF_8)));
        }
        for (int i = 0; i < loginWindows; i++) {
            window.put("https://m.sdk/window?urls="
                    + Base64.getEncoder().encodeToString(("https://m.sdk/event/" + i).getBytes(StandardCharsets.UTF_8)));
        }
        JSONArray notice = new JSONArray();
        for (int i = 0; i < loginNotices; i++) {
            notice.put("https://m.sdk/notice/" + i);
        }
        JSONObject data = new JSONObject().put("user", user).put("url", new JSONObject().put("window", window).put("notice", notice))
                .put("phone_force", phoneBind == 2 && account.phone.isEmpty() ? 1 : 0)
                .put("idcard_force", idCardBind == 2 && account.idCard.isEmpty() ? 1 : 0)
                .put("choose", chooseBind && links.indexOf("|") > 0 ? 1 : 0);
        if (noUrl) {
            data.remove("url");
        }
        return LsApi.result(0, "登录成功").put("data", data);
    }
}
