/*
 * Draws a step indicator: a row of dots joined by lines above a row of evenly spread text labels,
 * with one dot and label per label string and steps up to currentStep in the active color. The
 * child views are built once, on the first global layout pass; until then stepItems is null and
 * the step methods only change the counter. Afterwards setCurrentStep throws, while nextStep and
 * prevStep animate one line or dot, set animRunning, and hand the rest of the change to an
 * end-action runnable.
 */
package com.fenterex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class StepIndicatorView extends LinearLayout {
    public LinearLayout _lineDotLayout;
    public LinearLayout _textLayout;
    /**
     * Null until initViews runs; the step methods use its being non-null to tell that the views
     * exist. Index i holds dot i, label i and the line after dot i.
     */
    public List<StepItem> stepItems;
    /**
     * Equals labels.length; initViews rejects fewer than two steps.
     */
    public int stepNumber;
    public @ColorInt int activeColor;
    public @ColorInt int inactiveColor;
    /**
     * These sizes are in dp and are converted with dpToPx only while building, so changes after
     * the first layout have no effect. thumbSizeDp sizes each DotView and dotSizeDp goes to each
     * SeparatorView.
     */
    public int thumbSizeDp = 3;
    public int lineWidthDp = 1;
    public String[] labels;
    /**
     * Zero-based index of the last active step.
     */
    public int currentStep = 0;
    public int textSize = 10;
    public int dotSizeDp = 2;
    public int paddingTopDp = 4;
    public boolean animRunning;

    /**
     * Groups the views of one step; lineView is the line to the right of the dot and is null for
     * the last step.
     */
    public static class StepItem {
        public final SeparatorView lineView;
        public final DotView dotView;
        public final TextView labelView;

        public StepItem(SeparatorView lineView, DotView dotView, TextView labelView) {
            this.lineView = lineView;
            this.dotView = dotView;
            this.labelView = labelView;
        }
    }

    public StepIndicatorView(Context context, String... labels) {
        super(context);
        stepNumber = labels.length;
        this.labels = labels;

        this.inactiveColor = ResourceUtil.getColor(context,"ls_bg_gray");
        this.activeColor = ResourceUtil.getColor(context,"ls_theme_color_1");

        // Building waits for the first layout pass, and the listener removes itself first so
        // initViews runs only once. The lint suppression covers removeOnGlobalLayoutListener,
        // which was added in API level 16.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initViews(StepIndicatorView.this);
            }
        });
    }

    public static void initViews(StepIndicatorView stepIndicatorView) {

        stepIndicatorView.setOrientation(LinearLayout.VERTICAL);

        stepIndicatorView._lineDotLayout = new LinearLayout(stepIndicatorView.getContext());
        stepIndicatorView._lineDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        stepIndicatorView._lineDotLayout.setGravity(Gravity.CENTER_VERTICAL);
        stepIndicatorView.addView(stepIndicatorView._lineDotLayout);

        stepIndicatorView._textLayout = new LinearLayout(stepIndicatorView.getContext());
        stepIndicatorView._textLayout.setOrientation(LinearLayout.HORIZONTAL);
        stepIndicatorView._textLayout.setPadding(0,
                stepIndicatorView.dpToPx(stepIndicatorView.getContext(), stepIndicatorView.paddingTopDp), 0, 0);
        stepIndicatorView.addView(stepIndicatorView._textLayout);

        // The check runs inside the layout callback after both rows are added, so the exception
        // surfaces during layout rather than in the constructor.
        if (stepIndicatorView.stepNumber < 2) {
            throw new IllegalArgumentException(
                    "Number of steps must be greater than 1");
        }
        stepIndicatorView.stepItems = new ArrayList<StepItem>(
                stepIndicatorView.stepNumber - 1);
        for (int i = 0; i < stepIndicatorView.stepNumber; i++) {
            boolean completed = i <= stepIndicatorView.currentStep;
            TextView labelView = new TextView(stepIndicatorView.getContext());
            labelView.setTextSize(stepIndicatorView.textSize);
            labelView.setText(stepIndicatorView.labels[i]);
            labelView.setTextColor(completed ? stepIndicatorView.activeColor
                    : stepIndicatorView.inactiveColor);
            stepIndicatorView._textLayout.addView(labelView);
            // A weighted spacer between neighboring labels pushes the first and last labels to the
            // edges and shares the free width evenly; no spacer follows the last label.
            if (i != stepIndicatorView.labels.length - 1) {
                View spacer = new View(stepIndicatorView.getContext());
                stepIndicatorView._textLayout.addView(spacer,
                        new LinearLayout.LayoutParams(0, 0, 1.0f));
            }

            // Add the dot
            DotView dotView = new DotView(stepIndicatorView.getContext(),
                    completed, stepIndicatorView.activeColor,
                    stepIndicatorView.inactiveColor, stepIndicatorView.dpToPx(stepIndicatorView.getContext(), stepIndicatorView.thumbSizeDp));

            stepIndicatorView._lineDotLayout.addView(dotView);
            if (i == 0) {
                // The label isn't laid out yet, so it is measured with an unspecified spec to get
                // its natural width. The first dot is inset by half that width less the thumb
                // size; for example, a 60px label at density 2 gives 30 - 6 = 24px.
                int specW = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
                labelView.measure(specW, specW);
                int width = labelView.getMeasuredWidth();
                // The cast holds because addView above gave the dot LinearLayout's default
                // LayoutParams.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotView
                        .getLayoutParams();
                params.leftMargin = width / 2
                        - stepIndicatorView.dpToPx(stepIndicatorView.getContext(), stepIndicatorView.thumbSizeDp);
            } else if (i == stepIndicatorView.stepNumber - 1) {
                int specW = MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED);
                labelView.measure(specW, specW);
                int width = labelView.getMeasuredWidth();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotView
                        .getLayoutParams();
                // The last dot gets the same inset on its right side.
                params.rightMargin = width / 2
                        - stepIndicatorView.dpToPx(stepIndicatorView.getContext(), stepIndicatorView.thumbSizeDp);
            }

            // The last step has no line after its dot
            if (i == stepIndicatorView.stepNumber - 1) {
                stepIndicatorView.stepItems.add(new StepItem(null, dotView, labelView));
                break;
            }

            // Add the line
            SeparatorView lineView = new SeparatorView(stepIndicatorView.getContext(),
                    i < stepIndicatorView.currentStep, stepIndicatorView.activeColor, stepIndicatorView.inactiveColor,
                    stepIndicatorView.dpToPx(stepIndicatorView.getContext(), stepIndicatorView.lineWidthDp), stepIndicatorView.dpToPx(stepIndicatorView.getContext(), stepIndicatorView.dotSizeDp));
            stepIndicatorView._lineDotLayout.addView(lineView);
            stepIndicatorView.stepItems.add(new StepItem(lineView, dotView, labelView));
        }

    }

    /**
     * Stores the flag and returns it, so a caller can set and test it in one expression.
     */
    public static boolean setAnimRunning(StepIndicatorView stepIndicatorView, boolean running) {
        stepIndicatorView.animRunning = running;
        return running;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Only allowed before the views are built, and the value isn't range-checked.
     */
    public void setCurrentStep(int currentStep) {
        if (this.stepItems != null) {
            throw new IllegalStateException(
                    "Illegal attempt to set the value of the current step once the view has been measured");
        }
        this.currentStep = currentStep;
    }

    /**
     * Fills the line after the current dot, then scales in the next dot (ScaleTextRunnable
     * advances currentStep). animRunning stays true until that end action runs.
     */
    public void nextStep() {
        // Before building, only the counter moves, and initViews later draws the new value.
        if (stepItems == null) {
            currentStep++;
            return;
        }
        animRunning = true;
        // Needs currentStep below the last index, or get throws. The current line is non-null
        // because it isn't the last step.
        StepItem next = stepItems.get(currentStep + 1);
        stepItems.get(currentStep).lineView.divider.animate().scaleX(1.0f).setDuration(500L)
                .withEndAction(new ScaleTextRunnable(this, next.dotView, next.labelView));
    }

    /**
     * Hides the current dot, then StepAnimator greys its label, empties the line before it and
     * steps currentStep back.
     */
    public void prevStep() {
        if (stepItems == null) {
            currentStep--;
            return;
        }
        animRunning = true;
        // Needs currentStep of at least 1, since the previous step's line is read at currentStep -
        // 1.
        StepItem current = stepItems.get(currentStep);
        current.dotView.dot.animate().scaleX(0.0f).scaleY(0.0f).setDuration(500L)
                .withEndAction(new StepAnimator(this, current.labelView,
                        stepItems.get(currentStep - 1).lineView));
    }

    /**
     * nextStep and prevStep set this true; within this class only setAnimRunning sets it false.
     */
    public boolean isAnimIsRunning() {
        return animRunning;
    }

    public final int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: density 2.75 and 3dp give 8.25 + 0.5 = 8.75, which
        // truncates to 8.
        return (int) (density * dp + 0.5f);
    }

}
