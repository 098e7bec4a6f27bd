/*
 * Toast helpers that hand every show to a main-looper handler, so callers may be on any thread.
 * toast sends code 1 with the context and the text. mctoast builds a toast with a custom view and
 * sends it as code 2 after a delay.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast方便使用的工具类
 */
public class ToastUtil {
    /**
     * Follows the same message protocol as ToastMessageHandler. Code 1 carries a Context plus
     * "text" in the data bundle, and code 2 carries a ready Toast.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof Context) {
                        Context context = (Context) msg.obj;
                        CharSequence text = msg.getData().getCharSequence("text");
                        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (msg.obj instanceof Toast) {
                        Toast toast = (Toast) msg.obj;
                        toast.show();
                    }
                    break;
            }
        }
    };

    // 长处显示的Toast的统一管理工具
    public static void mctoast(Context context, String msg, long delay) {
        // The Toast and its inflated view are built on the calling thread; only show() is deferred
        // to the main thread.
        Toast toast = new Toast(context);
        View msgToastView = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "ls_view_toast"), null);
        TextView messageTv = msgToastView.findViewById(ResourceUtil.getId(context, "ls_message"));
        messageTv.setText(msg);
        toast.setView(msgToastView);
        toast.setDuration(Toast.LENGTH_LONG);
        // delay is counted in milliseconds from now, so 2000 shows the toast two seconds later.
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(2, toast), delay);
    }

    public static void toast(Context context, String messageStr) {
        // Null or empty text sends no message.
        if (!TextUtils.isEmpty(messageStr)) {
            Message message = mainHandler.obtainMessage(1, context);
            message.getData().putCharSequence("text", messageStr);
            message.sendToTarget();
        }
    }

}
