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
import android.view.ViewGroup;
import android.webkit.WebView;

import com.game.core.GameHelper;
import com.game.sdkkn.GameSdkActivity;
import com.google.gson.JsonObject;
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
import backend.ShellApi;
import ks.sdk.TestApp;
import ks.sdk.TestChannel;
import ks.sdk.common.abs.NafCheck;
import ks.sdk.common.components.NafChaActivity;
import ks.sdk.common.utils.misc.AssetUtil;
import ks.sdk.shell.proxy.NafCommonSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shell's start: the application hooks, nafInit with its permission flow, and the engine's queries. */
@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GameHelper.calls.clear();
        ShellApi.maintenanceNotice = null;
        Backend.get();
        ShellApi.install();
    }

    private String str(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    @Config(application = TestApp.WithTestChannel.class)
    public void applicationStartLoadsTheModuleAndRunsTheHooks() throws Exception {
        // The lifecycle loads the module itself, so the module gets the application events before the MSA answer.
        assertEquals(Arrays.asList("onAttachBaseContext", "onCreate"), TestChannel.calls);
        assertTrue(UMConfigure.events.contains("init ks-umeng-appkey ks"));
        assertTrue(AppLog.events.contains("init 4001 ksgame"));

        TestApp.pump(() -> NafCommonSdk.getInstance().getChannelId() == 7);
        assertTrue(NafCheck.NAF_APPLICATION_ATTACH_CHECK);
        assertTrue(NafCheck.NAF_APPLICATION_CREATE_CHECK);
        assertEquals("test", NafCommonSdk.getInstance().getChannelName());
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
    }

    @Test
    @Config(application = TestApp.WithTestChannel.class)
    public void initAsksForPermissionsThenRunsTheModuleThroughThePlatform() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        GameSdkActivity activity = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        TestApp.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The rationale dialog, then the system request for READ_PHONE_STATE (the test channel asks for no more).
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("ks_Need_permission"), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));

        // Denied: the go-to-settings dialog opens the app's settings for result 16061.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("ks_base_PermissionNotice"), shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals(16061, opened.requestCode);
        assertFalse(TestChannel.calls.contains("initChannel"));

        // Allowed in settings: coming back checks again and the module inits, through the platform, to sdkBackInit.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity).receiveResult(opened.intent, 0, null);
        TestApp.pump(() -> activity.initSuc);
        assertTrue(TestChannel.calls.contains("initChannel"));
        assertTrue(activity.initSuc);
        assertEquals(Arrays.asList("sdkBackInit(1, )"), GameHelper.calls);
    }

    @Test
    @Config(application = TestApp.WithTestChannel.class)
    public void platformDowntimeShowsTheNoticeAndStopsInit() throws Exception {
        ShellApi.maintenanceNotice = "停服维护至 12:00";
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GameSdkActivity activity = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        TestApp.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("ks_base_Announcements"), shadowOf(notice).getTitle().toString());
        assertEquals("停服维护至 12:00", shadowOf(notice).getMessage().toString());
        assertFalse(activity.initSuc);
        assertTrue(GameHelper.calls.isEmpty());
    }

    @Test
    @Config(application = TestApp.WithTestChannel.class)
    public void refusedPlatformInitIsRetriedThenReportedToTheGame() throws Exception {
        ShellApi.closedApps.add("2001");
        int before = Backend.get().log.size();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        try {
            Robolectric.buildActivity(GameSdkActivity.class).setup();
            TestApp.pump(() -> logged("GameSdkActivity", "收到回调初始化失败: app 2001 closed"));
        } finally {
            ShellApi.closedApps.clear();
        }
        assertTrue(logged("GameSdkActivity", "收到回调初始化失败: app 2001 closed"));
        assertEquals(4, Backend.get().log.subList(before, Backend.get().log.size()).stream()
                .filter(line -> line.endsWith("/sdk/init")).count());
        assertTrue(GameHelper.calls.isEmpty());
    }

    @Test
    @Config(application = TestApp.WithTestChannel.class)
    public void afterAPlatformLoginTheEngineSeesASwitchableAccount() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GameSdkActivity activity = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        TestApp.pump(() -> activity.initSuc);
        assertFalse(activity.isSwitchAccount());

        activity.login();
        TestApp.pump(() -> activity.isSwitchAccount());
        String userId = ShellApi.users.get("7:tester");
        assertEquals(userId, activity.userId);
        assertEquals(Arrays.asList("sdkBackInit(1, )", "sdkBackLogin(1, 7" + userId + ")"), GameHelper.calls);
    }

    @Test
    @Config(application = TestApp.WithTestChannel.class)
    public void platformOrderPaidOnTheH5PageIsReportedToTheGame() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GameSdkActivity activity = Robolectric.buildActivity(GameSdkActivity.class).setup().get();
        TestApp.pump(() -> activity.initSuc);
        activity.login();
        TestApp.pump(() -> activity.isSwitchAccount());

        activity.pay("1#60钻石#钻石#6#0#100#3#三服#r1#张三#10#0#cp$$x#game.example");
        TestApp.pump(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        JsonObject order = ShellApi.orders.get(started.intent.getStringExtra("naf_orderId"));
        assertEquals("600", order.get("amount").getAsString());
        assertEquals("http://game.example/api.php/pf/u7/callback", order.get("notify_url").getAsString());
        String cpOrderId = started.intent.getStringExtra("cp_orderId");
        assertTrue(cpOrderId.startsWith("cp"));

        // What the pay page does once paid: the platform marks the order, the page calls the bridge.
        NafChaActivity cha = Robolectric.buildActivity(NafChaActivity.class, started.intent).setup().get();
        order.addProperty("paid", true);
        WebView page = (WebView) ((ViewGroup) cha.findViewById(android.R.id.content)).getChildAt(0);
        ((NafChaActivity.PayBridge) shadowOf(page).getJavascriptInterface(NafChaActivity.JS_BRIDGE)).paySuccess();
        TestApp.pump(() -> logged("GameSdkActivity", "收到回调支付成功:" + cpOrderId));
        assertTrue(logged("GameSdkActivity", "收到回调支付成功:" + cpOrderId));
        assertTrue(cha.isFinishing());
    }

    @Test
    @Config(application = TestApp.WithMissingChannel.class)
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
