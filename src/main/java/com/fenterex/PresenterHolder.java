/*
 * Hands the splash dialog's finish event to the activity holder, which then starts SDK
 * initialization.
 */
package com.fenterex;

import com.fenterex.lib.dialog.startup.SplashDialog;

public class PresenterHolder implements SplashDialog.OnFinishListener {
    public final ActivityHolder presenter;

    public PresenterHolder(ActivityHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFinish() {
        presenter.initSdk();
    }

}
