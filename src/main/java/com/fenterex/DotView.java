/*
 * Builds a round indicator from two circles of the same size stacked in a RelativeLayout: a
 * background circle in bgColor and a front dot in dotColor that can start hidden and be scaled in
 * later. Both circles carry string tags, so findViewWithTag can look them up.
 */
package com.fenterex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

@SuppressLint("ViewConstructor")
public final class DotView extends RelativeLayout {
    public final View dot;

    public DotView(Context context, boolean isVisible, int dotColor, int bgColor, int radius) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(createDot(bgColor, radius));
        this.dot = createDot(dotColor, radius);
        // When isVisible is false, the front dot is scaled to zero, so it is hidden but can be scaled back
        // in later.
        if (!isVisible) {
            this.dot.setScaleX(0.0f);
            this.dot.setScaleY(0.0f);
        }
        // The front dot is added after the background circle, so it draws on top of it.
        addView(this.dot);
        setTag("dotView");
        this.dot.setTag("dotViewVisitedStep");
    }

    public final View createDot(int color, int radius) {
        View view = new View(getContext());
        // The side length is twice the radius in pixels, so a radius of 6 gives a 12×12 view.
        view.setLayoutParams(new LinearLayout.LayoutParams(radius * 2, radius * 2));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(color);
        view.setBackground(gradientDrawable);
        return view;
    }
}
