/*
 * Defines the shared base for platform integrations that serve the ILSApi calls. The constructor
 * stores the context, game data and listener, starts ad tracking and logs an app start. Login and
 * the three-argument pay hand off to the subclass's loginPlatform and payPlatform, and those
 * always receive the listener stored at construction. The two-argument pay goes to OrderPayManager
 * instead. Most lifecycle hooks do nothing here; subclasses override what they need.
 */
package com.fenterex.lib.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.ad.gdt.GDTUtil;
import com.fenterex.lib.ad.tracking.AdTracker;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.login.LoginManager;
import com.fenterex.lib.pay.OrderPayManager;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.moudle.login.view.popview.FloatWindowService;
import com.fenterex.lib.model.order.LSOrder;

import org.json.JSONObject;

public abstract class BasePlatform implements ILSApi {
    public LSListener lsListener;
    public GameData gameData;
    /**
     * This field is static, so every instance shares it. The two-argument pay reads it. It stays
     * an empty string until some code assigns it.
     */
    public static String pdata = "";
    /**
     * reportData replaces this object as a whole, so it always holds the last reported data.
     */
    public JSONObject gameInfo = new JSONObject();//游戏信息
    public Context context;

    public BasePlatform(Context context, GameData data, LSListener listener) {
        this.context = context;
        this.gameData = data;
        this.lsListener = listener;
        String initInfo = "调用初始化信息, id:" + data.getAppid() + " key:" + data.getAppkey();
        // Both calls run on every construction, in this order. data must be non-null, because
        // getAppid and getAppkey are called on it above.
        AdTracker.getInstance().init(context);
        //广点通对接---
        GDTUtil.getInstance().logStartApp();
    }

    /**
     * 游戏初始化
     */
    @Override
    public void init(Context context) {
    }

    /**
     * 实例化sdk后调用的默认初始化
     */
    public abstract void initPlatform(Context context);

    /**
     * 设置Activity上下文
     */
    @Override
    public void setContext(Context ctx) {

    }

    /**
     * 初始化应用默认调用接口
     */
    @Override
    public void init(Activity activity) {

    }

    /**
     * 登录入口
     */
    @Override
    public void login(Context context) {
        // The listener passed on is the one given at construction, not one given per call.
        loginPlatform(context, lsListener);
    }

    protected abstract void loginPlatform(Context context, LSListener lsListener);

    /**
     * 注销
     */
    @Override
    public void logout(Context context) {
    }

    /**
     * 显示浮点窗
     */
    @Override
    public void showFloat(Context context) {
        // The intent names the service class directly. Calling this again while the service runs
        // delivers another start to it rather than creating a second instance.
        context.startService(new Intent(context, FloatWindowService.class));
    }

    /**
     * 隐藏浮点窗
     */
    @Override
    public void destroyFloat(Context context) {
        // stopService ends the service no matter how many times showFloat started it.
        context.stopService(new Intent(context, FloatWindowService.class));
    }


    /**
     * 支付页面
     */
    @Override
    public void pay(Context context, LSOrder order) {
        OrderPayManager orderPayManager = OrderPayManager.getInstance();
        // This overload never reaches payPlatform. It passes the static pdata to OrderPayManager.
        orderPayManager.pay(context, order, pdata);
    }

    /**
     * 支付入口
     */
    @Override
    public void pay(Context context, LSOrder data, String pdata) {
        String payInfo = "BasePlatform--->pay--data:" + pdata;
        // The pdata parameter hides the static field, so the caller's value is the one that
        // reaches payPlatform.
        payPlatform(context, data, pdata, lsListener);
    }

    /**
     * 各SDK不同类型的支付方式
     */
    protected abstract void payPlatform(Context context, LSOrder data, String pData, LSListener lsListener);

    /**
     * 退出游戏入口
     */
    @Override
    public void exit(Context context) {

    }

    /**
     * 数据上报
     */
    @Override
    public void reportData(JSONObject dataUp) {
        gameInfo = dataUp;
    }

    @Override
    public void addCallback(LSListener callBack) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Each resume logs an app start again. onDestroy later releases the same GDTUtil
        // singleton.
        GDTUtil.getInstance().logStartApp();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        GDTUtil.getInstance().release();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * 日志记录
     */
    @Override
    public void logAction(Context context, LSLogActionData actionData) {
    }


    @Override
    public boolean isLogin(Context context) {
        LSUser user = CoreData.getInstance().getUser();
        // All three checks must pass. A null user or an empty account returns false without asking
        // CoreData.isLogin.
        return user != null && !TextUtils.isEmpty(user.getAccount()) && CoreData.getInstance().isLogin(context) ? true : false;
    }

    /**
     * 获取游戏登录回调账号、密码
     */
    protected void loginDataCallBack(Context context, String username, String password) {
        // This overload takes no callback. The four-argument one passes its callback on to
        // LoginManager.
        LoginManager.getInstance().loginByPassword(context, username, password);
    }

    protected void loginDataCallBack(Context context, String username, String password, Callback callback) {
        LoginManager.getInstance().loginWithCallback(context, username, password, callback);
    }
}
