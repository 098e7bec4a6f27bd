/*
 * A channel module implements this interface to receive the host Activity's lifecycle events.
 * NafPlatformLifecycle forwards each event only when the loaded module implements it, and each
 * method receives the activity the event came from.
 */
package ks.sdk.shell.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 渠道 module 接收的 Activity 生命周期
 */
public interface IActivityCallback {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    /**
     * The arrays arrive as the activity received them, and permissions and grantResults line up by
     * index.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
