/*
 * Drives the game's SDK jobs end to end under Robolectric: init, login, account switching, role
 * reports, exit, lifecycle, both pay routes, notices, anti-addiction, questionnaire and forced
 * update. Each test starts GameSdkActivity, acts through the real cn.ks.sdk dialogs and
 * activities, then checks three things: what the ShellApi, KsApi and KsPayApi backends recorded,
 * what reached the game through GameHelper.calls, and what the activity logged. Backend work runs
 * off the main thread, so steps wait on TestApp.pump conditions before asserting. ShellApi and
 * GameHelper keep static state shared by all tests, so setUp clears and installs it and tearDown
 * resets the switches a test may flip.
 */
package ks.sdk.channel.qx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.bytedance.applog.AppLog;
import com.game.core.GameHelper;
import com.game.sdkkn.GameSdkActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import backend.Backend;
import backend.KsAccountApi;
import backend.KsApi;
import backend.KsPayApi;
import backend.ShellApi;
import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.QianxiService;
import cn.ks.sdk.SdkCenterManger;
import cn.ks.sdk.Session;
import cn.ks.sdk.WebviewPageActivity;
import cn.ks.sdk.ui.BindAccountDialog;
import cn.ks.sdk.util.SpUtils;
import ks.sdk.TestApp;
import ks.sdk.common.abs.NafCheck;
import ks.sdk.common.bean.IsSupportQuestionnaireListener;
import ks.sdk.common.bean.QuestionnaireBean;
import ks.sdk.common.components.KsGuideDialogService;
import ks.sdk.common.components.KsPollingService;
import ks.sdk.common.components.NafChaActivity;
import ks.sdk.common.utils.misc.PhoneInfo;
import ks.sdk.shell.proxy.NafCommonSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's jobs from GameSdkActivity through the manifest's channel Qx, its cn.ks.sdk screens and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class QxGameJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<GameSdkActivity> controller;
    private GameSdkActivity activity;

    @Before
    public void setUp() {
        // Cleared first because several tests assert the exact list of game callbacks, which would
        // otherwise carry calls from earlier tests.
        GameHelper.calls.clear();
        Backend.get();
        ShellApi.install();
        KsApi.install();
        KsAccountApi.install();
    }

    /** The platform's settings a test made. */
    @After
    public void tearDown() {
        // ShellApi's switches are static and outlive the test, so each one a test may set goes
        // back to its off value here.
        ShellApi.realNameRequired = false;
        ShellApi.minorPlaySeconds = 0;
        ShellApi.guideInfo = null;
        ShellApi.language = null;
        ShellApi.loginNotice = null;
        ShellApi.updateVersion = null;
        ShellApi.questionnaireApps.clear();
        ShellApi.channelPayRoutes.clear();
    }

    private void start() throws Exception {
        // Granting both permissions before setup lets init run straight through; without them the
        // activity stops at a permission request (see
        // loginBeforeInitAndWhileLoggedInOnlyTellsThePlayer).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(GameSdkActivity.class).setup();
        activity = controller.get();
        // Init finishes asynchronously, so nothing may call login or pay until initSuc turns true.
        TestApp.pump(() -> activity.initSuc);
    }

    private View view(Dialog dialog, String id) {
        // Resolves a resource id by name at runtime, so a view missing from the shown layout gives
        // null, which loginScreen relies on.
        return dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    private String str(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private boolean logged(String msg) {
        // Matches the whole message, so a caller must pass the full logged text, prefix and
        // payload together.
        return ShadowLog.getLogsForTag("GameSdkActivity").stream().anyMatch(item -> item.msg.equals(msg));
    }

    private static KsApi.Account newAccount() {
        // A base-36 nanoTime suffix gives every call a fresh user name, so accounts made in one
        // test never collide with the shared backend's earlier accounts.
        return KsApi.add("u" + Long.toString(System.nanoTime(), 36), "secret1", false);
    }

    /** The game asks for a login: the cn.ks.sdk login screen opens at its account screen. */
    private Dialog loginScreen() {
        activity.login();
        Dialog screen = ShadowDialog.getLatestDialog();
        // The auto-login layout appears only when a user was saved before; with no saved user this
        // view is absent and the screen is already the account form.
        if (view(screen, "qianxi_login_auto_change_account") != null) {
            // The last user is saved: leave the auto login for the account screen.
            view(screen, "qianxi_login_auto_change_account").performClick();
        }
        return screen;
    }

    private KsApi.Account logIn() throws Exception {
        return logIn(newAccount());
    }

    /** The account logs in on the login screen. */
    private KsApi.Account logIn(KsApi.Account account) throws Exception {
        Dialog screen = loginScreen();
        ((EditText) view(screen, "qianxi_login_account_username")).setText(account.name);
        ((EditText) view(screen, "qianxi_login_account_password")).setText(account.password);
        view(screen, "qianxi_login_account_login").performClick();
        // isSwitchAccount() turns true once the login result has reached the activity, and the
        // tests read it as the logged-in state; after a logout it is false again.
        TestApp.pump(() -> activity.isSwitchAccount());
        return account;
    }

    private String platformUser(KsApi.Account account) {
        // The platform keys users as channel id, a colon, then the channel's user id; a null
        // result means the platform never verified that login.
        return ShellApi.users.get("12:" + account.userId);
    }

    /** The float ball Qx's SDK adds to the game's window (beside the window's own content), or null. */
    private View floatBall() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A window with only its own content has one child, so more than one means the last child
        // is the float ball; on a destroyed window this returns null.
        return decor.getChildCount() > 1 ? decor.getChildAt(decor.getChildCount() - 1) : null;
    }

    private List<Integer> reportedTypes(String userId) {
        // Copies the list before streaming so reports added meanwhile by background work don't
        // disturb the traversal; keeps only roles of userId and yields their dataType in report
        // order.
        return new ArrayList<>(ShellApi.roles).stream().filter(role -> role.get("user_id").getAsString().equals(userId))
                .map(role -> role.getAsJsonObject("role").get("dataType").getAsInt()).collect(Collectors.toList());
    }

    @Test
    public void loginOnTheScreenIsVerifiedByThePlatformAndReachesTheGame() throws Exception {
        start();
        KsApi.Account account = logIn();

        String userId = platformUser(account);
        assertNotNull(userId);
        assertEquals(userId, activity.userId);
        // The login callback carries the channel id 12 glued to the platform user id with no
        // separator, e.g. user "5" gives "125".
        assertEquals(Arrays.asList("sdkBackInit(1, )", "sdkBackLogin(1, 12" + userId + ")"), GameHelper.calls);
        // Takes the first success log line and strips its prefix, leaving the JSON the channel
        // reported to the activity.
        String json = ShadowLog.getLogsForTag("GameSdkActivity").stream().filter(item -> item.msg.startsWith("收到回调登录成功 "))
                .findFirst().get().msg.substring("收到回调登录成功 ".length());
        JSONObject result = new JSONObject(json);
        for (String key : new String[]{"new_sign", "timestamp", "cp_ext", "guid", "channelVersion", "packageId", "age"}) {
            assertTrue(key, result.has(key));
        }
        assertEquals("12", result.getString("channelId"));
        // 12 and 1001 are the same channel id and package id the shell getters return in
        // channelGettersAndOptcApiAnswerThroughTheShell.
        assertEquals("1001", result.getString("packageId"));
        // Qx keeps the user for the community page under the sub-channel the platform's init reply named.
        JSONObject community = new JSONObject(SpUtils.getStringValue(activity, "userdata_params_for_community"));
        assertEquals("2001-12", community.getString("appId"));
        assertEquals(account.userId, community.getString("userId"));
    }

    @Test
    public void loginBeforeInitAndWhileLoggedInOnlyTellsThePlayer() throws Exception {
        controller = Robolectric.buildActivity(GameSdkActivity.class).setup();
        activity = controller.get();
        // Permissions are not granted here, so init stalls at the permission request; waiting for
        // that request proves the activity is up but not initialised.
        TestApp.pump(() -> shadowOf(activity).getLastRequestedPermission() != null);
        activity.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str("ks_base_Initing_Wait"), ShadowToast.getTextOfLatestToast());
        // Before init, login only toasts and opens no login screen.
        assertNull(ShadowDialog.getLatestDialog());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Request code 100 and two PERMISSION_GRANTED (0) results feed the activity's own
        // callback, which resumes the init that stalled above.
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{0, 0});
        TestApp.pump(() -> activity.initSuc);
        logIn();
        Dialog screen = ShadowDialog.getLatestDialog();
        // A second login while logged in only toasts; the assert below checks no new dialog
        // replaced the earlier one.
        activity.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(str("ks_base_HaveLogin"), ShadowToast.getTextOfLatestToast());
        assertEquals(screen, ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgedSignIsRefusedByThePlatform() throws Exception {
        start();
        KsApi.Account account = newAccount();
        activity.login();
        // A tampered client: the login screen reports a session whose sign the cn.ks.sdk server never issued.
        Session forged = new Session();
        forged.userId = account.userId;
        forged.accessToken = "token";
        forged.loginTime = String.valueOf(System.currentTimeMillis() / 1000);
        forged.sign = "0123456789abcdef0123456789abcdef";
        QianxiService.mSession = forged;
        // The login dialog itself is the click listener; a view tagged 9 makes it take its success
        // path with the session placed in QianxiService.mSession.
        View success = new View(activity);
        success.setTag(9);
        ((View.OnClickListener) ShadowDialog.getLatestDialog()).onClick(success);

        TestApp.pump(() -> logged("收到回调登录失败 login sign check failed"));
        assertTrue(logged("收到回调登录失败 login sign check failed"));
        // The platform must refuse the sign, so it never records the user and the game sees only
        // the init callback.
        assertNull(platformUser(account));
        assertFalse(activity.isSwitchAccount());
        assertEquals(Arrays.asList("sdkBackInit(1, )"), GameHelper.calls);
    }

    @Test
    public void switchAccountLogsOutAndTheNextLoginIsASwitch() throws Exception {
        start();
        logIn();
        assertEquals(View.VISIBLE, floatBall().getVisibility());

        activity.switchAccount();
        // The logout reaches the game asynchronously, so the test waits for the switch callback
        // before checking state.
        TestApp.pump(() -> GameHelper.calls.contains("sdkBackSwitchAccount(1, )"));
        assertTrue(GameHelper.calls.contains("sdkBackSwitchAccount(1, )"));
        assertFalse(activity.isSwitchAccount());
        assertEquals(View.GONE, floatBall().getVisibility());

        // After a logout, the next login is a switch: isSwitchAccount stays true and userId
        // follows the new platform user.
        KsApi.Account next = logIn();
        assertTrue(activity.isSwitchAccount());
        assertEquals(platformUser(next), activity.userId);
    }

    @Test
    public void accountCentreSwitchBroadcastLogsOut() throws Exception {
        start();
        logIn();
        // The account centre, as the float ball's menu opens it.
        SdkCenterManger.getInstance().showPersonView(activity);
        Intent centre = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), centre.getComponent().getClassName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, centre).setup().get();
        // The account centre fills its views asynchronously; the view tagged 7 is the one this
        // test clicks to start a switch.
        TestApp.pump(() -> account.getWindow().getDecorView().findViewWithTag(7) != null);

        account.getWindow().getDecorView().findViewWithTag(7).performClick();
        // qianxi_hint_second is the confirming button of the hint dialog the click opened, the
        // same id exitCancelKeepsTheGameAndConfirmReportsAndFinishes uses to confirm exit.
        ShadowDialog.getLatestDialog().findViewById(app.getResources().getIdentifier("qianxi_hint_second", "id", app.getPackageName()))
                .performClick();
        TestApp.pump(() -> GameHelper.calls.contains("sdkBackSwitchAccount(1, )"));
        assertTrue(GameHelper.calls.contains("sdkBackSwitchAccount(1, )"));
        assertFalse(activity.isSwitchAccount());
        // Confirming logs the game out and closes the account centre.
        assertTrue(account.isFinishing());
    }

    @Test
    public void roleDataOfEachTypeReachesThePlatformAndEnteringTheGameStartsTheHeartbeat() throws Exception {
        start();
        KsApi.Account account = logIn();
        String userId = platformUser(account);
        // Sends the same role with data types 1 to 5; only the leading field changes, and the role
        // id r1 is what later checks read back.
        for (int type = 1; type <= 5; type++) {
            activity.submitExtraData(type + "#3#三服#r1#张三#1700000000#10#100#2#5000");
        }
        TestApp.pump(() -> reportedTypes(userId).size() == 5);
        // Reports are sent in the background and may land in any order, so the types are sorted
        // before comparing.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), reportedTypes(userId).stream().sorted().collect(Collectors.toList()));

        // Type 3 keeps the role for the cn.ks.sdk customer service under the user's id ...
        TestApp.pump(() -> !SpUtils.getStringValue(activity, "userdata_params_for_customer_service").isEmpty());
        JSONObject saved = new JSONObject(SpUtils.getStringValue(activity, "userdata_params_for_customer_service"));
        assertEquals(account.userId, saved.getString("userId"));
        assertEquals("r1", saved.getJSONObject("role").getString("roleId"));
        // ... and starts the heartbeat, whose beats reach the platform.
        Intent polling = shadowOf(app).getNextStartedService();
        assertEquals(KsPollingService.class.getName(), polling.getComponent().getClassName());
        // Counts beats before starting the service so the wait below only passes on a beat this
        // service sent.
        int beats = ShellApi.beats.size();
        // Starts the service from the intent the activity issued, with flags 0 and start id 1,
        // since Robolectric does not run started services on its own.
        Robolectric.buildService(KsPollingService.class, polling).create().startCommand(0, 1);
        TestApp.pump(() -> ShellApi.beats.size() > beats);
        JsonObject beat = ShellApi.beats.get(ShellApi.beats.size() - 1);
        assertEquals(userId, beat.get("user_id").getAsString());
        assertEquals("r1", beat.getAsJsonObject("role").get("roleId").getAsString());
    }

    @Test
    public void exitCancelKeepsTheGameAndConfirmReportsAndFinishes() throws Exception {
        start();
        String userId = platformUser(logIn());
        activity.submitExtraData("3#3#三服#r1#张三#1700000000#10#100#2#5000");
        // One type 3 report first, so the exit below can be checked as the second report.
        TestApp.pump(() -> reportedTypes(userId).size() == 1);
        int cancel = app.getResources().getIdentifier("qianxi_hint_first", "id", app.getPackageName());
        int confirm = app.getResources().getIdentifier("qianxi_hint_second", "id", app.getPackageName());

        // One press of BACK (down, then up) opens exactly one exit view.
        int shown = ShadowDialog.getShownDialogs().size();
        // Down and up together make one BACK press; the count check proves the pair opened one
        // exit view, not one per event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(cancel).performClick();
        // Cancelling the exit view leaves the game running.
        assertFalse(activity.isFinishing());

        activity.sdkexit();
        // The confirm click goes through TestApp.assertExits because confirming ends the game.
        TestApp.assertExits(() -> ShadowDialog.getLatestDialog().findViewById(confirm).performClick());
        assertTrue(activity.isFinishing());
        TestApp.pump(() -> reportedTypes(userId).size() == 2);
        // Not sorted here: exit reports type 5 after the earlier type 3, so order is part of the
        // check.
        assertEquals(Arrays.asList(3, 5), reportedTypes(userId));
    }

    @Test
    public void lifecycleReachesQx() throws Exception {
        start();
        logIn();
        // Clears every public static flag of NafCheck through reflection, so each flag asserted
        // true below was set by the lifecycle calls in this test alone.
        for (Field flag : NafCheck.class.getFields()) {
            flag.setBoolean(null, false);
        }
        controller.pause();
        // Pausing hides the float ball and resuming shows it again.
        assertEquals(View.GONE, floatBall().getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, floatBall().getVisibility());
        controller.newIntent(new Intent(activity, GameSdkActivity.class));
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        // Pause, stop and restart drive onStop, onRestart and onStart, the three flags checked
        // together with the new-intent and configuration ones.
        controller.pause().stop().restart();
        assertTrue(NafCheck.NAF_ON_NEWINTENT_CHECK && NafCheck.NAF_ON_CONFIGURATION_CHANGED_CHECK
                && NafCheck.NAF_ON_STOP_CHECK && NafCheck.NAF_ON_RESTART_CHECK && NafCheck.NAF_ON_START_CHECK);
        // The logged-in channel user is kept in the default preferences under qianxi_uid until
        // destroy.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getString("qianxi_uid", "").isEmpty());

        controller.destroy();
        assertNull(floatBall());
        // Destroy empties qianxi_uid rather than removing it, so the read with a null default
        // still returns the empty string.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("qianxi_uid", null));
        assertTrue(NafCheck.NAF_ON_DESTROY_CHECK);
    }

    @Test
    public void channelGettersAndOptcApiAnswerThroughTheShell() throws Exception {
        start();
        NafCommonSdk sdk = NafCommonSdk.getInstance();
        assertEquals(12, sdk.getChannelId());
        assertEquals("daqian", sdk.getChannelName());
        assertEquals("1.0", sdk.getChannelVersion());
        assertEquals("1001", sdk.getPackageId());
        assertEquals(app, sdk.getContext());

        sdk.optcApi("changeLanguage", "en");
        // The language change is applied to the activity's resources, not only recorded.
        assertEquals(Locale.ENGLISH, activity.getResources().getConfiguration().locale);
    }

    private static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // InputStream.readAllBytes needs Java 9 or later.
            return in.readAllBytes();
        }
    }

    private static String fetch(String url) throws Exception {
        return new String(download(url), StandardCharsets.UTF_8);
    }

    private ShadowActivity.IntentForResult payPage(String payInfo) throws Exception {
        activity.pay(payInfo);
        // peek leaves the started intent in place so the get below still returns it.
        TestApp.pump(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void platformOrderPaidOnTheH5PageIsReportedToTheGame() throws Exception {
        start();
        logIn();

        // The fourth field, 6, is the price; the platform order stores it as 600, and the last
        // field, game.example, becomes the host of the notify URL.
        ShadowActivity.IntentForResult started = payPage("1#60钻石#钻石#6#0#100#3#三服#r1#张三#10#0#cp$$x#game.example");
        // 200 is the request code the pay page is started with.
        assertEquals(200, started.requestCode);
        JsonObject order = ShellApi.orders.get(started.intent.getStringExtra("naf_orderId"));
        assertEquals("600", order.get("amount").getAsString());
        assertEquals("http://game.example/api.php/pf/u7/callback", order.get("notify_url").getAsString());
        String cpOrderId = started.intent.getStringExtra("cp_orderId");
        assertTrue(cpOrderId.startsWith("cp"));

        // The pay page opens on the platform's address; it waits for the order to be paid, then calls the bridge.
        NafChaActivity cha = Robolectric.buildActivity(NafChaActivity.class, started.intent).setup().get();
        WebView page = (WebView) ((ViewGroup) cha.findViewById(android.R.id.content)).getChildAt(0);
        String url = started.intent.getStringExtra("url");
        // The WebView is the first child of the content view, and it must load exactly the URL
        // handed to it in the intent.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(fetch(url).contains("60钻石"));
        // The status endpoint reflects the platform order, so setting paid on the stored order
        // flips the answer the page polls.
        assertEquals("{\"paid\":false}", fetch(url + "/status"));
        order.addProperty("paid", true);
        // The bridge call stands for the page's script after it saw the paid status; it must
        // report success under the game's order id and close the page.
        assertEquals("{\"paid\":true}", fetch(url + "/status"));
        ((NafChaActivity.PayBridge) shadowOf(page).getJavascriptInterface(NafChaActivity.JS_BRIDGE)).paySuccess();
        TestApp.pump(() -> logged("收到回调支付成功:" + cpOrderId));
        assertTrue(logged("收到回调支付成功:" + cpOrderId));
        assertTrue(cha.isFinishing());
        // Qx reports the purchase (600 fen) to AppLog.
        assertTrue(AppLog.events.contains("purchase null null null 1 null null true 6"));

        // Leaving the next order's page unpaid fails the pay.
        started = payPage("2#120钻石#钻石#12#0#100#3#三服#r1#张三#10#0#cp$$y#game.example");
        // A fresh page for the second order, closed with BACK before anything is paid.
        cha = Robolectric.buildActivity(NafChaActivity.class, started.intent).setup().get();
        cha.onBackPressed();
        TestApp.pump(() -> logged("收到回调支付失败:取消支付"));
        assertTrue(logged("收到回调支付失败:取消支付"));
    }

    /** The game pays; the platform routes the order to the channel's cashier, whose order the test may mark paid before it closes. */
    private KsPayApi.Order payOnTheCashier(String payInfo, boolean paid) throws Exception {
        activity.pay(payInfo);
        TestApp.pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), cashier.getComponent().getClassName());
        KsPayApi.Order order = KsPayApi.orders.get(cashier.getStringExtra("order_id"));
        if (paid) {
            // Marked paid before the cashier closes, since the outcome is decided when it closes.
            KsPayApi.markPaid(order.orderId);
        }
        // Set up and destroyed at once: the test never interacts with the cashier page, only its
        // closing matters.
        Robolectric.buildActivity(WebviewPageActivity.class, cashier).setup().destroy();
        return order;
    }

    @Test
    public void platformOrderRoutedToTheChannelIsPaidOnItsCashierAndReportedToTheGame() throws Exception {
        // The channel cashier backend is installed only here; channel 12 is added to the routes so
        // the platform sends this game's orders to it.
        KsPayApi.install();
        KsPayApi.noLimitMode = 0;
        ShellApi.channelPayRoutes.add("12");
        start();
        KsApi.Account account = newAccount();
        account.idNumber = "11010519491231002x";
        logIn(account);

        KsPayApi.Order order = payOnTheCashier("1#60钻石#钻石#6#0#100#3#三服#r1#张三#10#0#cp$$x#game.example", false);
        // The cashier's order is the platform's, for its amount in yuan.
        assertEquals("600", ShellApi.orders.get(order.fields.get("orderId")).get("amount").getAsString());
        assertEquals(6, order.money());
        // Closing the cashier with the order unpaid reports a pay failure to the game.
        TestApp.pump(() -> logged("收到回调支付失败:未支付"));
        assertTrue(logged("收到回调支付失败:未支付"));

        payOnTheCashier("2#120钻石#钻石#12#0#100#3#三服#r1#张三#10#0#cp$$y#game.example", true);
        TestApp.pump(() -> logged("收到回调支付成功:已支付"));
        assertTrue(logged("收到回调支付成功:已支付"));
    }

    @Test
    public void payBeforeLoginABadOrderAndOneOverTheRechargeLimitAreRefused() throws Exception {
        start();
        activity.pay("1#60钻石#钻石#6#0#100#3#三服#r1#张三#10#0#cp$$x#game.example");
        shadowOf(Looper.getMainLooper()).idle();
        // Paying before any login is refused with a toast and no order.
        assertEquals(str("ks_base_PayFail_LoginFail"), ShadowToast.getTextOfLatestToast());

        String userId = platformUser(logIn());
        int orders = ShellApi.orders.size();
        // A price of 0 reaches the platform, whose error text is appended to the order-failure
        // message.
        activity.pay("1#免费#钻石#0#0#100#3#三服#r1#张三#10#0#cp$$x#game.example");
        TestApp.pump(() -> ShadowToast.getTextOfLatestToast().endsWith("amount must be positive"));
        assertEquals(str("ks_base_GetOrderFail") + "amount must be positive", ShadowToast.getTextOfLatestToast());

        // The recharge-limit notice.
        ShellApi.rechargeLimits.put(userId, 500);
        activity.pay("1#60钻石#钻石#6#0#100#3#三服#r1#张三#10#0#cp$$x#game.example");
        TestApp.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("ks_base_GameNotice"), shadowOf(notice).getTitle().toString());
        assertEquals("超出充值限额：单笔最多 5 元", shadowOf(notice).getMessage().toString());
        // A refused order leaves the platform's order count and the started activities unchanged.
        assertEquals(orders, ShellApi.orders.size());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void visitorsPayOpensTheBindAccountTipsInsteadOfAnOrder() throws Exception {
        start();
        // A fresh device id each run, set before the tourist login.
        PhoneInfo.getInstance(activity).IMEI = "device-" + Long.toString(System.nanoTime(), 36);
        view(loginScreen(), "qianxi_login_account_tourist").performClick();
        TestApp.pump(() -> activity.isSwitchAccount());
        int orders = ShellApi.orders.size();

        activity.pay("1#60钻石#钻石#6#0#100#3#三服#r1#张三#10#0#cp$$x#game.example");
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("ks_base_visitor_tips"), shadowOf(tips).getMessage().toString());
        // Accepting the visitor tips opens the bind-account dialog in place of an order, which the
        // order count below confirms.
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BindAccountDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(orders, ShellApi.orders.size());
    }

    @Test
    public void realNamePromptOpensTheAccountCentreAndReturnsUntilDone() throws Exception {
        ShellApi.realNameRequired = true;
        start();
        logIn();
        // With realNameRequired on, the platform answers the login with a prompt to fill in the
        // profile.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("ks_FillUserProfilePlease"), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        // The account centre opens for result with code 201, and its extras pick the page it
        // shows.
        assertEquals(201, page.requestCode);
        assertEquals("cn.ks.sdk.AccountActivity", page.intent.getComponent().getClassName());
        assertEquals(3, page.intent.getIntExtra("page_index", 0));
        assertEquals(1, page.intent.getIntExtra("open_view", 0));
        assertEquals("2", page.intent.getStringExtra("extend"));

        // Back without the real-name result: told so, and asked again.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("实名认证失败", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != prompt && again.isShowing());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page = shadowOf(activity).getNextStartedActivityForResult();
        // Any RESULT_OK with an intent counts as done: a success toast, and no further prompt
        // replaces the last one.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void initAndLoginRepliesSetTheLanguageShowTheLoginNoticeThenTheGuideOnItsTimer() throws Exception {
        // The guide text is built from these two accounts, joined by a newline.
        ShellApi.guideInfo = JsonParser.parseString(
                "{\"wechat_official_account\":\"ksgame\",\"qq_group_account\":\"123456\"}").getAsJsonObject();
        ShellApi.language = "en";
        ShellApi.loginNotice = JsonParser.parseString("{\"title\":\"开服公告\",\"content\":\"新服今日开启\"}").getAsJsonObject();
        // Android binds the guide dialog service.
        KsGuideDialogService service = Robolectric.buildService(KsGuideDialogService.class).create().get();
        // Maps the guide service's component to the binder of a service built here, so the
        // activity's bindService reaches a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KsGuideDialogService.class),
                service.onBind(null));
        start();
        // The init reply's language is applied before any login.
        assertEquals(Locale.ENGLISH, activity.getResources().getConfiguration().locale);
        logIn();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开服公告", shadowOf(notice).getTitle().toString());
        assertEquals("新服今日开启", shadowOf(notice).getMessage().toString());
        // The guide appears only after the login notice is dismissed.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("微信公众号：ksgame\nQQ群：123456", shadowOf(guide).getMessage().toString());
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isShowing());

        // Advancing the main looper by the service's interval brings the guide back as a new
        // dialog with the same text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KsGuideDialogService.INTERVAL_MS));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != guide && again.isShowing());
        assertEquals("微信公众号：ksgame\nQQ群：123456", shadowOf(again).getMessage().toString());
    }

    @Test
    public void minorsPlayTimeRunsOutIntoTheForcedLogoutNotice() throws Exception {
        KsApi.Account child = newAccount();
        // This account's id number is what puts it under the minor time limit set below.
        child.idNumber = "110105201501010011";
        ShellApi.minorPlaySeconds = 60;
        start();
        logIn(child);
        // At 59 of the 60 seconds the player is still logged in; two more seconds pass the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(activity.isSwitchAccount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("【防沉迷系统】"));
        assertTrue(shadowOf(notice).getMessage().toString().contains(" 08:00"));
        // Confirming the anti-addiction notice logs the player out.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.pump(() -> GameHelper.calls.contains("sdkBackSwitchAccount(1, )"));
        assertTrue(GameHelper.calls.contains("sdkBackSwitchAccount(1, )"));
        assertFalse(activity.isSwitchAccount());
    }

    @Test
    public void questionnaireIsOfferedAsThePlatformAnswersAndItsAddressIsBuiltFromTheRole() throws Exception {
        start();
        String userId = platformUser(logIn());
        String[] answer = new String[1];
        // Answers are stored in a one-slot array so the anonymous listener can write them; the
        // array is reset to null before each ask.
        IsSupportQuestionnaireListener listener = new IsSupportQuestionnaireListener() {
            @Override
            public void support() {
                answer[0] = "support";
            }

            @Override
            public void noSupport(String msg) {
                answer[0] = msg;
            }
        };
        NafCommonSdk.getInstance().isSupportQuestionnaire("10", "r1", listener);
        TestApp.pump(() -> answer[0] != null);
        // Until the app id 2001 is listed, the platform refuses with this message.
        assertEquals("no questionnaire", answer[0]);
        ShellApi.questionnaireApps.add("2001");
        answer[0] = null;
        NafCommonSdk.getInstance().isSupportQuestionnaire("10", "r1", listener);
        TestApp.pump(() -> answer[0] != null);
        assertEquals("support", answer[0]);

        QuestionnaireBean bean = new QuestionnaireBean();
        bean.setUserId(userId);
        bean.setRoleId("r1");
        bean.setRoleName("张三");
        bean.setRoleLevel("10");
        bean.setServerId("3");
        bean.setServerName("三服");
        // The role fields are URL-encoded as UTF-8, e.g. 张三 becomes %E5%BC%A0%E4%B8%89, and the
        // address ends with "#/".
        assertEquals("https://" + ShellApi.HOST + "/questionnaire/index.html?appid=2001&user_id=" + userId
                + "&role_id=r1&role_name=%E5%BC%A0%E4%B8%89&role_level=10&server_id=3&server_name=%E4%B8%89%E6%9C%8D#/",
                NafCommonSdk.getInstance().getQuestionnaireUrl(bean));
    }

    private AlertDialog startWithAnUpdate() throws Exception {
        // With an update version set, init shows the update dialog at once, before any login.
        ShellApi.updateVersion = "2.0.1";
        ShellApi.updateContent = "新版本：修复若干问题";
        start();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本：修复若干问题", shadowOf(update).getMessage().toString());
        return update;
    }

    @Test
    public void forcedUpdateDownloadsThePackageWithProgressThenAsksToExit() throws Exception {
        // Accepting the update queues the package with the system DownloadManager.
        startWithAnUpdate().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first queued request is the package download.
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals("https://" + ShellApi.HOST + "/download/game-2.0.1.apk", download.getUri().toString());
        // The system's download notification offers the package for install once done.
        assertEquals("application/vnd.android.package-archive", download.getMimeType().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, download.getNotificationVisibility());
        // The destination name ends with the channel name and version.
        assertTrue(download.getDestination().getPath().endsWith("_daqian_2.0.1.apk"));

        // The system downloads it from the platform, half and then all of it.
        byte[] apk = download(download.getUri().toString());
        // Sets the shadow request's sizes so the activity's query of the download sees half of the
        // package.
        download.setTotalSize(apk.length);
        download.setBytesSoFar(apk.length / 2);
        // Notifying the downloads URI makes the activity re-read the progress; idling lets it
        // update the progress dialog.
        activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(str("ks_base_GameUpdating"), shadowOf(progress).getTitle().toString());
        download.setBytesSoFar(apk.length);
        // At full size the progress dialog closes, a toast shows, and an alert asks to exit.
        activity.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals(str("ks_base_UpdateContent1"), ShadowToast.getTextOfLatestToast());
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("ks_base_UpdateContent1"), shadowOf(exit).getMessage().toString());
        TestApp.assertExits(() -> exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void refusingTheForcedUpdateExitsTheGame() throws Exception {
        AlertDialog update = startWithAnUpdate();
        // Refusing a forced update also ends the game.
        TestApp.assertExits(() -> update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
    }
}
