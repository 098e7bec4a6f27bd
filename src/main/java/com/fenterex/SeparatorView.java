package com.fenterex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Draws a horizontal bar for a step indicator: a background track with a colored divider stacked
 * on top. The divider can be hidden by zero horizontal scale and later grown from its left edge.
 * Both views carry tags so other code can find them with findViewWithTag.
 */
@SuppressLint("ViewConstructor")
public final class SeparatorView extends FrameLayout {

    public final View divider;

    public SeparatorView(Context context, boolean isVisible, @ColorInt int dividerColor,
        @ColorInt int bgColor, int height, int padding) {
        super(context);
        // Width 0 with weight 1 assumes a horizontal LinearLayout parent and splits the free width
        // evenly among sibling separators. height is in pixels.
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(0, height, 1.0f);
        layoutParams.setMargins(padding, 0, padding, 0);
        setLayoutParams(layoutParams);
        View bgView = createDividerView(bgColor);
        // Added without layout params, so FrameLayout fills itself with the child. The track is
        // added first so the divider draws over it.
        addView(bgView);
        divider = createDividerView(dividerColor);
        // With the pivot at x=0, scaling from 0 to 1 grows the divider rightward from the left
        // edge.
        divider.setPivotX(0f);
        if (!isVisible) {
            divider.setScaleX(0f);
        }
        addView(divider);
        setTag("separatorView");
        divider.setTag("separatorViewVisitedStep");
    }

    /**
     * Returns a plain View whose background is a solid rectangle of the given color. setBackground
     * needs API 16, which is why the NewApi lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    public final View createDividerView(int color) {
        View dividerView = new View(getContext());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        dividerView.setBackground(drawable);
        return dividerView;
    }
}
