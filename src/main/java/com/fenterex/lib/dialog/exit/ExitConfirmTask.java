package com.fenterex.lib.dialog.exit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenterex.lib.ILSApi;
import com.fenterex.lib.utils.WindowUtil;

final class ExitConfirmTask implements Runnable {
    final Context context;
    final ILSApi api;

    ExitConfirmTask(Context context, ILSApi api) {
        this.context = context;
        this.api = api;
    }

    public void run() {
        final AlertDialog exitDialog = new AlertDialog.Builder(context)
                .setMessage("您确定退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new ExitClickListener(this))
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        }).create();
        WindowUtil.prepareWindow(exitDialog.getWindow());
        exitDialog.show();
        WindowUtil.applyFlags(exitDialog.getWindow());
        WindowUtil.applyLayout(exitDialog.getWindow());
    }
}
