/*
 * Every method goes through activeNetwork and reduces ConnectivityManager's active network to a
 * boolean or a small generation code. A missing service or no active network therefore reads as
 * not connected, not available and type 0.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connection state: available/connected, and the type as 1 wifi, 2 2G, 3 3G, 4 4G, 0 none or unknown.
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, so the manager is checked before the active network is
        // asked for.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Uses isAvailable rather than isConnected, so for the same active network its answer can
     * differ from isNetworkConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wi-Fi is decided by connection type before the subtype is read, because the subtypes
        // below describe mobile radio technologies only.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Mobile subtypes map to generations: NETWORK_TYPE_HSPA gives 3 and NETWORK_TYPE_LTE gives
        // 4. Any subtype not listed here falls to 0, the same value as no network.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 0;
        }
    }
}
