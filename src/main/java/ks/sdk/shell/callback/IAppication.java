/*
 * A channel module implements this interface to receive the host Application's lifecycle.
 * NafPlatformLifecycle forwards events only to modules that implement it.
 */
package ks.sdk.shell.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 渠道 module 接收的 Application 生命周期
 */
public interface IAppication {
    void onCreate(Application application);

    void onTerminate(Application application);

    void onConfigurationChanged(Application application, Configuration newConfig);

    /**
     * Reached from attachBaseContext, before onCreate.
     */
    void onAttachBaseContext(Application application, Context context);
}
