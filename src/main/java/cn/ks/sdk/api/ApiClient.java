/*
 * Sends every SDK request as a URL-encoded form POST and returns the raw body. Public methods
 * build their fields with params, which adds the game, channel, device and session fields, and
 * hand them to request. request runs post on a cached thread pool and posts the body back through
 * a main-thread Handler. The shared state is the singleton itself, the init info set by init (so
 * the game fields appear only after init), and QianxiService's session. Images use the same pool,
 * with MemoryCache in front.
 */
package cn.ks.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.ks.sdk.QianxiService;
import cn.ks.sdk.ReleasePro;
import cn.ks.sdk.entry.QianxiPayInfo;
import cn.ks.sdk.entry.QianxiinitInfo;
import cn.ks.sdk.entry.RoleData;
import cn.ks.sdk.util.GsonUtil;
import cn.ks.sdk.util.Logger;
import cn.ks.sdk.util.MemoryCache;

import com.fenterex.lib.http.crypto.Cryptor;
import com.fenterex.lib.http.crypto.DesCipher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ks.sdk.common.utils.misc.PhoneInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's requests. Each is a form POST to the live or test server (ReleasePro.ON_LINE); the reply body is
 * encrypted and read through decryptResponseResult. Callbacks run on the main thread.
 */
public class ApiClient {
    private static final String ONLINE_URL = "https://api.ks-sdk.example/";
    private static final String TEST_URL = "https://test.ks-sdk.example/";

    /**
     * One instance for the whole process; the first caller's context only decides which
     * application context is held.
     */
    private static ApiClient instance;
    private final Context context;
    /**
     * One cipher shared by every reply; decryptResponseResult is the only method that uses it.
     */
    private final Cryptor cryptor = new DesCipher();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool gives each request an idle or new thread, so calls made together run in
     * parallel and may finish in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Null until init runs, and while it is null params leaves out game_id and from_id.
     */
    private QianxiinitInfo initInfo;

    private ApiClient(Context context) {
        // Keeps the application context so that the singleton does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        // The method is synchronized, so two threads cannot each create an instance.
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return info != null && info.isConnected();
    }

    /** The reply's JSON text, or null when the body is not a reply of this server. */
    public String decryptResponseResult(String result) {
        // An empty body, which post returns on any failure, gives null without calling the cipher.
        return result == null || result.isEmpty() ? null : cryptor.decrypt(result);
    }

    /** The request's fields with the common ones: game, channel, device and, once logged in, the user. */
    Map<String, String> params(String... keysAndValues) {
        // LinkedHashMap keeps insertion order, so the form lists the common fields first.
        Map<String, String> params = new LinkedHashMap<>();
        if (initInfo != null) {
            params.put("game_id", initInfo.getGameId());
            params.put("from_id", initInfo.getFromId());
        }
        params.put("device_id", PhoneInfo.getInstance(context).IMEI);
        // Both checks are needed: autoLoadUser can set mSession while isLogin is false, and then
        // no token is sent.
        if (QianxiService.isLogin && QianxiService.mSession != null) {
            params.put("user_id", QianxiService.mSession.userId);
            params.put("access_token", QianxiService.mSession.accessToken);
        }
        // Arguments come in key, value pairs, and an odd trailing key is dropped. A later pair
        // with a common field's name replaces it, as checkVisitorState does with device_id.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** Posts the fields to path on this thread; the raw reply body, or "" when the request fails. */
    String post(String path, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values, such as a missing session field, are left out of the form rather
                // than sent as text.
                if (entry.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                // Example: user_name a b and password x&y give user_name=a%20b&password=x%26y.
                form.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
            }
            // The server is chosen on each call, so flipping ReleasePro.ON_LINE takes effect on
            // the next request.
            connection = (HttpURLConnection) new URL((ReleasePro.ON_LINE ? ONLINE_URL : TEST_URL) + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the stream ends the body before getResponseCode reads the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, other 2xx codes included, counts as a failure and returns the
            // same empty body as an exception.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.d(path + " failed: " + connection.getResponseCode());
                return "";
            }
            return new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.d(path + " failed: " + e);
            return "";
        } finally {
            // disconnect runs on every path, including the early return above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Posts off the main thread and hands the reply to callBack on the main thread. */
    void request(final String path, final Map<String, String> params, final ApiCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = post(path, params);
                // With a null callBack, as in sendNoticeLog and submitRole, the request is still
                // sent and the reply is dropped.
                if (callBack != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFinish(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Closes the stream it is given, whatever the outcome.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Stops at -1, the end of the stream; the buffer is never empty, so a read never
            // returns 0 here.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public void init(QianxiinitInfo info, ApiCallBack callBack) {
        // Stored before the request so that this call and every later params call include game_id
        // and from_id.
        this.initInfo = info;
        request("sdk/init", params(), callBack);
    }

    /** Synchronous login, for a caller that is already off the main thread. */
    public String login(String userName, String password) {
        // Blocks until post returns, and always sends type 0, an account login.
        return post("sdk/login", params("user_name", userName, "password", password, "type", "0"));
    }

    /** type 0 is an account login, 1 a visitor's. */
    public void login(String userName, String password, int type, ApiCallBack callBack) {
        request("sdk/login", params("user_name", userName, "password", password, "type", String.valueOf(type)), callBack);
    }

    /** type 0 registers an account, 1 a visitor bound to this device. */
    public void register(String userName, String password, int type, ApiCallBack callBack) {
        request("sdk/register", params("user_name", userName, "password", password, "type", String.valueOf(type)), callBack);
    }

    public void registerRealName(String userName, String password, String realName, String idNumber, ApiCallBack callBack) {
        request("sdk/register_real_name", params("user_name", userName, "password", password,
                "real_name", realName, "id_number", idNumber), callBack);
    }

    /** Whether this device has a visitor account, and its credentials if it has. */
    public void checkVisitorState(String imei, ApiCallBack callBack) {
        // This device_id pair overrides the one params adds from PhoneInfo, so the server checks
        // the id passed in.
        request("sdk/visitor_state", params("device_id", imei), callBack);
    }

    public void sendNoticeLog(int action, String noticeId, int type) {
        request("sdk/notice_log", params("action", String.valueOf(action), "notice_id", noticeId,
                "type", String.valueOf(type)), null);
    }

    /** Reports the role: type 1 a role login, 2 a role creation. */
    public void submitRole(int type, RoleData role) {
        // The role goes as one field, holding whatever text RoleData's toString gives.
        request("sdk/role", params("type", String.valueOf(type), "role", role.toString()), null);
    }

    /** The pay gate's settings for the logged-in user and this purchase. */
    public void getChargeConfig(QianxiPayInfo info, ApiCallBack callBack) {
        request("sdk/pay/charge_config", payParams(info), callBack);
    }

    /** Creates the purchase's order; the reply carries the server's order_id. */
    public void createOrder(QianxiPayInfo info, ApiCallBack callBack) {
        request("sdk/pay/order", payParams(info), callBack);
    }

    /** Whether the order is paid (paid 1 or 0). */
    public void getOrderState(String orderId, ApiCallBack callBack) {
        request("sdk/pay/order_state", params("order_id", orderId), callBack);
    }

    /** The common fields and the purchase's own. */
    private Map<String, String> payParams(QianxiPayInfo info) {
        // The purchase fields are added after the common ones and overwrite any field with the
        // same name.
        Map<String, String> params = params();
        try {
            // The purchase is turned into JSON by Gson, so each field it writes becomes a form
            // field under its serialized name, and getString turns numbers into text. A
            // JSONException leaves the map with the fields added so far.
            JSONObject fields = new JSONObject(GsonUtil.GsonToString(info));
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, fields.getString(key));
            }
        } catch (JSONException e) {
            Logger.d("pay info: " + e);
        }
        return params;
    }

    /** Loads the image at url into imageView, through the memory cache. */
    public void getNetBitmap(final String url, final ImageView imageView) {
        // On a cache hit the image is set at once on the calling thread, which must then be the
        // main thread.
        Bitmap cached = MemoryCache.getInstance(context).getBitmapFromCache(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    byte[] data = readAll(connection.getInputStream());
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    MemoryCache.getInstance(context).addBitmapToCache(url, bitmap);
                    // Posted to the main thread, since views may only be changed there.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Logger.d("image " + url + ": " + e);
                }
            }
        });
    }

    // The account pages' requests; they need a logged-in user (params adds user_id and access_token).

    /** The account page's user: name, id, bound mobile and whether the recharge-limit page is offered. */
    public void getAccountUser(ApiCallBack callBack) {
        request("sdk/account/user", params(), callBack);
    }

    public void updatePassword(String oldPassword, String newPassword, ApiCallBack callBack) {
        request("sdk/account/password", params("old_password", oldPassword, "new_password", newPassword), callBack);
    }

    /** type 1 sends the code for binding the mobile, 2 for unbinding it. */
    public void sendSmsCode(String mobile, int type, ApiCallBack callBack) {
        request("sdk/account/sms_code", params("mobile", mobile, "type", String.valueOf(type)), callBack);
    }

    public void bindPhone(String mobile, String code, ApiCallBack callBack) {
        request("sdk/account/bind_phone", params("mobile", mobile, "code", code), callBack);
    }

    public void unbindPhone(String mobile, String code, ApiCallBack callBack) {
        request("sdk/account/unbind_phone", params("mobile", mobile, "code", code), callBack);
    }

    public void realNameAuth(String realName, String idNumber, ApiCallBack callBack) {
        request("sdk/account/real_name", params("real_name", realName, "id_number", idNumber), callBack);
    }

    /** The monthly limit (0: none) and this month's paid amount, in yuan. */
    public void getRechargeLimit(ApiCallBack callBack) {
        request("sdk/account/recharge_limit", params(), callBack);
    }

    public void setRechargeLimit(int limit, ApiCallBack callBack) {
        request("sdk/account/set_recharge_limit", params("limit", String.valueOf(limit)), callBack);
    }

    public void getNotices(ApiCallBack callBack) {
        request("sdk/account/notices", params(), callBack);
    }

    public void getLoginDevices(ApiCallBack callBack) {
        request("sdk/account/devices", params(), callBack);
    }

    public void getUserInfo(ApiCallBack callBack) {
        request("sdk/account/user_info", params(), callBack);
    }

    public void updateUserInfo(String nickname, String qq, String address, ApiCallBack callBack) {
        request("sdk/account/update_user_info", params("nickname", nickname, "qq", qq, "address", address), callBack);
    }

    /** Turns the logged-in visitor into an account with this name and password. */
    public void bindAccount(String userName, String password, ApiCallBack callBack) {
        request("sdk/account/bind_account", params("user_name", userName, "password", password), callBack);
    }
}
