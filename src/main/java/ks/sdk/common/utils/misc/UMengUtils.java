/*
 * Starts UMeng analytics from the sdk params, and only when ks_umeng_appkey is present.
 */
package ks.sdk.common.utils.misc;

import android.app.Activity;
import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

/**
 * 友盟统计：sdk 参数中有 ks_umeng_appkey 时初始化
 */
public class UMengUtils {
    public static void init(Application application) {
        Map params = AssetUtil.getSDKParams();
        String appKey = (String) params.get("ks_umeng_appkey");
        // Only null is checked, so an empty key still reaches UMConfigure.
        if (appKey == null) {
            FLogger.i("naf_sdk", "UMengUtils: 未配置友盟 appkey");
            return;
        }
        // The channel is null when ks_umeng_channel is absent and is passed on as is. The last
        // argument, the push secret, is null.
        UMConfigure.init(application, appKey, (String) params.get("ks_umeng_channel"), UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static void UMengOnAppStart(Activity activity) {
        // Must be called on each activity resume for session tracking.
        MobclickAgent.onResume(activity);
    }
}
