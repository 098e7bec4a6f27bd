package com.fenterex.lib.dialog.exit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.utils.WindowUtil;

public class ExitDialogs {
    public static void showQuitDialog(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        AlertDialog exitDialog = new AlertDialog.Builder(context)
                                .setMessage("您确定退出游戏吗？")
                                .setCancelable(false)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                CoreData.getInstance().getListener().exit();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                            }
                                        }).create();

                        WindowUtil.prepareWindow(exitDialog.getWindow());
                        exitDialog.show();
                        WindowUtil.applyFlags(exitDialog.getWindow());
                        WindowUtil.applyLayout(exitDialog.getWindow());
                    }
                });
    }

    public static void exitGame(final Context context, final ILSApi mApi) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                mApi.exit(context);
            }
        });
    }

    public static void confirmExit(final Context context, final ILSApi mApi) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new ExitConfirmTask(context, mApi));
    }
}
