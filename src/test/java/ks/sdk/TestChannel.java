package ks.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ks.sdk.common.abs.AbsChannelSdk;
import ks.sdk.common.abs.innercallbacks.IDialogListener;
import ks.sdk.common.abs.innercallbacks.IinitListener;
import ks.sdk.common.abs.innercallbacks.IloginStateListener;
import ks.sdk.common.abs.innercallbacks.IpayListener;
import ks.sdk.shell.callback.IAppication;
import ks.sdk.shell.proxy.NafPayParams;
import ks.sdk.shell.proxy.NafUserExtraData;

/** A channel module for the tests: its channel SDK inits and logs in (as \"tester\") at once; it records the calls it gets. */
public class TestChannel extends AbsChannelSdk implements IAppication {
    public static final List<String> calls = new ArrayList<>();

    @Override
    public void initChannel(Activity activity, IinitListener initListener) {
        calls.add("initChannel");
        initListener.initSuc(null);
    }

    @Override
    public void onCreate(Application application) {
        calls.add("onCreate");
    }

    @Override
    public void onAttachBaseContext(Application application, Context context) {
        calls.add("onAttachBaseContext");
    }

    @Override
    public void onTerminate(Application application) {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {
    }

    @Override
    protected boolean exitChannel(Activity activity, IDialogListener dialogListener) {
        return false;
    }

    @Override
    protected void loginChannel(Activity activity, IloginStateListener loginStateListener) {
        loginStateListener.onLoginSuc(Collections.singletonMap("uid", "tester"), null);
    }

    @Override
    protected void logoutChannel(Activity activity, boolean isSwitchAccount) {
    }

    @Override
    protected void submitChannelData(Activity activity, NafUserExtraData nafUserExtraData) {
    }

    @Override
    protected void payChannel(Activity activity, NafPayParams payParams, IpayListener payListener) {
    }

    @Override
    public int getChannelId() {
        return 7;
    }

    @Override
    public String getChannelName() {
        return "test";
    }

    @Override
    public String getChannelVersion() {
        return "1.0";
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }
}
