/*
 * A draggable floating button that follows the finger and snaps to the nearest side edge when
 * released. Touch events move the window held by FloatingWindowManager by rewriting its layout
 * params. A tap within clickSlop is forwarded through the listener, and each release animates x to
 * 0 or screenWidth. A main-thread handler later runs autoHideRunnable, which slides the button 60
 * percent past its edge at half opacity when halfHide is set. The next ACTION_DOWN cancels that,
 * and reset restores the button.
 */
package com.fenterex;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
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
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.DimenUtil;

public class FloatWelfareView2 extends FrameLayout {
    public Activity activity;
    public ClickListener listener;
    public FloatWelfareView2(Activity activity, AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        this.activity = activity;
        initView();
    }

    public boolean isFullScreen = true;
    public boolean halfHide = false;

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the red point's own LayoutParams object so autoHideRunnable can flip its gravity
     * later, then schedules the first auto-hide. The screen width is read in a posted runnable, so
     * it runs after construction from the view's message queue.
     */
    public final void initView() {
        inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ls_view_float_welfare"), this);
        redPoint = findViewById(ResourceUtil.getId(getContext(), "ls_float_welfare_red_point"));
        layoutParams = (LayoutParams) redPoint.getLayoutParams();
        setClipChildren(false);
        setClickable(true);
        postAutoHide();
        // clickSlop is static, so each new instance replaces the value every instance shares,
        // overwriting the default of 15.
        clickSlop = DimenUtil.dpToPx(getContext(), 5f);
        post(new Runnable() {
            @Override
            public void run() {
                updateScreenWidth();
            }
        });
    }

    public Runnable autoHideRunnable = new Runnable() {
        @Override
        @SuppressLint("RtlHardcoded")
        public void run() {
            try {
                // Does nothing unless the view is still attached and half hiding is on, so
                // postAutoHide can be called after every release without checks.
                if (!FloatingWindowManager.isViewAttached(FloatWelfareView2.this) || !halfHide) {
                    return;
                }
                // The slide is 60 percent of the measured width. For example, a 150 px button
                // moves 90 px past the edge, leaving 60 px on screen.
                float translationX = getMeasuredWidth() * .6f;
                if (isOnLeftEdge()) {    // 在左边
                    animate().alpha(0.5f).translationX(-translationX).setDuration(500);
                    if(redPoint != null && layoutParams != null) {
                        // The red point moves to the side that stays visible: a left-docked view
                        // slides left, so the point goes right, and the other branch mirrors this.
                        // Gravity is replaced with the horizontal value, not combined with it.
                        if ((layoutParams.gravity & Gravity.LEFT) == Gravity.LEFT) {
                            layoutParams.gravity = Gravity.RIGHT;
                            redPoint.setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    animate().alpha(0.5f).translationX(translationX).setDuration(500);
                    if(redPoint != null && layoutParams != null) {
                        if ((layoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            layoutParams.gravity = Gravity.LEFT;
                            redPoint.setLayoutParams(layoutParams);
                        }
                    }
                }
                setAlpha(0.5f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static int clickSlop = 15;
    public float touchOffsetX, touchOffsetY;
    public float rawX, rawY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The touch point inside the view is kept so that dragging keeps the finger at
                    // the same spot on the button. The raw down position is kept for the tap test
                    // on release.
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    downRawX = event.getRawX();
                    boolean fullScreen = false;
                    try {
                        // Fullscreen is true if either the decor view's SYSTEM_UI_FLAG_FULLSCREEN
                        // or the window's FLAG_FULLSCREEN is set. If reading them throws, the view
                        // counts as not fullscreen.
                        fullScreen = ((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) || ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isFullScreen = fullScreen;
                    downRawY = event.getRawY();
                    // A new touch stops any running snap, fade or slide and drops the pending
                    // autoHideRunnable. reset then brings back full alpha and zero translation, so
                    // the drag starts from the visible state.
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                    }
                    //取消alpha动画
                    animate().cancel();
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    reset();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Window x and y are the finger's raw position minus its offset inside the
                    // view. rawY first loses the status bar height, which is 0 when fullscreen.
                    // With a 72 px bar, rawY 800 and touchOffsetY 30, the window y is 800 - 72 -
                    // 30 = 698.
                    rawX = event.getRawX();
                    rawY = event.getRawY() - getStatusBarHeight(isFullScreen);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        try {
                            // The cutout check runs once per view. If the root insets are null,
                            // the state stays 0 and is never retried. Otherwise, no display cutout
                            // gives 1.
                            if (cutoutState == -1) {
                                cutoutState = 0;
                                WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                                if (windowInsets != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        if (windowInsets.getDisplayCutout() == null) {
                                            cutoutState = 1;
                                        } else {
                                            cutoutState = 0;
                                        }
                                    }
                                }
                            }
                            // These adjustments apply only without a cutout. Fullscreen portrait
                            // still subtracts the bar height from y, and landscape at ROTATION_90
                            // subtracts it from x. Passing false forces the real height to be
                            // looked up.
                            if (cutoutState == 1) {
                                if (isPortrait) {
                                    if (isFullScreen) {
                                        rawY -= getStatusBarHeight(false);
                                    }
                                } else {
                                    if (rotation == Surface.ROTATION_90) {      //横屏左转90度手机
                                        rawX -= getStatusBarHeight(false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //更新浮窗位置
                    FloatingWindowManager.getInstance().layoutParams.x = (int) (rawX - touchOffsetX);
                    FloatingWindowManager.getInstance().layoutParams.y = (int) (rawY - touchOffsetY);
                    // A failed layout update is only logged, and the next move tries again.
                    FloatingWindowManager manager = FloatingWindowManager.getInstance();
                    WindowManager windowManager = manager.windowManager;
                    if (windowManager != null) {
                        try {
                            windowManager.updateViewLayout(manager.floatingView, manager.layoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A release counts as a tap when the finger moved less than clickSlop on both
                // axes. The listener is cast to DelegateHolder, so any other listener type throws
                // ClassCastException. The tap runs as a posted DelegateRunnable only when the
                // holder has a delegate.
                case MotionEvent.ACTION_UP:
                    //判断点击还是偏移
                    if(Math.abs(Math.abs(downRawX) - Math.abs(event.getRawX())) < clickSlop
                            && Math.abs(Math.abs(downRawY) - Math.abs(event.getRawY())) < clickSlop) {
                        if(listener != null) {
                            DelegateHolder holder = (DelegateHolder) listener;
                            if(holder.delegate != null) {
                                DelegateRunnable runnable = new DelegateRunnable(holder);
                                post(runnable);
                            }
                        }
                    }
                    // Tap or drag, the hide timer restarts and x animates over 600 ms from its
                    // current value to 0 or screenWidth, each value going to
                    // PopupAnimatorListener. The side comes from rawX of the last ACTION_MOVE, so
                    // a pure tap reuses the previous drag's side.
                    postAutoHide();

                    int x = FloatingWindowManager.getInstance().layoutParams.x;
                    int newX = 0;
                    if (!isOnLeftEdge()) {
                        newX = screenWidth;
                    }
                    animator = ValueAnimator.ofInt(x, newX);
                    animator.setDuration(600);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addUpdateListener(new PopupAnimatorListener(this));
                    animator.start();
                    break;
            }
            return true;
        }
        return false;
    }

    public float downRawX, downRawY;

    public ValueAnimator animator;
    public Handler handler = new Handler(Looper.getMainLooper());
    @SuppressLint("RtlHardcoded")
    public void postAutoHide() {
        if(handler != null)
            handler.postDelayed(autoHideRunnable, 2500);
    }
    public FrameLayout.LayoutParams layoutParams;
    public View redPoint;
    public int screenWidth;
    /**
     * With width 1080, rawX 500 is left and 600 is right. A width of 0 always counts as left.
     */
    public boolean isOnLeftEdge() {
        return screenWidth == 0 || rawX < screenWidth / 2f;
    }

    /**
     * Falls back to 1080 if reading the metrics throws. With no activity, the old value stays.
     */
    public void updateScreenWidth() {
        if(activity != null) {
            int screenWidth;
            try {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
            } catch (Exception e) {
                screenWidth = 1080;
                e.printStackTrace();
            }
            this.screenWidth = screenWidth;
        }
    }
    public static int getScreenHeight(Activity activity) {
        int screenHeight;
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            screenHeight = 1920;
            e.printStackTrace();
        }
        return screenHeight;
    }
    public boolean isPortrait = true;
    /**
     * Called on every ACTION_DOWN. It refreshes the width, orientation and rotation that the move
     * and snap math read.
     */
    public void reset() {
        if (handler != null) handler.removeCallbacksAndMessages(null);

        setAlpha(1f);
        setTranslationX(0);

        updateScreenWidth();        //每次重置时重新更新宽度
        Configuration configuration = getContext().getResources().getConfiguration();
        isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    public int rotation;
    public short cutoutState = -1; //cutout状态：-1未检测，0有刘海，1无刘海

    public int statusBarHeight;

    public void setHalfHide(boolean halfHide) {
        this.halfHide = halfHide;
    }

    //获取状态栏高度
    public final int getStatusBarHeight(boolean isFullScreen) {
        int statusBarHeight = 0;
        if (!isFullScreen) {
            if (this.statusBarHeight == 0) {
                int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    try {
                        this.statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.statusBarHeight = 0;
                    }
                }
            }
            statusBarHeight = this.statusBarHeight;
        }
        return statusBarHeight;
    }
}
