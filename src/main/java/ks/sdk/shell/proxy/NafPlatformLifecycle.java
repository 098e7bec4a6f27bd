/*
 * Forwards Application and Activity lifecycle events to the channel module. Every event asks
 * ModuleFactory for the module again and casts it to the interface that event belongs to. When no
 * module is present, or the module does not implement that interface, the event is dropped. The
 * class holds no state of its own, so the order of calls is set entirely by the callers.
 */
package ks.sdk.shell.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import ks.sdk.shell.callback.IActivityCallback;
import ks.sdk.shell.callback.IAppication;
import ks.sdk.shell.module.ICommonInterface;
import ks.sdk.shell.module.ModuleFactory;

/**
 * 把 Application 和 Activity 的生命周期转发给渠道 module。module 由 ModuleFactory 取得（它会缓存），
 * 所以 Application 阶段在 NafCommonSdk 加载 module 之前也能转发。没有 module 时什么也不做。
 */
public class NafPlatformLifecycle {
    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private static final NafPlatformLifecycle instance = new NafPlatformLifecycle();

    private NafPlatformLifecycle() {
    }

    public static NafPlatformLifecycle getInstance() {
        return instance;
    }

    private IAppication app(Context context) {
        // Fetched on every call and not stored here, so a module that becomes available later
        // starts getting events without any registration.
        ICommonInterface module = ModuleFactory.getInstance().getChannelModule(context);
        // The instanceof test also yields null when the lookup returns null, so callers need only
        // one null check.
        return module instanceof IAppication ? (IAppication) module : null;
    }

    private IActivityCallback act(Context context) {
        ICommonInterface module = ModuleFactory.getInstance().getChannelModule(context);
        // A module may implement IAppication, IActivityCallback, both or neither, and each set of
        // events reaches it only for the interfaces it implements.
        return module instanceof IActivityCallback ? (IActivityCallback) module : null;
    }

    public void onApplicationAttachBaseContext(Application application, Context context) {
        // The lookup uses the incoming base context, because this runs while the Application is
        // still being attached.
        IAppication module = app(context);
        if (module != null) module.onAttachBaseContext(application, context);
    }

    public void onApplicationCreate(Application application) {
        // The Application itself serves as the context for the lookup from here on.
        IAppication module = app(application);
        if (module != null) module.onCreate(application);
    }

    public void onApplicationConfigurationChanged(Application application, Configuration config) {
        IAppication module = app(application);
        if (module != null) module.onConfigurationChanged(application, config);
    }

    public void onTerminate(Application application) {
        // Like the other application events, this is dropped when the module does not implement
        // IAppication.
        IAppication module = app(application);
        if (module != null) module.onTerminate(application);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity serves as the context for the module lookup, and the result arrives
        // unchanged.
        IActivityCallback module = act(activity);
        if (module != null) module.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed(Activity activity) {
        // Only notifies the module. Whether the activity then finishes is left to the caller.
        IActivityCallback module = act(activity);
        if (module != null) module.onBackPressed(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        IActivityCallback module = act(activity);
        if (module != null) module.onConfigurationChanged(activity, newConfig);
    }

    public void onStart(Activity activity) {
        IActivityCallback module = act(activity);
        if (module != null) module.onStart(activity);
    }

    public void onPause(Activity activity) {
        IActivityCallback module = act(activity);
        if (module != null) module.onPause(activity);
    }

    public void onResume(Activity activity) {
        IActivityCallback module = act(activity);
        if (module != null) module.onResume(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        IActivityCallback module = act(activity);
        if (module != null) module.onNewIntent(activity, intent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The arrays are handed over as received, without copying.
        IActivityCallback module = act(activity);
        if (module != null) module.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onStop(Activity activity) {
        IActivityCallback module = act(activity);
        if (module != null) module.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        // Looked up again even at destroy, so a module that is already gone is simply skipped.
        IActivityCallback module = act(activity);
        if (module != null) module.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        IActivityCallback module = act(activity);
        if (module != null) module.onRestart(activity);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // Forwarded on every focus change, both gained and lost.
        IActivityCallback module = act(activity);
        if (module != null) module.onWindowFocusChanged(activity, hasFocus);
    }
}
