/*
 * Runs the shared channel SDK flow of initialization, login, logout, payment, exit, questionnaires
 * and anti-addiction. Network and server work goes to a presenter, and channel-specific steps go
 * to abstract methods that subclasses implement. The game's public calls (initModule, login, pay,
 * logout, submitData, exit) check local flags and then call the presenter. The presenter reports
 * back through the view callbacks here, such as initSuccess, onLoginVerifySuccess and
 * orderSuccess, and these notify the game's INafsdkListener on the UI thread. initModule must run
 * first because it sets the presenter, activity and listener that nearly every other method uses.
 * Shared state includes hasInit, hasLogin, user_id, age, initResponse, the static visitorState,
 * two background services and an anti-addiction countdown timer.
 */
package ks.sdk.common.abs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ks.sdk.common.abs.innercallbacks.IDialogListener;
import ks.sdk.common.abs.innercallbacks.IinitListener;
import ks.sdk.common.abs.innercallbacks.IloginStateListener;
import ks.sdk.common.abs.innercallbacks.IpayListener;
import ks.sdk.common.abs.innercallbacks.IverifyListener;
import ks.sdk.common.api.CommonApis;
import ks.sdk.common.api_new.request.OrderParams;
import ks.sdk.common.api_new.response.DowntimeResponse;
import ks.sdk.common.api_new.response.InitResponse;
import ks.sdk.common.api_new.response.LoginResponse;
import ks.sdk.common.api_new.response.SubmitDataResponse;
import ks.sdk.common.api_new.thread.ThreadUtils;
import ks.sdk.common.bean.BaseOrderId;
import ks.sdk.common.bean.GuideInfo;
import ks.sdk.common.bean.IOrder;
import ks.sdk.common.bean.IPayStatusListener;
import ks.sdk.common.bean.InitNoticeInfo;
import ks.sdk.common.bean.IsSupportQuestionnaireListener;
import ks.sdk.common.bean.QuestionnaireBean;
import ks.sdk.common.components.AppDownloadManager;
import ks.sdk.common.components.KsGuideDialogService;
import ks.sdk.common.components.KsPollingService;
import ks.sdk.common.components.NafChaActivity;
import ks.sdk.common.ui.GuideDialog;
import ks.sdk.common.ui.LoginNoticeDialog;
import ks.sdk.common.ui.NoticeDialog;
import ks.sdk.common.ui.TipsDialog;
import ks.sdk.common.utils.misc.FLogger;
import ks.sdk.common.utils.misc.GsonUtil;
import ks.sdk.common.utils.misc.ResUtils;
import ks.sdk.common.utils.misc.UIUtil;
import ks.sdk.shell.callback.IActivityCallback;
import ks.sdk.shell.callback.INafsdkListener;
import ks.sdk.shell.module.ICommonInterface;
import ks.sdk.shell.proxy.NafPayParams;
import ks.sdk.shell.proxy.NafUserExtraData;

/**
 * 渠道 sdk
 */

public abstract class AbsChannelSdk implements ICommonInterface, IActivityCallback, AbsChannelContract.AbsChannelView {
    /**
     * Log tag used by this class and by the anonymous listeners that refer to AbsChannelSdk.TAG.
     */
    public static final String TAG = "naf_sdk";

    /**
     * Request code for the H5 payment activity; onActivityResult here reacts only to 201, so
     * results for this code are not handled in this class.
     */
    private static final int TYPE_CHA_PAY = 200; // H5支付 requestCode
    private String moduleName;

    private String user_id;
    private String age;
    /**
     * Static, so every instance shares it and setVisitorState can change it from outside; pay
     * refuses to create an order while it equals 1, and logout success resets it to 0.
     */
    private static int visitorState = 0; //游客账号支付限制  0为正常账号  1为游客账号
    /**
     * Set only by initNafSuccess; login, submitData and pay require it, and exit skips the
     * channel's own exit handling while it is false.
     */
    private boolean hasInit = false;
    /**
     * Becomes true only after server login verification; cleared on channel login failure, logout
     * success and confirmed exit; login refuses a second login while true, and pay and logout
     * require it.
     */
    private boolean hasLogin = false; // 是否成功登录

    private Activity activity;
    private INafsdkListener globalListener;
    private GuideInfo guideInfo; // 引导弹窗信息
    private KsGuideDialogService ksGuideDialogService; // 弹窗后台暂停服务
    private boolean isBindDialogServer = false;
    private LoginNoticeDialog loginNoticeDialog; // 首次登录公告弹窗
    private GuideDialog guideDialog; // 微信公众号QQ群弹窗
    private FragmentManager fragmentManager;
    private AppDownloadManager downloadManager;
    private AbsChannelContract.AbsChannelPersenter persenter;

    private InitResponse initResponse;
    private InitNoticeInfo initNoticeInfo;

    /**
     * One retry counter shared by connect failures and init failures; each path allows three
     * retries, and connectServerSuccess resets it to 0 so the init step gets its own three.
     */
    private int count = 0;
    private TipsDialog tipsDialog;

    /**
     * Connection for the guide dialog service bound in startGuideDialogServer; on connect it keeps
     * the service, registers a listener that shows the guide dialog on the UI thread, then starts
     * the service timer.
     */
    private ServiceConnection mDialogServerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KsGuideDialogService.KsGuideDialogBinder binder = (KsGuideDialogService.KsGuideDialogBinder) service;
            ksGuideDialogService = binder.getService();
            ksGuideDialogService.setOnShowDialogListener(new KsGuideDialogService.onShowDialogListener() {
                @Override
                public void show() {
                    ThreadUtils.runInUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGuideDialog();
                        }
                    });
                }
            });
            // Runs after the listener is registered, so the service already has a listener to call
            // when its timer runs.
            binder.startTime();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped here; isBindDialogServer stays true, so
            // stopGuideDialogServer will still unbind later.
            ksGuideDialogService = null;
        }
    };
    /**
     * Anti-addiction countdown built in startCountDownTime; replaced and cancelled when a new
     * countdown starts, and cancelled on logout success.
     */
    private CountDownTimer timer;

    /**
     * 返回 true 表示渠道已自行处理退出，否则显示默认退出弹窗
     */
    protected abstract boolean exitChannel(Activity activity, IDialogListener dialogListener);

    @Override
    public void showToast(Activity activity, String provideString) {
        UIUtil.toastShortOnMain(activity, provideString);
    }

    @Override
    public void initModule(Activity activity, INafsdkListener initCallbackListener) {
        // The presenter is created here and nowhere else, so any call that touches persenter
        // before initModule throws NullPointerException; the activity and listener stored here are
        // also used by all later callbacks.
        this.persenter = new AbsChannelPersenterImpl(this);
        this.activity = activity;
        this.globalListener = initCallbackListener;
        persenter.initModule(activity, initCallbackListener);
    }

    @Override
    public void initFailed(final String errorMessage) {
        // The game listener is always called on the UI thread, whatever thread reported the
        // failure.
        ThreadUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                globalListener.initFailed(errorMessage);
            }
        });
    }

    @Override
    public void initSuccess(final InitResponse initResponse) {
        // Stored so that login, the questionnaire methods and getQuestionnaireUrl can tell whether
        // init has finished; a null or empty H5 URL reaches the game as "".
        this.initResponse = initResponse;
        ThreadUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                globalListener.initSuc(TextUtils.isEmpty(initResponse.getH5_url())? "": initResponse.getH5_url());
            }
        });
    }

    @Override
    public void connectServer() {
        persenter.connectServer(activity);
    }

    @Override
    public void connectServerSuccess(DowntimeResponse response) {

        // Reset so the init step that follows gets a full three retries of its own.
        count = 0;
        // getChannelInitSpecialParam returns null unless a subclass overrides it.
        persenter.initNaf(activity, this, getChannelInitSpecialParam());
    }

    @Override
    public void connectServerFail(String error) {
        // Retries while count is 0, 1 or 2: failure one logs "第:1 次" and retries, up to failure
        // three; on the fourth failure count is 3, so it shows the server-fail toast and reports
        // "发行渠道宕机中..." through initFailed.
        if(count < 3){
            FLogger.i(TAG, "第:" +(count+1)+" 次查询宕机情况失败");
            persenter.connectServer(activity);
            count++;
        }else{
            UIUtil.toastOnMain(activity, activity.getResources().getString(ResUtils.getInstance().getStringResByName("ks_base_ServerFail")));
            String errorMessage = "发行渠道宕机中...";
            initFailed(errorMessage);
        }
    }




    @Override
    public void showDowntimeDialog(final String text) {
        // Shows the server's text under the announcements title, with an empty third argument and
        // no listener.
        new NoticeDialog(activity, activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_Announcements")), text, "", null).show(1);
    }

    @Override
    public void initNafSuccess(InitResponse response) {
        FLogger.i(TAG, "Naf初始化成功"+response.toString());
        // This flag is what unlocks login, submitData, pay and channel exit handling.
        hasInit = true;
    }

    @Override
    public void changeLanguage(String locale) {
        //判断安卓版本低于24不能修改Locale
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        final String languageEnglish = "en";
        final String languageSimplifiedChinese = "zh-Hans";
        final String languageTraditionalChinese = "zh-Hant";

        // Only "en", "zh-Hans" and "zh-Hant" are matched; any other tag falls back to the device
        // default locale, and a null argument throws NullPointerException because a switch on
        // String calls hashCode.
        switch (locale){
            case languageEnglish:
                config.locale = Locale.ENGLISH;
                break;
            case languageSimplifiedChinese:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case languageTraditionalChinese:
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            default:
                config.locale = Locale.getDefault();
        }

        // Logs the chosen locale, for example "en" for Locale.ENGLISH, before it is applied to the
        // activity's resources.
        FLogger.e(TAG, config.locale.toString());

        //应用用户选择语言
        resources.updateConfiguration(config, dm);

    }

    /**
     * 显示更新
     *
     * @param response
     */
    @Override
    public void needUpdate(InitResponse response) {
        // Only the URL decides whether an update is shown: a null URL means no dialog, while an
        // empty string still opens it.
        final String update_url = response.getInit_game_update();
        final String update_version = response.getInit_game_update_version();
        final String update_content = response.getInit_game_update_content();

        // Index 0 holds the download URL, 1 the version used in the apk name, and 2 the update
        // text shown in the dialogs.
        final String[] update_info = {update_url, update_version, update_content};

        if (update_info[0] != null) {
            showUpdateDialog(update_info);
        }
    }

    /**
     * Builds an exit-only AlertDialog in advance, to be shown when the download finishes, then
     * shows a NoticeDialog that either starts the download or exits the game.
     */
    private void showUpdateDialog(final String[] update_info) {
        final AlertDialog.Builder dialogBuilder;
        // Material light alert theme on API 21 and above, holo light below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        }
        dialogBuilder.setMessage(activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_UpdateContent1")));
        // Not cancelable, so once the download is done the only way out is the exit button.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_ExitGame")), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
                activity.finish();
            }
        });


        // Confirm starts the download with a progress bar; cancel ends the process; dismissing
        // does nothing.
        NoticeDialog noticeDialog = new NoticeDialog(activity, update_info[2], activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_Confirm")), activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_ExitGame")), new IDialogListener() {
            @Override
            public void clickConfirm() {
                //开始更新
                final ProgressDialog pd = new ProgressDialog(activity);
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置水平进度条
                pd.setTitle(activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_GameUpdating")));
                pd.setMessage(update_info[2]);
                pd.setCancelable(false);// 设置是否可以通过点击Back键取消
                pd.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
                pd.setProgressNumberFormat("%1d MB/%2d MB"); // 设置ProgressDialog 显示进度的格式

                // A new manager is created on each confirm and kept in the field so onPause and
                // onResume can forward lifecycle events to it.
                downloadManager = new AppDownloadManager(activity);
                String apkName;
                try {
                    // 获取包名称
                    apkName = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).loadLabel(activity.getPackageManager()).toString() + "_" + getChannelName() + "_" + update_info[1] + ".apk";
                } catch (Exception e) {
                    FLogger.e(TAG, "获取更新包名称失败：" + e.toString());
                    apkName = "KSUpdate.apk";
                }

                downloadManager.setUpdateListener(new AppDownloadManager.OnUpdateListener() {
                    @Override
                    public void update(int downloadedSize, int totalSize) {
                        FLogger.e(TAG, "====="+downloadedSize+"|||||"+totalSize);
                        // The progress dialog opens on the first progress report, not when the
                        // download is requested.
                        if (!pd.isShowing()) {
                            pd.show();
                        }
                        // Integer division treats sizes as bytes and shows whole MB: 15,728,640 of
                        // 52,428,800 bytes shows 15 of 50, and anything under 1 MB shows 0.
                        pd.setMax(totalSize / (1024 * 1024)); // 如果设置最大值为总进度，则显示的是总进度,单位MB
                        pd.setProgress(downloadedSize / (1024 * 1024));
                        // Completion is detected only by exact equality of downloaded and total
                        // size; the progress dialog is then replaced by the exit dialog on the UI
                        // thread.
                        if (downloadedSize == totalSize) {
                            UIUtil.runUI(activity, new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    dialogBuilder.create().show();
                                    UIUtil.toastShortOnMain(activity, activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_UpdateContent1")));
                                }
                            });
                        }

                    }
                });
                downloadManager.downloadApk(activity,update_info[0], activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_GameUpdate")), activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_GameUpdate")),apkName);

                // Called straight after the download request, the same call onResume makes when
                // the activity comes back.
                downloadManager.resume();
            }

            @Override
            public void clickCancel() {
                // Cancelling the update ends the process, so the game cannot continue without
                // updating.
                System.exit(0);
                activity.finish();
            }

            @Override
            public void onDismiss() {

            }
        });

        noticeDialog.show(4);
    }

    @Override
    public void setCustomerServiceChannelId(String xhAppId){
        // Forwards to getCustomerServiceChannelId, which does nothing unless a subclass overrides
        // it.
        getCustomerServiceChannelId(xhAppId);
    }

    @Override
    public void setGuideInfo(GuideInfo info) {
        this.guideInfo = info;
        // Non-null info is saved through the presenter; null clears both this field and the saved
        // copy.
        if (guideInfo != null) {
            persenter.saveGuideInfo(activity, info);
        } else {
            persenter.cleanGuideInfo(activity);
        }
    }


    @Override
    public void initNafFail(String error) {
        // Same three-retry rule as connectServerFail on the shared counter; after the third retry
        // fails, the server's error text goes to initFailed.
        if(count < 3){
            FLogger.i(TAG, "第:" +(count+1)+" 次初始化失败");
            persenter.initNaf(activity, this, getChannelInitSpecialParam());
            count++;
        }else{
            FLogger.i(TAG, "Naf初始化失败 ："+error);
            initFailed(error);
        }
    }

    @Override
    public void onPause(Activity activity) {
        // Pauses a running update download; the guide dialog is also dismissed if visible, so it
        // is not left open while the activity is paused.
        if (downloadManager != null) {
            downloadManager.onPause();
        }
        if(guideDialog != null) {
            if (guideDialog.isVisible()) {
                guideDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Resumes the update download only if one was started.
        if (downloadManager != null) {
            downloadManager.resume();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // 停止所有服务
        stopAllService(activity);
    }

    /**
     * 实名认证页面返回结果处理，201 为实名认证页面的 requestCode
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only request code 201 is handled; non-null data counts as success whatever the
        // resultCode, while null data shows a failure toast and opens the real-name prompt again.
        if(requestCode == 201 && data != null){
            FLogger.e("实名验证成功");
            showToast(activity, "实名认证成功");
        }else if(requestCode == 201){
            FLogger.e("实名验证失败");
            showToast(activity, "实名认证失败");
            showRealNameDialog(activity);
        }
    }


    @Override
    public void login(Activity activity) {
        // Checks run in this order: init response missing, server ban, SDK not initialized,
        // already logged in; only if all pass does the presenter start the channel login.
        if (initResponse == null){
            showToast(activity, activity.getResources().getString(          ResUtils.getInstance().getStringResByName("ks_base_Initing_Wait")));
            return;
        }

        // A banned init response does not log in; it queries the server again, and on success
        // connectServerSuccess runs the init step once more.
        if(initResponse.isBan()){
            FLogger.i(TAG, "拦截登录请求,重新请求服务器查看是否拦截");
            persenter.connectServer(activity);
            return;
        }

        // 未初始化成功
        if (!hasInit) {
            FLogger.e(TAG, "未初始化成功");
            showToast(activity, activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_InitFail_Check_NetWork")));
            return;
        }

        // 已经登录
        if (hasLogin) {
            showToast(activity, activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_HaveLogin")));
            return;
        }

        persenter.loginChannel(activity);
    }

    @Override
    public void onLoginChannel(Activity activity, IloginStateListener loginStateListener) {
        // Presenter callback that hands the actual login to the subclass's loginChannel.
        loginChannel(activity, loginStateListener);
    }

    @Override
    public void onChannelLoginSuccess(Map<String, String> extMap, IverifyListener verifyListener) {
        // The channel's login result and extra fields go to the presenter for server verification,
        // which ends in onLoginVerifySuccess or onLoginVerifyFail.
        persenter.loginVerify(activity, this, extMap, verifyListener);
    }

    @Override
    public void onChannelLoginFail(final String error) {
        // Clears the session so a later login attempt is not rejected as already logged in.
        hasLogin = false;
        user_id = "";

        ThreadUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                globalListener.onLoginFailed("渠道登录失败： " + error);
            }
        });
    }

    @Override
    public void onLoginVerifyFail(final String error) {
        FLogger.e(TAG, "登录验证失败 ："+error);
        // 登录验证失败

        ThreadUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                // The server's error text is passed to the game unchanged; login flags are left as
                // they were.
                globalListener.onLoginFailed(error);
            }
        });
    }

    /**
     * 登录验证成功，通知结果
     * @param loginResponse
     * @param verifyListener
     */
    @Override
    public void onLoginVerifySuccess(LoginResponse loginResponse, IverifyListener verifyListener) {
        // login success
        final String loginUserId = loginResponse.getUser_id();
        // Age is saved before the same-user check, so even a repeated verification updates the age
        // that pay puts on orders.
        age = String.valueOf(loginResponse.getAge());
        // The same user id as the current session returns early: no game callback, no flag change
        // and no channel check; a null user id in the response would throw NullPointerException
        // here.
        if (loginUserId.equals(user_id)) {
            FLogger.i(TAG, "cur_userid is equals userid");
            return;
        }
        user_id = loginUserId;
        visitorState = loginResponse.getVisitor();
        hasLogin = true;

        // Builds the login result for the game, for example userId, new_sign, channelId,
        // channelName, channelVersion, packageId, timestamp, guid, cp_ext and age.
        Map<String, String> resultData = new HashMap<>();

        resultData.put("userId", user_id);
        resultData.put("new_sign", loginResponse.getNew_sign());
        resultData.put("channelId", getChannelId()+"");
        resultData.put("channelName", getChannelName());
        resultData.put("channelVersion", getChannelVersion());
        resultData.put("packageId", CommonParams.getInstance().getNafPackageId());
        resultData.put("timestamp", loginResponse.getTimestamp());
        resultData.put("guid", loginResponse.getGuid());
        resultData.put("cp_ext", loginResponse.getCp_ext());
        resultData.put("age", String.valueOf(loginResponse.getAge()));

        Map<String, String> map = null;
        // The subclass's verify listener may return extra fields; putAll lets them add keys or
        // replace base keys such as "userId".
        if (verifyListener != null) {
            map = verifyListener.onVerifySuccess(loginResponse);
        }


        //map 为null的话 保空不添加
        if (verifyListener != null && map != null) {
            resultData.putAll(map);
        }
        // The whole map goes to the game as one JSON string on the UI thread.
        final String resultJson = GsonUtil.GsonToString(resultData);
        FLogger.i(TAG, "登录验证成功 : "+resultJson);
        ThreadUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                globalListener.onLoginSuc(resultJson);
            }
        });

        // Kept for showLoginDialog; checkChannel then starts the presenter's post-login checks.
        initNoticeInfo = loginResponse.getInit_notice();
        persenter.checkChannel(activity);
    }


    @Override
    public void logout(Activity activity, boolean isSwitchAccount) {
        // 判断是否登录
        if (!hasLogin) {
            FLogger.e(TAG, "还未登录!");
            return;
        }
        persenter.logoutChannel(activity, isSwitchAccount);
    }

    @Override
    public void OnLogoutChannel(Activity activity, boolean isSwitchAccount) {
        // Presenter callback that hands the actual logout to the subclass.
        logoutChannel(activity, isSwitchAccount);
    }

    @Override
    public void onChannelLogoutSuccess(final boolean isSwitchAccount) {
        // Resets session state so login works again, tells the game whether this was an account
        // switch, stops both services and cancels any anti-addiction countdown.
        hasLogin = false;
        user_id = "";
        visitorState = 0;
        ThreadUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                globalListener.onLogout(isSwitchAccount);
            }
        });
        stopAllService(activity);
        if(timer != null){
            timer.cancel();
        }
    }

    @Override
    public void submitData(Activity activity, NafUserExtraData parm) {
        // Needs init but not login, so user_id may still be null before the first login or ""
        // after a logout.
        if (!hasInit) {
            FLogger.e(TAG, "未初始化!");
            return;
        }
        FLogger.e(TAG, "submitData ===> "+parm.getDataType());
        persenter.submitChannelData(activity, parm, user_id, this);
    }

    @Override
    public void onSubmitDataSuccess(Activity activity, SubmitDataResponse response, NafUserExtraData parm) {
        // After the server accepts the data, the polling service is started, but only for data
        // type 3.
        startLoopServer(activity, parm);
    }

    @Override
    public void onSubmitDataFail(String error) {
    }

    @Override
    public void OnSubmitChannelData(Activity activity, NafUserExtraData data) {
        // Presenter callback that passes the data on to the subclass's submitChannelData.
        submitChannelData(activity, data);
    }

    @Override
    public void pay(final Activity activity, NafPayParams payParams) {
        // Payment requires init, then login, then a non-visitor account; each failure shows its
        // own toast or dialog and no order is created.
        if (!hasInit) {
            // 初始化失败，停止支付
            FLogger.e(TAG, "未初始化成功,停止支付!");
            showToast(activity, activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_PayFail_InitFail")));
            return;
        }
        if (!hasLogin) {
            // 未登录，停止支付
            FLogger.e(TAG, "未登录成功,停止支付!");
            showToast(activity, activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_PayFail_LoginFail")));
            return;
        }

        //游客账号支付限制弹框
        if(visitorState == 1){
            FLogger.e(TAG, "游客账号支付限制!");


            // Visitors get a tip dialog offering to bind an account instead of a payment.
            final TipsDialog tipsDialog = new TipsDialog(activity, false, true);
            tipsDialog.setTitleText(activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_GameNotice")));
            tipsDialog.setContentText(activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_visitor_tips")));
            tipsDialog.setActionText(activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_bind_account")));
            tipsDialog.setCancelText(activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_Return")));
            tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    try{
                        // The bind dialog is loaded by class name; any failure (class not found,
                        // no constructor taking a Context, no show method) is only logged.
                        Class cls = Class.forName("cn.ks.sdk.ui.BindAccountDialog");
                        Constructor constructor = cls.getConstructor(Context.class);
                        Method method = cls.getMethod("show");
                        Object object = constructor.newInstance(activity);
                        method.invoke(object);
                    }catch (Exception e){
                        FLogger.e(AbsChannelSdk.TAG, e.toString());
                    }
                }
            });
            tipsDialog.show();

            return;
        }


        OrderParams orderParams = new OrderParams();
        // 渠道下单附加参数
        Map<String, String> ext = getChannelOrderSpecialParam(payParams);
        String extStr = GsonUtil.GsonToString(ext);

        orderParams.setExt(extStr);
        orderParams.setUser_id(user_id);
        // Numeric values become strings by concatenation; the product id is sent both as productId
        // and as cp_product_id.
        orderParams.setServer_id("" + payParams.getServerId());
        orderParams.setServer_name(payParams.getServerName());
        orderParams.setRole_id(payParams.getRoleId());
        orderParams.setRole_name(payParams.getRoleName());
        orderParams.setRole_level("" + payParams.getRoleLevel());
        orderParams.setAmount("" + payParams.getTotalPrice());
        orderParams.setNotify_url(payParams.getCallBackUrl());
        orderParams.setCallback_info(payParams.getExtension());

        orderParams.setProductId(payParams.getProductId());
        orderParams.setProductName(payParams.getProductName());
        orderParams.setProductDesc(payParams.getProductDesc());
        orderParams.setCp_product_id(payParams.getProductId() + "");

        // Age comes from the last login verification and stays null until one succeeds.
        orderParams.setAge(age);

        // getOrderClass lets a subclass choose the IOrder type the order response is read into;
        // the result comes back through orderSuccess or orderFail.
        persenter.order(activity, payParams ,orderParams , this,getOrderClass());
    }


    @Override
    public void orderSuccess(Activity activity,IOrder order,NafPayParams payParams){
        // Attaches the server order to the payment params, then the presenter chooses between
        // channel payment and H5 payment.
        payParams.setNafOrder(order);
        persenter.selectPayChannel(activity,AbsChannelSdk.this,payParams,user_id);
    }

    @Override
    public void orderFail(Activity activity, String error) {
        // The server error text is appended directly after the localized message.
        showToast(activity, activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_GetOrderFail"))+error);
    }

    /**
     * The array must hold at least seven entries in this order: URL, naf order id, cp order id,
     * p1, p2, p3, price; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void payByH5(final Activity activity, String[] h5PayInfo) {
        // The listeners are stored statically on NafChaActivity before it starts, so the activity
        // can report results to the game and to this SDK.
        NafChaActivity.setINafsdkListener(globalListener); // 设置监听
        NafChaActivity.setICommonInterface(this);
        NafChaActivity.setIPayStatusListener(getPayStatusListener());
        Intent intent = new Intent(activity, NafChaActivity.class);
        intent.putExtra("url", h5PayInfo[0]);
        intent.putExtra("naf_orderId", h5PayInfo[1]);
        intent.putExtra("cp_orderId", h5PayInfo[2]);
        intent.putExtra("p1", h5PayInfo[3]);
        intent.putExtra("p2", h5PayInfo[4]);
        intent.putExtra("p3", h5PayInfo[5]);
        intent.putExtra("price", h5PayInfo[6]);

        activity.startActivityForResult(intent, TYPE_CHA_PAY);
    }

    @Override
    public void payByChannel(Activity activity, NafPayParams payParams, final AbsChannelPersenterImpl.PayListener payListener) {
        // Compiles only because the presenter's PayListener is an IpayListener, so the subclass
        // reports its result straight to the presenter.
        payChannel(activity, payParams, payListener);
    }

    @Override
    public void onPaySuccess(final String message) {
        // Results always reach the game on the UI thread, whichever thread the channel used.
        ThreadUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                globalListener.onPaySuc(message);
            }
        });
    }

    @Override
    public void onPayFail(final String message) {
        ThreadUtils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                globalListener.onPayFail(message);
            }
        });
    }

    @Override
    public void exit(final Activity activity) {
        // Shared by the channel's exit handling and the default dialog: confirm clears login,
        // stops services, clears saved guide info and then calls the game's onExit on the UI
        // thread.
        IDialogListener dialogListener = new IDialogListener() {
            @Override
            public void clickConfirm() {
                FLogger.i(AbsChannelSdk.TAG, "回调cp 点击了确认退出");
                hasLogin = false;
                stopAllService(activity);
                persenter.cleanGuideInfo(activity);

                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onExit();
                    }
                });
            }

            @Override
            public void clickCancel() {
                FLogger.i(AbsChannelSdk.TAG, "点击了取消退出");
            }

            @Override
            public void onDismiss() {
                FLogger.i(AbsChannelSdk.TAG, "退出对话框消失");
            }
        };
        // Before init succeeds the channel is not asked at all; after init, the default dialog
        // appears only when exitChannel returns false.
        if (!hasInit || !exitChannel(activity, dialogListener)) {
            FLogger.i(AbsChannelSdk.TAG, "正常退出");
            NoticeDialog dialog = new NoticeDialog(activity, activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_ExitGame_Confirm")), activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_ContinueGaming")), activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_ExitGame")), dialogListener);

            dialog.show(3);
        }
    }

    @Override
    public void isSupportQuestionnaire(final Context context, String roleLevel, String roleId, final IsSupportQuestionnaireListener isSupportQuestionnaireListener) {

        // Without an init response or a listener the call returns silently, so the caller gets no
        // answer at all.
        if(initResponse == null){
            FLogger.e(TAG, "initResponse == null");
            return;
        }

        if(isSupportQuestionnaireListener == null){
            FLogger.e(TAG, "isSupportQuestionnaireListener == null");
            return;
        }

        // The app id from the init response is checked here, not the id passed to
        // setCustomerServiceChannelId.
        if(TextUtils.isEmpty(initResponse.getKs_app_id())){
            FLogger.e(TAG, "isSupportQuestionnaire customerServiceChannelId == null");
            isSupportQuestionnaireListener.noSupport("ChannelId 获取失败");
            return;
        }

        // The current user_id is sent; the roleLevel argument is not used.
        persenter.isSupportQuestionnaire(initResponse.getKs_app_id(), user_id, roleId, isSupportQuestionnaireListener);
    }

    /**
     * Hook that does nothing here; setCustomerServiceChannelId calls it with the received id.
     */
    public void getCustomerServiceChannelId(String customerServiceChannelId) {

    }

    @Override
    public void notSupportQuestionnaire(String msg, IsSupportQuestionnaireListener isSupportQuestionnaireListener){
        FLogger.e(TAG, "不支持调查问卷 ："+msg);
        // Forwards the presenter's reason to the game's listener.
        isSupportQuestionnaireListener.noSupport(msg);
    }

    @Override
    public void supportQuestionnaire(IsSupportQuestionnaireListener isSupportQuestionnaireListener){
        FLogger.e(TAG, "支持调查问卷");
        isSupportQuestionnaireListener.support();
    }

    @Override
    public String getQuestionnaireUrl(QuestionnaireBean questionnaireBean) {

        // Returns "" instead of a URL when init has not finished or the app id is empty.
        if(initResponse == null){
            FLogger.e(TAG, "initResponse is null");
            return "";
        }

        if(TextUtils.isEmpty(initResponse.getKs_app_id())){
            FLogger.e(TAG, "getQuestionnaireUrl customerServiceChannelId == null");
            return "";
        }

        return constructQuestionnaireUrl(questionnaireBean);
    }

    @Override
    public void startDialogService() {
        // The guide service starts only if guide info arrived; startGuideDialogServer also skips
        // info whose four account fields are all empty.
        if (guideInfo != null) {
            startGuideDialogServer(activity, guideInfo);
        }
    }


    @Override
    public void showLoginDialog() {
        // With no login notice the guide dialog shows at once; otherwise the notice comes first
        // and the guide dialog follows when the notice is cancelled.
        if (initNoticeInfo == null) {
            showGuideDialog();
            return;
        }

        if (fragmentManager == null) {
            fragmentManager = activity.getFragmentManager();
        }
        // One notice dialog instance is reused, and its arguments are replaced on every call.
        if (loginNoticeDialog == null) {
            loginNoticeDialog = new LoginNoticeDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("LoginNoticeInfo", initNoticeInfo);
        loginNoticeDialog.setArguments(bundle);
        loginNoticeDialog.setOnCancelListener(new LoginNoticeDialog.onCancelListener() {
            @Override
            public void onCancel() {
                showGuideDialog();
            }
        });

        // showAllowingStateLoss lets the dialog open even after the activity has saved its state.
        loginNoticeDialog.showAllowingStateLoss(fragmentManager, "loginDialog");
    }



    @Override
    public void showRealNameDialog(final Activity activity) {
        // Builds a non-cancelable tip whose confirm button opens the real-name page with request
        // code 201, which onActivityResult checks.
        if(activity == null){
            FLogger.e( "提示实名认证异常：" + "activity is null");
            return;
        }
        try{
            String title = activity.getResources().getString(          ResUtils.getInstance().getStringResByName("ks_FillUserProfilePlease"));
            String content = activity.getResources().getString(          ResUtils.getInstance().getStringResByName("ks_Need"));
            String content1 = activity.getResources().getString(          ResUtils.getInstance().getStringResByName("ks_ValidID"));
            String content2 = activity.getResources().getString(          ResUtils.getInstance().getStringResByName("ks_FillOutUserProfile"));
            String action = activity.getResources().getString(          ResUtils.getInstance().getStringResByName("ks_FillRealNameInformation"));

            tipsDialog = new TipsDialog(activity, false, false);
            tipsDialog.setTitleText(title);
            tipsDialog.setContentText(content);
            tipsDialog.setContent1Text(content1);
            tipsDialog.setContent2Text(content2);
            tipsDialog.setActionText(action);
            tipsDialog.setOnConfirmListener(new TipsDialog.TipsActionListener() {
                @Override
                public void onConfirm() {
                    // Dismissed through the field, which holds the dialog most recently created by
                    // this method.
                    AbsChannelSdk.this.tipsDialog.dismiss();
                    //进入实名认证页面
                    ComponentName componentName = new ComponentName(activity, "cn.ks.sdk.AccountActivity");
                    Intent intent = new Intent();
                    intent.putExtra("page_index", 3);
                    intent.putExtra("open_view", 1);
                    intent.putExtra("extend", "2");
                    intent.setComponent(componentName);
                    activity.startActivityForResult(intent, 201);// 这里设置201为跳转实名认证的requestCode，用于实名认证回调
                }
            });
            tipsDialog.show();
        }catch (Exception e){
            FLogger.e( "提示实名认证异常：" + Log.getStackTraceString(e));
        }
    }

    @Override
    public void showLimitDialog(Activity activity, String msg) {
        // Shows the server's limit message under the game notice title.
        if(activity == null){
            FLogger.e( "充值限制弹窗异常：" + "activity is null");
            return;
        }

        NoticeDialog dialog = new NoticeDialog(activity, activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_GameNotice")), msg, "", null);

        dialog.show(1);
    }

    /**
     * Only the role name and server name are URI-encoded; app id, ids and level are appended as
     * they are, and the URL ends in "#/"; for example role name "A B" becomes role_name=A%20B.
     */
    private String constructQuestionnaireUrl(QuestionnaireBean questionnaireBean) {

        StringBuilder url = new StringBuilder();
        url.append(CommonApis.BASIC_URL_QUESTIONNAIRE);
        url.append("?appid=");
        // Relies on getQuestionnaireUrl having already checked that initResponse is not null.
        url.append(initResponse.getKs_app_id());
        url.append("&user_id=");
        url.append(questionnaireBean.getUserId());
        url.append("&role_id=");
        url.append(questionnaireBean.getRoleId());
        url.append("&role_name=");
        url.append(Uri.encode(questionnaireBean.getRoleName()));
        url.append("&role_level=");
        url.append(questionnaireBean.getRoleLevel());
        url.append("&server_id=");
        url.append(questionnaireBean.getServerId());
        url.append("&server_name=");
        url.append(Uri.encode(questionnaireBean.getServerName()));
        url.append("#/");

        FLogger.i(TAG, "调查问卷地址：" + url.toString());
        return url.toString();
    }


    @Override
    public String getGamePackageId() {
        // Reads the package id from the shared CommonParams singleton, the same value put into the
        // login result.
        return CommonParams.getInstance().getNafPackageId();
    }

    @Override
    public List<String> setNeedRequestPermission() {
        // Returns whatever extNeedRequestPermissions gives, which is null unless a subclass
        // overrides it.
        return extNeedRequestPermissions();
    }

    protected IPayStatusListener getPayStatusListener(){
        // Default of null is handed to NafChaActivity in payByH5; subclasses override it to watch
        // H5 payment status.
        return null;
    }

    public List<String> extNeedRequestPermissions() {
        return null;
    }

    /**
     * 取当前的插件名称
     *
     * @return
     */
    @Override
    public String getModuleName() {
        return moduleName;
    }

    /**
     * 设置当前的插件名称
     *
     * @param moduleName
     */
    @Override
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public abstract void initChannel(Activity activity, IinitListener initListener);

    protected abstract void loginChannel(Activity activity, IloginStateListener loginStateListener);

    protected abstract void logoutChannel(Activity activity, boolean isSwitchAccount);

    /**
     * 提交给渠道用户扩展信息回调
     *
     * @param nafUserExtraData
     */
    protected abstract void submitChannelData(Activity activity, NafUserExtraData nafUserExtraData);

    protected abstract void payChannel(Activity activity, NafPayParams payParams, IpayListener payListener);

    /**
     * 数据类型为 3 时启动轮询服务
     * @param activity
     * @param parm
     */
    private void startLoopServer(Activity activity, NafUserExtraData parm) {
        // Only data type 3 starts polling; the service receives the params as JSON plus channel
        // name, id, version and the current user id.
        if(parm.getDataType() == 3){
            Intent intent = new Intent(activity, KsPollingService.class);
            intent.putExtra("NafUserExtraData", GsonUtil.GsonToString(parm));
            intent.putExtra("channelName", getChannelName());
            intent.putExtra("channelId", getChannelId());
            intent.putExtra("channelVersion",getChannelVersion());
            intent.putExtra("userId", user_id);

            activity.startService(intent);
        }
    }

    private void stopLoopServer(Activity activity) {
        // stopService on a service that is not running just returns false, so stopAllService can
        // call this every time.
        Intent intent = new Intent(activity, KsPollingService.class);
        activity.stopService(intent);
    }

    @Deprecated
    protected   Map<String,String> getChannelInitSpecialParam(){
            // Default of null, used by connectServerSuccess and the init retry path.
            return null;
    }

    protected Map<String, String> getChannelOrderSpecialParam(NafPayParams parm){
        return null;
    }

    private void startGuideDialogServer(Activity activity, GuideInfo info) {
        // Binding is skipped when info is null or when all four account fields are empty, since
        // the dialog would have nothing to show.
        if (info == null) {
            return;
        }

        String wechatAccount = info.getWechat_official_account();
        String qqGroupAccount = info.getQq_group_account();
        String qqGroupKey = info.getQq_group_key();
        String qqCustomerAccount = info.getQq_customer_account();

        if ((TextUtils.isEmpty(wechatAccount) && TextUtils.isEmpty(qqGroupAccount) && TextUtils.isEmpty
                (qqGroupKey) && TextUtils.isEmpty(qqCustomerAccount))) {
            return;
        }

        Intent intent = new Intent(activity, KsGuideDialogService.class);
        activity.bindService(intent, mDialogServerConnection, Context.BIND_AUTO_CREATE);
        // Marked bound so stopGuideDialogServer unbinds exactly once.
        isBindDialogServer = true;
    }

    private void stopGuideDialogServer(Activity activity) {
        // Unbinds only when bound, so repeated calls from logout, exit and onDestroy do not unbind
        // twice.
        if (isBindDialogServer) {
            activity.unbindService(mDialogServerConnection);
            isBindDialogServer = false;
        }
    }

    private void showGuideDialog() {
        if (guideInfo == null) {
            return;
        }
        // The checks below drop the request whenever the activity is gone, destroyed (checked only
        // on API 17 and above, where isDestroyed exists) or finishing.
        if(activity == null || activity.getFragmentManager() == null){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return;
            }
        }

        if(activity.isFinishing()){
            return;
        }

        if (fragmentManager == null) {
            fragmentManager = activity.getFragmentManager();
        }
        if (guideDialog == null) {
            guideDialog = new GuideDialog();
        }
        // A dialog that is already added or visible is not shown again, so repeated timer ticks do
        // not stack dialogs.
        if (guideDialog.isVisible() || guideDialog.isAdded()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("dialogType", 0);
        guideDialog.setArguments(bundle);
        guideDialog.showAllowingStateLoss(fragmentManager, "dialog");
    }

    /**
     * Runs on onDestroy, logout success and confirmed exit.
     */
    private void stopAllService(Activity activity) {
        // 停止轮询
        stopLoopServer(activity);
        // 停止弹窗后台暂停
        stopGuideDialogServer(activity);
    }

    /**
     * 获取订单对象-子类可重写此方法返回适合渠道的ordrId对象
     *
     * @return
     */
    protected Class<? extends IOrder> getOrderClass() {
        // BaseOrderId is the default order type for presenter.order in pay.
        return BaseOrderId.class;
    }

    /**
     * 防沉迷强制下线弹框
     *
     * @param activity
     * @param allowTime
     */
    public void showChannelForceLogoutDialog(final Activity activity, final String allowTime) {
        // allowTime is placed at the %s, as the next time the player may log in.
        String content = String.format("【防沉迷系统】尊敬的用户，您的身份认证信息显示您为未成年人，根据国家新闻出版署实行的《关于防止未成年人沉迷网络游戏的通知》的相关规定，未成年用户每日22时至次日8时无法进入游戏，每日累计在线不超过1.5小时，现将对您进行登陆限制。您下次可登陆的时间为%s，请合理安排时间。", allowTime);


        NoticeDialog dialog = new NoticeDialog(activity, activity.getResources().getString(  ResUtils.getInstance().getStringResByName("ks_base_GameNotice")), content, "", new IDialogListener() {
            @Override
            public void clickConfirm() {
                // Both confirm and dismiss log out as an account switch; logout does nothing if
                // the player is no longer logged in.
                logout(activity, true);
            }

            @Override
            public void onDismiss() {
                logout(activity, true);
            }

            @Override
            public void clickCancel() {

            }
        });

        dialog.show(1);
    }

    public String getUser_id() {
        // May be null before the first login and "" after a logout.
        return user_id;
    }

    @Override
    public void startCountDownTime(long sec, final String nextAllowTime) {
        // Cancels any running countdown so only one timer can ever fire.
        if(timer != null){
            timer.cancel();
        }

        // Example: sec = 90 gives 90,000 ms with 1 s ticks; ticks do nothing, and at the end the
        // presenter is asked to show the force-logout dialog.
        timer = new CountDownTimer(sec * 1000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                persenter.showForceLogoutDialog(activity, nextAllowTime);
            }
        };

        timer.start();
    }

    @Override
    public void showForceLogoutDialog(Activity activity, String nextAllowTime){
        // A null activity is only logged; the log text is shared with the limit dialog.
        if(activity == null){
            FLogger.e( "充值限制弹窗异常：" + "activity is null");
            return;
        }

        showChannelForceLogoutDialog(activity, nextAllowTime);
    }

    public static void setVisitorState(int visitorState) {
        // Changes the visitor flag for every instance, since the field is static.
        AbsChannelSdk.visitorState = visitorState;
    }
    public static int getVisitorState(){
        return visitorState;
    }

}
