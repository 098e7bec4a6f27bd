/*
 * The shell's Application. Each callback first runs the platform's own implementation, then hands
 * the same event to NafCommonSdk.
 */
package ks.sdk.shell.proxy;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import ks.sdk.common.utils.misc.ResUtils;

/**
 * 壳的 Application：把四个 Application 回调交给 NafCommonSdk
 */
public class NafApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so ResUtils is not yet initialised and must not be used on
        // this path.
        NafCommonSdk.getInstance().onApplicationAttachBaseContextInApplication(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ResUtils is initialised before NafCommonSdk.onApplicationCreate, so the sdk and its
        // modules can look up string resources while they are being created.
        ResUtils.init(this);
        NafCommonSdk.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NafCommonSdk.getInstance().onApplicationConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NafCommonSdk.getInstance().onApplicationTerminate(this);
    }
}
