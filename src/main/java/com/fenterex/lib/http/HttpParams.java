/*
 * Builds request parameters. It tags maps with a fixed http_type, stamps form maps and JSON bodies
 * with shared fields, and serializes form maps into a JSON string. The shared fields are SDK
 * version, device id, time, refer and os "2", read from GameCore.sdkCommonParams at call time, so
 * that object must already hold a context. addCommonParams writes into the map it is given, while
 * buildParamCopy copies the caller's map first so the caller's map stays unchanged.
 */
package com.fenterex.lib.http;

import android.content.Context;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.JsonUtils;
import com.fenterex.lib.utils.login.AppPrefs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * 参数辅助类
 */
public class HttpParams {

    // 添加http_ytpe
    public static HashMap<String, String> withHttpType(HashMap<String, String> params) {
        // Uses a new map, so the caller's map is untouched. Caller entries are copied after
        // http_type, so a caller-supplied http_type replaces the fixed value.
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("http_type", "rastar_na_android");

        if (params != null) {
            Iterator<Entry<String, String>> iterator = params.entrySet()
                    .iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                map.put(entry.getKey(), entry.getValue());
            }
        }

        return map;
    }

    // 添加公用参数
    public static HashMap<String, String> addCommonParams(HashMap<String, String> params, String otherParams, String sign) {
        // otherParams and sign are accepted but not read in this method.
        String dev = DeviceInfo.getDeviceId2(GameCore.sdkCommonParams.mContext);
        //sdk版本号
        String sdkVersion = GameCore.getSDKVersion();
        String time = GameCore.sdkCommonParams.time;
        // A caller-supplied refer is kept, but sver, dev, time and os always overwrite whatever
        // the caller put under those keys.
        if (!params.containsKey("refer")) {
            params.put("refer", com.fenterex.lib.model.ReferResolver.resolveRefer(CoreData.getInstance().getContext()));
        }

        params.put("sver", sdkVersion);
        params.put("dev", dev);
        params.put("time", time);
        params.put("os", "2");

        return params;
    }

    /**
     * Changes and returns the same JSONObject. Unlike the form path, it also adds uid from stored
     * login data and always overwrites refer.
     */
    public static JSONObject addCommonJson(JSONObject json) {
        String dev = DeviceInfo.getDeviceId2(GameCore.sdkCommonParams.mContext);
        String sdkVersion = GameCore.getSDKVersion();
        Context mContext = GameCore.sdkCommonParams.mContext;
        String time = GameCore.sdkCommonParams.time;
        String uid = AppPrefs.getLoginUid(mContext);
        try {
            json.put("sver", sdkVersion);
            json.put("uid", uid);
            json.put("time", time);
            json.put("refer", com.fenterex.lib.model.ReferResolver.resolveRefer(CoreData.getInstance().getContext()));
            json.put("dev", dev);
            json.put("os", "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static void logRequest(String url, HashMap<String, String> params, String paramString, String... others) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            sb.append("request url -> " + url + "\n");
        }

        // Only url and paramString go into the text; params and others are not read.
        sb.append("param -> " + paramString);
        String logInfo = "请求打印结果:" + sb.toString();
    }

    public static String buildParamString(HashMap<String, String> params, String otherParams, String sign) {
        HashMap<String, String> inparams = addCommonParams(params, otherParams, sign);

        // The result is JSON text even though callers use it for form requests.
        return JsonUtils.mapToJson(inparams);
    }

    public static String buildParamCopy(HashMap<String, String> params, String otherParams, String sign) {
        // A null input gives a map that ends up holding only the common fields.
        HashMap<String, String> copy = new HashMap<>();
        if (params != null) {
            for (Entry<String, String> entry : params.entrySet()) {
                copy.put(entry.getKey(), entry.getValue());
            }
        }
        return buildParamString(copy, otherParams, sign);
    }
}
