/*
 * Exposes a set of @JavascriptInterface methods to a page in a WebView. These let the page show or
 * dismiss its host view through ContentViewCallback, copy text, open mail or external links,
 * report a payment cancel, log out, save a screenshot, and read a JSON bundle of account and
 * device data. WebView calls these methods on a background thread, so most of them post UI work to
 * mainHandler. The app name, version name and device id are read once, lazily, and kept in fields
 * for this bridge's lifetime.
 */
package com.fenterex.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.device.oaid.OaidProvider;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.weidgets.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsBridge {

    private WebView webview;
    private Context context;
    private ContentViewCallback callback;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String gName;
    private String versionName;
    private String dev;

    public JsBridge(WebView webview, @NonNull ContentViewCallback callback) {
        this.webview = webview;
        // The context is taken from the WebView and is used for every system service and
        // startActivity call below.
        context = webview.getContext();
        this.callback = callback;
    }

    private String getDev() {
        if (TextUtils.isEmpty(dev)) {
            // Only a non-empty id is kept, so an empty result is looked up again on the next call.
            dev = DeviceInfo.getDeviceId2(context);
        }
        return dev;
    }

    private String getGName() {
        if (TextUtils.isEmpty(gName)) {
            gName = DeviceInfo.getAppName(context);
        }
        return gName;
    }
    private String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            versionName = DeviceInfo.getVersionName(context);
        }
        return versionName;
    }

    @JavascriptInterface
    public void CopyStringWithString(String text) {
        DeviceInfo.copyToClipboard(context, text, "");
    }

    @JavascriptInterface
    public void closeContentView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because the callback changes the host view.
                callback.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void contentNoticeView(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 1 shows the view and 0 dismisses it. Any other value does nothing.
                if (state == 1) {
                    callback.show();
                } else if (state == 0) {
                    callback.dismiss();
                }
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("MissingPermission")
    public String getInfo() {
        // Only a page on the SDK's own hosts gets the account and device data
        if (webview instanceof ProgressWebView && !((ProgressWebView) webview).isSdkPage()) {
            return "";
        }
        // The result is JSON with two objects: "userinfo" holds the login token, account and phone
        // number, and "sysinfo" holds device, network and app fields.
        HashMap<String, String> userinfo = new HashMap<>();
        userinfo.put("token", AppPrefs.getLoginToken(context));
        userinfo.put("account", AppPrefs.getLoginAccount(context));
        userinfo.put("phone", DeviceInfo.getPhoneNumber(context));

        HashMap<String, String> sysinfo = new HashMap<>();
        sysinfo.put("mac", DeviceInfo.getMacAddress2(context));
        sysinfo.put("imei", DeviceInfo.getImei(context));//设备imei
        sysinfo.put("imei2", DeviceInfo.getImei2(context));//设备副imei
        sysinfo.put("brand", DeviceInfo.getManufacturer());//设备品牌
        sysinfo.put("mode", DeviceInfo.getModel());//设备型号
        sysinfo.put("wpi", DeviceInfo.getScreenWidth(context));
        sysinfo.put("hpi", DeviceInfo.getScreenHeight(context));
        // The platform code is always the fixed value "2".
        sysinfo.put("os", "2");
        sysinfo.put("osver", DeviceInfo.getOsVersion());
        // "pver" is read fresh on every call, while "versionName" below uses the cached value.
        // Both come from getVersionName.
        sysinfo.put("pver", DeviceInfo.getVersionName(context));
        sysinfo.put("dpgn", context.getPackageName());
        sysinfo.put("nwk", DeviceInfo.getNetworkType(context));
        sysinfo.put("ssid", DeviceInfo.getWifiSsid(context));
        sysinfo.put("bssid", DeviceInfo.getWifiMacAddress(context));
        sysinfo.put("tzone", DeviceInfo.getTimeZoneName());
        sysinfo.put("gname", getGName());
        sysinfo.put("host", com.fenterex.lib.config.ApiUrls.domain);
        // This is null when there is no connected network or the network is neither Wi-Fi nor
        // mobile.
        sysinfo.put("ip_lan", DeviceInfo.getIpAddress2(context));
        sysinfo.put("refer", ReferResolver.resolveRefer(context));
        sysinfo.put("versionName", getVersionName());
        sysinfo.put("dev", getDev());
        sysinfo.put("oaid", OaidProvider.getInstance().getOaid(context));
        sysinfo.put("android_id", DeviceInfo.getAndroidId(context));
        sysinfo.put("signature_md5", DeviceInfo.getSignatureDigest(context, "MD5"));
        HashMap<String, Object> map = new HashMap<>();
        map.put("userinfo", userinfo);
        map.put("sysinfo", sysinfo);
        return new JSONObject(map).toString();
    }

    /**
     * 隐藏内容
     */
    @JavascriptInterface
    public void hiddenContentView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dismiss();
            }
        });
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void logout() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LSCore.getInstance().logout(context);
            }
        });
    }

    /**
     * 打开邮箱发送邮件{"mailto":"...", "subject":"...", "body":"..."}
     */
    @JavascriptInterface
    public void openMialWithString(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Keys missing from the JSON become "" through optString. For example,
            // {"mailto":"a@b"} gives the URI "mailto:a@b" with an empty subject and body.
            String mailto = "mailto:" + jsonObject.optString("mailto");
            Uri uri = Uri.parse(mailto);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, jsonObject.optString("subject"));//标题
            intent.putExtra(Intent.EXTRA_TEXT, jsonObject.optString("body"));//内容
            // The user picks a mail app from a chooser. A parse or launch failure is only printed.
            context.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openOutApWithString(final String url) {
        try {
            // The URL is parsed as given and opened with ACTION_VIEW. If no app can handle it, a
            // toast is shown.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            ToastUtil.toast(context, "跳转失败");
            e.printStackTrace();
        }
    }

    /**
     * 点击支付返回
     */
    @JavascriptInterface
    public void pcb() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no listener has been registered with CoreData.
                if (CoreData.getInstance().getListener() != null) {
                    CoreData.getInstance().getListener().payCancel();
                }
            }
        });
    }

    /**
     * 内容页截屏保存
     */
    @JavascriptInterface
    public void saveContentViewAsImage() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the main thread because it reads the WebView. Failures are printed
                    // and not passed back to the page.
                    ContentImageSaver.saveAsImage(context, webview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Implemented by the view that hosts the page. The bridge calls show and dismiss on the main
     * thread.
     */
    public interface ContentViewCallback {
        void setCancelable(int type);

        void show();

        void dismiss();
    }

    /**
     * 设置弹窗是否可取消
     */
    @JavascriptInterface
    public void setCancelable(final int type) {
        // Unlike the other callback calls, this one runs directly on the thread WebView used for
        // the JavaScript call.
        callback.setCancelable(type);
    }

    /**
     * 显示内容
     */
    @JavascriptInterface
    public void showContentView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.show();
            }
        });
    }
}
