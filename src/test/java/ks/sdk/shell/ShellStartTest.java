package ks.sdk.shell;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.bytedance.applog.AppLog;
import com.game.core.GameHelper;
import com.game.sdkkn.GameSdkActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import backend.Backend;
import backend.KsApi;
import backend.ShellApi;
import cn.ks.sdk.util.CrashHandler;
import ks.sdk.TestApp;
import ks.sdk.common.abs.NafCheck;
import ks.sdk.common.utils.misc.AssetUtil;
import ks.sdk.shell.proxy.NafCommonSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shell's start with the manifest's channel Qx: the application hooks, nafInit with its permission flow, and the engine's queries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ShellStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GameHelper.calls.clear();
        ShellApi.maintenanceNotice = null;
        Backend.get();
        ShellApi.install();
        KsApi.install();
    }

    private long requests(String host, String path) {
        return Backend.get().log.stream().filter(line -> line.equals(host + " " + path)).count();
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private String str(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void applicationStartLoadsTheModuleAndRunsTheHooks() throws Exception {
        // The lifecycle loads the module itself, so Qx gets the application's onCreate before the MSA answer.
        assertTrue(logged("naf_sdk", "onCreate onCreate"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(UMConfigure.events.contains("init ks-umeng-appkey ks"));
        assertTrue(AppLog.events.contains("init 4001 ksgame"));

        TestApp.pump(() -> NafCommonSdk.getInstance().getChannelId() == 12);
        assertTrue(NafCheck.NAF_APPLICATION_ATTACH_CHECK);
        assertTrue(NafCheck.NAF_APPLICATION_CREATE_CHECK);
        assertEquals("daqian", NafCommonSdk.getInstance().getChannelName());
    }

    @Test
    @Config(application = TestApp.WithMissingChannel.class)
    @SuppressWarnings("unchecked")
    public void buglyStartsOnlyWithItsAppId() {
        assertNotEquals("ks-bugly", CrashReport.getAppID());
        AssetUtil.getSDKParams().put("ks_bugly_appid", "ks-bugly");
        try {
            NafCommonSdk.getInstance().onApplicationCreate(app);
        } finally {
            AssetUtil.getSDKParams().remove("ks_bugly_appid");
        }
        assertEquals("ks-bugly", CrashReport.getAppID());
    }

    @Test
    @Config(application = TestApp.WithMissingChannel.class)
    public void initFailsWhenTheChannelClassCannotBeLoaded() throws Exception {
        GameSdkActivity activity = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        TestApp.pump(() -> logged("GameSdkActivity", "收到回调初始化失败: 拉起 渠道sdk失败"));

        assertTrue(logged("GameSdkActivity", "收到回调初始化失败: 拉起 渠道sdk失败"));
        assertFalse(activity.initSuc);
        assertTrue(GameHelper.calls.isEmpty());
        assertEquals(0, NafCommonSdk.getInstance().getChannelId());
        // The SDK asked for no permission; the game's own permission result passes through.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void initAsksForPermissionsThenRunsTheModuleThroughThePlatform() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        long channelInits = requests(KsApi.LIVE_HOST, "/sdk/init");
        long platformInits = requests(ShellApi.HOST, "/sdk/init");
        GameSdkActivity activity = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        TestApp.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The rationale dialog, then the system request for Qx's WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE.
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("ks_Need_permission"), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(request.requestedPermissions));

        // Denied with "don't ask again" (no rationale any more): the go-to-settings dialog opens the app's
        // settings for result 16061.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        activity.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("ks_base_PermissionNotice"), shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals(16061, opened.requestCode);
        assertEquals(channelInits, requests(KsApi.LIVE_HOST, "/sdk/init"));

        // Allowed in settings: coming back checks again; Qx inits its SDK, then the platform, to sdkBackInit.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(opened.intent, 0, null);
        TestApp.pump(() -> activity.initSuc);
        assertEquals(channelInits + 1, requests(KsApi.LIVE_HOST, "/sdk/init"));
        assertEquals(platformInits + 1, requests(ShellApi.HOST, "/sdk/init"));
        assertTrue(activity.initSuc);
        assertEquals(Arrays.asList("sdkBackInit(1, )"), GameHelper.calls);
    }

    @Test
    public void platformDowntimeShowsTheNoticeAndStopsInit() throws Exception {
        ShellApi.maintenanceNotice = "停服维护至 12:00";
        grant();
        GameSdkActivity activity = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        TestApp.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("ks_base_Announcements"), shadowOf(notice).getTitle().toString());
        assertEquals("停服维护至 12:00", shadowOf(notice).getMessage().toString());
        assertFalse(activity.initSuc);
        assertTrue(GameHelper.calls.isEmpty());
    }

    @Test
    public void refusedPlatformInitIsRetriedThenReportedToTheGame() throws Exception {
        ShellApi.closedApps.add("2001");
        long before = requests(ShellApi.HOST, "/sdk/init");
        grant();
        try {
            Robolectric.buildActivity(GameSdkActivity.class).setup();
            TestApp.pump(() -> logged("GameSdkActivity", "收到回调初始化失败: app 2001 closed"));
        } finally {
            ShellApi.closedApps.clear();
        }
        assertTrue(logged("GameSdkActivity", "收到回调初始化失败: app 2001 closed"));
        assertEquals(before + 4, requests(ShellApi.HOST, "/sdk/init"));
        assertTrue(GameHelper.calls.isEmpty());
    }

    @Test
    public void engineQueriesOnTheActivity() {
        GameSdkActivity activity = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        assertTrue(activity.checkConfig("CHECKDATAISGAME"));
        assertTrue(activity.checkConfig("IS_PLATFORM_LOGIN"));
        assertTrue(activity.checkConfig("IS_NOT_SHOW_LOGO"));
        assertFalse(activity.checkConfig("SHOW_GM1"));
        assertFalse(activity.checkConfig("ANY_OTHER"));
        // Before any login the engine may ask; nobody is logged in yet.
        assertFalse(activity.isSwitchAccount());
        assertEquals(4, activity.getGame_pkg());
    }
}
