package com.fenterex.lib.moudle.login.view;

import android.os.CountDownTimer;

import com.fenterex.lib.utils.ResourceUtil;

/**
 * Same countdown as the anonymous timer in RegisterSuccessView. Here the string id is resolved
 * through ResourceUtil.
 */
public class RegisterSuccessView$CloseCountDownTimer extends CountDownTimer {
    public final RegisterSuccessView registerSuccessView;

    public RegisterSuccessView$CloseCountDownTimer(RegisterSuccessView registersuccessview, long l, long l1) {
        super(l, l1);
        registerSuccessView = registersuccessview;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        registerSuccessView.closeTipsText.setText(
                registerSuccessView.context.getResources().getString(ResourceUtil.getStringId(
                registerSuccessView.context, "ls_count_down_time_close_tips"),
                (new StringBuilder()).append(millisUntilFinished/1000).append("s").toString()
        ));
    }

    @Override
    public void onFinish() {
        // Auto-enter happens only while the view is still visible on screen.
        if (registerSuccessView.isShown()) {
            registerSuccessView.enterButton.performClick();
        }
    }
}
