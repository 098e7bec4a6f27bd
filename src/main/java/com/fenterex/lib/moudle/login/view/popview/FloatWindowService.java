/*
 * Polls login and display state every 500 ms on a Timer thread and posts show or hide calls for
 * the FloatWindowManager singleton to a handler. onStartCommand starts the timer once and
 * schedules only PopupCheckTask. onDestroy cancels the timer, drops pending posts and removes the
 * floating view. WindowCheckTask applies the same checks to com.fenterex.FloatWindowManager,
 * writing its fields directly and ending in its checkOverlayPermission. onBind returns null.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenterex.AccountStore;
import com.fenterex.RemoveViewRunnable;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.login.AppPrefs;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {

    FloatWindowManager manager;
    private Timer timer;
    /**
     * Created with the service on the main thread, so posted show and hide calls run there while
     * the checks themselves run on the timer thread.
     */
    private Handler handler = new Handler();
    /**
     * The poll interval in milliseconds passed to scheduleAtFixedRate.
     */
    private long period = 500;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        if(this.manager==null){
            this.manager = FloatWindowManager.getInstance();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Polling stops and queued posts are cleared before the view is removed from the
            // window.
            timer.cancel();
            timer = null;
            handler.removeCallbacksAndMessages(null);
            manager.removeFloatView();
        }catch (Exception e){
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts keep the one timer; the first check runs at once, then every period.
        if(timer==null){
            timer = new Timer();
            timer.scheduleAtFixedRate(new PopupCheckTask(), 0, period);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Shows the view when the stored login token is non-empty, the screen is portrait, not a
     * tablet and not split, and neither ReferResolver flag is set. Hides it when the screen is
     * landscape, a tablet or split, when CoreData reports no login, or when a flag is set. For
     * example, an empty token while CoreData still reports a login in portrait matches neither
     * branch, so the view stays as it is.
     */
    class PopupCheckTask extends TimerTask {
        @Override
        public void run() {
            // 满足条件时显示浮窗，否则隐藏
            if(!(AppPrefs.getLoginToken(getApplicationContext())==null || "".equals(AppPrefs.getLoginToken(getApplicationContext())))
                    && !DimenUtil.isLandscape(getApplicationContext()) && !DimenUtil.isTablet(getApplicationContext()) && !DimenUtil.isSplitScreen(getApplicationContext()) && !ReferResolver.floatMenuShowing && !ReferResolver.noticeShowing){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Repeats on each tick while the conditions hold: with the view attached
                        // and visible, showFloatView does nothing, and after a hide it re-adds the
                        // view.
                        manager.show( getApplicationContext());
                    }
                });

            }else if(DimenUtil.isLandscape(getApplicationContext())||DimenUtil.isTablet(getApplicationContext()) || DimenUtil.isSplitScreen(getApplicationContext()) || !CoreData.getInstance().isLogin(getApplicationContext()) || ReferResolver.floatMenuShowing || ReferResolver.noticeShowing){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only detaches the view, keeping the view and params, so the next show
                        // puts it back at its last offsets.
                        manager.hideFloatView();
                    }
                });
            }
        }
    }
    /**
     * Same polling pattern as PopupCheckTask but drives the top-level FloatWindowManager.
     */
    public class WindowCheckTask extends TimerTask {

        @Override
        public void run() {
            // 满足条件时显示浮窗，否则移除
            if(!(AccountStore.getLoginToken(getApplicationContext())==null || "".equals(AccountStore.getLoginToken(getApplicationContext())))
                    && !DimenUtil.isLandscape(getApplicationContext()) && !DimenUtil.isTablet(getApplicationContext()) && !DimenUtil.isSplitScreen(getApplicationContext()) && !ReferResolver.floatMenuShowing && !ReferResolver.noticeShowing){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Mirrors FloatWindowManager.show step by step, setting this manager's
                        // context, WindowManager, screen width and params directly before
                        // checkOverlayPermission. A change to one copy does not reach the other.
                        com.fenterex.FloatWindowManager applyPermissionManager = com.fenterex.FloatWindowManager.getInstance();

                        Context context = getApplicationContext();
                        if (applyPermissionManager.context == null) {
                            applyPermissionManager.context = context;
                        }
                        if (applyPermissionManager.windowManager == null) {
                            applyPermissionManager.windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
                        }
                        try {
                            com.fenterex.FloatWindowManager.screenWidth = context.getResources().getDisplayMetrics().widthPixels; // 默认为设备屏幕宽度

                            // The first build uses top-left defaults at 0,0; later ticks restore
                            // the manager's offsetX and offsetY.
                            if (applyPermissionManager.layoutParams == null) {
                                applyPermissionManager.layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    applyPermissionManager.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    applyPermissionManager.layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                                } else {
                                    applyPermissionManager.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                                }
                                applyPermissionManager.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                                applyPermissionManager.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                applyPermissionManager.layoutParams.format = PixelFormat.RGBA_8888;
                                applyPermissionManager.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                                applyPermissionManager.layoutParams.gravity = Gravity.START | Gravity.TOP;//左上角对齐
                                applyPermissionManager.layoutParams.x = 0;
                                applyPermissionManager.layoutParams.y = 0;

                            } else {
                                // 如果已经创建过layoutParams，则重新设置其位置到上次的位置
                                applyPermissionManager.layoutParams.x = applyPermissionManager.offsetX;
                                applyPermissionManager.layoutParams.y = applyPermissionManager.offsetY;
                            }
                            applyPermissionManager.checkOverlayPermission();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }else if(DimenUtil.isLandscape(getApplicationContext())||DimenUtil.isTablet(getApplicationContext()) ||DimenUtil.isSplitScreen(getApplicationContext()) || CoreData.getInstance().isLogin(getApplicationContext()) || ReferResolver.floatMenuShowing || ReferResolver.noticeShowing){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        com.fenterex.FloatWindowManager applyPermissionManager = com.fenterex.FloatWindowManager.getInstance();

                        //移除view
                        if (applyPermissionManager.windowManager != null && applyPermissionManager.isFloatViewShowing()) {
                            applyPermissionManager.handler.post(new RemoveViewRunnable(applyPermissionManager));
                        }
                    }
                });
            }
        }
    }

}
