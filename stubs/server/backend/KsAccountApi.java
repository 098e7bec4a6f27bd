/*
 * Stand-in for the cn.ks.sdk account-centre server (paths sdk/account/... on KsApi's hosts): the user, password change,
 * phone binding with codes (its outbox stands in for the SMS gateway: tests read the codes there), real-name
 * checks, recharge limits, the account's notices and login devices, the profile and a visitor's account binding.
 * It works on KsApi's accounts and tokens; every reply is computed from the request and that state, encrypted as
 * KsApi's are.
 */
package backend;

import cn.ks.sdk.util.Utils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class KsAccountApi {
    /** Mobile number to the last code sent to it. */
    public static final Map<String, String> smsOutbox = new ConcurrentHashMap<>();
    /** What the account centre keeps per user id. */
    public static final Map<String, Extra> extras = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static boolean installed;

    /** One user's account-centre data. */
    public static final class Extra {
        public int rechargeLimit;
        /** Paid this month, in yuan. */
        public int paid;
        public final JSONObject profile = new JSONObject();
        /** The account's notices, newest last. */
        public final List<JSONObject> notices = new ArrayList<>();
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        KsApi.install();
        for (String host : new String[]{KsApi.LIVE_HOST, KsApi.TEST_HOST}) {
            Backend.get().route(host, "/sdk/account/", r -> KsApi.reply(handle(r.path.substring("/sdk/account/".length()), r.params())));
        }
    }

    public static Extra extra(KsApi.Account account) {
        return extras.computeIfAbsent(account.userId, id -> new Extra());
    }

    private static JSONObject handle(String action, Map<String, String> p) throws Exception {
        KsApi.Account account = KsApi.user(p);
        if (account == null) {
            return KsApi.result(1101, "请先登录");
        }
        Extra extra = extra(account);
        switch (action) {
            case "user":
                return KsApi.result(0, "ok").put("user_name", account.name).put("user_id", account.userId)
                        .put("mobile", account.mobile).put("charge_limit_view_cfg", KsApi.chargeLimitViewCfg);
            case "password":
                if (!account.password.equals(p.get("old_password"))) {
                    return KsApi.result(1102, "原密码错误");
                }
                if (!String.valueOf(p.get("new_password")).matches("[A-Za-z0-9]{6,20}")) {
                    return KsApi.result(1003, "密码须为6-20位字母或数字");
                }
                account.password = p.get("new_password");
                return notice(extra, "密码已修改", "您的账号密码已修改");
            case "sms_code":
                return sendSmsCode(account, p);
            case "bind_phone":
                if (!account.mobile.isEmpty()) {
                    return KsApi.result(1105, "已绑定手机");
                }
                if (!checkCode(smsOutbox, p.get("mobile"), p.get("code"))) {
                    return KsApi.result(1106, "验证码错误");
                }
                account.mobile = p.get("mobile");
                return notice(extra, "手机已绑定", "您的账号已绑定手机" + account.mobile);
            case "unbind_phone":
                if (account.mobile.isEmpty() || !account.mobile.equals(p.get("mobile"))
                        || !checkCode(smsOutbox, p.get("mobile"), p.get("code"))) {
                    return KsApi.result(1106, "验证码错误");
                }
                account.mobile = "";
                return notice(extra, "手机已解绑", "您的账号已解绑手机" + p.get("mobile"));
            case "real_name":
                if (account.idNumber != null) {
                    return KsApi.result(1108, "已完成实名认证");
                }
                if (p.get("real_name") == null || p.get("real_name").trim().isEmpty() || !Utils.isIdNumber(String.valueOf(p.get("id_number")))) {
                    return KsApi.result(1007, "实名信息不正确");
                }
                account.realName = p.get("real_name");
                account.idNumber = p.get("id_number");
                return notice(extra, "实名认证成功", "您的账号已完成实名认证").put("real_name_status", 1).put("age", account.age());
            case "recharge_limit":
                return limit(KsApi.result(0, "ok"), extra);
            case "set_recharge_limit":
                int limit = Integer.parseInt(String.valueOf(p.get("limit")));
                if (limit <= 0) {
                    return KsApi.result(1109, "限额须大于0");
                }
                extra.rechargeLimit = limit;
                return limit(notice(extra, "充值限额已设置", "每月充值限额：" + limit + "元"), extra);
            case "notices":
                return KsApi.result(0, "ok").put("notices", new JSONArray(extra.notices));
            case "devices":
                JSONArray devices = new JSONArray();
                for (Map.Entry<String, String> device : account.devices.entrySet()) {
                    devices.put(new JSONObject().put("device", device.getKey())
                            .put("last_login_time", format(Long.parseLong(device.getValue()) * 1000)));
                }
                return KsApi.result(0, "ok").put("devices", devices);
            case "update_user_info":
                for (String key : new String[]{"nickname", "qq", "address"}) {
                    extra.profile.put(key, p.containsKey(key) ? p.get(key) : "");
                }
                return profile(KsApi.result(0, "资料已保存"), extra);
            case "user_info":
                return profile(KsApi.result(0, "ok"), extra);
            case "bind_account":
                return bindAccount(account, p);
            default:
                return KsApi.result(1100, "unknown request " + action);
        }
    }

    private static JSONObject sendSmsCode(KsApi.Account account, Map<String, String> p) throws Exception {
        String mobile = String.valueOf(p.get("mobile"));
        if (!mobile.matches("1\\d{10}")) {
            return KsApi.result(1103, "手机号不正确");
        }
        if ("2".equals(p.get("type")) ? !mobile.equals(account.mobile) : !account.mobile.isEmpty()) {
            return KsApi.result(1105, "2".equals(p.get("type")) ? "不是已绑定的手机" : "已绑定手机");
        }
        for (KsApi.Account other : KsApi.accounts.values()) {
            if (other != account && mobile.equals(other.mobile)) {
                return KsApi.result(1104, "该手机已绑定其他账号");
            }
        }
        smsOutbox.put(mobile, code());
        return KsApi.result(0, "验证码已发送");
    }

    private static JSONObject bindAccount(KsApi.Account account, Map<String, String> p) throws Exception {
        String name = String.valueOf(p.get("user_name"));
        String password = String.valueOf(p.get("password"));
        if (!account.visitor) {
            return KsApi.result(1110, "不是游客账号");
        }
        if (!name.matches("[A-Za-z0-9]{6,20}") || !password.matches("[A-Za-z0-9]{6,20}")) {
            return KsApi.result(1003, "账号和密码须为6-20位字母或数字");
        }
        if (KsApi.accounts.containsKey(name.toLowerCase())) {
            return KsApi.result(1004, "账号已存在");
        }
        KsApi.accounts.remove(account.name.toLowerCase());
        KsApi.visitors.values().remove(account.name.toLowerCase());
        account.name = name;
        account.password = password;
        account.visitor = false;
        KsApi.accounts.put(name.toLowerCase(), account);
        return notice(extra(account), "账号已绑定", "游客账号已绑定为" + name).put("user_name", name);
    }

    private static String code() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    /** A code is good once: it must be the last one sent to that address. */
    private static boolean checkCode(Map<String, String> outbox, String address, String code) {
        return address != null && code != null && outbox.remove(address, code);
    }

    /** Adds a notice to the account and answers success. */
    private static JSONObject notice(Extra extra, String title, String content) throws Exception {
        extra.notices.add(new JSONObject().put("id", String.valueOf(extra.notices.size() + 1))
                .put("title", title).put("content", content).put("time", format(System.currentTimeMillis())));
        return KsApi.result(0, title);
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    private static JSONObject limit(JSONObject reply, Extra extra) throws Exception {
        return reply.put("limit", extra.rechargeLimit).put("used", extra.paid);
    }

    private static JSONObject profile(JSONObject reply, Extra extra) throws Exception {
        for (String key : new String[]{"nickname", "qq", "address"}) {
            reply.put(key, extra.profile.optString(key));
        }
        return reply;
    }
}
