/*
 * Puts a floating view over other apps when the overlay permission allows it, and otherwise asks
 * the user to grant it through a dialog leading to the system settings. With permission,
 * checkOverlayPermission creates the FloatView lazily, hands it layoutParams and posts the attach
 * to the main thread, or just reshows an attached but hidden view. Without it, two flags persisted
 * through AccountStore shape the prompt, so the never-ask button appears only from the second
 * prompt on. One shared instance comes from getInstance.
 */
package com.fenterex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.moudle.login.view.popview.FloatView;
import com.fenterex.lib.utils.WindowUtil;

public class FloatWindowManager {
    /**
     * Double-checked locking; volatile makes the built instance visible to threads that skip the
     * lock.
     */
    public volatile static FloatWindowManager instance;
    public WindowManager windowManager;
    public FloatView floatView;
    public Context context;
    public WindowManager.LayoutParams layoutParams;
    public int offsetX = 0;
    public int offsetY = 0;
    public static int screenWidth;


    public static int requestCount;

    /**
     * Bound to the main looper, so the posted ShowFloatTask runs on the UI thread whichever thread
     * calls checkOverlayPermission.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cleared before the prompt is built, so this manager prompts at most once, even if building
     * the dialog throws.
     */
    public boolean showTip = true;

    public final void checkOverlayPermission() {
        // Below API 23 the overlay permission is granted at install, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            // Attached means the view has a parent; an attached but hidden view is only reshown,
            // not added a second time.
            if (!isFloatViewShowing()) {
                if (floatView == null) {
                    floatView = new FloatView(context);
                }
                floatView.setParams(layoutParams);
                handler.post(new ShowFloatTask(this));
            } else {
                if (floatView.getVisibility() != View.VISIBLE) {
                    floatView.showAndScheduleHide();
                }
            }
        } else {
            if (showTip) {
                // The persisted flag defaults to true; only the never-ask button below sets it
                // false, which ends prompts across launches.
                if (AccountStore.getFlag(context, "request_overLay_permission_tips",
                        true)) {
                    showTip = false;
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CoreData.getInstance().getContext())
                                .setMessage("为提供更好游戏服务，请在设置中选择开启悬浮窗")
                                .setCancelable(false)
                                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            // Opens the overlay settings page for this package; a
                                            // failure to start it is printed and ignored.
                                            Intent intent = new Intent(
                                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                    Uri.parse("package:" + context.getPackageName()));
                                            CoreData.getInstance().getContext().startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton("取消", null);

                        // On the first prompt this flag is still false, so there is no never-ask
                        // button and the flag is saved as true; every later prompt shows the
                        // button.
                        if (AccountStore.getFlag(context, "showRequestOverLayTipsNoPoint",
                                false)) {
                            builder.setNeutralButton("不再提示", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                                    int i) {
                                    dialogInterface.cancel();
                                    AccountStore.saveFlag(context, "request_overLay_permission_tips",
                                            false);
                                }
                            });
                        } else {
                            AccountStore.saveFlag(context, "showRequestOverLayTipsNoPoint",
                                    true);
                        }
                        AlertDialog dialog = builder.create();
                        // Window setup is split around show(): prepareWindow runs before it,
                        // applyFlags and applyLayout after.
                        WindowUtil.prepareWindow(dialog.getWindow());
                        dialog.show();
                        WindowUtil.applyFlags(dialog.getWindow());
                        WindowUtil.applyLayout(dialog.getWindow());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public boolean isFloatViewShowing() {
        return floatView != null && floatView.getParent() != null;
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

}
