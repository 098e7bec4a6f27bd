/*
 * Local steps are forwarded to the view's channel methods. Server steps build a JSON body from
 * baseParams plus fields for that call, send it through post, and turn the reply into view calls.
 * The login response from loginVerify is kept and read later by checkChannel. Guide info lives in
 * its own preferences file, which readGuideInfo can read without an instance.
 */
package ks.sdk.common.abs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ks.sdk.common.abs.innercallbacks.IinitListener;
import ks.sdk.common.abs.innercallbacks.IloginStateListener;
import ks.sdk.common.abs.innercallbacks.IpayListener;
import ks.sdk.common.abs.innercallbacks.IverifyListener;
import ks.sdk.common.api.CommonApis;
import ks.sdk.common.api_new.request.OrderParams;
import ks.sdk.common.api_new.response.DowntimeResponse;
import ks.sdk.common.api_new.response.InitResponse;
import ks.sdk.common.api_new.response.LoginResponse;
import ks.sdk.common.api_new.response.SubmitDataResponse;
import ks.sdk.common.api_new.thread.ThreadUtils;
import ks.sdk.common.bean.GuideInfo;
import ks.sdk.common.bean.IOrder;
import ks.sdk.common.bean.IsSupportQuestionnaireListener;
import ks.sdk.common.utils.misc.FLogger;
import ks.sdk.common.utils.misc.GsonUtil;
import ks.sdk.shell.callback.INafsdkListener;
import ks.sdk.shell.proxy.NafPayParams;
import ks.sdk.shell.proxy.NafUserExtraData;

/**
 * 渠道 sdk 的流程与发行平台请求。请求在后台线程发出（JSON，返回 {code, msg, data}，code 0 为成功），
 * 结果在主线程交给 view。
 */
public class AbsChannelPersenterImpl implements AbsChannelContract.AbsChannelPersenter {
    /**
     * The preferences file that saveGuideInfo, cleanGuideInfo and readGuideInfo share, under the
     * key guide_info.
     */
    public static final String GUIDE_PREFS = "ks_sdk_guide";
    /** 下单被充值限制拦截时服务器返回的 code */
    public static final int CODE_PAY_LIMIT = 2;

    /**
     * Fixed at construction. It supplies the channel fields of baseParams and receives results,
     * except where a method takes its own view argument.
     */
    private final AbsChannelContract.AbsChannelView view;
    /**
     * Set only by a successful loginVerify and replaced by the next one. While it is null,
     * checkChannel returns at once.
     */
    private LoginResponse loginResponse;

    public AbsChannelPersenterImpl(AbsChannelContract.AbsChannelView view) {
        this.view = view;
    }

    /**
     * For each request, exactly one of these is called, on the UI thread. onFail gets the server's
     * code, or -1 for a local error.
     */
    public interface Callback {
        void onSuccess(JsonElement data);

        void onFail(int code, String msg);
    }

    /** 请求公共参数 */
    private JsonObject baseParams() {
        // Builds a new object on each call, so callers can add fields without touching other
        // requests. CommonParams values are read when the request is built.
        JsonObject body = new JsonObject();
        body.addProperty("package_id", CommonParams.getInstance().getNafPackageId());
        body.addProperty("app_id", CommonParams.getInstance().getNafAppId());
        body.addProperty("game_id", CommonParams.getInstance().getNafGameId());
        body.addProperty("channel_id", view.getChannelId());
        body.addProperty("channel_name", view.getChannelName());
        body.addProperty("channel_version", view.getChannelVersion());
        return body;
    }

    /**
     * A reply counts only when the HTTP status is 200, the body is a JSON object and its code
     * field reads as an int. Code 0 leads to onSuccess with data, which may be absent. Any other
     * code leads to onFail.
     */
    public static void post(final String url, final JsonObject body, final Callback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JsonElement data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The body is written as UTF-8 and the stream is closed before the status is
                    // read, which sends the request.
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    int status = conn.getResponseCode();
                    // For status 400 and above, the error stream is read instead, because
                    // getInputStream throws for such statuses.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] b = new byte[4096];
                        // read blocks until it has at least one byte or the stream ends, so > 0
                        // ends the loop only at the end of the stream.
                        for (int n; (n = in.read(b)) > 0; ) {
                            buf.write(b, 0, n);
                        }
                        in.close();
                    }
                    // Any status other than 200, including other 2xx codes, becomes code -1. For
                    // example, 204 gives the message java.lang.Exception: HTTP 204.
                    if (status != 200) {
                        throw new Exception("HTTP " + status);
                    }
                    JsonObject result = JsonParser.parseString(buf.toString("UTF-8")).getAsJsonObject();
                    // A missing code field makes get return null, and getAsInt then throws, so the
                    // reply becomes code -1. msg falls back to an empty string when it is missing
                    // or JSON null.
                    code = result.get("code").getAsInt();
                    msg = result.has("msg") && !result.get("msg").isJsonNull() ? result.get("msg").getAsString() : "";
                    data = result.get("data");
                } catch (Exception e) {
                    FLogger.e(AbsChannelSdk.TAG, "请求失败 " + url + " : " + e);
                    // -1 marks a local failure. e.toString() gives the exception class and
                    // message, such as a SocketTimeoutException after the 10-second timeout.
                    code = -1;
                    msg = e.toString();
                }
                // Copied into finals so that the UI-thread Runnable can capture them.
                final int fCode = code;
                final String fMsg = msg;
                final JsonElement fData = data;
                ThreadUtils.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fCode == 0) {
                            callback.onSuccess(fData);
                        } else {
                            callback.onFail(fCode, fMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * A missing data field is parsed as {} instead, so the conversion gets an empty object rather
     * than null text.
     */
    private static <T> T bean(JsonElement data, Class<T> cls) {
        return GsonUtil.GsonToBean(data == null ? "{}" : data.toString(), cls);
    }

    @Override
    public void initModule(Activity activity, INafsdkListener listener) {
        // Only channel init happens here. Its success triggers the view's connectServer, so server
        // contact never comes before channel init.
        view.initChannel(activity, new IinitListener() {
            @Override
            public void initSuc(String msg) {
                view.connectServer();
            }

            @Override
            public void initFailed(String msg) {
                view.initFailed(msg);
            }
        });
    }

    @Override
    public void connectServer(Activity activity) {
        post(CommonApis.URL_DOWNTIME, baseParams(), new Callback() {
            @Override
            public void onSuccess(JsonElement data) {
                DowntimeResponse response = bean(data, DowntimeResponse.class);
                // isDown chooses between the downtime notice and normal success; a failed request
                // goes to connectServerFail with the error text.
                if (response.isDown()) {
                    view.showDowntimeDialog(response.getNotice());
                } else {
                    view.connectServerSuccess(response);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                view.connectServerFail(msg);
            }
        });
    }

    @Override
    public void initNaf(Activity activity, final AbsChannelContract.AbsChannelView view, Map<String, String> param) {
        JsonObject body = baseParams();
        if (param != null) {
            // param is serialized and parsed again so that it nests as a JSON object under ext,
            // not as a quoted string.
            body.add("ext", JsonParser.parseString(GsonUtil.GsonToString(param)));
        }
        post(CommonApis.URL_INIT, body, new Callback() {
            @Override
            public void onSuccess(JsonElement data) {
                InitResponse response = bean(data, InitResponse.class);
                // All results go to the passed view. needUpdate comes last, after the guide info,
                // customer service id and language are set.
                view.initNafSuccess(response);
                view.initSuccess(response);
                view.setGuideInfo(response.getGuide_info());
                if (response.getCustomer_service_channel_id() != null) {
                    view.setCustomerServiceChannelId(response.getCustomer_service_channel_id());
                }
                if (response.getLanguage() != null) {
                    view.changeLanguage(response.getLanguage());
                }
                view.needUpdate(response);
            }

            @Override
            public void onFail(int code, String msg) {
                view.initNafFail(msg);
            }
        });
    }

    @Override
    public void saveGuideInfo(Activity activity, GuideInfo info) {
        // apply writes in the background, but readGuideInfo in the same process sees the new value
        // at once.
        activity.getSharedPreferences(GUIDE_PREFS, Context.MODE_PRIVATE).edit()
                .putString("guide_info", GsonUtil.GsonToString(info)).apply();
    }

    @Override
    public void cleanGuideInfo(Activity activity) {
        activity.getSharedPreferences(GUIDE_PREFS, Context.MODE_PRIVATE).edit().remove("guide_info").apply();
    }

    /** GuideDialog 读取保存的引导信息，没有时为 null */
    public static GuideInfo readGuideInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GUIDE_PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString("guide_info", null);
        return json == null ? null : GsonUtil.GsonToBean(json, GuideInfo.class);
    }

    @Override
    public void loginChannel(Activity activity) {
        // All three channel events go to the held view; logout reaches onChannelLogoutSuccess
        // whenever the channel reports it.
        view.onLoginChannel(activity, new IloginStateListener() {
            @Override
            public void onLoginSuc(Map<String, String> ext, IverifyListener verifyListener) {
                view.onChannelLoginSuccess(ext, verifyListener);
            }

            @Override
            public void onLoginFailed(String msg) {
                view.onChannelLoginFail(msg);
            }

            @Override
            public void onLogout(boolean isSwitchAccount) {
                view.onChannelLogoutSuccess(isSwitchAccount);
            }
        });
    }

    @Override
    public void loginVerify(Activity activity, final AbsChannelContract.AbsChannelView view, Map<String, String> extMap, final IverifyListener verifyListener) {
        JsonObject body = baseParams();
        // A null extMap is sent as an empty ext object, so the server always receives ext.
        body.add("ext", JsonParser.parseString(GsonUtil.GsonToString(extMap == null ? new HashMap<String, String>() : extMap)));
        post(CommonApis.URL_LOGIN_VERIFY, body, new Callback() {
            @Override
            public void onSuccess(JsonElement data) {
                // Stored before the view is notified, so a checkChannel called from
                // onLoginVerifySuccess already sees it.
                loginResponse = bean(data, LoginResponse.class);
                view.onLoginVerifySuccess(loginResponse, verifyListener);
            }

            @Override
            public void onFail(int code, String msg) {
                view.onLoginVerifyFail(msg);
            }
        });
    }

    /**
     * 登录后的检查：实名认证、防沉迷倒计时、登录公告与引导弹窗
     */
    @Override
    public void checkChannel(Activity activity) {
        if (loginResponse == null) {
            return;
        }
        // Only a real_name value of exactly 1 shows the dialog. The checks are independent, so one
        // login can both show it and start the countdown.
        if (loginResponse.getReal_name() == 1) {
            view.showRealNameDialog(activity);
        }
        // A remaining time of zero or less skips the countdown.
        if (loginResponse.getRemain_time() > 0) {
            view.startCountDownTime(loginResponse.getRemain_time(), loginResponse.getNext_allow_time());
        }
        // These two always run once a login response exists, after the optional checks.
        view.showLoginDialog();
        view.startDialogService();
    }

    @Override
    public void logoutChannel(Activity activity, boolean isSwitchAccount) {
        view.OnLogoutChannel(activity, isSwitchAccount);
    }

    @Override
    public void submitChannelData(final Activity activity, final NafUserExtraData data, String userId, final AbsChannelContract.AbsChannelView view) {
        JsonObject body = baseParams();
        body.addProperty("user_id", userId);
        // The role data is embedded as a nested object under role, next to user_id.
        body.add("role", JsonParser.parseString(GsonUtil.GsonToString(data)));
        post(CommonApis.URL_SUBMIT_DATA, body, new Callback() {
            @Override
            public void onSuccess(JsonElement json) {
                view.onSubmitDataSuccess(activity, bean(json, SubmitDataResponse.class), data);
                // OnSubmitChannelData runs on both outcomes, after the success or failure hook, so
                // the channel receives the role data even when the server rejects it.
                view.OnSubmitChannelData(activity, data);
            }

            @Override
            public void onFail(int code, String msg) {
                view.onSubmitDataFail(msg);
                view.OnSubmitChannelData(activity, data);
            }
        });
    }

    @Override
    public void order(final Activity activity, final NafPayParams payParams, OrderParams orderParams, final AbsChannelContract.AbsChannelView view, final Class<? extends IOrder> orderClass) {
        JsonObject body = baseParams();
        body.add("order", JsonParser.parseString(GsonUtil.GsonToString(orderParams)));
        body.addProperty("cp_order_id", payParams.getOrderId());
        post(CommonApis.URL_ORDER, body, new Callback() {
            @Override
            public void onSuccess(JsonElement data) {
                // orderClass picks the concrete IOrder type that data is converted into.
                view.orderSuccess(activity, bean(data, orderClass), payParams);
            }

            @Override
            public void onFail(int code, String msg) {
                // Every code other than the pay limit, including -1, goes to orderFail.
                if (code == CODE_PAY_LIMIT) {
                    view.showLimitDialog(activity, msg);
                } else {
                    view.orderFail(activity, msg);
                }
            }
        });
    }

    @Override
    public void selectPayChannel(final Activity activity, final AbsChannelContract.AbsChannelView view, final NafPayParams payParams, String userId) {
        JsonObject body = baseParams();
        body.addProperty("user_id", userId);
        // payParams must already hold the platform order; its order_id is sent next to the game's
        // own order id.
        body.addProperty("order_id", payParams.getNafOrder().getOrder_id());
        body.addProperty("cp_order_id", payParams.getOrderId());
        body.addProperty("amount", payParams.getTotalPrice());
        post(CommonApis.URL_PAY_CHANNEL, body, new Callback() {
            @Override
            public void onSuccess(JsonElement data) {
                JsonObject route = data.getAsJsonObject();
                // Any other type, or no type at all, routes to the channel payment.
                if ("h5".equals(str(route, "type"))) {
                    // The array order is fixed: url, naf_orderId, cp_orderId, p1, p2, p3, price.
                    // Each field is empty when absent.
                    view.payByH5(activity, new String[]{str(route, "url"), str(route, "naf_orderId"), str(route, "cp_orderId"),
                            str(route, "p1"), str(route, "p2"), str(route, "p3"), str(route, "price")});
                } else {
                    // A new PayListener for each payment forwards the channel's result to the same
                    // view.
                    view.payByChannel(activity, payParams, new PayListener(view));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                view.orderFail(activity, msg);
            }
        });
    }

    private static String str(JsonObject object, String key) {
        // Missing keys and JSON null both read as an empty string; a number comes back as its
        // text, so price 6 becomes "6".
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    @Override
    public void isSupportQuestionnaire(String ksAppId, String userId, String roleId, final IsSupportQuestionnaireListener listener) {
        JsonObject body = baseParams();
        body.addProperty("appid", ksAppId);
        body.addProperty("user_id", userId);
        body.addProperty("role_id", roleId);
        post(CommonApis.URL_QUESTIONNAIRE_SUPPORT, body, new Callback() {
            @Override
            public void onSuccess(JsonElement data) {
                // Support depends on the request succeeding, and data is ignored. Any failure,
                // network errors included, reaches notSupportQuestionnaire on the held view.
                view.supportQuestionnaire(listener);
            }

            @Override
            public void onFail(int code, String msg) {
                view.notSupportQuestionnaire(msg, listener);
            }
        });
    }

    @Override
    public void showForceLogoutDialog(Activity activity, String nextAllowTime) {
        view.showForceLogoutDialog(activity, nextAllowTime);
    }

    /**
     * 渠道支付结果交给 view
     */
    public static class PayListener implements IpayListener {
        /**
         * The view given by selectPayChannel, so the payment result reaches the view that asked
         * for the route.
         */
        private final AbsChannelContract.AbsChannelView view;

        PayListener(AbsChannelContract.AbsChannelView view) {
            this.view = view;
        }

        @Override
        public void onPaySuc(String msg) {
            view.onPaySuccess(msg);
        }

        @Override
        public void onPayFail(String msg) {
            view.onPayFail(msg);
        }
    }
}
