/*
 * Steps a StepIndicatorView back by one with animation. The label turns inactive at once, and the
 * divider shrinks horizontally to nothing over 500 ms. Only when that ends is currentStep
 * decremented and the running flag cleared through StepIndicatorView.setAnimRunning.
 */
package com.fenterex;

import android.widget.TextView;

public class StepAnimator implements Runnable{
    public final StepIndicatorView indicator;
    public final SeparatorView divider;
    public final TextView textView;

    public StepAnimator(StepIndicatorView indicator, TextView textView, SeparatorView divider) {
        this.indicator = indicator;
        this.textView  = textView;
        this.divider = divider;
    }


    @Override
    public void run() {
        textView.setTextColor(indicator.inactiveColor);
        divider.divider.animate().scaleX(0.0f).setDuration(500L).withEndAction(new Runnable() {
            @Override
            public void run() {
                indicator.currentStep--;
                StepIndicatorView.setAnimRunning(indicator, false);
            }
        });
    }
}
