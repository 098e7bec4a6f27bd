package com.fenterex;

public class PresenterHolder implements SplashManager.SplashCallback {
    public final ActivityHolder presenter;

    public PresenterHolder(ActivityHolder presenter) {
        this.presenter = presenter;
    }

}
