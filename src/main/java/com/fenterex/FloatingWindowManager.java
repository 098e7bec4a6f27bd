/*
 * Keeps one lazily created floating view and adds it to the window manager of the first activity
 * passed in. Each showFloatingView call first re-adds any existing view. Only the first call with
 * an activity builds the view and its layout parameters. Window changes go through
 * AddViewRunnable, posted to a main-looper handler. The window manager, view and parameters are
 * shared by these calls and read by AddViewRunnable, and NoticeDialog4 reads the view.
 */
package com.fenterex;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatingWindowManager {
    /**
     * Volatile together with double-checked locking, so no thread sees a partly constructed
     * instance.
     */
    public static volatile FloatingWindowManager sInstance;
    public FloatWelfareView2 floatingView;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public Handler handler = new Handler(Looper.getMainLooper());

    public static FloatingWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatingWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatingWindowManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * isAttachedToWindow exists from API 19; older versions treat a non-null window token as
     * attached.
     */
    public static boolean isViewAttached(@NonNull View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        } else {
            return view.getWindowToken() != null;
        }
    }

    // Resets the floating view and attaches it to the window again.
    public final void reattachFloatingView() {
        // There is nothing to re-add until showFloatingView has set both fields.
        if (windowManager == null || floatingView == null) {
            return;
        }

        FloatWelfareView2 floatingView = this.floatingView;
        floatingView.animate().cancel();
        floatingView.reset();

        floatingView.postAutoHide();

        WindowManager.LayoutParams lp = layoutParams;

        if (windowManager != null) {
            // Posting lets this be called from any thread; the runnable removes the view if needed
            // and adds it again with the stored parameters.
            handler.post(new AddViewRunnable(this, floatingView, lp));
        }
    }

    public void showFloatingView(Activity activity, boolean halfHide, ClickListener listener) {
        synchronized (this) {
            // Runs before the null check, so an existing view is re-added even for a null
            // activity; on the first call it returns early because nothing is set yet.
            reattachFloatingView();
            if (activity == null) {
                return;
            }

            if (windowManager == null) {
                // The window manager is taken only from the first non-null activity, and later
                // activities reuse it.
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            }

            // The view and parameters are built once, so a later call with another listener or
            // halfHide value does not change the existing view.
            if (floatingView == null) {
                floatingView = new FloatWelfareView2(activity, null, 0);
                floatingView.setListener(listener);
                floatingView.setHalfHide(halfHide);

                // Starts at x 0 and y one sixth of the screen height (a 2400 px screen gives y
                // 400), measured from the top-left by the gravity below. Being not focusable, the
                // window leaves key input with the activity.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    0,
                    FloatWelfareView2.getScreenHeight(activity) / 6,
                    WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.RGBA_8888
                );

                lp.gravity = Gravity.TOP | Gravity.START;
                // An attached-dialog window needs the activity's window token, which is null if
                // the decor view is not yet attached.
                lp.token = activity.getWindow().getDecorView().getWindowToken();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28 the activity's display-cutout mode is copied, so the floating
                    // window lays out around cutouts the same way.
                    lp.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
                }

                layoutParams = lp;

                WindowManager.LayoutParams params = layoutParams;

                if (windowManager != null) {
                    handler.post(new AddViewRunnable(this, floatingView, params));
                }

            }
        }
    }

}
