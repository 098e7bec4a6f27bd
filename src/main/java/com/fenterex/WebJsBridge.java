/*
 * Gives page JavaScript in a WebView a set of native actions: show, hide or close the hosting
 * content view, log out, report a cancelled payment, open links or mail apps, copy text, save a
 * screenshot, and read account and device details as JSON. JavascriptInterface methods are called
 * on a WebView background thread, so the UI and SDK actions are posted to mainHandler.
 * setCancelable, the link and mail openers, copying and getInfo run directly on the calling
 * thread. The host supplies a ContentViewCallback that does the actual showing and dismissing, and
 * getInfo keeps the game name, device id and version name in public fields after the first lookup.
 */
package com.fenterex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ContentImageSaver;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebJsBridge {

    public Context context;
    public WebView webView;
    public ContentViewCallback callback;

    /**
     * Bound to the main looper, so posted runnables reach UI code no matter which thread called
     * the bridge.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebJsBridge(WebView webContent, @NonNull ContentViewCallback callback) {
        this.webView = webContent;
        // The context comes from the WebView and is used for every intent and lookup below.
        this.context = webContent.getContext();
        this.callback = callback;
    }

    @JavascriptInterface
    public void showContentView(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.show();
            }
        });
    }

    /**
     * Both hiddenContentView and closeContentView call dismiss, so the host callback cannot tell
     * them apart.
     */
    @JavascriptInterface
    public void hiddenContentView(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dismiss();
            }
        });

    }

    @JavascriptInterface
    public void closeContentView(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dismiss();
            }
        });
    }

    /* 1显示contentview0隐藏*/
    @JavascriptInterface
    public void contentNoticeView(final int flag){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(flag == 1){
                    callback.show();
                }else if(flag == 0){
                    callback.dismiss();
                }
            }
        });
    }

    @JavascriptInterface
    public void logout(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LSCore.getInstance().logout(context);
            }
        });
    }

    /* 设置是否可取消 */
    @JavascriptInterface
    public void setCancelable(int cancelable){
        // Unlike show and dismiss, this reaches the callback on the JavaScript bridge thread, not
        // on the main thread.
        callback.setCancelable(cancelable);
    }

    /**
     * Tells the registered payment listener that the payment was cancelled; when no listener is
     * set, nothing happens.
     */
    @JavascriptInterface
    public void pcb() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(CoreData.getInstance().getListener() != null){
                    CoreData.getInstance().getListener().payCancel();
                }
            }
        });
    }

    /* 打开普通h5网页或app */
    @JavascriptInterface
    public void openOutApWithString(String url){
        // Any URI string goes to ACTION_VIEW, so web links open a browser and app schemes open the
        // matching app. If no activity accepts it or the launch throws, a toast is shown.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }catch (Exception e){
            ToastUtil.toast(context,"跳转失败");
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void CopyStringWithString(String text){
        DeviceInfo2.copyToClipboard(context, text, "");
    }

    @JavascriptInterface
    public void openMialWithString(String params){
        // params must be a JSON object with mailto, subject and body. A missing key becomes an
        // empty string through optString, and malformed JSON is only logged.
        try{
            JSONObject json = new JSONObject(params);
            String url = "mailto:" + json.optString("mailto");
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra(Intent.EXTRA_SUBJECT, json.optString("subject"));
            it.putExtra(Intent.EXTRA_TEXT, json.optString("body"));
            context.startActivity(Intent.createChooser(it, "请选择邮件类应用"));;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /* 返回js所需的信息 */
    @SuppressLint("MissingPermission")
    @JavascriptInterface
    public String getInfo(){
        // Only a page on the SDK's own hosts gets the account and device data
        if (webView instanceof ProgressWebView && !((ProgressWebView) webView).isSdkPage()) {
            // Returns an empty string, not empty JSON, for a ProgressWebView showing a non-SDK
            // page; a WebView of any other type always gets the data.
            return "";
        }
        // The result has the shape {"userinfo": {...}, "sysinfo": {...}}, and the login token,
        // account and phone number go under userinfo.
        Map<String,Object> userinfo = new HashMap<>();
        userinfo.put("token", AccountStore.getToken(context));
        userinfo.put("account", AccountStore.getAccount(context));
        userinfo.put("phone", DeviceInfo2.getPhoneNumber(context));

        Map<String,Object> sysinfo = new HashMap<>();
        sysinfo.put("mac", DeviceInfo2.getDeviceMac(context));
        sysinfo.put("imei", DeviceInfo2.getImei(context));
        sysinfo.put("imei2", DeviceInfo2.getImei2(context));
        sysinfo.put("brand", Build.MANUFACTURER);
        sysinfo.put("mode", Build.MODEL);
        sysinfo.put("wpi", DeviceInfo2.getScreenWidth(context));
        sysinfo.put("hpi",DeviceInfo2.getScreenHeight(context));
        sysinfo.put("os", "2");
        sysinfo.put("osver", Build.VERSION.RELEASE);
        sysinfo.put("pver", DeviceInfo2.getAppVersionName(context));
        sysinfo.put("dpgn",context.getPackageName());
        sysinfo.put("nwk", DeviceInfo2.getActiveNetworkTypeName(context));
        sysinfo.put("ssid", DeviceInfo2.getWifiSsid(context));
        // bssid is filled from WifiInfo.getMacAddress and stays empty if reading it throws.
        String bssid = "";
        try{
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            bssid = wifiInfo.getMacAddress();
        }catch (Exception e){
            e.printStackTrace();
        }
        sysinfo.put("bssid", bssid);
        sysinfo.put("tzone",DeviceInfo2.getTimeZoneId());
        // gameName, versionName and deviceId are looked up only while empty and then reused from
        // the public fields, so a host that sets them first skips the lookup.
        if(TextUtils.isEmpty(gameName)){
            gameName = DeviceInfo.getAppName(context);
        }
        sysinfo.put("gname", gameName);
        sysinfo.put("host", ApiUrls.domain);
        sysinfo.put("ip_lan",DeviceInfo2.getIpAddress(context));
        sysinfo.put("refer",ReferResolver.resolveRefer(context));
        if(TextUtils.isEmpty(versionName)){
            versionName = DeviceInfo2.getAppVersionName(context);
        }
        sysinfo.put("versionName",versionName);
        if(TextUtils.isEmpty(deviceId)){
            deviceId = DeviceInfo2.getDeviceId(context);
        }
        sysinfo.put("dev",deviceId);
        sysinfo.put("oaid",OaidHelper.getInstance().getOaid(context));
        String androidId = "";
        try {
            // An ANDROID_ID lookup that fails or returns null becomes an empty string.
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null) { androidId = ""; }
        } catch (Exception e) {
        }
        sysinfo.put("android_id",androidId);
        sysinfo.put("signature_md5",DeviceInfo2.getSignatureHash(context,"MD5"));
        Map<String,Object> map = new HashMap<>();
        map.put("userinfo",userinfo);
        map.put("sysinfo",sysinfo);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /* 保存当前webView截屏 */
    @JavascriptInterface
    public void saveContentViewAsImage() {
        // The capture is posted to the main thread because it works on the WebView; a failure is
        // only logged.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentImageSaver.saveAsImage(context,webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Filled by getInfo; a null or empty value triggers a fresh lookup on the next call.
     */
    public String gameName;

    public String deviceId;

    public String versionName;

    /**
     * Implemented by the host. This bridge calls show and dismiss only on the main thread, and
     * setCancelable on the bridge thread.
     */
    public interface ContentViewCallback{
        void show();
        void dismiss();
        void setCancelable(int cancelable);
    }

}
