/*
 * Runs the offline path of FastLoginDialog2.show. It dismisses the dialog, marks the user logged
 * out and shows a network-error toast. After 300 ms it sends message 0, so the dialog's handler
 * opens login/register.
 */
package com.fenterex;

import android.content.Context;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ToastUtil;

public class NetworkErrorTask implements Runnable {
    public final FastLoginDialog2 dialog;
    public final Context context;

    public NetworkErrorTask(FastLoginDialog2 dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void run() {
        dialog.dismiss();
        CoreData.getInstance().setLogin(false);

        ToastUtil.toast(context, "网络连接异常,请稍后重试!");

        dialog.handler.sendEmptyMessageDelayed(0, 300L);
    }
}
