/*
 * Provides the default concrete platform. initPlatform reports success code 0 to the listener, and
 * login starts LoginManager's auto-login. pay runs the base path to OrderPayManager, while
 * payPlatform does nothing beyond building a string. logout notifies the listener, and exit shows
 * the quit dialog.
 */
package com.fenterex.lib.platform;

import android.content.Context;

import com.fenterex.lib.LSListener;
import com.fenterex.lib.dialog.exit.ExitDialogs;
import com.fenterex.lib.login.LoginManager;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.utils.Logger;

/**
 * 核心平台
 */
public class CorePlatform extends BasePlatform {
    private static final String TAG = "CorePlatform";

    public CorePlatform(Context context, GameData gameData, LSListener lsListener) {
        super(context, gameData, lsListener);
    }

    @Override
    public void initPlatform(Context context) {
        // This must be called after construction, since the base constructor never calls it. It
        // needs a non-null listener.
        lsListener.init(0, "初始化成功！");
    }

    /**
     * overwrite 各平台登录处理
     */
    @Override
    protected void loginPlatform(Context context, LSListener listener) {
        LoginManager.getInstance().autoLogin(context);
    }

    @Override
    public void pay(Context context, LSOrder order) {
        String payInfo = "CorePlatformpay---paydata:" + pdata;
        // This reaches BasePlatform.pay(Context, LSOrder), which pays through OrderPayManager with
        // the static pdata, so payPlatform is skipped here.
        super.pay(context, order);

    }

    @Override
    protected void payPlatform(Context context, LSOrder data, String pData, LSListener lsListener) {
        String payInfo = "CorePlatform---->payPlatform---data:" + pData;
    }

    @Override
    public void destroyFloat(Context context) {
        super.destroyFloat(context);
    }

    @Override
    public void showFloat(Context context) {
        super.showFloat(context);
    }

    @Override
    public void logout(Context context) {
        super.logout(context);
        Logger.i("CorePlatform -> logout()");
        // The listener is told directly after logging. The base logout does nothing.
        lsListener.logout();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void exit(Context context) {
        Logger.i("CorePlatform -> exit()");
        ExitDialogs.showQuitDialog(context);
    }
}
