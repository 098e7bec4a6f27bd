/*
 * Floating ball view that the user drags around a window whose layout parameters
 * FloatWelfareManager holds. On touch down it cancels the snap animation and any pending
 * half-hide, restores full alpha and zero offset, and reads the screen width, orientation and
 * rotation. On move it writes the raw touch point, minus the touch offset inside the view, into
 * the manager's layoutParams. On up, a movement within the click threshold counts as a tap and
 * calls the listener's onCreated; in every case a half-hide is scheduled and x is animated to the
 * nearer edge. With isHalfHide set, 2.5 s after release the view fades and slides mostly off that
 * edge, and the red dot moves to the side that stays visible.
 */
package com.fenterex.lib.views.weidgets;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.fenterex.lib.update.window.FloatWelfareListener;
import com.fenterex.lib.update.window.FloatWelfareManager;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.ResourceUtil;

/**
 * 悬浮福利球事件
 */
public class FloatWelfareView extends FrameLayout {
    // x,y 相对于view本身左上角的x剧离和y距离
    private float xInView;
    private float yInView;
    // x,y 相对于屏幕左上角的x距离和y距离
    private float xInScreen;
    private float yInScreen;
    // x,y 按下时相对于屏幕左上角的x距离和y距离
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Share of the view width slid off screen when half hidden; a 100 px view moves 60 px and
     * leaves 40 px visible.
     */
    private static final float ALPHA_HIDE_PROP = 0.6f;
    private static final float ALPHA_HIDE_ALPHA = 0.5f;
    /**
     * Delay in milliseconds between release (or init) and the half-hide.
     */
    private static final short ALPHA_HIDE_TIME_THRESHOLD = 2500;
    /**
     * Starts at 15 but init replaces it with 5 dp in pixels; because it is static, every instance
     * uses the last value written.
     */
    private static int clickThreshold = 15;

    /**
     * Zero until updateSize runs; isNearestLeft treats zero as the left side.
     */
    private int screenWidth;

    private View redPoint;
    private FrameLayout.LayoutParams redPointLayoutParams;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable halfHideRunnable = new Runnable() {
        @Override
        @SuppressLint("RtlHardcoded")
        public void run() {
            try {
                // Skips the work once the manager no longer reports this view as attached, so a
                // runnable that fires late does not act on a removed view.
                if (FloatWelfareManager.isViewAttached(FloatWelfareView.this)) {
                    if (isHalfHide) {
                        float xoff = getMeasuredWidth() * ALPHA_HIDE_PROP;
                        if (isNearestLeft()) {
                            FloatWelfareView.this.animate().alpha(ALPHA_HIDE_ALPHA).translationX(-xoff).setDuration(500);
                            if (null != redPoint && null != redPointLayoutParams) {
                                // Near the left edge the view moves left, so a dot on the left is
                                // moved right to stay in the visible part; the other branch does
                                // the reverse.
                                if ((redPointLayoutParams.gravity & Gravity.LEFT) == Gravity.LEFT) {
                                    redPointLayoutParams.gravity = Gravity.RIGHT;
                                    redPoint.setLayoutParams(redPointLayoutParams);
                                }
                            }
                        } else {
                            FloatWelfareView.this.animate().alpha(ALPHA_HIDE_ALPHA).translationX(xoff).setDuration(500);
                            if (null != redPoint && null != redPointLayoutParams) {
                                if ((redPointLayoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                                    redPointLayoutParams.gravity = Gravity.LEFT;
                                    redPoint.setLayoutParams(redPointLayoutParams);
                                }
                            }
                        }
                        FloatWelfareView.this.setAlpha(ALPHA_HIDE_ALPHA);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Activity mActivity;
    private FloatWelfareListener mListener;
    private ValueAnimator endAnimation;
    // 是否是贴边隐藏状态
    private boolean isHalfHide = false;
    private int statusBarHeight;
    /**
     * Rechecked on every touch down; the default only matters for a move event that arrives
     * without a down.
     */
    private boolean isFullscreen = true;
    /**
     * -1 until the first move, then 1 when insets were available and reported no display cutout,
     * otherwise 0; it is never checked again after that.
     */
    private short notch = -1;
    private int rotation;
    private boolean isPortrait = true;

    protected boolean isNearestLeft() {
        // Uses the last x from a move; with a 1080 px width, x 500 is left of 540 and counts as
        // left.
        return screenWidth == 0 || xInScreen < screenWidth / 2.0f;
    }

    public FloatWelfareView(Activity activity) {
        this(activity, null);
    }

    public FloatWelfareView(Activity activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    /**
     * The Activity is kept for the fullscreen check, the insets and the window service.
     */
    public FloatWelfareView(Activity activity, AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        mActivity = activity;
        init();
    }

    private void init() {
        FloatWelfareView.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ls_view_float_welfare"), this);
        redPoint = findViewById(ResourceUtil.getViewId(getContext(), "ls_float_welfare_red_point"));
        redPointLayoutParams = (FrameLayout.LayoutParams) redPoint.getLayoutParams();
        // Turning off child clipping lets the red dot draw outside the view's bounds.
        setClipChildren(false);
        setClickable(true);
        startCreateAnimate();
        // Schedules the first half-hide at once; isHalfHide is read when the runnable fires, so
        // setHalfHide may be called after construction.
        halfHideView();
        clickThreshold = DimenUtil.dpToPx(getContext(), 5);
        // Posting defers the width lookup until after the current pass on the main thread.
        post(new Runnable() {
            @Override
            public void run() {
                FloatWelfareView.this.updateSize();
            }
        });
    }

    /**
     * The change is posted to the dot's queue, so callers on other threads still update it on the
     * UI thread.
     */
    public void upRedPoint(final int visibility) {
        if (redPoint != null) {
            redPoint.post(new Runnable() {
                @Override
                public void run() {
                    redPoint.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * Removes pending half-hide runnables, stops the snap animation and tells the listener the
     * view closed.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (null != endAnimation && endAnimation.isRunning()) {
            endAnimation.cancel();
        }
        this.clearAnimation();
        if (null != mListener) {
            mListener.onClose();
        }
    }

    public void startCreateAnimate() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == event) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                // Raw y counts from the screen top; when not fullscreen the status bar height is
                // subtracted, and getStatusBarHeight(true) returns 0.
                yInScreen = event.getRawY() - getStatusBarHeight(isFullscreen);
                moveView();
                break;

            case MotionEvent.ACTION_UP:
                // Both axes must move less than the threshold between down and up: at density 2
                // the threshold is 10 px, so 3 px across and 4 px down is a tap.
                if (Math.abs(Math.abs(xDownInScreen) - Math.abs(event.getRawX())) < clickThreshold && Math.abs(Math.abs(yDownInScreen) - Math.abs(event.getRawY())) < clickThreshold) {
                    if (null != mListener) {
                        mListener.onCreated(this);
                    }
                }
                // A tap still schedules the half-hide and snaps to the edge.
                halfHideView();
                moveEndView();
                break;
            case MotionEvent.ACTION_DOWN:
                // The offset inside the view keeps the same point of the ball under the finger
                // while dragging.
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                isFullscreen = checkIsFullscreen(mActivity);
                yDownInScreen = event.getRawY();
                if (null != endAnimation && endAnimation.isRunning()) {
                    endAnimation.cancel();
                }
                animate().cancel();
                if (null != handler) handler.removeCallbacksAndMessages(null);
                initStatus();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Brings the view fully back and refreshes width, orientation and rotation, which the notch
     * adjustment in moveView uses.
     */
    public void initStatus() {
        if (null != handler) handler.removeCallbacksAndMessages(null);
        setAlpha(1f);
        setTranslationX(0);
        updateSize();
        isPortrait = DimenUtil.isPortrait(getContext());
        rotation = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    /**
     * 刘海屏适配
     */
    private void notchMisregistration() {
        // Adjusts only on Android P and later, where display cutout insets are available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (notch == -1) {
                    notch = 0;
                    // Before the decor view is attached the insets can be null, which leaves notch
                    // at 0 for good.
                    WindowInsets windowInsets = mActivity.getWindow().getDecorView().getRootWindowInsets();
                    if (windowInsets != null && windowInsets.getDisplayCutout() == null) {
                        notch = 1;
                    }
                }
                if (notch == 1) {
                    //非刘海屏，并且全屏情况下下坐标需要减去状态栏高度
                    if (isPortrait) {
                        if (isFullscreen) {
                            // getStatusBarHeight(false) gives the real status bar height here,
                            // even though the view is fullscreen.
                            yInScreen = yInScreen - getStatusBarHeight(false);
                        }
                    } else {
                        if (rotation == Surface.ROTATION_90) {
                            xInScreen = xInScreen - getStatusBarHeight(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void moveView() {
        notchMisregistration();
        // The layout parameters are shared through the manager singleton; a finger at x 300 with
        // an offset of 20 places the view at x 280.
        FloatWelfareManager.getInstance().layoutParams.x = (int) (xInScreen - xInView);
        FloatWelfareManager.getInstance().layoutParams.y = (int) (yInScreen - yInView);
        FloatWelfareManager.getInstance().updateLayout();
    }

    protected void updateSize() {
        if (null != mActivity) {
            screenWidth = getWindowWight(mActivity);
        }
    }

    private void moveEndView() {
        // Animates from the current layout x to 0 or screenWidth over 600 ms; with xInScreen 700
        // and width 1080 the target is 1080.
        int startX = FloatWelfareManager.getInstance().layoutParams.x;
        int endX = 0;
        if (isNearestLeft()) {
            endX = 0;
        } else {
            endX = screenWidth;
        }
        endAnimation = ValueAnimator.ofInt(startX, endX);
        endAnimation.setDuration(600);
        endAnimation.setInterpolator(new DecelerateInterpolator());
        endAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every animation frame writes x into the shared parameters and asks the manager
                // to apply them.
                FloatWelfareManager.getInstance().layoutParams.x = (int) animation.getAnimatedValue();
                FloatWelfareManager.getInstance().updateLayout();
            }
        });
        endAnimation.start();
    }

    /**
     * @param activity 检查屏幕是否为全屏。
     * @return true为全屏，false为非全屏。
     */
    private static boolean checkIsFullscreen(Activity activity) {
        try {
            // Counts as fullscreen if either the system UI flag or the window flag is set; an
            // exception gives false.
            if ((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN || (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取状态栏高度
     *
     * @param isFullscreen true:全屏，false:非全屏
     */
    private int getStatusBarHeight(boolean isFullscreen) {
        // The height is cached after the first successful lookup; fullscreen always returns 0
        // without a lookup.
        int result = 0;
        if (!isFullscreen) {
            if (statusBarHeight != 0) {
                result = statusBarHeight;
            } else {
                //获取status_bar_height资源的ID
                int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    //根据资源ID获取响应的尺寸值
                    try {
                        statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
                        result = statusBarHeight;
                    } catch (Exception e) {
                        statusBarHeight = 0;
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static int getWindowWight(Activity activity) {
        // Falls back to 1080 if the metrics cannot be read; widthPixels follows the current
        // rotation.
        int screenWidth = 1080;
        try {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenWidth;
    }

    public static int getWindowHeight(Activity activity) {
        // Falls back to 1920 if the metrics cannot be read.
        int screenHeight = 1920;
        try {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            screenHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;
    }

    @SuppressLint("RtlHardcoded")
    public void halfHideView() {
        if (null != handler) {
            // Touch down and initStatus remove this post, so a hide is only scheduled again on
            // release.
            handler.postDelayed(halfHideRunnable, ALPHA_HIDE_TIME_THRESHOLD);
        }
    }

    public void setHalfHide(boolean halfHide) {
        isHalfHide = halfHide;
    }

    public void setListener(FloatWelfareListener listener) {
        mListener = listener;
    }
}
