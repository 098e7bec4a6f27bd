/*
 * Loads assets/ks_sdk_params.json into a HashMap once and hands the same cached map to every
 * caller. The method is synchronized, so two threads cannot both load the file.
 */
package ks.sdk.common.utils.misc;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import ks.sdk.shell.proxy.NafCommonSdk;

/**
 * sdk 参数：assets/ks_sdk_params.json 中的键值（字符串），读一次后缓存；还没有 context 或读不到时为空表
 */
public class AssetUtil {
    public static final String SDK_PARAMS_FILE = "ks_sdk_params.json";
    private static HashMap sdkParams;

    public static synchronized HashMap getSDKParams() {
        if (sdkParams == null) {
            Context context = NafCommonSdk.getInstance().getContext();
            if (context == null) {
                FLogger.e("naf_sdk", "AssetUtil: no context yet");
                // Before NafCommonSdk has a context, a fresh empty map is returned and nothing is
                // cached, so a later call tries again.
                return new HashMap();
            }
            // The map is cached before the file is read. A missing or malformed file therefore
            // leaves an empty map cached for good, and later calls do not retry.
            sdkParams = new HashMap();
            try (InputStream in = context.getAssets().open(SDK_PARAMS_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                // A JSON null document parses to null, which is skipped.
                HashMap read = GsonUtil.GsonToBean(out.toString("UTF-8"), HashMap.class);
                if (read != null) {
                    sdkParams.putAll(read);
                }
            } catch (Exception e) {
                FLogger.Ex("naf_sdk", e);
            }
        }
        return sdkParams;
    }
}
