/*
 * Runnable that builds and shows a dialog asking whether to exit the game. Confirming calls exit()
 * on the CoreData singleton's listener, and cancelling just closes the dialog. WindowUtil prepares
 * the window before show() and applies flags and layout after it.
 */
package com.fenterex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.WindowUtil;

public final class ExitDialogTask implements Runnable {
    public final Context context;

    public ExitDialogTask(final Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // setCancelable(false) blocks the back key and outside touches, so only the two buttons
        // close the dialog.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage("您确定退出游戏吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CoreData.getInstance().getListener().exit();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();

        WindowUtil.prepareWindow(dialog.getWindow());

        dialog.show();

        WindowUtil.applyFlags(dialog.getWindow());

        WindowUtil.applyLayout(dialog.getWindow());
    }
}
