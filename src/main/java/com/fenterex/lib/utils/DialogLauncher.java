/*
 * Gathers the SDK's on-screen windows. openNotice starts NoticeActivity with the URL under the
 * extra key "url_web_pay", and showTransDialog shows an LSTransDialog for the URL that cannot be
 * cancelled. Both do nothing when the URL is null or empty.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenterex.lib.views.activitys.NoticeActivity;
import com.fenterex.lib.views.weidgets.LSTransDialog;
import com.fenterex.lib.views.weidgets.ProgressDialog;

/**
 * SDK中关于交互窗口等显示的逻辑的汇总类
 */
public class DialogLauncher {

    private static ProgressDialog progressDialog;
    private static Handler handler;

    static {
        // Bound to the main looper, so message 0 dismisses progressDialog on the UI thread
        // whichever thread sent it. A null dialog is skipped.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                }
            }
        };
    }

    public static void openNotice(Context context,String url){
        if (url!=null && !"".equals(url)) {
            Intent intent = new Intent(context, NoticeActivity.class);
            intent.putExtra("url_web_pay", url);
            context.startActivity(intent);
        }
    }

    public static void showTransDialog(Context context,String url){
        if (url!=null && !"".equals(url)) {
            LSTransDialog dialog = new LSTransDialog(context);
            dialog.setCancelable(false);
            dialog.setUrl(url);
            dialog.show();
        }
    }
}
