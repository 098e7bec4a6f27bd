/*
 * Gathers device, network, screen and app facts for an Android app through static helpers, most of
 * which catch their own failures and return a fallback value instead of throwing. The identifier
 * lookups (IMEI, second IMEI, MAC, device id) share the "link_prefs" preferences file as a cache,
 * so a value found once is read back from storage on later calls. getDeviceId builds on the
 * others: it tries that cache, then the device file read through DeviceInfoStore, and only then
 * hashes IMEI, second IMEI, MAC and OAID into a new id. It writes that id back to both stores only
 * when GameCore.sdkCommonParams is set.
 */
package com.fenterex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.RequiresPermission;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.ks.sdk.util.Md5Utils;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.utils.DeviceInfoStore;
import com.fenterex.lib.utils.JsonUtils;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.utils.ZipString;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

public class DeviceInfo2 {
    /**
     * Picks the first interface holding a non-loopback address whose text has no ':' (so IPv6
     * addresses are passed over), then formats that interface's hardware address as upper-case,
     * colon-separated hex.
     */
    public static String getMacAddress() {
        InetAddress inetAddress = null;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces
                        .nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface
                        .getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.getHostAddress().contains(":")) {
                        break;
                    } else {
                        // Each rejected address is reset to null, so after the inner loop
                        // inetAddress is non-null only when a match caused the break, which is
                        // what stops the outer loop.
                        inetAddress = null;
                    }
                }
                if (inetAddress != null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If no address matched, getByInetAddress(null) throws a NullPointerException; a null
        // hardware address fails on .length. Both land in the catch and return the constant below.
        try {
            NetworkInterface networkInterface = NetworkInterface
                    .getByInetAddress(inetAddress);
            byte[] macBytes = networkInterface.getHardwareAddress();
            StringBuilder mac = new StringBuilder();
            for (int i = 0; i < macBytes.length; i++) {
                if (i != 0) {
                    mac.append(':');
                }
                String hex = Integer.toHexString(macBytes[i] & 0xFF);
                // Single-digit hex gets a leading zero, e.g. byte 0x0A gives "a" then "0a", which
                // becomes "0A" after upper-casing.
                mac.append(hex.length() == 1 ? 0 + hex : hex);
            }
            return mac.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:02";
    }

    /**
     * 手机的唯一ID
     */
    @RequiresPermission(allOf = {Manifest.permission.READ_PHONE_STATE})
    public static String getImei(Context context) {
        // A non-empty IMEI stored under "dev_imei" is returned without touching TelephonyManager
        // again.
        String imei = context.getSharedPreferences("link_prefs",
                Context.MODE_PRIVATE).getString("dev_imei", "");

        if (TextUtils.isEmpty(imei)) {
            // Any failure here, including a missing permission, is swallowed. Only a non-empty
            // result is cached, so a failed lookup is retried on the next call. The method never
            // returns null.
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("link_prefs",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("dev_imei", imei);
                    editor.commit();
                }
            } catch (Exception e) {
            }
            if (imei == null) {
                imei = "";
            }

        }

        return imei;
    }


    // 获取ip
    public static String getIpAddress (Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only a connected active network is handled. Mobile networks scan the interfaces for
            // the first non-loopback IPv4 address; Wi-Fi networks use WifiManager's int address.
            // Other types, no connection or any exception give null.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr
                                     .hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()
                                    && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    // WIFI
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);

                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();

                    String strIp = null;
                    strIp = ( ipAddress & 0xFF ) + "." +
                            ( ( ipAddress >> 8 ) & 0xFF ) + "." +
                            ( ( ipAddress >> 16 ) & 0xFF ) + "." +
                            ( ipAddress >> 24 & 0xFF );
                    return strIp;
                }
            } else {
                System.out.println("当前无网络连接,请在设置中打开网络");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取连接的wifi SSID
     * */
    public static String getWifiSsid(Context context) {
        String ssid = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(ssid == null) {
            ssid =  "";
        }
        // From API 17 the SSID may come wrapped in double quotes, which are removed here.
        // "<unknown ssid>" is mapped to "" so callers get either a real name or an empty string.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        if("<unknown ssid>".equals(ssid)) {
            return "";
        }
        return ssid;
    }

    /**
     * 有线设备的macAddress
     */
    public static String getDeviceMac(Context context) {

        // Looks up "eth1" first, then "wlan0", and falls back to getMacAddress when neither exists
        // or reading fails.
        String devMac = context.getSharedPreferences("link_prefs",
                Context.MODE_PRIVATE).getString("dev_mac", "");

        if (TextUtils.isEmpty(devMac)) {
            try {
                NetworkInterface networkInterface = NetworkInterface
                        .getByName("eth1");
                if (networkInterface == null) {
                    networkInterface = NetworkInterface.getByName("wlan0");
                }
                if (networkInterface == null) {
                    devMac = DeviceInfo2.getMacAddress();
                } else {
                    StringBuilder macSB = new StringBuilder();
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    for (int i = 0, len = macBytes.length; i < len; i++) {
                        // %02X on a byte prints its unsigned value, e.g. {0x0A, (byte) 0xFF} gives
                        // "0A:FF:" and then "0A:FF" once the trailing colon is removed.
                        macSB.append(String.format("%02X:", macBytes[i]));
                    }
                    if (macSB.length() > 0) {
                        macSB.deleteCharAt(macSB.length() - 1);
                    }
                    devMac = macSB.toString();
                }
            } catch (Exception e) {
                devMac = DeviceInfo2.getMacAddress();
            }

            // Unlike the IMEI helpers, this stores whatever was found, including the fallback
            // constant from getMacAddress, so later calls return that cached value.
            SharedPreferences.Editor editor = context.getSharedPreferences("link_prefs",
                    Context.MODE_PRIVATE).edit();
            editor.putString("dev_mac", devMac);
            editor.commit();
        }
        return devMac;
    }

    /**
     * 手机的第二个IMEI
     */
    public static String getImei2(Context context) {
        String imei2 = context.getSharedPreferences("link_prefs",
                Context.MODE_PRIVATE).getString("dev_imei2", "");

        if (TextUtils.isEmpty(imei2)) {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // getImei(int) is called by reflection with slot index 1. If the method is absent
                // or returns null, the exception is swallowed and imei2 keeps the empty value read
                // from preferences.
                Method getImei = tm.getClass().getDeclaredMethod("getImei", int.class);
                Object deviceId = getImei.invoke(tm, 1);
                imei2 = deviceId.toString();
                if (!TextUtils.isEmpty(imei2)) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("link_prefs",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("dev_imei2", imei2);
                    editor.commit();
                }
            } catch (Exception e) {
            }
            if (imei2 == null) {
                imei2 = "";
            }
        }
        return imei2;
    }

    /**
     * 本地设备Id
     * @param context
     */
    public static String getDeviceId(Context context) {
        // Lookup order is the "ls_dev" preference, then the first entry of the stored device list,
        // then a freshly derived hash.
        String devId = context.getSharedPreferences("link_prefs",
                Context.MODE_PRIVATE).getString("ls_dev", "");
        if (TextUtils.isEmpty(devId)) {
            List<com.fenterex.lib.bean.DeviceInfo> devInfoList = DeviceInfoStore.loadDevices(context);
            if (devInfoList != null && devInfoList.size() != 0)
                devId = devInfoList.get(0).getDev();

            // A dev value found in the file is copied into preferences, so the next call stops at
            // the first lookup.
            if (!TextUtils.isEmpty(devId)) { //本地文件中有dev的信息
                SharedPreferences.Editor editor = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
                editor.putString("ls_dev", devId);
                editor.commit();
            } else {
                String imei = getImei(context) ;
                String imei2 = getImei2(context);
                String mac =getDeviceMac(context);
                String oaid = OaidHelper.getInstance().getOaid(context);
                // A hardware-based id is used when any of OAID, IMEI or second IMEI is non-empty,
                // or when the MAC is non-empty and is neither fallback constant. The four values
                // are concatenated with a fixed suffix, MD5-hashed and lower-cased.
                if ((!TextUtils.isEmpty(oaid) || (!TextUtils.isEmpty(mac) && !"02:00:00:00:00:02".equals(mac) && !"02:00:00:00:00:00".equals(mac)) || !TextUtils.isEmpty(imei))
                        || !TextUtils.isEmpty(imei2)) {
                    devId = Md5Utils.getMd5(imei + imei2 + mac + oaid + "53aea7b28c16f31789540f516c73adf5").toLowerCase();
                } else {
                    // With no usable identifiers, the id hashes the MAC plus 15 random digits, so
                    // it cannot be derived again and depends on being stored.
                    devId = Md5Utils.getMd5(mac + generateRandomDigits(context, 15) + "53aea7b28c16f31789540f516c73adf5").toLowerCase();
                }
                // When sdkCommonParams is null nothing is saved, so every call derives the id
                // again, and on the random branch each call yields a different id.
                if (GameCore.sdkCommonParams != null) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
                    editor.putString("ls_dev", devId);
                    editor.commit();
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDev(devId);
                    deviceInfo.setDevImei(imei);
                    List<com.fenterex.lib.bean.DeviceInfo> infos = DeviceInfoStore.loadDevices(context);
                    File file = DeviceInfoStore.getDeviceFile(context);
                    // The file is overwritten, not appended, with a single-entry list. This
                    // happens only when no list could be read, the list is empty, or its first entry
                    // has no dev value.
                    if (infos == null || infos.isEmpty() || TextUtils.isEmpty(infos.get(0).getDev())) {
                        ArrayList<DeviceInfo> ds = new ArrayList<DeviceInfo>();
                        ds.add(deviceInfo);
                        try {
                            String devInfoJson = JsonUtils.listToJson(ds);
                            FileWriter fw = new FileWriter(file.getAbsolutePath(),
                                    false);
                            devInfoJson = ZipString.json2ZipString(devInfoJson);
                            fw.write(devInfoJson);
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }


        return devId;

    }

    /**
     * 获取手机制造商
     *
     * @return 手机制造商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取手机的分辨率
     */
    public static String getScreenResolution(Context context) {

        // On failure this returns "0*" plus whatever height was already read. Either way the text
        // keeps the "width*height" shape that getScreenWidth and getScreenHeight split on '*'.
        int height = 0;
        int width = 0;
        try {
            height = context.getResources().getDisplayMetrics().heightPixels;
            width = context.getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            return "0*" + height;
        }
        Log.d("sqsdk_m", "Run2 Calibration  resolution:" + width + "*"
                + height);
        return width + "*" + height;
    }

    /**
     * Seeds Random with the current time and appends len digits, each from nextInt(9), so each
     * digit lies in 0 to 8. The context argument is not used.
     */
    public static String generateRandomDigits(Context context, int len) {
        Random sr = new Random(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            sb.append(sr.nextInt(9));
        }

        return sb.toString();
    }

    /**
     * A ts of 0 means no recorded login. Otherwise the elapsed seconds pick a bucket, and the
     * matching phrase is inserted into the "ls_last_login_time_" resource format.
     */
    public static String getLastLoginDesc(Context context, long ts) {
        String lastLoginTime = "";
        if (ts == 0L) {
            lastLoginTime = ResourceUtil.getString(context, "ls_no_login_log");
        } else {
            String timeTip = ResourceUtil.getString(context, "ls_last_login_time_");

            // A timestamp in the future gives a negative interval, which falls in the first
            // bucket. Example: 90 minutes ago is 5400 s, below 12 h, so 5400/60/60 = 1 hour is
            // shown.
            long intervalSeconds = (System.currentTimeMillis() - ts) / 1000;
            if (intervalSeconds < 60) {//1分钟内
                lastLoginTime = String.format(timeTip, "刚刚");
            } else if (intervalSeconds < ((60 * 60))) {
                lastLoginTime = String.format(timeTip, (intervalSeconds / 60) + "分钟内");
            } else if (intervalSeconds < ((12 * 60 * 60))) {
                lastLoginTime = String.format(timeTip, (intervalSeconds / 60 / 60) + "小时前");
            } else if (intervalSeconds < (24 * 60 * 60)) {
                lastLoginTime = String.format(timeTip, "1天内");
            } else if (intervalSeconds < (7 * 24 * 60 * 60)) {//1天-1周
                lastLoginTime = String.format(timeTip, (intervalSeconds / 60 / 60 / 24) + "天前");
            } else if (intervalSeconds < (30 * 24 * 60 * 60)) {//1周-1月
                lastLoginTime = String.format(timeTip, "1周前");
            } else if (intervalSeconds < (365 * 24 * 60 * 60)) {//1月-1年
                lastLoginTime = String.format(timeTip, "1月前");
            } else {//1年以上
                lastLoginTime = String.format(timeTip, "1年前");
            }

        }

        return lastLoginTime;
    }

    static {
        DeviceInfo di = new DeviceInfo();
    }

    /**
     * 获取应用签名的摘要值
     *
     * @param context       上下文
     * @param algorithmName 摘要算法名
     * @return 摘要的十六进制字符串
     */
    public static String getSignatureHash(Context context, String algorithmName) {
        // From API 28 signers come from signingInfo's APK contents signers; earlier versions use
        // the signatures field. In both cases only the first signature is hashed.
        boolean hasApkContentsSigners = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        String hexDigest = "";
        try {
            // 得到包管理器
            PackageManager manager = context.getPackageManager();
            // 得到应用的包信息
            Signature[] signatures;
            if (hasApkContentsSigners) {
                signatures = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            } else {
                signatures = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            // 获取第一个签名的Hash值
            byte[] signatureHash = MessageDigest.getInstance(algorithmName).digest(signatures[0].toByteArray());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte tempByte : signatureHash) {
                String hexString = Integer.toHexString(tempByte & 0xFF);
                hexString = hexString.toUpperCase();
                // Each byte becomes two upper-case hex digits, e.g. 0x05 gives "05", so the result
                // is twice the digest length.
                if (hexString.length() == 1) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(hexString);
            }
            hexDigest = stringBuilder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hexDigest;
    }

    /**
     * 文本复制
     *
     * @param textContent 需要复制的内容
     * @param toastTip    提示
     */
    public static boolean copyToClipboard(Context context, String textContent, String toastTip) {
        boolean result = false;
        try {
            // Null or empty text returns false with no toast. Otherwise the toast is shown and
            // true returned even when no ClipboardManager was available.
            if (textContent != null) {
                if (!"".equals(textContent)) {
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clipData = ClipData.newPlainText(null, textContent);
                        clipboard.setPrimaryClip(clipData);
                        if (clipboard.hasPrimaryClip()) {
                            ClipData.Item item = clipboard
                                    .getPrimaryClip().getItemAt(0);
                            item.getText(); // 剪贴板的内容！！
                        }
                    }
                    ToastUtil.toast(context, toastTip);
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static String getScreenHeight(Context context) {
        String screenres = getScreenResolution(context);
        // Takes the text after '*' and round-trips it through Integer, so a non-numeric part would
        // throw NumberFormatException to the caller.
        String s = screenres.substring(screenres.indexOf("*") + 1);
        Integer h = Integer.valueOf(s);
        return h + "";
    }

    /**
     * Returns null when the asset cannot be opened. If loading fails partway, the Properties
     * object is returned with whatever was read before the error.
     */
    public static Properties loadProperties(Context context, String fileName) {

        Properties props = null;
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(fileName);
            props = new Properties();
            props.load(is);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return props;
    }

    public static String getScreenWidth(Context context) {
        String screenres = getScreenResolution(context);
        // Takes the text before '*', the width part of getScreenResolution's result.
        String s = screenres.substring(0, screenres.indexOf("*"));
        Integer w = Integer.valueOf(s);
        return w + "";
    }

    public static String getActiveNetworkTypeName(Context context) {
        String name = null;
        try {
            // With no active network, getActiveNetworkInfo returns null; the resulting exception
            // is caught and the literal text "NULL" is returned.
            name = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo().getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
            name = "NULL";
        }

        return name;
    }

    public static String getTimeZoneId() {

        // When the default zone's short display name equals this fixed localized text, "GMT+08:00"
        // is returned instead of that name.
        if (TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).contentEquals("格林尼治标准时间")) {
            return "GMT+08:00";
        }

        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 得到本机号码
     */
    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context context) {

        // Returns "" only when the lookup throws; otherwise whatever getLine1Number gives is
        // passed through unchanged.
        String phoneNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = telephonyManager.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "1.0.0.0";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
