/*
 * Builds JSON POST requests and hands them to HttpTask for asynchronous, encrypted sending,
 * optionally behind a progress dialog the user cannot cancel. postWithParams copies the caller's
 * parameters and adds the device, time, version and refer fields itself, while postJson leaves the
 * common fields to HttpParams.addCommonJson. Both log the body before sending it. A lazily created
 * shared instance is reached through getInstance.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.http.Callback;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.http.HttpParams;

public class HttpRequester {

    public static HttpRequester instance;

    public void postWithParams(Context context, String url, HashMap<String, String> params, Callback callback, String method, String proxyUrl,
                               boolean needLoading, boolean showToast) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("http_type", "example_na_android");
        Map<String, String> data = new HashMap<>();
        // A null params map is allowed and produces a body holding only the common fields added
        // below.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
        }
        String deviceId = DeviceInfo2.getDeviceId(GameCore.sdkCommonParams.mContext);
        String timeStamp = GameCore.sdkCommonParams.time;
        String sdkVersion = GameCore.getSDKVersion();
        // refer is filled in only when the caller did not supply one, so a value from the caller
        // wins.
        if (!data.containsKey("refer")) {
            data.put("refer", ReferResolver.resolveRefer(CoreData.getInstance().getContext()));
        }
        // These four keys are written after the copy, so they always replace any caller value with
        // the same name; os is always the string 2.
        data.put("sver", sdkVersion);
        data.put("dev", deviceId);
        data.put("time", timeStamp);
        data.put("os", "2");
        JSONObject object = new JSONObject(data);
        HttpParams.logRequest(url, null, object.toString());
        Dialog progressDialog = null;
        context.getApplicationContext();
        if (needLoading) {
            // The dialog is only built here and handed to HttpTask; setCancelable(false) keeps the
            // back key from closing it.
            progressDialog = new ProgressDialog2(context);
            progressDialog.setCancelable(false);
        }
        HttpTask task = new HttpTask("POST", url, object.toString(), callback, progressDialog);
        task.showToast = showToast;
        task.isEncrypt = true;
        task.executeAsync();
    }

    public void postJson(Context context, String url, JSONObject params, Callback callback, boolean needLoading, boolean showToast) {
        try {
            Dialog progressDialog = null;
            JSONObject jsonObject = HttpParams.addCommonJson(params);
            HttpParams.logRequest(url, null, jsonObject.toString());
            context.getApplicationContext();
            if (needLoading) {
                progressDialog = new ProgressDialog2(context);
                progressDialog.setCancelable(false);
            }
            HttpTask task = new HttpTask("POST", url, jsonObject.toString(), callback, progressDialog);
            task.showToast = showToast;
            task.isEncrypt = true;
            task.executeAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fast path reads instance without locking; only the first creation goes through the
     * synchronized createInstance.
     */
    public static HttpRequester getInstance() {
        if (instance != null) {
            return instance;
        }
        return createInstance();
    }

    public static HttpRequester createInstance() {
        // Checking for null again inside the lock means that concurrent first callers still end up
        // sharing a single instance.
        synchronized (HttpRequester.class) {
            if (instance == null) {
                instance = new HttpRequester();
            }
        }
        return instance;
    }


}
