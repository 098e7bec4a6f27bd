/*
 * Reads one entry of the application's manifest meta-data as a string.
 */
package ks.sdk.common.utils.misc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {
    /**
     * 读取 application 下的 meta-data，没有时返回 null
     */
    public static String getMetaString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Checks both the bundle and the key, so either one missing returns null instead of
            // throwing.
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            // Non-string values come back as their text, so an integer 123 becomes "123".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            FLogger.Ex("naf_sdk", e);
            return null;
        }
    }
}
