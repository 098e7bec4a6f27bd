/*
 * Attaches a floating view on the main-thread handler that posts this runnable. A view that is
 * still attached is removed at once first, so addView is never given a view already in a window.
 * Any failure is printed and ignored.
 */
package com.fenterex;

import android.view.WindowManager;

public class AddViewRunnable implements Runnable {
    public final FloatingWindowManager manager;
    public final FloatWelfareView2 view;
    public final WindowManager.LayoutParams params;

    public AddViewRunnable(FloatingWindowManager manager, FloatWelfareView2 view, WindowManager.LayoutParams params) {
        this.manager = manager;
        this.view = view;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            if (FloatingWindowManager.isViewAttached(view)) {
                manager.windowManager.removeViewImmediate(view);
            }

            manager.windowManager.addView(view, params);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
