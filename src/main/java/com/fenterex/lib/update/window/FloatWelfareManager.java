/*
 * Keeps a single floating welfare view attached to an activity's window through WindowManager.
 * show first refreshes an existing view and re-adds it. Only when no view exists does it build a
 * new one with its layout parameters. All adding happens in runnables posted to a main-looper
 * handler, so the view attaches shortly after show returns. release destroys and detaches the
 * view, clears the fields and drops pending posts, so the next show starts fresh.
 */
package com.fenterex.lib.update.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.fenterex.lib.views.weidgets.FloatWelfareView;

/**
 * @Description: 全局福利悬浮窗
 */
public class FloatWelfareManager {
    /**
     * volatile pairs with the double-checked lock in getInstance, so other threads see a fully
     * built instance.
     */
    private static volatile FloatWelfareManager instance;
    private FloatWelfareView floatView;
    /**
     * updateLayout applies whatever this holds, so callers can change x or y here and then call
     * it.
     */
    public WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private Handler handler = new Handler(Looper.getMainLooper());

    private FloatWelfareManager() {

    }

    public static FloatWelfareManager getInstance() {
        if (instance == null) {
            synchronized (FloatWelfareManager.class) {
                if (instance == null) {
                    instance = new FloatWelfareManager();
                }
            }
        }
        return instance;
    }

    public void release() {
        if (floatView != null) {
            floatView.destroy();
        }
        // Fields are cleared only when a window manager exists, and the view is removed only if
        // attached. Clearing pending posts stops a queued add from reattaching the view.
        if (windowManager != null) {
            if (isShowing()) {
                try {
                    windowManager.removeViewImmediate(floatView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            floatView = null;
            layoutParams = null;
            windowManager = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    public void show(Activity activity, boolean halfHide, FloatWelfareListener listener) {
        // Serializes concurrent calls. When a view already exists, this call only re-adds it: the
        // new listener and halfHide values are ignored, and the first window manager is kept.
        synchronized (this) {
            refreshView();
            if (activity != null) {
                if (windowManager == null) {
                    windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                }
                if (floatView == null) {
                    floatView = new FloatWelfareView(activity);
                    floatView.setListener(listener);
                    floatView.setHalfHide(halfHide);
                    //初始化参数
                    layoutParams = createLayoutParams(activity);
                    // The add is posted, so isShowing can still return false right after this.
                    addViewSafely(floatView, layoutParams);
                }
            }
        }
    }

    public void halfHide() {
        if (floatView != null) {
            floatView.halfHideView();
        }
    }

    public void hideRedPoint() {
        if (floatView != null) {
            floatView.upRedPoint(View.GONE);
        }
    }

    public boolean isShowing() {
        if (floatView == null) {
            return false;
        }
        return isViewAttached(floatView);
    }

    public void showRedPoint() {
        if (floatView != null) {
            floatView.upRedPoint(View.VISIBLE);
        }
    }

    public void updateLayout() {
        if (windowManager != null) {
            try {
                // Catches the exception thrown when the view is not attached, for example before a
                // posted add has run.
                windowManager.updateViewLayout(floatView, layoutParams);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private void refreshView() {
        if (windowManager != null && floatView != null) {
            // Cancels running animations and resets the view before the create animation restarts
            // and the view is re-added.
            floatView.animate().cancel();
            floatView.initStatus();
            halfHide();
            floatView.startCreateAnimate();
            addViewSafely(floatView, layoutParams);
        }
    }

    private void addViewSafely(final FloatWelfareView floatWelfareView, final WindowManager.LayoutParams params) {
        if (windowManager != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // addView fails for a view that is already added, so an attached view is
                        // removed first.
                        if (isViewAttached(floatWelfareView)) {
                            windowManager.removeViewImmediate(floatWelfareView);
                        }
                        windowManager.addView(floatWelfareView, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    private WindowManager.LayoutParams createLayoutParams(Activity activity) {
        int windowHeight = FloatWelfareView.getWindowHeight(activity);
        // x is 0 and y is a sixth of the window height, so 1920 gives 320 pixels from the top
        // left. FLAG_NOT_FOCUSABLE leaves key input with the activity.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT
                , WindowManager.LayoutParams.WRAP_CONTENT
                , 0
                , windowHeight / 6
                , WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                , PixelFormat.RGBA_8888);
        params.gravity = Gravity.START | Gravity.TOP;
        // The attached-dialog type uses the activity decor view's token as its parent window.
        IBinder windowToken = activity.getWindow().getDecorView().getWindowToken();
        params.token = windowToken;
        // Copies the activity's cutout mode, so the float treats the notch area the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = attributes.layoutInDisplayCutoutMode;
        }
        return params;
    }

    public static boolean isViewAttached(@NonNull View view) {
        // isAttachedToWindow needs KitKat. Earlier versions fall back to checking for a window
        // token.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        } else {
            return view.getWindowToken() != null;
        }
    }

}
