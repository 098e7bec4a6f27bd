/*
 * Single entry point for outgoing SDK requests. Form calls copy and stamp the caller's map into a
 * JSON string; JSON calls stamp the given object in place. Both hand the text to a new
 * RequestHelper, which posts it with an optional loading dialog and error toast. The instance is a
 * lazily created singleton that holds no state.
 */
package com.fenterex.lib.http;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequestManager {

    private static HttpRequestManager instance;

    private HttpRequestManager() {
    }

    public static HttpRequestManager getInstance() {
        // Fast path without locking; createInstance checks again inside the class lock before
        // creating.
        if (instance != null) {
            return instance;
        } else {
            return createInstance();
        }
    }

    private static HttpRequestManager createInstance() {
        synchronized (HttpRequestManager.class) {
            if (instance == null) {
                instance = new HttpRequestManager();
            }
            return instance;
        }
    }


    /**
     * 发送form表单请求
     *
     * @param context 上下文
     * @param url     请求地址
     * @param params      参数
     * @param callback    回调
     * @param otherParams 其他参数
     * @param sign        签名
     * @param showloding  是否显示loading框
     */
    public void sendForm(Context context, String url, HashMap<String, String> params, Callback callback, String otherParams, String sign, boolean showloding) {
        // Same as sendFormRequest, with the error toast always enabled.
        sendFormRequest(context, url, params, callback, otherParams, sign, showloding, true);
    }

    /**
     * 发送form表单请求
     *
     * @param context     上下文
     * @param url         请求地址
     * @param params      参数
     * @param callback    回调
     * @param otherParams 其他参数
     * @param sign        签名
     * @param showloding  是否显示loading框
     * @param showToast   是否显示Toast
     */
    public void sendFormRequest(Context context, String url, HashMap<String, String> params, Callback callback, String otherParams, String sign, boolean showloding, boolean showToast) {
        // pp only reaches logRequest; the posted body is paramCopy, so http_type is not part of
        // what is sent.
        HashMap<String, String> pp = HttpParams.withHttpType(null);
        // Works on a copy so the caller's map does not receive the common fields.
        String paramCopy = HttpParams.buildParamCopy(params, otherParams, sign);
        HttpParams.logRequest(url, pp, paramCopy);
        // Each request gets a new RequestHelper, so no loading state is shared between calls.
        new RequestHelper(context, showloding).post(url, paramCopy, callback, showToast);
    }

    /**
     * 发送json请求
     *
     * @param context    上下文
     * @param url        请求地址
     * @param json       json数据
     * @param callback   回调
     * @param showloding 是否显示loading框
     * @param showToast  是否显示Toast
     */
    public void sendJson(Context context, String url, JSONObject json, Callback callback, boolean showloding, boolean showToast) {
        try {
            // Stamps the caller's object in place, so the caller sees the added keys afterwards.
            JSONObject paramJson = HttpParams.addCommonJson(json);
            String httpContent = "httpContent:" + paramJson.toString();
            HttpParams.logRequest(url, null, paramJson.toString());
            new RequestHelper(context, showloding).post(url, paramJson.toString(), callback, showToast);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
