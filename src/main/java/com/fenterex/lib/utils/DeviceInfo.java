/*
 * Collects device, network, app and screen details for the SDK as plain strings, and almost every
 * getter turns a failure into a default value instead of throwing. Several values are cached on
 * first success: IMEI, second IMEI and MAC go to AppPrefs, and the device id goes to SpUtils2 and
 * DeviceInfoStore. getDeviceId2 ties these together by hashing IMEI, second IMEI, MAC and OAID
 * into one id. Screen width and height both parse the same "width*height" string built by
 * getScreenResolution.
 */
package com.fenterex.lib.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresPermission;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.ks.sdk.util.Md5Utils;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.utils.device.oaid.OaidProvider;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.utils.login.SpUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.TimeZone;

public class DeviceInfo {

    static {
        // Creates a bean DeviceInfo once, when this class is first loaded, and does not keep the
        // instance.
        new com.fenterex.lib.bean.DeviceInfo();
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer;
    }

    public static String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8 ) & 0xFF) + "." +
                ((ipAddress >> 16 ) & 0xFF) + "." +
                ( ipAddress >> 24 & 0xFF) ;
    }

    public static String getAndroidId(Context context){
        String id="";
        try {
            // Any failure, or a null from the resolver, gives "".
            id = Settings.System.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id==null)id="";
        }catch (Exception e){
            // 读取失败时返回空字符串
        }
      return  id;
    }
    /**
     * Seeded with the current time, so two calls in the same millisecond give the same digits. The
     * context argument is not used.
     */
    public static String randomNumericString(Context context, int len) {
        Random rand = new Random(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            sb.append(rand.nextInt(9));
        }
        return sb.toString();
    }
    /**
     * The argument is subtracted from System.currentTimeMillis() and then divided by 1000, so it
     * is treated as an epoch time in milliseconds. Zero means no login was recorded. For example,
     * a login 90,000 ms ago gives duration 90 s, which is under 3600, so the text reads 90/60 = 1
     * followed by "分钟内".
     */
    public static String getLastLoginText(Context context,long seconds){
        String text = "";
        if (seconds == 0){
            text = ResourceUtil.getStringByName(context, "ls_no_login_log");
        }else{
            text = ResourceUtil.getStringByName(context, "ls_last_login_time_");
            long time = System.currentTimeMillis();
            // The difference is turned into a string and parsed back, which leaves the whole
            // seconds unchanged.
            String time_text = (time - seconds) / 1000 + "";
            long duration = Long.parseLong(time_text);
            if (duration < 60l){
                text = String.format(text,"刚刚");
            }else if (duration < 60l * 60l){
                text = String.format(text,(duration / 60l)+"分钟内");
            }else if (duration < 60l * 60l * 12l){//12小时
                text = String.format(text,(duration / 60l / 60l)+"小时前");
            }else if (duration < 60l * 60l * 24l){
                text = String.format(text,"1天内");
            }else if (duration < 60l * 60l * 24l * 7l){
                // From 1 day up to 7 days, whole days are shown, for example 200,000 s / 86,400 =
                // 2.
                text = String.format(text,(duration / 60l /60l / 24l)+"天前");
            }else if (duration < 60l * 60l * 24l * 30l){
                text = String.format(text,"1周前");
            }else if (duration < 60l * 60l * 24l * 365l){
                text = String.format(text,"1月前");
            }else{
                text = String.format(text,"1年前");
            }
        }
        return text;
    }
    /**
     * 获得signature md5
     */
    public static String getSignatureDigest(Context context, String algorithm) {
        String hexDigest = "";
        try {
            // API 28 and later read the signer through SigningInfo; older releases use the
            // GET_SIGNATURES flag. Both branches hash only the first signer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //最新方法
                SigningInfo signatureInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                Signature[] signatures = signatureInfo.getApkContentsSigners();
                byte[] signature = signatures[0].toByteArray();

                MessageDigest md = MessageDigest.getInstance(algorithm);
                byte[] digest = md.digest(signature);
                StringBuilder hexString = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 0xFF turns negative bytes into 0..255, and single-digit results
                    // get a leading zero, so every byte gives exactly two uppercase hex
                    // characters. For example, 0x0A gives "A", which is padded to "0A".
                    String s = Integer.toHexString(0xFF & b).toUpperCase();
                    if (s.length() == 1) {
                        hexString.append("0");
                    }
                    hexString.append(s);
                }
                hexDigest = hexString.toString();
            } else {
                //以前的老方法
                PackageManager pm = context.getPackageManager();
                String packageName = context.getPackageName();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                Signature[] signatures = packageInfo.signatures;
                Signature signature = signatures[0];

                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                byte[] digest = messageDigest.digest(signature.toByteArray());
                StringBuilder hexString = new StringBuilder();
                for (byte b : digest) {
                    String s = Integer.toHexString(0xFF & b).toUpperCase();
                    if (s.length() == 1) {
                        hexString.append("0");
                    }
                    hexString.append(s);
                }
                hexDigest = hexString.toString();
                return hexDigest;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hexDigest;
    }

    private static String cleanSsid(String ssid) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, WifiInfo wraps UTF-8 SSIDs in double quotes, so a single pair of
            // surrounding quotes is removed.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        // The system returns this placeholder when the SSID cannot be read, so it is mapped to "".
        return "<unknown ssid>".equals(ssid) ? "" : ssid;
    }

    /**
     * 复制文字到粘贴板
     *
     * @param context
     * @param text    要复制到粘贴板的文字,如果为空,则不作任何操作
     * @param msg     复制的提示
     */
    public static boolean copyToClipboard(Context context, String text, String msg) {
        // A null or empty text returns false without touching the clipboard or showing a toast.
        if (text == null || "".equals(text)) {
            return false;
        }
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clipData = ClipData.newPlainText(null, text);
                cm.setPrimaryClip(clipData);
                if (cm.hasPrimaryClip()) {
                    ClipData primaryClip = cm.getPrimaryClip();
                    ClipData.Item item = primaryClip.getItemAt(0);
                    item.getText();
                }
            }
            // The toast is shown and true is returned even when no ClipboardManager was found.
            ToastUtil.toast(context, msg);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // The label is looked up for this app's own package through the application context.
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationInfo = null;
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 使用java API获取本机内网IP地址，非回环、非IPv6地址
     */
    private static InetAddress getLocalIpAddress() {
        InetAddress ipaddress = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // A host address with no colon is IPv4, so the first non-loopback IPv4 address
                    // found ends both loops. The result is null when there is none or when
                    // enumeration fails.
                    if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":")) {
                        ipaddress = ip;
                        break;
                    }
                }
                if (ipaddress != null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipaddress;
    }

    /**
     * 加载指定文件名的Properties，该properties文件基于assets目录
     */
    public static Properties loadProperties(Context context, String fileName) {

        Properties properties = null;
        InputStream inputStream;
        try {
            // The file is read from assets. If it cannot be opened, null is returned; if loading
            // fails partway, the Properties object is returned with whatever was read.
            inputStream = context.getResources().getAssets().open(fileName);
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;

    }

    /**
     * 使用Java API，通过本机内网IP对应的网卡获取Mac地址
     */
    private static String getMacFromInterface() {
        // This default is returned whenever lookup fails. That includes a null local address or
        // interface, which throws inside the try block.
        String macSerial = "02:00:00:00:00:02";
        try {
            NetworkInterface byInetAddress = NetworkInterface
                    .getByInetAddress(getLocalIpAddress());
            byte data[] = byInetAddress.getHardwareAddress();
            StringBuilder mac = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                if (i != 0)
                    mac.append(':');
                // Each byte is padded to two lowercase hex digits and joined with colons, then the
                // whole string is uppercased. For example, bytes 0x0A and 0xFF give "0a:ff", which
                // becomes "0A:FF".
                String hex = Integer.toHexString(0xff & data[i]);

                if (hex.length() == 1)
                    hex = "0" + hex;
                mac.append(hex);
            }
            macSerial = mac.toString();
            return macSerial.toUpperCase();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
        return macSerial;

    }

    /**
     * 获取屏幕分辨率
     *
     * @param ctx
     * @return 屏幕分辨率
     */
    private static String getScreenResolution(Context ctx) {
        int width;
        int height = 0;
        try {
            height = ctx.getResources().getDisplayMetrics().heightPixels;
            width = ctx.getResources().getDisplayMetrics().widthPixels;
            Log.d("sqsdk_m", "Run2 Calibration  resolution:" + width + "*" + height);
        } catch (Exception e) {
            // If reading the metrics fails, the width becomes 0, so callers still get a parseable
            // "0*h" string.
            return "0*" + height;
        }
        return width + "*" + height;
    }

    public static String getModel() {
        String model = Build.MODEL;
        return model;
    }

    /**
     * 获取Wifi Mac地址
     */
    public static String getWifiMacAddress(Context context) {
        String address = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            address = wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    public static String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        return osVersion;
    }

    /**
     * 获取屏幕高度
     *
     * @param ctx
     * @return 屏幕高度
     */
    public static String getScreenHeight(Context ctx) {
        String s = DeviceInfo.getScreenResolution(ctx);
        // Takes the text after "*". Integer.valueOf then makes sure it is numeric.
        String height = s.substring(s.indexOf("*") + 1);
        return "" + Integer.valueOf(height);
    }

    public static String getTimeZoneName() {
        String displayName = "";
        // When the short zone name matches this exact string, the fixed "GMT+08:00" label is used
        // instead of the system name.
        if (TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT).contentEquals("格林尼治标准时间")) {
            displayName = "GMT+08:00";
        } else {
            displayName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        }

        return displayName;
    }

    @RequiresPermission(allOf = Manifest.permission.READ_PHONE_STATE)
    public static String getImei(Context context) {
        // A cached non-empty value skips the telephony lookup. Empty results are never cached, so
        // each later call tries again.
        String imei = AppPrefs.getDevImei(context);
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = phoneMgr.getDeviceId();
                if (!TextUtils.isEmpty(imei)) AppPrefs.setDevImei(context, imei);
            } catch (Exception e) {
            }
            if (imei == null) imei = "";
        }
        return imei;
    }

    public static String getImei2(Context context) {
        String imei2 = AppPrefs.getDevImei2(context);
        if (TextUtils.isEmpty(imei2)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getImei(int) is called through reflection with slot index 1. A missing method, a
                // null result or a permission error leaves the value empty, and it ends as "".
                Method method = telephonyManager.getClass().getDeclaredMethod("getImei", int.class);
                Object invoke = method.invoke(telephonyManager, 1);
                imei2 = invoke.toString();
                if (!TextUtils.isEmpty(imei2)) AppPrefs.setDevImei2(context, imei2);
            } catch (Exception e) {
            }
            if (imei2 == null) imei2 = "";
        }
        return imei2;
    }

    public static String getIpAddress2(Context context) {
        try {
            ConnectivityManager conMann = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = conMann.getActiveNetworkInfo();
            // Only a connected active network is used. Otherwise the method logs a message and
            // returns null.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {//判断系统为当前可上网状态
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {//数据流量状态
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            // On mobile data, the first non-loopback Inet4Address on any interface
                            // is returned.
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {//WIFI状态
                    Context appContext = context.getApplicationContext();
                    WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiinfo = wm.getConnectionInfo();
                    // On Wi-Fi, the address comes from WifiInfo as a little-endian int, so it is
                    // formatted with formatIpAddress. Other network types fall through to null.
                    return formatIpAddress(wifiinfo.getIpAddress());
                }
            } else {
                System.out.println("当前无网络连接,请在设置中打开网络");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static String getDeviceId2(Context context) {
        // The id is looked up in order: the SpUtils2 key "ls_dev", then the first device saved in
        // DeviceInfoStore, and only then computed from hardware identifiers.
        String dev = SpUtils2.getString(context, "ls_dev", "");
        if (TextUtils.isEmpty(dev)) {
            List<com.fenterex.lib.bean.DeviceInfo> deviceInfos = DeviceInfoStore.loadDevices(context);
            if (deviceInfos != null && deviceInfos.size() != 0) {
                com.fenterex.lib.bean.DeviceInfo deviceInfo = deviceInfos.get(0);
                dev = deviceInfo.getDev();
            }
            if (!TextUtils.isEmpty(dev)) {
                // A value found in DeviceInfoStore is copied back into SpUtils2, so later calls
                // stop at the first lookup.
                SpUtils2.putString(context, "ls_dev", dev);
            } else {
                String imei = getImei(context);
                String imei2 = getImei2(context);
                String mac = getMacAddress2(context);
                String oaid = OaidProvider.getInstance().getOaid(context);
                String signature = "DEV_ID_SALT_PLACEHOLDER";
                // 无任何可用硬件标识时，用随机数生成设备号
                if (TextUtils.isEmpty(oaid) && (TextUtils.isEmpty(mac) || "02:00:00:00:00:02".equals(mac) || "02:00:00:00:00:00".equals(mac)) && TextUtils.isEmpty(imei) && TextUtils.isEmpty(imei2)) {
                    dev = Md5Utils.getMd5(mac + randomNumericString(context, 15) + signature).toLowerCase();
                } else {
                    // The identifiers are concatenated in a fixed order with the constant
                    // signature string, hashed with MD5 and lowercased. Changing the order or the
                    // constant changes every new id.
                    dev = Md5Utils.getMd5(imei + imei2 + mac + oaid + signature).toLowerCase();
                }
                // The new id is stored only after GameCore.sdkCommonParams has been set. Before
                // that, each call computes it again, and in the random branch the result differs
                // every time.
                if (GameCore.sdkCommonParams != null) {
                    SpUtils2.putString(context, "ls_dev", dev);
                    com.fenterex.lib.bean.DeviceInfo deviceInfo = new com.fenterex.lib.bean.DeviceInfo();
                    deviceInfo.setDev(dev);
                    deviceInfo.setDevImei(imei);
                    DeviceInfoStore.saveDevice(context, deviceInfo);
                }
            }
        }
        return dev;
    }

    public static String getMacAddress2(Context context) {
        String macAddress = AppPrefs.getDevMac(context);
        if (TextUtils.isEmpty(macAddress)) {
            try {
                // Tries eth1 before wlan0. The first interface that exists is used.
                NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
                if (networkInterface == null) {
                    networkInterface = NetworkInterface.getByName("wlan0");
                }

                // 新系统不再提供硬件地址，取到的是 null
                if (networkInterface == null || networkInterface.getHardwareAddress() == null) {
                    macAddress = getMacFromInterface();
                } else {
                    StringBuilder builder = new StringBuilder();
                    byte[] bs = networkInterface.getHardwareAddress();

                    for (byte b : bs) {
                        // Each byte is written as two uppercase hex digits followed by a colon.
                        // The trailing colon is then removed, so bytes 0x0A and 0xFF give "0A:FF".
                        builder.append(String.format("%02X:", b));
                    }

                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }

                    macAddress = builder.toString();
                }
            } catch (SocketException e) {
                macAddress = getMacFromInterface();
            }

            // Whatever was found is cached, including the fallback default address, so later calls
            // return it without querying the interfaces again.
            AppPrefs.setDevMac(context, macAddress);
        }
        return macAddress;

    }

    public static String getNetworkType(Context context) {
        String netType = "NULL";
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            // With no active network, getActiveNetworkInfo returns null. The exception is caught
            // and "NULL" is returned.
            netType = networkInfo.getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netType;
    }

    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context context) {
        String phoneNumber;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = manager.getLine1Number();
        } catch (Exception e) {
            e.printStackTrace();
            phoneNumber = "";
        }
        return phoneNumber;
    }

    public static String getWifiSsid(Context context) {
        String ssid = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ssid = wifiManager.getConnectionInfo().getSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup is turned into "" before cleaning, so cleanSsid never receives null.
        if (ssid == null) ssid = "";
        ssid = cleanSsid(ssid);
        return ssid;
    }

    public static String getVersionName(Context context) {
        // This default is kept only when the package lookup throws NameNotFoundException.
        String versionName = "1.0.0.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取屏幕宽度
     *
     * @param ctx
     * @return 屏幕宽度
     */
    public static String getScreenWidth(Context ctx) {
        String s = DeviceInfo.getScreenResolution(ctx);
        // Takes the text before "*". Integer.valueOf then makes sure it is numeric.
        String width = s.substring(0, s.indexOf("*"));
        int intWidth = Integer.valueOf(width);
        return "" + intWidth;
    }
}
