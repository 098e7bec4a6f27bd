/*
 * Runs one HTTP request on the AsyncTaskCompat background thread and hands the outcome to a
 * Callback. onPreExecute shows the optional dialog. doInBackground sends a GET when method is
 * exactly "GET", a JSON POST when a body is given, and otherwise fails at once. Every branch packs
 * the status code, the response text or the error into a RequestParams serialized as JSON.
 * onPostExecute parses that back, dismisses the dialog and passes either an error JSON or the
 * decrypted response to the callback.
 */
package com.fenterex;

import android.app.Dialog;
import android.os.Build;
import android.webkit.WebSettings;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.fenterex.lib.utils.JsonUtils;
import com.fenterex.lib.http.AsyncTaskCompat;
import com.fenterex.lib.http.HttpUtils;
import com.fenterex.lib.http.crypto.DesCipher;

public class HttpTask extends AsyncTaskCompat {

    public String url;
    public String body;
    public Dialog dialog;
    public Callback callback;
    public String method;
    /**
     * isEncrypt, decrypted and showToast are read while the task runs, so set them before starting
     * it.
     */
    public boolean isEncrypt = false;
    public boolean decrypted = false;
    public boolean showToast = true;
    public DesCipher cipher = new DesCipher();

    @Override
    public String doInBackground(String[] params) {
        String result = null;
        // The match is case sensitive, so "get" or a null method is sent as a POST when a body
        // exists.
        if("GET".equals(method)) {
            String httpUrl = url;
            RequestParams resultData = new RequestParams();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setUseCaches(true);
                connection.setRequestMethod("GET");
                connection.addRequestProperty("Connection", "Keep-Alive");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    connection.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(CoreData.getInstance().getContext()));
                }
                connection.connect();
                resultData.code = connection.getResponseCode();
                // Only 200 counts as success. Any other status leaves message unset, keeps the
                // server's error header in extras and reports it.
                if (resultData.code == HttpURLConnection.HTTP_OK) {
                    resultData.message = HttpUtils.readStream(connection.getInputStream());
                } else {
                    resultData.extras.put("error", connection.getHeaderField("error"));
                    HttpUtils.reportError(httpUrl, connection.getHeaderField("error"));
                }
                connection.disconnect();
            } catch (Exception e) {  // 其他异常，显示的toast消息，统一是异常信息
                // A failure before a response keeps the exception text in data. Timeouts are not
                // passed to reportError.
                resultData.data = e.getMessage();
                if(!(e instanceof SocketTimeoutException)) {
                    HttpUtils.reportError(httpUrl, e.getMessage());
                }
            }
            result = JsonUtils.toJson(resultData);
        } else if(this.body != null) {
            String bodyStr = this.body;
            // If encryption throws, bodyStr still holds the plain body and the request is sent
            // unencrypted.
            if (isEncrypt) {
                try {
                    bodyStr = cipher.encrypt(bodyStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String httpUrl = url;
            RequestParams resultData = new RequestParams();
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the Content-Type header.
                byte[] data = bodyStr.getBytes();
                HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    connection.setRequestProperty("User-Agent", WebSettings.getDefaultUserAgent(CoreData.getInstance().getContext()));
                }
                connection.connect();
                // The body is written and the stream closed before getResponseCode, which then
                // waits for the reply.
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.write(data);
                out.flush();
                out.close();
                resultData.code = connection.getResponseCode();
                if (resultData.code == HttpURLConnection.HTTP_OK) {
                    resultData.message = HttpUtils.readStream(connection.getInputStream());
                } else {
                    resultData.extras.put("error", connection.getHeaderField("error"));
                    HttpUtils.reportError(httpUrl, connection.getHeaderField("error"));
                }
                connection.disconnect();
            } catch (Exception e) {  // 其他异常，显示的toast消息，统一是异常信息
                resultData.data = e.getMessage();
                if(!(e instanceof SocketTimeoutException)) {
                    HttpUtils.reportError(httpUrl, e.getMessage());
                }
            }
            result = JsonUtils.toJson(resultData);
        } else {
            String httpUrl = url;
            RequestParams resultData = new RequestParams();
            // Throwing null raises a NullPointerException, so a missing body takes the same catch
            // path as a failed request and is reported the same way.
            try {
                // 无请求体，直接按异常处理
                throw null;
            } catch (Exception e) {  // 其他异常，显示的toast消息，统一是异常信息
                resultData.data = e.getMessage();
                if(!(e instanceof SocketTimeoutException)) {
                    HttpUtils.reportError(httpUrl, e.getMessage());
                }
            }
            result = JsonUtils.toJson(resultData);
        }
        return result;
    }

    @Override
    public void onPostExecute(String res) {

        super.onPostExecute(res);

        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The string built in doInBackground is parsed back, and any code other than 200 counts as
        // failure.
        RequestParams params = JsonUtils.jsonToObject(res, RequestParams.class);
        boolean requestSuccess = params.code == HttpURLConnection.HTTP_OK;
        if(!requestSuccess) {		// 后台返回错误
            // The toast and the msg field both use params.data, so the callback gets JSON such as
            // {"code":-1,"msg":"..."}.
            if(showToast) ToastUtil.toast(CoreData.getInstance().getContext(), params.data);
            Map<String, Object> rst = new HashMap<>();
            rst.put("code", -1);
            rst.put("msg", params.data);
            callback.callback(new JSONObject(rst).toString());
        } else {
            String msg = params.message;
            // With decrypted false, the response goes through the cipher. If decryption throws,
            // the raw response text is passed on unchanged.
            if(!decrypted) {
                try {
                    msg = cipher.decrypt(msg);
                    decrypted = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // callback is used without a null check, so every task needs one.
            callback.callback(msg);
        }
    }

    public HttpTask(String method, String url, String body, Callback callback, Dialog dialog) {
        super();
        this.url = url;
        this.body = body;
        this.dialog = dialog;
        this.callback = callback;
        this.method = method;
    }

    @Override
    public void onCancelled() {
        // Only dismisses a dialog that is still showing, and no callback is made here.
        super.onCancelled();
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // A failure to show the dialog is only logged, so the request still goes ahead.
        try {
            if(dialog != null && !dialog.isShowing()) dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
