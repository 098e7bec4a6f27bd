/*
 * Two static ways to show a notice page for a url: a non-cancelable NoticeDialog2 shown over the
 * caller, or a NoticeActivity started with the url as an extra. Both return without doing anything
 * when the url is null or empty.
 */
package com.fenterex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenterex.lib.views.activitys.NoticeActivity;

public class DialogHelper2 {

    static {
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what){


                }
            }
        };
    }

    public static void showTipDialog(Context context, String url){
        if(url == null || "".equals(url)){
            return;
        }
        NoticeDialog2 mTipsDialog = new NoticeDialog2(context);
        // The back key cannot close this dialog; only its own code can dismiss it.
        mTipsDialog.setCancelable(false);
        mTipsDialog.url = url;
        mTipsDialog.show();

    }

    public static void openNotice(Context context, String url){
        if(url == null || "".equals(url)){
            return;
        }
        // No new-task flag is added, so the context should be an Activity for startActivity to
        // succeed.
        Intent intent = new Intent();
        intent.setClass(context, NoticeActivity.class);
        // NoticeActivity receives the address under this key.
        intent.putExtra("url_web_pay",url);
        context.startActivity(intent);
    }

}
