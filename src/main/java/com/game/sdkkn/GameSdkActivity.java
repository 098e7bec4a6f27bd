/*
 * Bridges the game's Lua layer and the NafCommonSdk platform SDK inside the main game activity.
 * The SDK is initialized in onCreate with one listener that receives every asynchronous result.
 * Init, login and logout outcomes go back to Lua through GameHelper.callLuaFunction, and the exit
 * result submits a final data report and ends the process. Game-facing calls (login,
 * switchAccount, submitExtraData, pay, sdkexit) parse '#'-separated strings and post the SDK call
 * to the UI thread through the activity field. Two pieces of state are shared across these paths:
 * userId marks a logged-in session, and userExtraData is the role report reused at exit.
 */
package com.game.sdkkn;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.game.core.GameActivity;
import com.game.core.GameHelper;

import java.util.Date;

import ks.sdk.common.utils.misc.FLogger;
import ks.sdk.common.utils.misc.GsonUtil;
import ks.sdk.shell.callback.INafsdkListener;
import ks.sdk.shell.proxy.NafCommonSdk;
import ks.sdk.shell.proxy.NafPayParams;
import ks.sdk.shell.proxy.NafUserExtraData;

import org.json.JSONObject;

public class GameSdkActivity extends GameActivity {

    /**
     * Self-reference assigned in onCreate; every game-facing method and several listener callbacks
     * post through it, so none of them may run before onCreate has set it.
     */
    public GameSdkActivity activity;
    public boolean initSuc = false;
    /**
     * Empty string means no logged-in user; set by the login callback, cleared on login failure or
     * logout, and read by isSwitchAccount.
     */
    public String userId = "";
    /**
     * Role report shared by two paths: submitExtraData replaces it with a fresh object on each
     * call, and the exit callback reuses it through createUserPrams, so the exit report carries
     * whatever role data was last submitted.
     */
    public NafUserExtraData userExtraData = new NafUserExtraData();

    /**
     * Overwrites only the data type of the shared report and returns that same instance; e.g.
     * createUserPrams(5) at exit resends the last submitted server and role fields with type 5.
     */
    public NafUserExtraData createUserPrams(int dataType) {
        userExtraData.setDataType(dataType);
        return userExtraData;
    }

    @Override
    public boolean checkConfig(String key) {
        System.out.println("TEST GameSdkActivity checkConfig :"+key);
        // Only CHECKDATAISGAME, IS_PLATFORM_LOGIN and IS_NOT_SHOW_LOGO answer true; SHOW_GM1, any
        // unknown key and null all end in false, since equals is called on the literal.
        if ("CHECKDATAISGAME".equals(key)) return true;
        if ("IS_PLATFORM_LOGIN".equals(key)) return true;
        if ("IS_NOT_SHOW_LOGO".equals(key)) return true;
        if ("SHOW_GM1".equals(key)) return false;
        return false;
    }

    @Override
    public boolean isSwitchAccount() {
        // True once a login has stored a user id; e.g. after login as 'abc' this stays true until
        // logout or a failed login resets the id to empty.
        return !userId.equals("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("2222  启动");
        activity = this;

        //sdk初始化
        NafCommonSdk.getInstance().nafInit(this, new INafsdkListener() {
            /**初始化成功回调*/
            @Override
            public void initSuc(String msg) {
                // Unlike the login and logout callbacks, this notifies Lua directly on whatever
                // thread the SDK calls back on, without posting to the UI thread.
                initSuc = true;
                FLogger.e(TAG, "收到回调初始化成功: " + msg);
                GameHelper.callLuaFunction("sdkBackInit", 1, "");
            }

            /**初始化失败回调*/
            @Override
            public void initFailed(String msg) {
                initSuc = false;
                FLogger.e(TAG, "收到回调初始化失败: " + msg);
            }

            /**
             * 登录回调
             */
            @Override
            public void onLoginSuc(String msg) {
                FLogger.e(TAG, "收到回调登录成功 " + msg);
                try {

                    // Each getString below throws JSONException if its key is missing, so a
                    // message lacking any of these keys lands in the catch: userId is left
                    // unchanged and Lua gets no sdkBackLogin. Only userId and channelId are kept;
                    // the other calls just require their keys to exist.
                    JSONObject loginJson = new JSONObject(msg);
                    final String loginUserId = loginJson.getString("userId");
                    loginJson.getString("new_sign");
                    loginJson.getString("timestamp");
                    loginJson.getString("cp_ext");
                    loginJson.getString("guid");
                    String channelId = loginJson.getString("channelId");
                    loginJson.getString("channelVersion");
                    loginJson.getString("packageId");
                    loginJson.getString("age");

                    userId = loginUserId;

                    // Lua receives the channel id and user id joined with no separator, e.g.
                    // channelId '12' and userId 'abc' give '12abc'.
                    final String switchCode = channelId+loginUserId;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            GameHelper.callLuaFunction("sdkBackLogin",1, switchCode);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 登录失败回调
             */
            @Override
            public void onLoginFailed(String msg) {
                FLogger.e(TAG, "收到回调登录失败 " + msg);
                // Clearing the id makes isSwitchAccount answer false after a failed login.
                userId = "";
            }

            /**
             * 退出登录（注销）回调
             */
            @Override
            public void onLogout(boolean isLogin) {
                FLogger.e(TAG, "收到回调登出 " + isLogin);
                // The id is cleared before the Lua call is posted, so isSwitchAccount already
                // answers false when sdkBackSwitchAccount runs.
                userId = "";
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        GameHelper.callLuaFunction("sdkBackSwitchAccount",1, "");
                    }
                });
            }

            /**
             * 支付成功
             */
            @Override
            public void onPaySuc(String msg) {
                FLogger.e(TAG, "收到回调支付成功:" + msg);
            }

            /**
             * 支付失败
             */
            @Override
            public void onPayFail(String msg) {
                FLogger.e(TAG, "收到回调支付失败:" + msg);
            }

            /**
             * 退出回调：上报数据后结束游戏进程
             */
            @Override
            public void onExit() {
                FLogger.e(TAG, "收到回调退出 onExit,没有收到回调则不就是使用渠道SDK的退出");
                // Reports the last submitted role data as type 5 before closing; System.exit(0)
                // then ends the whole process rather than waiting for the activity to be
                // destroyed.
                NafCommonSdk.getInstance().nafSubmitData(activity, createUserPrams(5));
                GameSdkActivity.this.finish();
                System.exit(0);
            }

            /** 其他回调 */
            @Override
            public void onResult(int requestCode, String msg) {
                FLogger.e(TAG, "收到回调其他 code=" + requestCode + " msg=" + msg);
            }
        });
    }

    @Override
    public void login() {
        System.out.println("TEST GameSdkActivity login 2222");
        try {
            // The SDK login flow starts on the UI thread; its result arrives later through
            // onLoginSuc or onLoginFailed.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    System.out.println("TEST GameSdkActivity login 2222");
                    NafCommonSdk.getInstance().nafLogin(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void switchAccount() {
        try {
            System.out.println("TEST GameSdkActivity switchAccount 2222");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Switching is done as an SDK logout; the answer comes back through onLogout,
                    // which clears userId and notifies Lua.
                    NafCommonSdk.getInstance().nafLogout(activity,false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitExtraData(final String arg) {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    System.out.println("TEST GameSdkActivity submitExtraData 2222");
                    userExtraData = new NafUserExtraData();

                    System.out.println(arg);
                    // arg needs at least ten '#'-separated fields: 0 type, 1 server id, 2 server
                    // name, 3 role id, 4 role name, 5 create time in seconds, 6 level, 7 coins, 8
                    // vip, 9 power.
                    String[] args = arg.split("#");

                    // A type other than 1 to 5 leaves the data type of the fresh object unset.
                    if (args[0].equals("1")) {
                        userExtraData.setDataType(1);
                    }
                    if (args[0].equals("2")) {
                        userExtraData.setDataType(2);
                    }
                    if (args[0].equals("3")) {
                        userExtraData.setDataType(3);
                    }
                    if (args[0].equals("4")) {
                        userExtraData.setDataType(4);
                    }
                    if (args[0].equals("5")) {
                        userExtraData.setDataType(5);
                    }

                    // Numeric fields go through Integer.valueOf, which throws
                    // NumberFormatException on non-numeric text such as an empty field.
                    userExtraData.setServerId(Integer.valueOf(args[1]));
                    userExtraData.setServerName(args[2]);
                    userExtraData.setRoleId(args[3]);
                    userExtraData.setRoleName(args[4]);
                    userExtraData.setRoleLevel(Integer.valueOf(args[6]));
                    userExtraData.setProfessionId(1);
                    userExtraData.setProfession("无");
                    // Mind the index order: power is field 9 and vip field 8, while coins (field
                    // 7) are set further down.
                    userExtraData.setPower(Integer.valueOf(args[9]));
                    userExtraData.setVip(Integer.valueOf(args[8]));
                    userExtraData.setRoleGender("男");
                    userExtraData.setPayTotal(0); //充值总额
                    userExtraData.setRemainCoinNum(Integer.valueOf(args[7]));
                    userExtraData.setPartyId(1); //帮会相关的参数
                    userExtraData.setPartyName("无");
                    userExtraData.setPartyRoleId(1);
                    userExtraData.setPartyRoleName("无");
                    userExtraData.setRoleCreateTime(Integer.valueOf(args[5])); // int 秒

                    GsonUtil.GsonToString(userExtraData);
                    System.out.println(arg);
                    NafCommonSdk.getInstance().nafSubmitData(activity, userExtraData);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pay(final String payInfo) {
        System.out.println("TEST GameSdkActivity pay 2222");
        System.out.println(payInfo);
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // payInfo needs at least fourteen '#'-separated fields: 0 product id, 1 name,
                    // 2 description, 3 price in whole units, 5 coins, 6 server id, 7 server name,
                    // 8 role id, 9 role name, 10 level, 11 vip, 12 extension, 13 callback host.
                    String[] payInfos = payInfo.split("#");

                    // The extension is split on the literal '$$', with each $ escaped for the
                    // regex; only its first part is used, as the order id prefix.
                    String[] extensionParts =payInfos[12].split("\\$\\$");

                    // Field 13 is placed between the scheme and the fixed path, so it supplies the
                    // host part of the callback address.
                    String callbackUrl = "http://" + payInfos[13] + "/api.php/pf/u7/callback"; // 接口地址

                    // Price is scaled by 100, so '6' becomes 600; with quantity fixed at 1, this
                    // one value is sent as both unit price and total.
                    int money = Integer.valueOf(payInfos[3]) * 100;
                    System.out.println("money：" + money);

                    NafPayParams nafPayParams = new NafPayParams();
                    nafPayParams.setBuyNum(1);
                    nafPayParams.setCallBackUrl(callbackUrl);
                    nafPayParams.setExtension(payInfos[12]);
                    // Order id is the first extension part followed by the current epoch
                    // milliseconds, e.g. prefix 'A12' at time 1234 gives 'A121234'.
                    nafPayParams.setOrderId(extensionParts[0] + (new Date().getTime()));//支付流水号
                    nafPayParams.setPartyName("无");
                    nafPayParams.setPer_price(money);
                    nafPayParams.setProductDesc(payInfos[2]);
                    nafPayParams.setProductId("ymsn-android." + payInfos[0]);//说明：第一个字段ymsn-android是默认字段名，之后字段才是充值项id
                    nafPayParams.setProductName(payInfos[1]);
                    nafPayParams.setRatio(10);
                    nafPayParams.setRemainCoinNum(Integer.valueOf(payInfos[5]));
                    nafPayParams.setRoleId(payInfos[8]);
                    nafPayParams.setRoleLevel(Integer.valueOf(payInfos[10]));
                    nafPayParams.setRoleName(payInfos[9]);
                    nafPayParams.setServerId(Integer.valueOf(payInfos[6]));
                    nafPayParams.setServerName(payInfos[7]);
                    nafPayParams.setTime(System.currentTimeMillis());
                    nafPayParams.setTotalPrice(money);
                    nafPayParams.setVip("" + payInfos[11]);

                    String payJson = GsonUtil.GsonToString(nafPayParams);
                    Log.d(TAG, "支付参数:" + payJson);

                    // The outcome is reported only through onPaySuc or onPayFail, which just log
                    // it.
                    NafCommonSdk.getInstance().nafPay(activity, nafPayParams);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //生命周期转发给SDK
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first and the SDK then receives the same event; each lifecycle
        // override below follows this order.
        super.onActivityResult(requestCode, resultCode, data);
        NafCommonSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NafCommonSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NafCommonSdk.getInstance().onStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NafCommonSdk.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NafCommonSdk.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NafCommonSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NafCommonSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        NafCommonSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NafCommonSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NafCommonSdk.getInstance().onRestart(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NafCommonSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }


    /**
     * 接收执行返回按钮的事件
     * @param event
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of the press starts the exit flow, and it is consumed, so the
        // framework never tracks the press and its key-up does nothing: one press triggers it once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            System.out.println("点击返回??");
            onBackPressed();
            return true;
        }

        // Every other key, and back events that are not key-down, get the default dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity by itself; the
        // activity closes only when the SDK calls onExit.
        sdkexit();
        System.out.println("点击退出！");
    }

    @Override
    public void sdkexit() {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        System.out.println("TEST GameSdkActivity sdkexit 1111");
                        System.out.println("TEST GameSdkActivity sdkexit 33334"+ activity);
                        // The exit result arrives through the onExit callback, which submits the
                        // final report and ends the process.
                        NafCommonSdk.getInstance().nafExit(activity);
                        System.out.println("TEST GameSdkActivity sdkexit 2222");
                    } catch (Exception e) {
                        System.out.println("TEST GameSdkActivity sdkexit 报错1");
                        e.printStackTrace();
                        System.out.println("TEST GameSdkActivity sdkexit 报错2");

                    }
                }
            });
        } catch (Exception e) {
            System.out.println("TEST GameSdkActivity sdkexit 报错3");
            e.printStackTrace();
            System.out.println("TEST GameSdkActivity sdkexit 报错4");
        }
    }

    @Override
    public int getGame_pkg() {
        return 4;
    }

}
