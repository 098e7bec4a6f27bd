/*
 * Connects the same abstract channel contract to SdkCenterManger. initChannel sets that SDK up
 * with package, app and screen-position data, then registers one receiver that handles both the
 * account-switch broadcast and the cashier's pay result. Login, pay and exit go through
 * SdkCenterManger views, and the login and pay listeners are kept in fields so the receiver can
 * reach them later. logoutChannel and an account switch both turn controlFlowView off and clear
 * stored user data. Role data is saved only for data type 3, using the user id from the last login
 * and the sub-channel id from getCustomerServiceChannelId.
 */
package ks.sdk.channel.qx;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.ks.sdk.QianxiService;
import cn.ks.sdk.SdkCenterManger;
import cn.ks.sdk.api.ExitCallBack;
import cn.ks.sdk.api.InitCallBack;
import cn.ks.sdk.api.LoginCallBack;
import cn.ks.sdk.entry.QianxiPayInfo;
import cn.ks.sdk.entry.QianxiinitInfo;
import cn.ks.sdk.entry.RoleData;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ks.sdk.common.abs.AbsChannelSdk;
import ks.sdk.common.abs.CommonParams;
import ks.sdk.common.abs.innercallbacks.IDialogListener;
import ks.sdk.common.abs.innercallbacks.IinitListener;
import ks.sdk.common.abs.innercallbacks.IloginStateListener;
import ks.sdk.common.abs.innercallbacks.IpayListener;
import ks.sdk.common.bean.IPayStatusListener;
import ks.sdk.common.components.KSMode;
import ks.sdk.common.utils.misc.AssetUtil;
import ks.sdk.common.utils.misc.FLogger;
import ks.sdk.common.utils.misc.UIUtil;
import ks.sdk.shell.callback.IActivityCallback;
import ks.sdk.shell.callback.IAppication;
import ks.sdk.shell.proxy.NafPayParams;
import ks.sdk.shell.proxy.NafUserExtraData;

public class Qx extends AbsChannelSdk implements IAppication, IActivityCallback{
    protected static String TAG = "naf_sdk";
    /**
     * Set by initChannel. The receiver, logoutChannel, getLandscape and onDestroy use it instead
     * of their own activity argument, so initChannel has to run first.
     */
    private Activity mActivity;
    /**
     * Set by each successful login and passed to saveUserdata; it is null before the first login.
     */
    private String userId;
    /**
     * Set only by getCustomerServiceChannelId, so it is null until that is called.
     */
    private String mCustomerServiceChannelId;//子渠道
    private IloginStateListener listener;
    /** The pay in progress on the cashier; its result arrives as the pay broadcast. */
    private IpayListener payListener;
    /**
     * True only when both Jrtt_AppName and Jrtt_AppId are configured. It gates every AppLog and
     * GameReportHelper call here.
     */
    private boolean upLoadJrtt;
    /**
     * Registered in initChannel and unregistered in onDestroy.
     */
    private ChangeUserReceiver changeUserReceiver;
    @Override
    public void initChannel(Activity activity, final IinitListener initListener) {
        mActivity=activity;

        String jrttAppName = (String) AssetUtil.getSDKParams().get("Jrtt_AppName");
        String jrttAppId = (String) AssetUtil.getSDKParams().get("Jrtt_AppId");
        if (jrttAppName!=null
                &&jrttAppId!=null){
            upLoadJrtt=true;
        }


        QianxiinitInfo initInfo=new QianxiinitInfo();
        initInfo.setFromId(CommonParams.getInstance().getNafPackageId());
        initInfo.setGameId(CommonParams.getInstance().getNafAppId());
        // Orientation is read from mActivity, which was set just above.
        initInfo.setLandS(getLandscape(activity));
        // The SDK gets the full screen width as x and half the height as y, so a 1080x2340 screen
        // gives x 1080 and y 1170.
        initInfo.setxLocation(UIUtil.getScreenWidth(activity));
        initInfo.setyLocation(UIUtil.getScreenHeight(activity)/2);

        // Stored SDK user data is cleared before init, so init never starts with a user kept from
        // an earlier session.
        SdkCenterManger.getInstance().clearUserData(activity);
        SdkCenterManger.getInstance().setDebuggable(KSMode.SHOW_LOG);
        SdkCenterManger.getInstance().setRelease(KSMode.ON_LINE);
        SdkCenterManger.getInstance().init(activity, initInfo, new InitCallBack() {
            @Override
            public void callback(int code, String msg) {
                FLogger.d(TAG,"code:"+code+" msg:"+msg);
                // The failure text is built as "" + msg, so a null msg reaches the listener as the
                // text null.
                if(code==0){
                    //表示初始化成功
                    initListener.initSuc(null);
                }else{
                    //表示初始化失败,原因msg
                    initListener.initFailed(""+msg);
                }
            }
        });
        //注册切换账号广播接收
        changeUserReceiver=new ChangeUserReceiver();
        IntentFilter intentFilter=new IntentFilter("cn.qianxi.change.user");
        // The cashier's pay result (code 0 paid) goes to the pay in progress; without one it is only logged.
        intentFilter.addAction("cn.qianxi.sdk.pay.action");
        // On TIRAMISU and later the receiver is registered as not exported, so other apps cannot
        // deliver these two actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(changeUserReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(changeUserReceiver, intentFilter);
        }
    }
    /**
     * Returns a new listener on each call. On success the amount, given in hundredths, is cut to
     * whole units by integer division, so 1999 becomes 19. It is reported to GameReportHelper only
     * when upLoadJrtt is set.
     */
    @Override
    protected IPayStatusListener getPayStatusListener() {
        return new IPayStatusListener() {
            @Override
            public void onPaySuccess(int amount) {//返回的钱数(分) 
                FLogger.e("naf_sdk", "pay success: " + amount / 100);
                int payment=amount / 100;
                if (upLoadJrtt){
                    GameReportHelper.onEventPurchase(null, null, null, 1, null, null, true, payment);
                 }
                 }
            };
        }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

    }

    @Override
    public void onPause(Activity activity) {
        FLogger.d(TAG,"onPause");
        try {
            // Exceptions from the floating-view toggle are logged and not thrown, so the pause
            // goes on.
            SdkCenterManger.getInstance().controlFlowView(activity, false);
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
        }
    }

    @Override
    public void onResume(Activity activity) {
        FLogger.d(TAG,"onResume");
        try {
            // The base resume runs first, inside the same try block, so an exception there also
            // skips turning controlFlowView back on.
            super.onResume(activity);
            SdkCenterManger.getInstance().controlFlowView(activity, true);
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        FLogger.d(TAG,"onDestroy");
        // Base teardown runs first. In the try block the receiver is unregistered, the SDK
        // released and qianxi_uid emptied, and an exception at one step skips the steps after it.
        super.onDestroy(activity);
        try {
            activity.unregisterReceiver(changeUserReceiver);
            SdkCenterManger.getInstance().DoRelease(activity);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
            editor.putString("qianxi_uid", "");
            editor.commit();
        } catch (Exception e) {
            FLogger.Ex(TAG, e);
        }
    }




    @Override
    protected void loginChannel(Activity activity, final IloginStateListener listener) {
        // Kept for logoutChannel and the account-switch receiver, both of which skip the logout
        // report while it is null.
        this.listener=listener;
        SdkCenterManger.getInstance().showloginView(activity, new LoginCallBack() {
            @Override
            public void callback(int code, String accessToken, String userId, String loginTime,
                                 String sign, String message) {
                FLogger.d(TAG,"code:"+code+" userid:"+userId+" timer:"+loginTime+" sign:"+sign);
                if(code==0){
                    //表示登录成功
                    HashMap<String,String> map=new HashMap<String,String>();
                    // The user id is stored before the community save so that save and later role
                    // saves use it. The user name comes from the SDK's static session.
                    Qx.this.userId=userId;
                    map.put("uid",userId);
                    map.put("time",loginTime);
                    map.put("sign",sign);
                    map.put("channel", Qx.this.getChannelName());
                    map.put("game_id", CommonParams.getInstance().getNafGameId());
                    FLogger.i("loginSign",sign);

                    SdkCenterManger.getInstance().saveUserdataForCommunity(activity,
                            mCustomerServiceChannelId,Qx.this.userId,QianxiService.mSession.userName,sign);

                    listener.onLoginSuc(map,null);
                    // Login success is reported to the listener before the optional AppLog user id
                    // and registration event.
                    if (upLoadJrtt){
                        AppLog.setUserUniqueID(userId);
                        GameReportHelper.onEventRegister("mobile", true);
                    }
                }else{
                    //表示登录失败
                    listener.onLoginFailed("code:"+code+" message:"+message);
                }
            }
        });

    }

    @Override
    protected void logoutChannel(Activity activity, boolean isRelogin) {
        // controlFlowView is turned off on the activity from initChannel, not the argument. User
        // data is cleared before logout is reported, and nothing is reported if no login has
        // stored a listener.
        SdkCenterManger.getInstance().controlFlowView(this.mActivity, false);
        SdkCenterManger.getInstance().clearUserData(activity);
        if (listener!=null){
            listener.onLogout(isRelogin);
        }
    }

    @Override
    protected void payChannel(Activity activity, NafPayParams payParams, final IpayListener listener) {
        // Replaces any earlier pay listener; the receiver reports each pay-result broadcast to
        // whichever listener is current.
        payListener = listener;
        QianxiPayInfo payInfo = new QianxiPayInfo();
        payInfo.setOrderId(payParams.getNafOrder().getOrder_id());
        payInfo.setProductId(payParams.getProductId());
        payInfo.setProductName(payParams.getProductName());
        // Total price is divided by 100 before it is sent, per the note marking the result as
        // yuan.
        payInfo.setMoney(String.valueOf(payParams.getTotalPrice() / 100));//元
        payInfo.setServerId(String.valueOf(payParams.getServerId()));
        payInfo.setRoleId(payParams.getRoleId());
        payInfo.setRoleName(payParams.getRoleName());
        payInfo.setExtension(payParams.getExtension());
        SdkCenterManger.getInstance().showChargeView(activity, payInfo);
    }

    @Override
    protected void submitChannelData(Activity activity, NafUserExtraData nafUserExtraData) {
        // Only data type 3 saves role data; other types do nothing. Level, server id and VIP are
        // converted to strings first.
        switch (nafUserExtraData.getDataType()) {
            case 3:
                RoleData data=new RoleData();
                data.setRoleId(nafUserExtraData.getRoleId());
                data.setRoleLevel(String.valueOf(nafUserExtraData.getRoleLevel()));
                data.setRoleName(nafUserExtraData.getRoleName());
                data.setServerId(String.valueOf(nafUserExtraData.getServerId()));
                data.setServerName(nafUserExtraData.getServerName());
                data.setVipLevel(String.valueOf(nafUserExtraData.getVip()));
                SdkCenterManger.getInstance().saveUserdata(activity, mCustomerServiceChannelId, userId, data);
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean exitChannel(Activity activity, final IDialogListener listener) {
        // Exit-view code 0 confirms and any other code cancels. The method returns true without
        // waiting for that answer.
        SdkCenterManger.getInstance().showExitView(activity, new ExitCallBack() {
            @Override
            public void onFinish(String msg, int code) {
                FLogger.d(TAG,"code:"+code+" msg:"+msg);
                if(code==0){

                    listener.clickConfirm();
                }else{
                    listener.clickCancel();
                }
            }
        });
        return true;
    }

    /**
     * Compares each action with the account-switch string; every other action is taken as the pay
     * result. An account switch reports onLogout(true), then turns controlFlowView off and clears
     * user data, and all of that is skipped if no login listener exists.
     */
    private class  ChangeUserReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("cn.qianxi.change.user")){
                FLogger.d(TAG, "ChangeUserReceiver onReceive");
                if (Qx.this.listener!=null){
                    Qx.this.listener.onLogout(true);
                    SdkCenterManger.getInstance().controlFlowView(mActivity,false);
                    SdkCenterManger.getInstance().clearUserData(mActivity);
                }
            } else if (payListener == null) {
                FLogger.d(TAG, "pay result without a pay in progress");
            } else if (intent.getIntExtra("code", 1) == 0) {
                payListener.onPaySuc(intent.getStringExtra("msg"));
            } else {
                payListener.onPayFail(intent.getStringExtra("msg"));
            }
        }
    }
    /**
     * Returns false for a null context; otherwise it checks the orientation of mActivity.
     */
    protected boolean getLandscape(Context context) {
        if(context==null){
            return false;
        }
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    @Override
    public void onCreate(Application application) {
        // Runs at application creation and starts the SDK plugin before any activity-level call in
        // this class.
        SdkCenterManger.getInstance().initPluginInApplication(application);
        FLogger.d(TAG, "onCreate onCreate");
    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration configuration) {

    }

    @Override
    public void onAttachBaseContext(Application application, Context base) {

    }

    @Override
    public void getCustomerServiceChannelId(String channelId) {
        Log.i("channelId", channelId);
        // Sub-channel id used by saveUserdata and saveUserdataForCommunity; those saves get null
        // until this is called.
        mCustomerServiceChannelId = channelId;

    }

    @Override
    public int getChannelId() {
        // Parses ks_channel_id from the SDK params as a decimal int. A missing key gives 0, and
        // text that is not a number throws NumberFormatException.
        HashMap params = AssetUtil.getSDKParams();
        return params.get("ks_channel_id") != null ? Integer.valueOf((String) params.get("ks_channel_id")).intValue() : 0;
    }

    @Override
    public List<String> setNeedRequestPermission() {
        // Only WRITE_EXTERNAL_STORAGE is requested.
        List list = new ArrayList();

        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return list;
    }

    @Override
    public String getChannelName() {
        return "daqian";
    }

    @Override
    public String getChannelVersion() {
        return "1.0";
    }

    /**
     * These activity hooks are empty; in this class only activity result, pause, resume and
     * destroy do work.
     */
    @Override
    public void onBackPressed(Activity activity) {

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
    public void onConfigurationChanged(Activity activity, Configuration newConfiguration) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode
            , String[] permissions, int[] grantResults) {

    }


}
