/*
 * Connects the abstract channel SDK contract to the LSCore singleton. initChannel registers one
 * LSListener that turns LSCore result codes (0 means success) into calls on listeners that later
 * calls keep in fields. Login, logout, pay and exit each store their listener or flag first, then
 * post the LSCore call to the UI thread, so the stored value is in place before a callback reads
 * it. Results of those calls reach the listeners only through the callback registered in
 * initChannel. submitChannelData maps some data types to event JSON built by gameEventData, and
 * the lifecycle hooks forward to LSCore.
 */
package ks.sdk.channel.mengyou;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.fenterex.lib.LSListener;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.model.order.LSOrder;

import java.util.HashMap;

import ks.sdk.common.abs.AbsChannelSdk;
import ks.sdk.common.abs.innercallbacks.IDialogListener;
import ks.sdk.common.abs.innercallbacks.IinitListener;
import ks.sdk.common.abs.innercallbacks.IloginStateListener;
import ks.sdk.common.abs.innercallbacks.IpayListener;
import ks.sdk.common.utils.misc.FLogger;
import ks.sdk.common.utils.misc.UIUtil;
import ks.sdk.shell.callback.IActivityCallback;
import ks.sdk.shell.proxy.NafPayParams;
import ks.sdk.shell.proxy.NafUserExtraData;

import org.json.JSONObject;

public class MengYou extends AbsChannelSdk implements IActivityCallback {
    /**
     * The three listeners are set by exitChannel, payChannel and loginChannel. Each stays null
     * until its call has run once, and the LSCore callbacks drop a result while the matching field
     * is null.
     */
    private IDialogListener iDialogListener;
    private IpayListener ipayListener;
    private IloginStateListener iloginStateListener;

    /**
     * Set by logoutChannel and passed to onLogout when LSCore reports the logout. A logout that
     * LSCore starts by itself reports the last stored value, false if logoutChannel never ran.
     */
    private boolean isRelogin;

    @Override
    public void initChannel(final Activity activity, final IinitListener initListener) {
        // The callback is added before init, both on the UI thread, so the listener is already
        // registered when LSCore reports the init result.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LSCore.getInstance().addCallback(new LSListener() {
                    @Override
                    public void init(int code, String msg) {
//                        初始化回调，0 为成功
                        FLogger.d("naf_sdk", "init i" + code + " s:" + msg);
                        // Any non-zero code counts as failure; LSCore's message is only logged,
                        // and initFailed gets an empty string.
                        if (code == 0) {
                            initListener.initSuc(null);
                        } else {
                            initListener.initFailed("");
                        }
                    }

                    @Override
                    public void login(int code, String msg) {
//                        登录回调，0 为成功，msg 为 token
                        FLogger.d("naf_sdk", "login i" + code + " s:" + msg);
                        // A login result that arrives before loginChannel has stored a listener is
                        // dropped. On success msg is handed on as the map entry "token".
                        if (iloginStateListener != null) {
                            if (code == 0) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("token", msg);
                                iloginStateListener.onLoginSuc(hashMap, null);
                            } else {
                                iloginStateListener.onLoginFailed("");
                            }
                        }
                    }

                    @Override
                    public void logout() {
//                        注销回调
                        FLogger.d("naf_sdk", "logout");
                        if (iloginStateListener != null) {
                            iloginStateListener.onLogout(isRelogin);
                        }
                    }

                    @Override
                    public void paySuccess(int code, String msg) {
//                        支付回调
                        FLogger.d("naf_sdk", "paySuccess i" + code + " s:" + msg);
                        if (ipayListener != null) {
                            // Only code 0 counts as paid. payCancel below also goes to onPayFail,
                            // so the pay listener sees a cancel as a failure with a cancel
                            // message.
                            if (code == 0) {
                                ipayListener.onPaySuc("");
                            } else {
                                ipayListener.onPayFail("");
                            }
                        }
                    }

                    @Override
                    public void payCancel() {
//                        支付取消回调
                        FLogger.d("naf_sdk", "payCancel");
                        if (ipayListener != null) {
                            ipayListener.onPayFail("取消");
                        }
                    }

                    @Override
                    public void exit() {
//                        退出回调
                        FLogger.d("naf_sdk", "exit");
                        // LSCore's exit is passed on as clickConfirm; this callback has no path to
                        // clickCancel.
                        if (iDialogListener != null) {
                            iDialogListener.clickConfirm();
                        }
                    }
                });
                /*初始化*/
                LSCore.getInstance().init(activity);
            }
        });
    }


    @Override
    protected void loginChannel(final Activity activity, IloginStateListener listener) {
        // Stored before the LSCore login is posted so the login callback registered in initChannel
        // finds it.
        this.iloginStateListener = listener;
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                /*登录*/
                LSCore.getInstance().login(activity);
            }
        });
    }

    @Override
    protected void logoutChannel(final Activity activity, boolean isRelogin) {
        // Recorded before LSCore logs out so the logout callback reports this flag.
        this.isRelogin = isRelogin;
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                /*注销*/
                LSCore.getInstance().logout(activity);
            }
        });
    }

    @Override
    protected void submitChannelData(final Activity activity, final NafUserExtraData params) {
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                // 按数据类型上报对应的事件 id
                switch (params.getDataType()) {
                    // Only data types 2, 3 and 4 are reported, as event ids 31, 32 and 35; any
                    // other type posts nothing to LSCore.
                    case 2:
                        LSCore.getInstance().reportData(gameEventData(31, params));
                        break;
                    case 3:
                        LSCore.getInstance().reportData(gameEventData(32, params));
                        break;
                    case 4:
                        LSCore.getInstance().reportData(gameEventData(35, params));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the flat JSON event LSCore receives from the server and role fields, with an empty
     * object under dext. If a put throws, the trace is printed and the object is returned with
     * only the fields put before the failure.
     */
    private JSONObject gameEventData(int eventId, NafUserExtraData params) {
        JSONObject eventData = null;
        try {
            eventData = new JSONObject();
            eventData.put("eid", eventId);//事件id
            eventData.put("dsid", params.getServerId());//区服id
            eventData.put("dsname", params.getServerName());//区服名称
            eventData.put("drid", params.getRoleId());//角色id
            eventData.put("drname", params.getRoleName());//角色名称
            eventData.put("drlevel", params.getRoleLevel());//角色等级
            eventData.put("drbalance", params.getRemainCoinNum());//余额
            eventData.put("drvip", params.getVip());
            eventData.put("dcountry", params.getPartyName());//国家
            eventData.put("dparty", params.getPartyName());//帮会
            eventData.put("rolectime", params.getRoleCreateTime());//创建时间
            eventData.put("rolelevelmtime", params.getRoleLevelUpTime());//升级时间
            eventData.put("dext", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventData;
    }

    @Override
    protected void payChannel(final Activity activity, final NafPayParams params, final IpayListener listener) {
        // Stored before the order is sent so paySuccess and payCancel reach this pay's listener; a
        // later payChannel replaces it.
        ipayListener = listener;
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                LSOrder lsOrder = new LSOrder();
                lsOrder.setDoid(params.getNafOrder().getOrder_id());//订单号
                lsOrder.setDunit(params.getProductName());//商品名称
                lsOrder.setDradio(params.getRatio());//兑换比例
                lsOrder.setDmoney(params.getTotalPrice());//金额
                // The server id becomes a string by concatenation with an empty string.
                lsOrder.setDsid(params.getServerId() + "");//游戏服id
                lsOrder.setDsname(params.getServerName());//游戏服名称
                lsOrder.setDrid(params.getRoleId());//角色id.
                lsOrder.setDrname(params.getRoleName());//角色名称
                lsOrder.setDrLevel(params.getRoleLevel());//角色等级
                // The extension field is fixed text, not taken from params.
                lsOrder.setDext("cp dext info");     //扩展信息

                LSCore.getInstance().pay(activity, lsOrder);   //拉起充值界面

            }
        });
    }

    @Override
    protected boolean exitChannel(final Activity activity, IDialogListener listener) {
        FLogger.d("naf_sdk", "exitChannel");
        // Stored before the LSCore exit is posted. The method returns true at once; the exit
        // outcome comes later through the stored listener.
        iDialogListener = listener;
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                LSCore.getInstance().exit(activity);
            }
        });
        return true;
    }


    @Override
    public int getChannelId() {
        // Channel id, name and version are fixed values reported to the base SDK.
        return 567;
    }

    @Override
    public String getChannelName() {
        return "mengyou";
    }

    @Override
    public String getChannelVersion() {
        return "3.1.2";
    }

    /**
     * The hooks from here down pass their arguments, minus the activity, to the matching LSCore
     * method; back press, configuration and focus changes are left empty.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LSCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfiguration) {


    }

    @Override
    public void onStart(Activity activity) {
        LSCore.getInstance().onStart();
    }

    @Override
    public void onPause(Activity activity) {
        LSCore.getInstance().onPause();
    }

    @Override
    public void onResume(Activity activity) {
        LSCore.getInstance().onResume();
    }

    @Override
    public void onNewIntent(Activity activity, Intent newIntent) {
        LSCore.getInstance().onNewIntent(newIntent);

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode
            , String[] permissions, int[] grantResults) {
        LSCore.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onStop(Activity activity) {
        LSCore.getInstance().onStop();
    }


    @Override
    public void onDestroy(Activity activity) {
        LSCore.getInstance().onDestroy();
    }

    @Override
    public void onRestart(Activity activity) {
        LSCore.getInstance().onRestart();
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }






}
