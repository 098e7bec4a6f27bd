/*
 * Counts down on the registration success view: it rewrites the close tip on each tick and presses
 * the enter button when time runs out. It reads the view's public closeTipsText, context and
 * enterButton fields directly.
 */
package com.fenterex.lib.moudle.login.view;

import android.os.CountDownTimer;

import com.fenterex.lib.utils.ResourceUtil;

/**
 * Same countdown as the anonymous timer in RegisterSuccessView. Here the string id is resolved
 * through ResourceUtil.
 */
public class CloseCountDownTimer extends CountDownTimer {
    public final RegisterSuccessView registerSuccessView;

    public CloseCountDownTimer(RegisterSuccessView registersuccessview, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        registerSuccessView = registersuccessview;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds left, truncated, fill the format string, so 2999 ms left shows as 2s.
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
