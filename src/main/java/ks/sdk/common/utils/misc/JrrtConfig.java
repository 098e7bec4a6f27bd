/*
 * The Builder reads the AppLog app id and name from the sdk params when it is constructed. init
 * starts AppLog only when both values are present, and otherwise logs and returns.
 */
package ks.sdk.common.utils.misc;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;

import java.util.Map;

/**
 * 头条 AppLog 配置：sdk 参数中同时有 Jrtt_AppId 和 Jrtt_AppName 时才初始化
 */
public class JrrtConfig {
    private final String appId;
    private final String appName;

    private JrrtConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
    }

    public void init(Context context) {
        // Only null is checked, so empty strings still reach AppLog.
        if (appId == null || appName == null) {
            FLogger.i("naf_sdk", "JrrtConfig: 未配置头条参数");
            return;
        }
        InitConfig config = new InitConfig(appId, appName);
        config.setUriConfig(0);
        config.setEnablePlay(true);
        AppLog.init(context, config);
    }

    public static class Builder {
        private String appId;
        private String appName;

        public Builder() {
            Map params = AssetUtil.getSDKParams();
            // The casts assume string values. Gson reads a JSON number as a Double, so a numeric
            // value here would throw ClassCastException.
            appId = (String) params.get("Jrtt_AppId");
            appName = (String) params.get("Jrtt_AppName");
        }

        public JrrtConfig build() {
            return new JrrtConfig(this);
        }
    }
}
