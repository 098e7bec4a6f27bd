/*
 * Reads and writes string and int values in the private preferences file qianxi_sdk, fetching that
 * file by name on every call.
 */
package cn.ks.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values, in one preferences file.
 */
public class SpUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("qianxi_sdk", Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key) {
        // A missing key reads as the empty string, and in the int getter as 0, so a stored default
        // can't be told from absence.
        return prefs(context).getString(key, "");
    }

    public static void setStringValue(Context context, String key, String value) {
        // apply writes to disk in the background, but a get made right after already sees the new
        // value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntValue(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
