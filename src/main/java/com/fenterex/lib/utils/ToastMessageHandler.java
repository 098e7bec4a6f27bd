/*
 * Handler that shows toasts on whatever looper it was built with. Code 1 expects a Context in obj
 * and the text under "text" in the data bundle, and shows a short toast through the application
 * context. Code 2 shows a prepared Toast taken from obj. Other codes, or an obj of the wrong type,
 * are ignored.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 线程通信用Handler
 */
public final class ToastMessageHandler extends Handler {

    public ToastMessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                if (msg.obj instanceof Context) {
                    Context context = (Context) msg.obj;
                    CharSequence text = msg.getData().getCharSequence("text");
                    Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT)
                            .show();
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
}
