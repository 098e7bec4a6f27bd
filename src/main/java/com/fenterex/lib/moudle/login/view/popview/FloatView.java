/*
 * Runs a draggable floating logo that lives in a window positioned through FloatWindowManager. On
 * creation the logo fades and scales in, and 1.5 s after each show or release the shared hideTask
 * dims it to 60% and shifts it half the logo's width toward its docked side. A touch that moves
 * under 15 px on both axes counts as a tap, which hides the button and opens a screen; a longer
 * drag moves the window with the finger and snaps it to the left or right edge on release.
 * setParams must supply the window's layout parameters before any touch, as every move writes into
 * them. Both touch listeners share the down, position and fullscreen fields, and the down and
 * fullscreen values are refreshed on each ACTION_DOWN.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.navigation.Navigator;
import com.fenterex.lib.utils.ResourceUtil;

import java.lang.reflect.Field;

public class FloatView extends LinearLayout {
    ImageView logoView;
    View smallLayout;

    /**
     * x and y are rewritten on every move and release and then handed to the window manager.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Holds the delayed hideTask; ACTION_DOWN removes pending posts so the button is not dimmed
     * mid-drag.
     */
    private Handler handler = new Handler();

    /**
     * Touch offset inside the logo at ACTION_DOWN; subtracting it from the raw position keeps the
     * grabbed point under the finger.
     */
    private float downTouchX;
    private float downTouchY;

    /**
     * Latest raw touch point with status bar height removed from y, set on ACTION_MOVE; release
     * uses it to choose the edge.
     */
    private float posX;
    private float posY;


    /**
     * Shared by all instances; 0 means not looked up yet, so a failed lookup is retried on the
     * next call.
     */
    private static int cachedStatusBarHeight;
    private boolean fullscreen = false;
    /**
     * Down point in screen coordinates, compared with the up point to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Static so that HideTask sees the same side. It decides which way the logo slides
     * out.
     */
    static boolean isOnLeft = true;

    public FloatView(Context context) {
        super(context);

        initView();
    }

    private View findViewByName(String name) {
        View view = null;
        try {
            view = findViewById(ResourceUtil.getId(getContext(), name));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Checks the activity held by CoreData: first the decor view's SYSTEM_UI_FLAG_FULLSCREEN bit,
     * then the window's FLAG_FULLSCREEN. Any exception, including a context that is not an
     * Activity, gives false.
     */
    private boolean isFullscreen() {

        boolean ret = false;
        try {
            int flags = ((Activity) (CoreData.getInstance().getContext())).getWindow()
                    .getDecorView()
                    .getSystemUiVisibility();
            if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) {
                ret = true;
            } else {
                flags = ((Activity) (CoreData
                        .getInstance()
                        .getContext())).getWindow()
                        .getAttributes().flags;
                if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtil.getLayoutId(
                getContext(), "ls_view_float_btn"), this);

        smallLayout = findViewByName("ls_float_layout_small");
        logoView = (ImageView) findViewByName("ls_float_img_small_logo");

        // 拖动与点击
        logoView.setOnTouchListener(new TouchListener());

        if (logoView != null) {
            // 渐显渐大的动画
            logoView.setAlpha(0f);
            logoView.setRotation(0f);
            logoView.setScaleX(0f);
            logoView.setScaleY(0f);
            logoView.animate().alpha(1f).scaleX(1f).scaleY(1f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(400);

            // The view is visible by default, so this only posts the first hide, 1.5 s after
            // creation.
            showAndScheduleHide();

        }
    }


    /**
     * Each call posts another hideTask without removing earlier ones; only ACTION_DOWN clears
     * them.
     */
    public void showAndScheduleHide() {
        if (getVisibility() != View.VISIBLE) {
            showFloat();
        }

        handler.postDelayed(hideTask, 1500);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    /**
     * Stops any dimming animation still running and drops its listener once the view is gone.
     */
    private void hideFloat() {
        setVisibility(GONE);
        smallLayout.animate().cancel();
        smallLayout.animate().setListener(null);
    }

    /**
     * Docks by comparing the last move position with half this package's
     * FloatWindowManager.screenWidth: with 1080 px, a release at x 400 docks at x = 0 with
     * isOnLeft true, and at x 700 it docks at x = 1080 with isOnLeft false. y keeps the dragged
     * value.
     */
    private void snapToEdge() {
        layoutParams.y = (int) (posY - downTouchY);

        int screenWidth = FloatWindowManager.screenWidth;
        if (posX < screenWidth / 2) {
            layoutParams.x = 0;
            isOnLeft = true;
        } else {
            layoutParams.x = screenWidth;
            isOnLeft = false;
        }
        showAndScheduleHide();
        FloatWindowManager.getInstance().updatePosition(layoutParams);
    }

    /**
     * Returns 0 in fullscreen on Android O and later; otherwise reads the framework
     * status_bar_height dimension by reflection and caches it. fullscreen is refreshed only on
     * ACTION_DOWN, so one gesture keeps one value.
     */
    private int getStatusBarHeight() {
        if (fullscreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return 0;
        }
        if (cachedStatusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object dimens = c.newInstance();
                Field field = c.getField("status_bar_height");
                int id = Integer.parseInt(field.get(dimens).toString());
                cachedStatusBarHeight = getResources().getDimensionPixelSize(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }

    private void updatePosition() {
        // e.g. raw touch (500, 800), grab offset (40, 30) and a 60 px status bar give posY 740,
        // and the window moves to (460, 710).
        layoutParams.x = (int) (posX - downTouchX);
        layoutParams.y = (int) (posY - downTouchY);
        FloatWindowManager.getInstance().updatePosition(layoutParams);
    }

    private void showFloat() {
        // Undoes hideTask's dimming and shift before the view is made visible.
        resetView();
        setVisibility(VISIBLE);
        smallLayout.animate().alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300);
    }

    /**
     * Also run on ACTION_DOWN, so a dimmed, shifted button returns to full size and position as
     * soon as it is touched.
     */
    private void resetView() {
        if (smallLayout != null) {
            smallLayout.setScaleX(1f);
            smallLayout.setScaleY(1f);
            smallLayout.setAlpha(1f);
            smallLayout.setRotation(0);
            smallLayout.setTranslationX(0f);

        }
    }

    /**
     * Same gesture rules as TouchListener, but positions go through the top-level FloatWindowManager and a tap
     * opens FloatMenuActivity.
     */
    public class DragTouchListener implements OnTouchListener {

        public DragTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTouchX = event.getX();
                    downTouchY = event.getY();

                    downRawX = event.getRawX();
                    downRawY = event.getRawY() - getStatusBarHeight();

                    fullscreen = isFullscreen();
                    handler.removeCallbacks(hideTask);
                    resetView();
                    break;
                case MotionEvent.ACTION_MOVE:
                    posX = event.getRawX();
                    posY = event.getRawY() - getStatusBarHeight();
                    layoutParams.x = (int) (posX - downTouchX);
                    layoutParams.y = (int) (posY - downTouchY);
                    // Same position math as updatePosition, but the window is moved through the
                    // top-level manager's own windowManager and floatView, and the offsets are
                    // stored on it.
                    com.fenterex.FloatWindowManager moveHelper = com.fenterex.FloatWindowManager.getInstance();
                    try {
                        moveHelper.offsetX = layoutParams.x;
                        moveHelper.offsetY = layoutParams.y;
                        moveHelper.windowManager.updateViewLayout(moveHelper.floatView, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Tap test: both axes must move under 15 px, e.g. down at (300, 500) and up at
                    // (310, 505) is a tap, while up at (330, 505) is a drag.
                    if (Math.abs(Math.abs(downRawX) - Math.abs(event.getRawX())) < 15
                            && Math.abs(Math.abs(downRawY) - Math.abs((event.getRawY() - getStatusBarHeight()))) < 15) {
                        hideFloat();
                        Context context = getContext();
                        int type = 1;
                        String url = ApiUrls.myIndexUrl;
                        String message = "goFloatMenuView,viewType:" + type + ",url:" + url;
                        Intent intent = new Intent(context, FloatMenuActivity.class);
                        intent.putExtra("key_view_type", type);
                        intent.putExtra("key_url", url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context
                        // is not an Activity.
                        context.startActivity(intent);
                    } else {
                        // 松手时，自动吸边
                        layoutParams.y = (int) (posY - downTouchY);

                        // The docking width here comes from the top-level FloatWindowManager, not
                        // this package's FloatWindowManager as in snapToEdge.
                        int screenWidth = com.fenterex.FloatWindowManager.screenWidth;
                        if (posX < screenWidth / 2) {
                            layoutParams.x = 0;
                            isOnLeft = true;
                        } else {
                            layoutParams.x = screenWidth;
                            isOnLeft = false;
                        }
                        showAndScheduleHide();
                        com.fenterex.FloatWindowManager edgeHelper = com.fenterex.FloatWindowManager.getInstance();
                        try {
                            edgeHelper.offsetX = layoutParams.x;
                            edgeHelper.offsetY = layoutParams.y;
                            edgeHelper.windowManager.updateViewLayout(edgeHelper.floatView, layoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    break;
            }
            return true;
        }
    }

    /**
     * Installed on logoView: drags go through updatePosition and snapToEdge, and a tap opens
     * Navigator.openMyCenter.
     */
    private class TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTouchX = event.getX();
                    downTouchY = event.getY();

                    downRawX = event.getRawX();
                    downRawY = event.getRawY() - getStatusBarHeight();

                    fullscreen = isFullscreen();
                    handler.removeCallbacks(hideTask);
                    resetView();
                    break;
                case MotionEvent.ACTION_MOVE:
                    posX = event.getRawX();
                    posY = event.getRawY() - getStatusBarHeight();
                    updatePosition();
                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(Math.abs(downRawX) - Math.abs(event.getRawX())) < 15
                            && Math.abs(Math.abs(downRawY) - Math.abs((event.getRawY() - getStatusBarHeight()))) < 15) {

                        hideFloat();
                        Navigator.openMyCenter(getContext());
                    } else {
                        // 松手时，自动吸边
                        snapToEdge();

                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Reads isOnLeft when it runs, so the latest snap picks the direction: a 120 px logo dimmed to
     * 0.6 shifts 60 px left when docked left and 60 px right otherwise. Before the logo is
     * measured its width is 0 and only the alpha changes.
     */
    private Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            if (smallLayout != null) {

                int offset = logoView.getMeasuredWidth() / 2;
                if (isOnLeft) {
                    smallLayout.animate()
                            .alpha(0.6f)
                            .translationX(-offset);


                } else {
                    smallLayout.animate()
                            .alpha(0.6f)
                            .translationX(offset);
                }


            }
        }
    };

}
