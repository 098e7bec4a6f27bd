/*
 * Singleton facade that a game calls for channel login, logout, pay, data submission, exit and
 * questionnaire features, and that the host Application and Activity forward their lifecycle
 * callbacks to. Startup is split: onApplicationCreate sets up crash reporting, analytics and MSA,
 * and the channel module is loaded and msaCallback set only when an MSA callback arrives. nafInit
 * stores the activity and listener, and init runs from whichever of the two happens second. init
 * then gathers permissions, requests them on API 23 and up, and calls the module's initModule once
 * they are settled.
 */
package ks.sdk.shell.proxy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.framework.UMFrUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ks.sdk.common.abs.NafCheck;
import ks.sdk.common.bean.IsSupportQuestionnaireListener;
import ks.sdk.common.bean.QuestionnaireBean;
import ks.sdk.common.utils.misc.AssetUtil;
import ks.sdk.common.utils.misc.FLogger;
import ks.sdk.common.utils.misc.JrrtConfig;
import ks.sdk.common.utils.misc.MsaUtils;
import ks.sdk.common.utils.misc.PermissionUtils;
import ks.sdk.common.utils.misc.ResUtils;
import ks.sdk.common.utils.misc.UMengUtils;
import ks.sdk.shell.callback.INafsdkListener;
import ks.sdk.shell.module.ICommonInterface;
import ks.sdk.shell.module.ModuleFactory;

/**
 * @Description: 接入不同sdk的工具类
 */

public class NafCommonSdk {

    /**
     * Double-checked lazy singleton; volatile makes the unsynchronized null check see a fully
     * built instance.
     */
    private static volatile NafCommonSdk instance;
    /**
     * The listener handed to the channel module; it is set only after init passes its checks, and
     * it is the one getINafsdkListener returns.
     */
    private INafsdkListener iNafsdkListener;
    /**
     * Set by attachBaseContext, replaced with the application context in onApplicationCreate and
     * again in init; used for resource strings and questionnaire calls.
     */
    private Context context;
    /**
     * Null until an MSA callback runs onApplicationCreateCommon, and it stays null if
     * ModuleFactory cannot load the class; channel calls check it before use.
     */
    private ICommonInterface channelModule;
    private PermissionUtils permissionUtils;
    /**
     * Becomes true only in onApplicationCreateCommon, which tells nafInit that the module is
     * loaded and init may run at once.
     */
    private Boolean msaCallback = false;
    /**
     * Kept by nafInit so that an MSA callback arriving later can run init with the same activity
     * and listener.
     */
    private INafsdkListener mINafsdkListener;
    private Activity mActivity;

    private NafCommonSdk() {

    }

    public static NafCommonSdk getInstance() {

        if (instance == null) {
            synchronized (NafCommonSdk.class) {
                if (instance == null) {
                    instance = new NafCommonSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 渠道初始化
     *
     * @param activity          mActivity
     * @param mINafsdkListener mListener
     */
    public void nafInit(Activity activity, INafsdkListener mINafsdkListener) {
        // Stored in every case; if MSA has not answered yet, the MsaListener callbacks pick these
        // up and call init themselves.
        this.mActivity = activity;
        this.mINafsdkListener = mINafsdkListener;
        if (msaCallback) {
            init(mActivity, mINafsdkListener);
        }
    }


    /**
     * Runs only after both nafInit and an MSA callback. A null activity or listener is only logged
     * and no callback fires, while a null module is reported to the listener through initFailed.
     */
    private void init(Activity activity, INafsdkListener listener) {
        Log.e("naf_sdk", "nafInit");
        if (activity == null) {
             Log.e("naf_sdk", "NafCommonsdk -> init, activity 参数为空!");
            return;
        }
        if (listener == null) {
             Log.e("naf_sdk", "NafCommonsdk -> init listener 参数为空!");
            return;
        }
        context = activity.getApplicationContext();
        if (null == channelModule) {
            // The module is null here when the ks_userimp class could not be resolved or
            // instantiated by ModuleFactory.
            listener.initFailed("拉起 渠道sdk失败");
            return;
        }
        // Assigned only past every check, so the permission callbacks and initModule never receive
        // a null listener from this path.
        iNafsdkListener = listener;
        // 防止没有调用init方法
        NafCheck.NAF_INIT_CHECK = true;

        // 初始化的时候就来一次
        UMengUtils.UMengOnAppStart(activity);


        // 检查权限
        checkPermissions(activity);
    }

    /**
     * Takes the module's requested permissions and appends READ_PHONE_STATE only if absent; for
     * example, a module asking for [CAMERA] yields [CAMERA, READ_PHONE_STATE].
     */
    private void checkPermissions(Activity activity) {
        List<String> permissionList = this.channelModule.setNeedRequestPermission();
        // A null list from the module is treated as empty, so at least READ_PHONE_STATE is
        // requested.
        if (permissionList == null) {
            permissionList = new ArrayList<>();
        }
        if (!permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
             permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        String[] permissions = permissionList.toArray(new String[permissionList.size()]);

        // Below API 23 there are no runtime permissions, so the module is initialised straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermission(activity, permissions);
        } else {
            channelModule.initModule(activity, iNafsdkListener);
        }
    }

    private void requestPermission(Activity activity, String... perms) {

        // Request code 100 ties this request to the callbacks below and to onActivityResult, which
        // reruns checkPermissions for that code; the dialog texts are looked up by resource name
        // through ResUtils.
        permissionUtils = PermissionUtils.with(activity)
                // 请求码
                .requestCode(100)
                // 请求的权限组
                .permissions(perms)
                // 自定义提示语
                .rationale(context.getString(ResUtils.getInstance().getStringResByName("ks_Need_permission")))
                // 设置弹窗按钮文字
                .positiveText(context.getString(ResUtils.getInstance().getStringResByName("ks_base_Confirm")))
                .negativeText(context.getString(ResUtils.getInstance().getStringResByName("ks_base_Cancel")))
                // 设置回调
                .addCallback(new PermissionUtils.PermissionCallback() {

                    @Override
                    public void onPermissionGranted(int requestCode, String... permission) {
                        if (requestCode == 100) {
                             Log.e("naf_sdk", "onPermissionGranted");

                            // Granted: the module's initModule receives the listener stored by
                            // init.
                            channelModule.initModule(activity, iNafsdkListener);
                        }
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String... permission) {
                        if (requestCode == 100) {
                             Log.e("naf_sdk", "onPermissionDenied");

                            // Denied: the never-ask-again check decides whether initialisation
                            // goes on now.
                            checkDeniedPermissionsNeverAskAgain(activity, permission);
                        }
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode,
                                                           @NonNull String[] permissions,
                                                           @NonNull int[] grantResults) {
                        if (requestCode == 100) {
                            // Only results carrying request code 100 are handed back to
                            // PermissionUtils.
                            permissionUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                        }
                    }
                });
        permissionUtils.request();
    }


    /**
     * When the check returns false, initModule runs even though some permissions were denied; when
     * it returns true, it is not called here, and initialisation waits for a later
     * checkPermissions run from onActivityResult.
     */
    private void checkDeniedPermissionsNeverAskAgain(Activity activity, String... permission) {
        // 检查权限有木有被拒绝并且勾选了不再询问
        boolean isDeny = permissionUtils.checkDeniedPermissionsNeverAskAgain(
                activity,
                activity.getResources().getString(ResUtils.getInstance().getStringResByName("ks_base_GameNotice")),
                activity.getResources().getString(ResUtils.getInstance().getStringResByName("ks_base_PermissionNotice")),
                activity.getResources().getString(ResUtils.getInstance().getStringResByName("ks_base_Confirm")),
                permission);
        if (!isDeny) {
            channelModule.initModule(activity, iNafsdkListener);
        }
    }

    /**
     * 渠道退出
     *
     * @param activity mActivity
     */
    public void nafExit(Activity activity) {
        // This and the channel calls below log and return when no module loaded, leaving their
        // NafCheck flag untouched.
        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> exit,channelModule == null");
            return;
        }

        // 防止没有调用exit方法
        NafCheck.NAF_EXIT_CHECK = true;

        // The exit flag is already true when NafCheck.check() runs right after the module's exit.
        channelModule.exit(activity);

        NafCheck.check();
    }

    /**
     * 渠道登录
     *
     * @param activity mActivity
     */
    public void nafLogin(Activity activity) {
        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> login,channelModule == null");
            return;
        }

        /* 防止没有调用login方法 */
        NafCheck.NAF_LOGIN_CHECK = true;

        channelModule.login(activity);
    }

    /**
     * 渠道登出
     *
     * @param activity     activity
     * @param isToLoginNow 是否立刻登录
     */
    public void nafLogout(Activity activity, boolean isToLoginNow) {
        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> logout,channelModule == null");
            return;
        }

        /* 防止没有调用logout方法 */
        NafCheck.NAF_LOGOUT_CHECK = true;
        channelModule.logout(activity, isToLoginNow);
    }

    /**
     * 提交数据
     *
     * @param activity     activity
     * @param nafUserExtraData data数据
     */
    public void nafSubmitData(Activity activity, NafUserExtraData nafUserExtraData) {
        // A null data object is rejected before the module check, so neither the flag nor the
        // module is touched.
        if (nafUserExtraData == null) {
             Log.e("naf_sdk", "NafCommonsdk -> submitData,参数为空!");
            return;
        }

        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> submitExtraData,channelModule == null");
            return;
        }

        /* 防止没有调用submitExtraData方法 */
        NafCheck.NAF_SUBMIT_DATA_CHECK = true;

        channelModule.submitData(activity, nafUserExtraData);
    }

    /**
     * 渠道支付
     *
     * @param activity      activity
     * @param nafPayParams 支付参数
     */
    public void nafPay(Activity activity, NafPayParams nafPayParams) {
        // As in nafSubmitData, a null parameter object returns before the module check and the
        // flag.
        if (nafPayParams == null) {
             Log.e("naf_sdk", "NafCommonsdk -> pay,参数为空!");
            return;
        }

        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> pay,channelModule == null");
            return;
        }

        /* 防止没有调用pay方法 */
        NafCheck.NAF_PAY_CHECK = true;

        channelModule.pay(activity, nafPayParams);
    }

    /**
     * Null until init has passed all its checks.
     */
    public INafsdkListener getINafsdkListener() {
        return iNafsdkListener;
    }

    /**
     * Fallbacks when no module loaded: 0 here, an empty name below, and "0" for both version and
     * package id.
     */
    public int getChannelId() {
        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> getChannelId,channelModule == null");
            return 0;
        }
        return channelModule.getChannelId();
    }

    public String getChannelName() {
        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> getChannelName,channelModule == null");
            return "";
        }

        return channelModule.getChannelName();
    }

    public String getChannelVersion() {
        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> getChannelVersion,channelModule == null");
            return "0";
        }

        return channelModule.getChannelVersion();
    }

    public String getPackageId() {
        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> getChannelVersion,channelModule == null");
            return "0";
        }

        return channelModule.getGamePackageId();
    }


    // 框架接入方法


    /**
     * 框架调用在Application的attachBaseContext方法里面:
     *
     * @param application app
     * @param context     context
     */
    public void onApplicationAttachBaseContextInApplication(Application application, Context context) {
        // Stored first so that onApplicationCreate's opening log line has a context for its
        // process-name lookup.
        this.context = context;
         FLogger.e("naf_sdk", "|<========>|onApplicationAttachBaseContext");
        // 调用lifeCycle
        NafPlatformLifecycle.getInstance().onApplicationAttachBaseContext(application, context);
        // Each framework hook records its own NafCheck flag after forwarding, as in the lifecycle
        // methods below.
        NafCheck.NAF_APPLICATION_ATTACH_CHECK = true;
    }

    public void onApplicationCreate(final Application application) {
        // The process name is read from context as left by attachBaseContext, because this field
        // is reassigned only on the next line.
        FLogger.e("naf_sdk", "|<========>|onApplicationCreate 当前进程 ："+UMFrUtils.getCurrentProcessName(context));
        this.context = application.getApplicationContext();
        // 调用bugly
        Map appParams= AssetUtil.getSDKParams();
        // Bugly starts only when the SDK params hold a ks_bugly_appid entry, whose value is cast
        // to String.
        if (null != appParams.get("ks_bugly_appid")) {
            CrashReport.initCrashReport(application, (String) appParams.get("ks_bugly_appid"), true);
        }
        UMengUtils.init(application);
        // Lifecycle listeners are told about creation before MSA starts, so they run ahead of the
        // channel module being loaded.
        NafPlatformLifecycle.getInstance().onApplicationCreate(application);
        JrrtConfig jrrtConfig = new JrrtConfig.Builder().build();
        jrrtConfig.init(this.context);
        // 调用msa，回调后再加载渠道module
        MsaUtils.init(this.context, new MsaUtils.MsaListener() {
            @Override
            public void onSupport() {
                 FLogger.e("naf_sdk", "|<========>| supprot msa");
                // All three MSA outcomes take the same path: load the module, then run init if
                // nafInit has already supplied a listener.
                onApplicationCreateCommon(application);
                if (mINafsdkListener != null) {
                    init(mActivity, mINafsdkListener);
                }
            }

            @Override
            public void onNoSupport() {
                 FLogger.e("naf_sdk", "|<========>|onApplicationCreate 当前进程 ："+UMFrUtils.getCurrentProcessName(context));
                 FLogger.e("naf_sdk", "|<========>| no supprot msa");
                onApplicationCreateCommon(application);
                if (mINafsdkListener != null) {
                    init(mActivity, mINafsdkListener);
                }
            }

            @Override
            public void onError(String errorMsg) {
                 FLogger.e("naf_sdk", "|<========>| " + errorMsg);
                // Without an id the module still loads; init starts here if nafInit came first,
                // otherwise a later nafInit call runs it, because msaCallback is now true.
                onApplicationCreateCommon(application);
                if (mINafsdkListener != null) {
                    init(mActivity, mINafsdkListener);
                }
            }
        });
    }

    private void onApplicationCreateCommon(Application application) {
        // ModuleFactory returns its cached module on repeat calls; a null result still sets
        // msaCallback, and init will then report initFailed.
        channelModule = ModuleFactory.getInstance().getChannelModule(application);
        // 防止没有调用application create方法
        NafCheck.NAF_APPLICATION_CREATE_CHECK = true;
        msaCallback = true;
    }

    /**
     * 框架调用在Application的onConfigurationChanged方法中:
     *
     * @param app 当前app
     * @param config config
     */
    public void onApplicationConfigurationChanged(Application app, Configuration config) {
         // Each lifecycle forward logs, passes the call to NafPlatformLifecycle and then records
         // its NafCheck flag.
         FLogger.e("naf_sdk", "|<========>|onApplicationConfigurationChanged");
        NafPlatformLifecycle.getInstance().onApplicationConfigurationChanged(app, config);
        NafCheck.NAF_APPLICATION_CONFIGURATION_CHANGED_CHECK = true;
    }

    /**
     * 框架调用在Application的onTerminate方法中:
     *
     * @param application app
     */
    public void onApplicationTerminate(Application application) {
         FLogger.e("naf_sdk", "|<========>|onApplicationTerminate");
        NafPlatformLifecycle.getInstance().onTerminate(application);
        NafCheck.NAF_APPLICATION_TERMINATE_CHECK = true;
    }

    /**
     * 框架调用在Activity的onActivityResult方法中
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Code 100 and the PermissionUtils settings code both rerun checkPermissions from the
        // start, which requests again on API 23 and up; every result is still forwarded to the
        // lifecycle below.
        if (requestCode == 100) {
            checkPermissions(activity);
        } else if (requestCode == PermissionUtils.SETTINGS_REQUEST_CODE) {
            checkPermissions(activity);
        }
         FLogger.e("naf_sdk", "|<========>|onActivityResult");
        NafPlatformLifecycle.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        // 防止没有调用分活动的ActivityResult方法
        NafCheck.NAF_ON_ACTIVITY_RESULT_CHECK = true;
    }

    public void onBackPressed(Activity activity) {
         FLogger.e("naf_sdk", "|<========>|onBackPressed");
        NafPlatformLifecycle.getInstance().onBackPressed(activity);
        NafCheck.NAF_ON_BACK_PRESSED_CHECK = true;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
         FLogger.e("naf_sdk", "|<========>|onConfigurationChanged");
        NafPlatformLifecycle.getInstance().onConfigurationChanged(activity, newConfig);
        NafCheck.NAF_ON_CONFIGURATION_CHANGED_CHECK = true;
    }

    public void onStart(Activity activity) {
         FLogger.e("naf_sdk", "|<========>|onStart");
        NafPlatformLifecycle.getInstance().onStart(activity);
        NafCheck.NAF_ON_START_CHECK = true;
    }

    public void onPause(Activity activity) {
         FLogger.e("naf_sdk", "|<========>|onPause");
        NafPlatformLifecycle.getInstance().onPause(activity);
        NafCheck.NAF_ON_PAUSE_CHECK = true;
    }

    public void onResume(Activity activity) {
         FLogger.e("naf_sdk", "|<========>|onResume");
        NafPlatformLifecycle.getInstance().onResume(activity);
        NafCheck.NAF_ON_RESUME_CHECK = true;
    }

    public void onNewIntent(Activity activity, Intent intent) {
         FLogger.e("naf_sdk", "|<========>|onNewIntent");
        NafPlatformLifecycle.getInstance().onNewIntent(activity, intent);
        // 防止没有调用分活动的onNewIntent方法
        NafCheck.NAF_ON_NEWINTENT_CHECK = true;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults
    ) {
         FLogger.e("naf_sdk", "|<========>|onRequestPermissionsResult");
        // permissionUtils is assigned only by requestPermission (API 23 or higher); before that
        // request the result is the game's own and only goes to the lifecycle.
        if (permissionUtils != null) {
            permissionUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        NafPlatformLifecycle.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        NafCheck.NAF_ON_REQUEST_PERMISSIONS_RESULT_CHECK = true;
    }

    public void onStop(Activity activity) {
         FLogger.e("naf_sdk", "|<========>|onStop");
        NafPlatformLifecycle.getInstance().onStop(activity);
        NafCheck.NAF_ON_STOP_CHECK = true;
    }

    public void onDestroy(Activity activity) {
         FLogger.e("naf_sdk", "|<========>|onDestroy");
        // Here the flag is set before the lifecycle call rather than after it.
        NafCheck.NAF_ON_DESTROY_CHECK = true;
        NafPlatformLifecycle.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
         FLogger.e("naf_sdk", "|<========>|onRestart");
        NafPlatformLifecycle.getInstance().onRestart(activity);
        NafCheck.NAF_ON_RESTART_CHECK = true;
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
         FLogger.e("naf_sdk", "|<========>|onWindowFocusChanged");
        NafPlatformLifecycle.getInstance().onWindowFocusChanged(activity, hasFocus);
        NafCheck.NAF_ON_WINDOW_FOCUS_CHANGED_CHECK = true;
    }

    public Context getContext() {
        return context;
    }

    /**
     * option API，通过反射调用渠道module的同名方法
     * @param functionName 方法名
     * @param json json参数
     */
    public void optcApi(String functionName, String json) {
        // Looks up a public method with the given name and one String parameter on the class
        // recorded by ModuleFactory, and invokes it with json; optcApi("foo", "{}") calls
        // foo("{}") on the module. A missing method or any exception is logged and swallowed, and
        // a null module makes the call do nothing.
        if (channelModule != null) {
            try {
                Class<?> moduleClass = Class.forName(channelModule.getModuleName());
                Method method = moduleClass.getMethod(functionName, String.class);
                method.invoke(channelModule, json);
            } catch (Exception e) {
                 FLogger.e("naf_sdk", "执行渠道特殊api异常");
                 FLogger.Ex("naf_sdk", e);
            }
        }
    }
    /**
     * 调用问卷调查接口，支持则在回调中返回
     * @param roleLevel 角色等级
     * @param roleId 角色id
     * @param isSupport 是否可以拉起问卷调查（在回调中返回）
     */
    public void isSupportQuestionnaire(String roleLevel, String roleId,IsSupportQuestionnaireListener isSupport){
        // The answer arrives only through isSupport, so on either early return that listener is
        // never called.
        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> isSupportQuestionnaire,channelModule == null");
            return;
        }
        if(TextUtils.isEmpty(roleLevel) ||TextUtils.isEmpty(roleId)){
            Log.e("naf_sdk", "NafCommonsdk -> isSupportQuestionnaire,roleLevel or roleId is null");
            return ;
        }
        channelModule.isSupportQuestionnaire(getContext(),roleLevel,roleId,isSupport);

    }
    public String getQuestionnaireUrl(QuestionnaireBean questionnaireBean){
        if (channelModule == null) {
             Log.e("naf_sdk", "NafCommonsdk -> getQuestionnaireUrl,channelModule == null");
            return "";
        }
        if(questionnaireBean ==null){
            Log.e("naf_sdk", "NafCommonsdk -> getQuestionnaireUrl,questionnaireBean == null");
            return "";
        }
        // Missing role or server fields are only logged; the request still goes to the module
        // below.
        if (TextUtils.isEmpty(questionnaireBean.getRoleId())
                ||TextUtils.isEmpty(questionnaireBean.getRoleName())
                ||TextUtils.isEmpty(questionnaireBean.getRoleName())
                ||TextUtils.isEmpty(questionnaireBean.getServerId())
                ||TextUtils.isEmpty(questionnaireBean.getServerName())){

            Log.e("naf_sdk", "NafCommonsdk -> getQuestionnaireUrl,questionnaireBean参数错误");
        }

        return channelModule.getQuestionnaireUrl(questionnaireBean);
    }
}
