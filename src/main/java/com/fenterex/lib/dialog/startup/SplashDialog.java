package com.fenterex.lib.dialog.startup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.WindowUtil;

import java.lang.ref.WeakReference;

public class SplashDialog extends Dialog {
    private int seconds = 3;
    private boolean keepShowing = false;
    private OnFinishListener onFinishListener;

    public interface OnFinishListener {
        void onFinish();
    }

    public SplashDialog(Context context, int seconds) {
        super(context, ResourceUtil.getStyleId(context, "LSDialogStyle.Common"));
        this.seconds = seconds;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int bgId;
        if (DimenUtil.isPortrait(getContext())) {
            bgId = ResourceUtil.getDrawableId(getContext(), "ls_splash_port");
        } else {
            bgId = ResourceUtil.getDrawableId(getContext(), "ls_splash_land");
        }
        if (getWindow() != null) {
            WindowUtil.applyFlags(getWindow());
            getWindow().setBackgroundDrawableResource(bgId);
        }else {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setContentView(layout);
            layout.setBackgroundResource(bgId);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (!keepShowing) dismiss();
        WeakReference<Handler> handlerWeakReference = new WeakReference<>(new Handler());
        Handler handler = handlerWeakReference.get();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) dismiss();
                if (onFinishListener != null) onFinishListener.onFinish();
            }
        }, seconds * 1000);
    }
}
