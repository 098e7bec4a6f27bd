/*
 * Posts Toasts onto the UI thread and reads the screen size in pixels from the activity's display
 * metrics.
 */
package ks.sdk.common.utils.misc;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class UIUtil {

    public static void runUI(Activity activity, Runnable runnable) {
        // runOnUiThread runs the runnable at once when already on the UI thread, and otherwise
        // posts it.
        activity.runOnUiThread(runnable);
    }

    /**
     * Safe to call from any thread; the Toast uses LENGTH_SHORT, while toastOnMain uses
     * LENGTH_LONG.
     */
    public static void toastShortOnMain(final Activity activity, final String text) {
        runUI(activity, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toastOnMain(final Activity activity, final String text) {
        runUI(activity, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static int getScreenWidth(Activity activity) {
        // widthPixels follows the current orientation, so width and height swap when the device
        // rotates.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
