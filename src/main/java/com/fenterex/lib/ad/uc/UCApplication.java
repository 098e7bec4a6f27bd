package com.fenterex.lib.ad.uc;

import android.app.Application;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismSDK;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.GismTracker;

import java.io.InputStream;
import java.util.Properties;

/**
 * @Description: <UCAd相关初始化>
 */
@Keep
public class UCApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        GismTracker tracker = GismTracker.getInstance();
        // Gism setup is attempted only when the tracker reports the SDK present or ReferResolver.adLogEnabled
        // is set. Otherwise the assets file is never opened.
        if (tracker.sdkPresent||ReferResolver.adLogEnabled) {
            try (InputStream inputStream = getApplicationContext().getAssets().open("gamedata")) {
                Properties properties = new Properties();
                properties.load(inputStream);
                String appID = properties.getProperty("uc_dmp_appid");
                String appName = properties.getProperty("uc_dmp_appname");
                String appChannel = properties.getProperty("uc_dmp_appch");
                // All three properties must be non-empty and ReferResolver.adLogEnabled must be true. When
                // only sdkPresent holds, the file is read but init is skipped.
                if (!TextUtils.isEmpty(appID) && !TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appChannel)&&ReferResolver.adLogEnabled) {
                    GismSDK.debug();
                    GismSDK.init(GismConfig.newBuilder((Application) getApplicationContext())
                            .appID(appID)
                            .appName(appName)
                            .appChannel(appChannel)
                            .build());
                    // Set only after GismSDK.init returns without throwing.
                    tracker.userEnabled=true;
                }
            } catch (Exception e) {
                // A missing asset, unreadable properties or a failing init is logged here, and
                // onCreate still completes.
                e.printStackTrace();
            }
        }
    }

}
