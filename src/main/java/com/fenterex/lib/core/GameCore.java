/*
 * Acts as the SDK's entry point: static getters expose stored login data and device and referral
 * info, while instance methods forward lifecycle, login, logout, pay and reporting calls to the
 * platform held in the static sdkapi field. Startup runs in two stages. init(Context) starts the
 * OAID lookup and a permission request. The private init() is then triggered by an OAID result, by
 * an OAID already known when permissions are granted, or by a 2-second timer, and it sets sdkapi
 * to the subclass platform or to CorePlatform. Until sdkapi exists, most forwarding methods do
 * nothing, and login and pay send an Uninitialized error to CoreInitializer.listener.
 */
package com.fenterex.lib.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.ad.gdt.GDTUtil;
import com.fenterex.lib.ad.tracking.AdTracker;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.config.AppConfig;
import com.fenterex.lib.dialog.EventDialogManager;
import com.fenterex.lib.account.login.LoginResultHandler;
import com.fenterex.lib.dialog.exit.ExitDialogs;
import com.fenterex.lib.dialog.report.ErrorReporter;
import com.fenterex.lib.dialog.startup.CoreInitializer;
import com.fenterex.lib.dialog.startup.SdkInitializer;
import com.fenterex.lib.update.window.FloatWelfareManager;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.HttpRequestManager;
import com.fenterex.lib.http.UserApi;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.SDKCommonParams;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.platform.BasePlatform;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.service.OnlineService;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.Logger;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.utils.device.oaid.OaidProvider;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class GameCore implements ILSApi {
    private static String SDK_VERSION = "5.0.7";
    /**
     * Set by the private init() for both the success and the failure outcome. It is static, so
     * every GameCore instance shares one platform, and it stays null until SdkInitializer reports
     * a result.
     */
    public static ILSApi sdkapi;
    public static SDKCommonParams sdkCommonParams;
    public Context mContext;
    /**
     * Assigned only in reportData after OnlineService is started. Once it is non-null, logout,
     * onRestart and onStop send their service broadcasts.
     */
    private Intent intent = null;
    /**
     * Bound to the main looper, so OAID results, the init timer and off-thread login calls all run
     * on the UI thread. onDestroy clears everything still queued here.
     */
    Handler mainHandle = new Handler(Looper.getMainLooper());
    /**
     * True from permission grant until init() is triggered while the OAID is still unknown. The
     * OAID callback runs init() only when this is set, and each path clears it before calling
     * init().
     */
    boolean isGetOaidInit;

    public static String getRefer(Context context) {
        return ReferResolver.resolveRefer(context);
    }

    /**
     * The annotation declares that phone-state and storage read permissions are needed, and
     * init(Context) requests them.
     */
    @RequiresPermission(allOf = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public static String getSDKDev(Context context) {
        return DeviceInfo.getDeviceId2(context);
    }

    /**
     * The context is not read; the value comes straight from the flag held by ReferResolver.
     */
    public static boolean getSDKPayShow(Context context) {
        return ReferResolver.payShow;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * This getter and the two below read the saved login values from AppPrefs, so after logout the
     * token read here is the empty string that logout stores.
     */
    public static String getToken(Context context) {
        return AppPrefs.getLoginToken(context);
    }

    public static String getUserId(Context context) {
        return AppPrefs.getLoginUid(context);
    }

    public static String getUserName(Context context) {
        return AppPrefs.getLoginNickname(context);
    }

    /**
     * Second startup stage. Either outcome leaves sdkapi set and initialized. Success builds the
     * platform through the subclass's getPlatform, and failure falls back to CorePlatform. Both
     * use CoreInitializer's game data and listener.
     */
    final void init() {
        Logger.i("GameCore init()");


        SdkInitializer.getInstance().start(mContext);
        SdkInitializer.getInstance().setCallback(new CoreInitializer.InitCallback() {
            @Override
            public void onInitSuccess() {
                Logger.i("GameCore initSuccese()");
                sdkapi = getPlatform(mContext, CoreInitializer.gameData, CoreInitializer.listener);
                ((BasePlatform) sdkapi).initPlatform(mContext);
            }

            @Override
            public void onInitFailure() {
                Logger.i("GameCore initMYSDK()");
                sdkapi = new CorePlatform(mContext, CoreInitializer.gameData, CoreInitializer.listener);
                ((BasePlatform) sdkapi).initPlatform(mContext);
            }
        });
        ErrorReporter.reportErrors(mContext);
    }

    /**
     * Static pass-through that posts the form parameters to the given URL through UserApi, and the
     * callback receives the raw result.
     */
    public static void paySecondRequest(Context context, String url, HashMap<String, String> requestParams, Callback callback) {
        UserApi.getInstance().postForm(context, url, requestParams, callback);
    }

    /**
     * Hands the order to the platform, then logs a completed order with GDTUtil. Callers must
     * first make sure sdkapi is non-null, as pay does.
     */
    private void showPay(final Context context, final LSOrder data, String type) {
        sdkapi.pay(context, data);
        GDTUtil.getInstance().logCompleteOrder();
    }

    /**
     * Implemented by subclasses to build the platform used after a successful SDK init. It
     * receives the game data and listener collected by CoreInitializer.
     */
    public abstract ILSApi getPlatform(Context context, GameData data, LSListener callback);

    @Override
    public void addCallback(LSListener callback) {
        Logger.i("GameCore addCallback()");
        CoreData.getInstance().setListener(callback);
    }

    /**
     * Sends the JSON to the REPORT_LOG endpoint and ignores the response. Any exception thrown
     * while sending is caught and printed, so callers never see a failure.
     */
    public void reportLog(JSONObject data) {
        Logger.i("GameCore reportLog()");
        try {
            HttpRequestManager.getInstance().sendJson(mContext, ApiUrls.REPORT_LOG, data, new Callback() {
                @Override
                public void callback(String result) {
                }
            }, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyFloat(Context activity) {
        if (null != sdkapi) sdkapi.destroyFloat(activity);
    }

    @Override
    public void exit(Context context) {
        Logger.i("GameCore exit()");
        // The exit dialogs need a running platform, so before init completes (loginEnabled 0 or no
        // sdkapi) only the plain quit dialog is shown.
        if (sdkapi != null && AppConfig.loginEnabled != 0) {
            GameData data = CoreInitializer.gameData;

            // A usePlatformExit value of 1 selects the platform's exit flow. Any other value, or
            // missing game data, shows the confirm dialog instead.
            if (data != null && data.getUsePlatformExit() == 1)
                ExitDialogs.exitGame(context, sdkapi);
            else
                ExitDialogs.confirmExit(context, sdkapi);
        } else {
            ExitDialogs.showQuitDialog(context);
        }
    }

    /**
     * Just delegates to the Context overload. That overload casts its context to Activity for the
     * permission request.
     */
    @Override
    public void init(Activity activity) {
        init((Context) activity);
    }

    /**
     * Stage one of startup: it stores the context, resets the OAID flag and the previous init
     * result, and then starts the OAID lookup and the permission request. Because the context is
     * cast to Activity below, a non-Activity context throws ClassCastException.
     */
    @Override
    @Deprecated
    public void init(final Context context) {
        mContext = context;
        isGetOaidInit = false;
        // Clearing the previous result lets the 2-second timer below tell whether this attempt has
        // produced a result yet.
        SdkInitializer.getInstance().initResult = null;
        OaidProvider.getInstance().init(context, new OaidProvider.OaidCallback() {
            @Override
            public void onOaidResult(@Nullable String oaid) {
                // The OAID result may arrive on a worker thread. Re-posting the same call to the
                // main looper means the flag is read and init() runs on the UI thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                onOaidResult(oaid);
                            }
                        });
                }
                else {
                    // Acts only after permissions were granted and while init is still waiting. A
                    // result arriving before the grant does nothing here, and the grant path then
                    // reads the OAID from the provider.
                    if (isGetOaidInit) {
                        isGetOaidInit = false;
                        init();
                    }
                }
            }
        });

        // Both storage permissions are requested on every Android version, while READ_PHONE_STATE
        // is added only below Android 10 (Q).
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        // After the permission request, initialize once the OAID is known, or after 2 s if no init result arrived
        PermissionHelper.getInstance().request((Activity) context, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    // The flag is set before the check, so an OAID result that arrives later can
                    // still start init when no OAID is known yet.
                    isGetOaidInit = true;
                    if (!TextUtils.isEmpty(OaidProvider.getInstance().getOaid(context))) {
                        isGetOaidInit = false;
                        init();
                    }
                    else {
                        // Timer path: after 2000 ms it runs init() if SdkInitializer still has no
                        // init result, whether or not an OAID has arrived.
                        mainHandle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (SdkInitializer.getInstance().initResult == null) {
                                    isGetOaidInit = false;
                                    init();
                                }
                            }
                        }, 2000);
                    }
                }

                @Override
                public void onDenied(String[] deniedPermissions) {
                    // A non-empty denied list continues exactly like a grant, so init still
                    // proceeds without those permissions.
                    if (deniedPermissions.length != 0) {
                        onGranted();
                    }
                }
            }, permissions.toArray(new String[0]));
    }

    @Override
    public boolean isLogin(Context activity) {
        // Reports not logged in until a platform exists.
        return sdkapi != null ? sdkapi.isLogin(activity) : false;
    }

    /**
     * Dispatches on the concrete LSLogActionData subtype. Registration and login send the login
     * log to the server and apply the returned user. Orders and payments go to the ad trackers and
     * their report endpoints. Any other subtype does nothing.
     */
    @Override
    public void logAction(final Context context, LSLogActionData data) {
        String log = "logAction：" + data.toString();
        if (data instanceof LSLogActionData.Reg) {
            GDTUtil.getInstance().logRegister();
            AdTracker.getInstance().reportRegister(((LSLogActionData.Reg) data).getMethod(), true);
            UserApi.getInstance().reportLoginLog(context,((LSLogActionData.Reg) data).getOpenId(),((LSLogActionData.Reg) data).getExt(), new Callback() {
                @Override
                public void callback(String result) {
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        // A code of 0 means success, and the user string under data is applied as
                        // the logged-in user. Any other code shows the server's msg as a toast,
                        // and parse errors are caught and printed.
                        if (jsonResult.getInt("code") == 0) {
                            JSONObject jsonObject = jsonResult.getJSONObject("data");
                            String user = jsonObject.getString("user");
                            LoginResultHandler.applyUserInfo(context, user, "", "", true);
                        } else {
                            ToastUtil.mctoast(context, jsonResult.optString("msg"),
                                    0L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (data instanceof LSLogActionData.Login) {
            // Same server report and response handling as registration, but without the ad-tracker
            // register events.
            UserApi.getInstance().reportLoginLog(context,((LSLogActionData.Login) data).getOpenId(),((LSLogActionData.Login) data).getExt(), new Callback() {
                @Override
                public void callback(String result) {
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        if (jsonResult.getInt("code") == 0) {
                            JSONObject jsonObject = jsonResult.getJSONObject("data");
                            String user = jsonObject.getString("user");
                            LoginResultHandler.applyUserInfo(context, user, "", "", true);
                        } else {
                            ToastUtil.mctoast(context, jsonResult.optString("msg"),
                                    0L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (data instanceof LSLogActionData.Order) {
            GDTUtil.getInstance().logCompleteOrder();
            // Order reports send status "0" and ignore the response, while payments below send
            // "1".
            UserApi.getInstance().reportOrder(context, "0",
                    (LSLogActionData.Order) data, new Callback() {

                        @Override
                        public void callback(String result) {
                        }
                    });
        } else if (data instanceof LSLogActionData.Pay) {
            LSLogActionData.Pay payData= (LSLogActionData.Pay) data;
            GDTUtil.getInstance().setPayAmount(payData.getPayAmount());
            GDTUtil.getInstance().logPurchase();
            // The ad tracker gets the amount divided by 100, so 600 becomes 6, while GDTUtil above
            // gets it undivided.
            AdTracker.getInstance().setPayAmount(payData.getPayAmount()/100);
            AdTracker.getInstance().reportPurchase(null,payData.getName(),payData.getId(),payData.getNum(),payData.getPay_channel(),payData.getCurrency(),true);
            UserApi.getInstance().reportPay(context, "1",
                    (LSLogActionData.Pay) data, new Callback() {

                        @Override
                        public void callback(String result) {
                        }
                    });
        }
    }

    @Override
    public void login(final Context context) {
        Logger.i("GameCore login()");

        if (sdkapi == null) {
            if (CoreInitializer.listener != null) {
                CoreInitializer.listener.login(-1, "Uninitialized");
            }
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    sdkapi.login(context);
                }
            };
            // The platform login always runs on the main thread. It runs directly when already
            // there and is otherwise posted through mainHandle.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandle.post(runnable);
            }
            else {
                runnable.run();
            }
        }
    }

    @Override
    public void logout(Context context) {
        Logger.i("GameCore logout()");
        if (sdkapi != null) sdkapi.logout(context);
        destroyFloat(context);
        CoreData.getInstance().setLogin(false);
        AppPrefs.setLoginToken(context, "");
        EventDialogManager.getInstance().destroyExceptInit();
        // Sent only after reportData has started OnlineService and stored its intent.
        if (intent != null) mContext.sendBroadcast(new Intent("ONLINE.SERVICE.BROADCAST"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("GameCore onRestart()");
        if (sdkapi != null) sdkapi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passing a null token removes every queued callback and message. That also cancels a pending
     * 2-second init timer and any queued OAID result or login.
     */
    @Override
    public void onDestroy() {
        Logger.i("GameCore onDestroy()");
        if (sdkapi != null) sdkapi.onDestroy();
        FloatWelfareManager.getInstance().release();
        EventDialogManager.getInstance().destroyAll();
        mainHandle.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.i("GameCore onNewIntent()");
        if (sdkapi != null) sdkapi.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        Logger.i("GameCore onPause()");
        if (sdkapi != null) sdkapi.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.i("GameCore onRequestPermissionsResult()");
        if (sdkapi != null) sdkapi.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        Logger.i("GameCore onRestart()");
        if (sdkapi != null) sdkapi.onRestart();
        // Like onStop and logout, this broadcasts only once reportData has started OnlineService.
        if (intent != null) mContext.sendBroadcast(new Intent("ONLINE.SERVICE.START"));
    }

    @Override
    public void onResume() {
        Logger.i("GameCore onResume()");
        if (sdkapi != null) sdkapi.onResume();
    }

    @Override
    public void onStart() {
        Logger.i("GameCore onStart()");
        if (sdkapi != null) sdkapi.onStart();
    }

    @Override
    public void onStop() {
        Logger.i("GameCore onStop()");
        if (sdkapi != null) sdkapi.onStop();
        if (intent != null) mContext.sendBroadcast(new Intent("ONLINE.SERVICE.STOP"));
    }

    /**
     * The checks run in order: missing order, then login state, then platform. Each failure shows
     * a toast and calls the listener's paySuccess with -1 and a reason. The order is stored in
     * CoreData before the login check, so it stays stored even when the payment is refused.
     */
    @Override
    public void pay(Context context, LSOrder data) {
        Logger.i("GameCore pay()");
        if (data == null) {
            ToastUtil.toast(CoreData.getInstance().getContext(), "订单信息异常，请联系客服");
            CoreInitializer.listener.paySuccess(-1, "Order information is empty");
        } else {
            CoreData.getInstance().setOrder(data);
            if (!CoreData.getInstance().isLogin(context)) {
                ToastUtil.toast(context, "信息过期，请尝试重新打开应用");
                CoreInitializer.listener.paySuccess(-1, "Login information is empty");
            } else {
                if (sdkapi != null) {
                    showPay(context, data, BasePlatform.pdata);
                } else {
                    ToastUtil.toast(CoreData.getInstance().getContext(), "信息过期，请尝试重新打开应用");
                    CoreInitializer.listener.paySuccess(-1, "Uninitialized");
                }
            }
        }
    }

    @Override
    public void pay(Context context, LSOrder data, String payShow) {
        Logger.i("GameCore pay()---data:" + payShow);
    }

    /**
     * Forwards the data to the platform if one exists, posts it to the server, and then starts
     * OnlineService with the data's text as the gameInfo extra. Any exception along the way is
     * caught and printed, so the service may not start.
     */
    @Override
    public void reportData(JSONObject data) {
        Logger.i("GameCore reportData()");
        try {
            if (sdkapi != null) sdkapi.reportData(data);
            UserApi.getInstance().postJson(mContext, data, new Callback() {
                @Override
                public void callback(String result) {
                    try {
                        JSONObject jsonResult = new JSONObject(result);
                        // optInt with a default of -1 treats a missing or non-numeric code as a
                        // failure.
                        if (jsonResult.optInt("code", -1) != 0) {
                            String msg = "事件信息上传服务器失败，msg = " + jsonResult.getString("msg");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The stored intent is what turns on the service broadcasts in logout, onRestart and
            // onStop.
            intent = new Intent(mContext, OnlineService.class);
            intent.putExtra("gameInfo", data.toString());
            mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showFloat(Context context) {
        if (null != sdkapi) sdkapi.showFloat(context);
    }


    @Override
    public void setContext(Context mContext) {
    }
}
