/*
 * Swings the view horizontally up to 10 pixels on each side of its place, in five sine cycles over
 * 500 ms.
 */
package com.fenterex.lib.utils;

import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Shakes a view sideways to mark a wrong input.
 */
public class ShakeAnimation extends TranslateAnimation {

    public ShakeAnimation() {
        super(0, 10, 0, 0);
        setDuration(500);
        setInterpolator(new CycleInterpolator(5));
    }
}
