/*
 * Moves the shared floating window sideways as a ValueAnimator runs: each frame writes the
 * animated value into the x of the FloatingWindowManager singleton's layout params and pushes
 * those params to its window manager.
 */
package com.fenterex;

import android.animation.ValueAnimator;
import android.view.WindowManager;

public class PopupAnimatorListener implements ValueAnimator.AnimatorUpdateListener{

    public PopupAnimatorListener(FloatWelfareView2 floatingView) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, because the cast from Object unboxes and
        // throws for any other type.
        FloatingWindowManager.getInstance().layoutParams.x = (int) animation.getAnimatedValue();
        FloatingWindowManager floatingWindowManager = FloatingWindowManager.getInstance();
        WindowManager windowManager = floatingWindowManager.windowManager;
        // Skipped while the manager has no WindowManager; a failed layout update is only logged.
        if (windowManager != null) {
            try {
                windowManager.updateViewLayout(floatingWindowManager.floatingView, floatingWindowManager.layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
}
