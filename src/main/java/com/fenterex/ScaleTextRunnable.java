/*
 * Scales a dot back to full size. Only when that animation ends does it give the label the
 * indicator's active colour, advance the current step by one and clear the animation-running flag.
 */
package com.fenterex;

import android.widget.TextView;

public class ScaleTextRunnable implements Runnable {
    public final StepIndicatorView counterHolder;
    public final DotView target;
    public final TextView textView;

    public ScaleTextRunnable(StepIndicatorView counterHolder, DotView target, TextView textView) {
        this.counterHolder = counterHolder;
        this.target = target;
        this.textView = textView;
    }

    @Override
    public void run() {
        target.dot.animate().scaleX(1.0F).scaleY(1.0F).withEndAction(new Runnable() {
            @Override
            public void run() {
                textView.setTextColor(counterHolder.activeColor);
                // The step advances inside the end action, so the count changes only after the dot
                // has finished scaling.
                counterHolder.currentStep = counterHolder.currentStep + 1;
                // Resets the animRunning flag after the step changes.
                StepIndicatorView.setAnimRunning(counterHolder, false);
            }
        });
    }
}
