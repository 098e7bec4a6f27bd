/*
 * Builds the parameter sets for the SDK's account, payment and reporting endpoints and sends each
 * through HttpRequestManager. Each method fills a fresh map from its arguments, device queries and
 * stored login data, then picks a URL from ApiUrls. It also chooses form or JSON posting and
 * whether a loading dialog and error toast appear. Results arrive only through the supplied
 * Callback. Methods wrapped in try/catch print build-time exceptions, and then no request is sent
 * and the callback is not called.
 */
package com.fenterex.lib.http;

import android.content.Context;
import android.os.Process;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ad.gdt.GDTUtil;
import com.fenterex.lib.ad.tracking.AdTracker;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.dialog.startup.SdkInitializer;
import com.fenterex.lib.utils.Captcha;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.device.oaid.OaidProvider;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.utils.login.SpUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    private static UserApi instance;

    /**
     * 获取UserApi的唯一实例
     *
     * @return 单例
     */
    public static UserApi getInstance() {
        // The read is unsynchronized; createInstance checks again under a lock.
        return instance == null ? createInstance() : instance;
    }

    /**
     * 创建UserApi实例
     *
     * @return 创建的实例
     */
    private static UserApi createInstance() {
        // Locks on SdkInitializer.class, so it shares that monitor with any other code
        // synchronizing on that class.
        synchronized (SdkInitializer.class) {
            if (instance == null) {
                instance = new UserApi();
            }
        }
        return instance;
    }


    /**
     * 上报数据给服务器
     *
     * @param context,
     * @param callback
     */
    public void reportDeviceInfo(Context context, Callback callback) {
        // Sent as a form without a loading dialog but with an error toast; HttpParams adds the
        // common fields on top.
        HashMap<String, String> params = new HashMap<>();
        //Mac地址
        params.put("mac", DeviceInfo.getMacAddress2(context));
        //手机IMEI号
        params.put("imei", DeviceInfo.getImei(context));
        //手机IMEI号
        params.put("imei2", DeviceInfo.getImei2(context));
        //手机名字
        params.put("brand", DeviceInfo.getManufacturer());
        params.put("mode", DeviceInfo.getModel());
        //屏幕水平分辨率
        params.put("wpi", DeviceInfo.getScreenWidth(context));
        //屏幕垂直分辨率
        params.put("hpi", DeviceInfo.getScreenHeight(context));
        //系统版本号
        params.put("osver", DeviceInfo.getOsVersion());
        //App版本号
        params.put("pver", DeviceInfo.getVersionName(context));
        //GameID 包名
        params.put("dpgn", context.getPackageName());
        //手机号
        params.put("phone", DeviceInfo.getPhoneNumber(context));
        //手机网关NWK
        params.put("nwk", DeviceInfo.getNetworkType(context));
        //当前网络的名字(wifi)
        params.put("ssid", DeviceInfo.getWifiSsid(context));
        //获取当前的接入点(wifi)
        params.put("bssid", DeviceInfo.getWifiMacAddress(context));
        //获取当前时区
        params.put("tzone", DeviceInfo.getTimeZoneName());
        //获取app名称
        params.put("gname", DeviceInfo.getAppName(context));
        //获取应用host
        params.put("host", ApiUrls.domain);
        //获取当前内网地址
        params.put("ip_lan", DeviceInfo.getIpAddress2(context));
        //获取进程ID
        params.put("proid", String.valueOf(Process.myPid()));
        //获取oaid
        params.put("oaid", OaidProvider.getInstance().getOaid(context));
        //获取设备的Android id
        params.put("android_id", DeviceInfo.getAndroidId(context));
        //获取APP签名MD5
        params.put("signature_md5", DeviceInfo.getSignatureDigest(context,"MD5"));
        // refer is dot-separated, and its second part decides whether the override below applies.
        String[] referParts = com.fenterex.lib.model.ReferResolver.resolveRefer(context).split("\\.");
        // Only second parts 15 and 17 qualify.
        if ("15".equals(referParts[1]) || "17".equals(referParts[1])) {
            // login_code defaults to empty, which is not "0", so a missing value passes;
            // platform_dmp_first_init defaults to true.
            if (!"0".equals(SpUtils2.getString(context, "login_code", "")) && SpUtils2.getBoolean(CoreData.getInstance().getContext(), "platform_dmp_first_init", true)) {
                params.put("refer", referParts[0] + "." + referParts[1] + "." + "-1" + "." + "-1");
            }
        }
        HttpRequestManager.getInstance().sendForm(context, ApiUrls.activeUrl, params, callback, "", "", false);
    }

    /**
     * 向SDK服务器提交订单
     *
     * @param context
     * @param lsOrder
     * @param pdata
     * @param callback
     */
    public void submitOrder(Context context, LSOrder lsOrder,String pdata, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        //用户的token
        params.put("token", AppPrefs.getLoginToken(context));
        // dsn carries the order's doid.
        params.put("dsn", lsOrder.getDoid());
        //游戏角色服务器id
        params.put("dsid", lsOrder.getDsid());
        //游戏角色服务器名称
        params.put("dsname", lsOrder.getDsname());
        //透传参数
        params.put("dext", lsOrder.getDext());
        //游戏角色ID
        params.put("drid", lsOrder.getDrid());
        //游戏角色名称
        params.put("drname", lsOrder.getDrname());
        //游戏角色等级
        params.put("drlevel", lsOrder.getDrLevel() + "");
        //充值金额，单位分
        params.put("money", lsOrder.getDmoney() + "");
        //充值金币比率
        params.put("dradio", lsOrder.getDradio() + "");
        //金币名字
        params.put("dunit", lsOrder.getDunit());
        params.put("pdata", pdata);
        //充值用户类型
        AdTracker.getInstance().setPayAmount((int)(lsOrder.getDmoney()/100.0F));
        GDTUtil.getInstance().setPayAmount((int)lsOrder.getDmoney());
        // Shows a loading dialog; errors are toasted.
        HttpRequestManager.getInstance().sendForm(context, ApiUrls.orderAddUrl, params, callback, "", "", true);
    }

    /**
     * 数据上报
     *
     * @param context
     * @param actionType
     * @param pay
     * @param callback
     */
    public void reportPay(Context context, String actionType, LSLogActionData.Trade pay, Callback callback) {
        // Any exception while reading pay, such as a NullPointerException for a null pay, is
        // printed and nothing is sent.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", actionType);
            params.put("money", pay.getPayAmount() + "");
            params.put("puid", pay.getOpenId());
            params.put("dunit", pay.getName());
            params.put("dext", pay.getExt());
            // uid is the stored login account, not a value taken from pay.
            params.put("uid", AppPrefs.getLoginAccount(context));
            params.put("dsid", pay.getDsid());
            params.put("dsname", pay.getDsname());
            params.put("drid", pay.getDrid());
            params.put("drname", pay.getDrname());
            params.put("drlevel", pay.getDrlevel());

            // Silent report, with no dialog and no toast.
            HttpRequestManager.getInstance().sendFormRequest(context, ApiUrls.payLogUrl, params, callback, "", "", false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下单上报，与支付上报同一接口（type 为 "0"）
     */
    public void reportOrder(Context context, String actionType, LSLogActionData.Order order, Callback callback) {
        // Order is passed where reportPay takes a Trade, so the same fields and payLogUrl are
        // used; only actionType tells the two reports apart.
        reportPay(context, actionType, order, callback);
    }

    /**
     * 游客注册
     *
     * @param context
     * @param pwd
     * @param callback
     */
    public void registerGuest(Context context, String pwd, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pwd", pwd);
        // "1" when captcha is enabled for this context, otherwise "0"; the login and
        // phone-registration calls use the same rule.
        params.put("allow_sl", Captcha.isEnableCaptcha(context) ? "1" : "0");
        HttpRequestManager.getInstance().sendForm(context, ApiUrls.registerUrl, params, callback, "", "", true);
    }

    /**
     * 短信验证码校验
     *
     * @param context
     * @param phone
     * @param smsCode
     * @param callback
     */
    public void verifySmsCode(Context context, String phone, String smsCode, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // Appending "" turns a null code into the text "null".
            params.put("code", smsCode + "");//验证码
            params.put("phone", phone);//手机号码
            HttpRequestManager.getInstance().sendForm(context, ApiUrls.smsCheckUrl, params, callback, "", "", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实名认证验证
     *
     * @param context
     * @param realName
     * @param idCard
     * @param token
     * @param callback
     */
    public void authRealName(Context context, String realName, String idCard, String token, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();

            params.put("real_name", realName);
            params.put("idcard_no", idCard);
            params.put("token", token);
            params.put("json_type", "encrypt");
            // new JSONObject(params) builds a separate object, so sendJson stamps the common
            // fields and uid onto that object and not onto params.
            HttpRequestManager.getInstance().sendJson(context, ApiUrls.idcardUrl, new JSONObject(params), callback, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 账号密码登录
     *
     * @param context
     * @param account
     * @param password
     * @param loading
     * @param callback
     */
    public void loginWithAccount(Context context, String account, String password, boolean loading, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        // The account argument is sent under uid.
        params.put("uid", account);
        params.put("pwd", password);
        params.put("allow_sl", Captcha.isEnableCaptcha(context) ? "1" : "0");
        params.put("signature_md5", DeviceInfo.getSignatureDigest(context, "MD5"));
        // loading controls only the dialog; error toasts stay on.
        HttpRequestManager.getInstance().sendForm(context, ApiUrls.loginUrl, params, callback, "", "", loading);
    }

    /**
     * 发送表单
     *
     * @param context,
     * @param url
     * @param params
     * @param callback
     */
    public void postForm(Context context, String url, final HashMap<String, String> params, Callback callback) {
        // The caller's map is copied before stamping, so it is not changed by this call.
        HttpRequestManager.getInstance().sendForm(context, url, params, callback, "", "", true);
    }

    /**
     * 数据上报
     *
     * @param context
     * @param jsonObject
     * @param callback
     */
    public void postJson(Context context, JSONObject jsonObject, Callback callback) {
        // Always posts to eventUrl, with no dialog or toast.
        HttpRequestManager.getInstance().sendJson(context, ApiUrls.eventUrl, jsonObject, callback, false, false);
    }

    /**
     * @param context
     * @param jsonObject
     * @param etime
     * @param stime
     * @param callback
     */
    public void reportOnlineTime(Context context, JSONObject jsonObject, String etime, String stime, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // addCommonParams keeps this refer and sets dev again from the same source; uid stays
            // because it is not a common form key.
            params.put("refer", GameCore.getRefer(context));
            params.put("dev", DeviceInfo.getDeviceId2(GameCore.sdkCommonParams.mContext));
            params.put("uid", AppPrefs.getLoginAccount(context));
            params.put("eid", AppPrefs.getMyOnline(context));
            // getString throws JSONException for a missing key, so all ten role fields must be
            // present or nothing is sent.
            params.put("dsid", jsonObject.getString("dsid"));
            params.put("dsname", jsonObject.getString("dsname"));
            params.put("drid", jsonObject.getString("drid"));
            params.put("drname", jsonObject.getString("drname"));
            params.put("drlevel", jsonObject.getString("drlevel"));
            params.put("drbalance", jsonObject.getString("drbalance"));
            params.put("drvip", jsonObject.getString("drvip"));
            params.put("dcountry", jsonObject.getString("dcountry"));
            params.put("dparty", jsonObject.getString("dparty"));
            params.put("dext", jsonObject.getString("dext"));
            params.put("stime", stime);
            params.put("etime", etime);
            // Silent report, with no dialog and no toast.
            HttpRequestManager.getInstance().sendFormRequest(context, ApiUrls.onlineUrl, params, callback, "", "", false, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 快速注册
     *
     * @param context
     * @param phone
     * @param callback
     */
    public void quickRegister(Context context, String phone, final Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("quick_reg", "1");
            params.put("phone", phone);
            HttpRequestManager.getInstance().sendForm(context, ApiUrls.smsSendRegUrl, params, callback, "", "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context
     * @param puid
     * @param ext
     * @param callback
     */
    public void reportLoginLog(Context context, String puid, String ext, final Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("puid", puid);
            params.put("ext", ext);
            // Silent report, with no dialog and no toast.
            HttpRequestManager.getInstance().sendFormRequest(context, ApiUrls.loginLogUrl, params, callback, "", "", false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 绑定手机号
     *
     * @param context
     * @param phone
     * @param code
     * @param verify_token
     * @param callback
     */
    public void bindPhone(Context context, String phone, String code, String verify_token, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("code", code);
            params.put("token", verify_token);
            params.put("json_type", "encrypt");
            // Same body shape as authRealName, sent as JSON with a dialog and error toast.
            HttpRequestManager.getInstance().sendJson(context, ApiUrls.bindPhoneUrl, new JSONObject(params), callback, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机注册
     *
     * @param context
     * @param phone
     * @param pwd
     * @param callback
     */
    public void registerByPhone(Context context, String phone, String pwd, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pwd", pwd);
        params.put("allow_sl", Captcha.isEnableCaptcha(context) ? "1" : "0");
        HttpRequestManager.getInstance().sendForm(context, ApiUrls.phoneRegUrl, params, callback, "", "", true);
    }

    /**
     * @param context
     * @param url
     * @param ext
     * @param type
     * @param callback
     */
    public void reportEvent(Context context, String url, String ext, String type, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            params.put("ext", ext);
            params.put("type", type);
            params.put("brand", DeviceInfo.getManufacturer());
            params.put("mode", DeviceInfo.getModel());
            //屏幕水平分辨率
            params.put("wpi", DeviceInfo.getScreenWidth(context));
            //屏幕垂直分辨率
            params.put("hpi", DeviceInfo.getScreenHeight(context));
            //系统版本号
            params.put("osver", DeviceInfo.getOsVersion());
            //App版本号
            params.put("pver", DeviceInfo.getVersionName(context));
            //GameID 包名
            params.put("dpgn", context.getPackageName());
            //手机网关NWK
            params.put("nwk", DeviceInfo.getNetworkType(context));
            //当前内网地址
            params.put("ip", DeviceInfo.getIpAddress2(context));
            HttpRequestManager.getInstance().sendFormRequest(context, ApiUrls.exceptionUploadUrl, params, callback, "", "", false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送绑定手机的验证码
     *
     * @param context
     * @param phone
     * @param token
     * @param callback
     */
    public void sendBindSmsCode(Context context, String phone, String token, Callback callback) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("phone", phone);
            params.put("token", token);
            params.put("json_type", "encrypt");
            // Goes through the form path, so json_type is just one more entry in the JSON form
            // string.
            HttpRequestManager.getInstance().sendForm(context, ApiUrls.smsSendIdcardUrl, params, callback, "", "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context
     * @param idToken
     * @param serverAuthCode
     * @param callback
     */
    public void platformLogin(Context context, String idToken, String serverAuthCode, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        // serverAuthCode is sent as ptoken and idToken as pdata, the reverse of the argument
        // order.
        params.put("ptoken", serverAuthCode);
        params.put("pdata", idToken);
        params.put("allow_sl", Captcha.isEnableCaptcha(context) ? "1" : "0");
        params.put("signature_md5",DeviceInfo.getSignatureDigest(context,"MD5"));
        // The target URL comes from stored preferences rather than ApiUrls, so it must be saved
        // before this call.
        HttpRequestManager.getInstance().sendForm(context, AppPrefs.getLoginVeryoken(context), params, callback, "", "", true);
    }
}
