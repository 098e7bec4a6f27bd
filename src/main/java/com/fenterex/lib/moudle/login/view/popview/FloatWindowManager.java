/*
 * Keeps one process-wide floating view in an overlay window. show(context) stores the first
 * context and the WindowManager, and builds the layout params once or moves them back to the last
 * recorded offsets. It then checks the overlay permission. When the permission is granted,
 * showFloatView attaches the view on the main thread, or re-shows it if it is attached but not
 * visible; when it is missing, a guidance dialog may appear. hideFloatView detaches the view but
 * keeps every reference, while removeFloatView also drops the view, params and WindowManager so
 * that the next show rebuilds them.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.WindowUtil;
import com.fenterex.lib.utils.login.SpUtils2;

public class FloatWindowManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FloatWindowManager instance = null;
    private Context context;
    private WindowManager windowManager;
    private FloatView floatView;
    public static int screenWidth;
    /**
     * The last position passed to updatePosition. show copies these values into existing params,
     * but params rebuilt after removeFloatView start again at 0,0.
     */
    public int offsetX = 0;;
    public int offsetY = 0;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Bound to the main looper, so window additions and removals run on the main thread whichever
     * thread calls.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared once the permission dialog is shown and never set back in this class, so with the
     * singleton the dialog appears at most once per process.
     */
    private boolean permissionTipEnabled = true;

    private FloatWindowManager() {
    }


    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }
    private void checkPermissionAndShow() {
        // 检查悬浮窗权限（Android 6.0 Marshmallow及以上版本）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                // 若未授权，弹出提示引导用户开启悬浮窗权限

                if(permissionTipEnabled){
                    if (SpUtils2.getBoolean(context, "request_overLay_permission_tips", true)) {
                        permissionTipEnabled = false;
                        try {
                            // The dialog and the settings activity use the context from CoreData,
                            // while the package name comes from the stored context.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CoreData.getInstance().getContext())
                                    .setMessage("为提供更好游戏服务，请在设置中选择开启悬浮窗")
                                    .setCancelable(false)
                                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // 跳转到悬浮窗权限设置界面
                                            try {
                                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                        Uri.parse("package:" + context.getPackageName()));
                                                CoreData.getInstance().getContext().startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    })
                                    .setNegativeButton("取消", null);
                            // The first dialog ever shown has no "不再提示" button; instead it stores
                            // showRequestOverLayTipsNoPoint, so dialogs in later runs offer the
                            // button, which turns the tip flag off for good.
                            if(SpUtils2.getBoolean(context, "showRequestOverLayTipsNoPoint", false)){
                                builder.setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        SpUtils2.putBoolean(context, "request_overLay_permission_tips", false);
                                    }
                                });
                            }else{
                                SpUtils2.putBoolean(context, "showRequestOverLayTipsNoPoint",true);
                            }

                            AlertDialog dialog = builder.create();
                            // The window is prepared before show() and is sized and styled after
                            // it.
                            WindowUtil.prepareDialogWindow(dialog.getWindow());
                            dialog.show();
                            WindowUtil.sizeDialogWindow(dialog.getWindow());
                            WindowUtil.styleDialogWindow(dialog.getWindow());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }else{
                    // Without permission and with the tip already used, show does nothing; a later
                    // show call attaches the view once permission is granted.
                    return;
                }
            } else {
                showFloatView();
            }
        } else {

            showFloatView();
        }
    }
    private void showFloatView() {
        // "Attached" means the view has a parent. The same FloatView is reused across hide and
        // show, and it receives the shared layoutParams before it is added.
        if (!isFloatViewAttached()) {
            if (floatView == null) {
                floatView = new FloatView(context);
            }

            floatView.setParams(layoutParams);

            // addView runs later on the main thread, so isFloatViewAttached stays false until this
            // post executes.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        windowManager.addView(floatView, layoutParams);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if(floatView.getVisibility()!=View.VISIBLE){
                floatView.showAndScheduleHide();
            }
        }
    }

    public void removeFloatView(){
        if(windowManager!=null){
            if (isFloatViewAttached()) {
                // 先保存引用，post执行时字段已被置空
                final WindowManager attachedManager = windowManager;
                final FloatView attachedView = floatView;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            attachedManager.removeViewImmediate(attachedView);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // These steps run at once, before the posted removal, which works on the
                // references captured above.
                floatView.removeAllViews();
                floatView = null;
            }

            // Cleared even when nothing was attached, so the next show looks up the WindowManager
            // again and rebuilds the params at 0,0.
            layoutParams = null;
            windowManager = null;
        }

    }
    public void show(Context context) {
        // 设置Context
        if (this.context == null) {
            // Only the first context is kept. The context passed on later calls serves only the
            // WindowManager lookup and the screen width.
            this.context = context;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        try{
            screenWidth = context.getResources().getDisplayMetrics().widthPixels; // 默认为设备屏幕宽度

            if (layoutParams == null) {
                // The MATCH_PARENT size given here is replaced by WRAP_CONTENT below. The window
                // type follows the API level: 26 and up use TYPE_APPLICATION_OVERLAY, 19 to 25 use
                // TYPE_SYSTEM_ALERT, and older levels use TYPE_PHONE.
                layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.format = PixelFormat.RGBA_8888;
                // FLAG_NOT_FOCUSABLE leaves key input and focus with the windows beneath the
                // overlay.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.gravity = Gravity.START | Gravity.TOP;//左上角对齐
                layoutParams.x = 0;
                layoutParams.y = 0;

            } else {
                // 如果已经创建过layoutParams，则重新设置其位置到上次的位置
                layoutParams.x = offsetX;
                layoutParams.y = offsetY;
            }
            // Exceptions from the setup, the permission check or the dialog are printed and
            // swallowed here.
            checkPermissionAndShow();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public void updatePosition(WindowManager.LayoutParams params){
        try{
            // The offsets are saved before the layout update, so they are kept even if
            // updateViewLayout throws, for example when the view is not attached.
            offsetX = params.x;
            offsetY = params.y;

            windowManager.updateViewLayout(floatView,params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void hideFloatView() {
        if(windowManager!=null){
            if (isFloatViewAttached()) {
                // Every reference stays set, so a later showFloatView re-adds the same view at its
                // restored offsets.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            windowManager.removeView(floatView);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    // 公共方法检查floatView是否已附加到WindowManager
    public boolean isFloatViewAttached() {
        return floatView != null && floatView.getParent() != null;
    }

}
