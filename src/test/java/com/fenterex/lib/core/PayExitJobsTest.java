/*
 * Runs LSCore's pay, exit, role-report, log-action and web-bridge jobs under Robolectric and
 * checks two things: the event strings the game callback records, and what reached the backend
 * classes' static collections. Every test starts the core on a bare activity and usually signs in,
 * either through a logAction login or by typing into the login screen. Background work is awaited
 * with waitFor, and delayed main-looper work is run by advancing the looper clock with idle, so
 * even the five-minute online report runs at once. setUp resets the backend switches because
 * static fields keep their values between tests, and tearDown destroys the shared LSCore
 * singleton.
 */
package com.fenterex.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenterex.lib.core.LSCoreTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenterex.lib.LSListener;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.dialog.EventDialogManager;
import com.fenterex.lib.dialog.EventDialogManager.DialogType;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;
import com.fenterex.lib.navigation.Navigator;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.service.OnlineService;
import com.fenterex.lib.utils.JsBridge;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.activitys.NoticeActivity;
import com.fenterex.lib.views.activitys.WebViewActivity;
import com.fenterex.lib.views.weidgets.EventDialog;
import com.fenterex.lib.views.weidgets.LSTransDialog;
import com.fenterex.lib.views.weidgets.ProgressWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.LongSupplier;
import java.util.Set;
import java.util.stream.Collectors;

import backend.LsApi;
import backend.LsLoginApi;
import backend.LsPayApi;

/** LSCore's pay, exit, role-report and log-action jobs with their screens, bridges and stand-in requests. */
@RunWith(RobolectricTestRunner.class)
public class PayExitJobsTest {
    /**
     * Each entry looks like "init 0 …" or "pay -2 …". Tests assert on the last entry because init
     * and login have already added theirs.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private Application app;

    @Before
    public void setUp() {
        // Each switch a test changes is set back here. A leftover orderWindows or realNameRequired
        // from the previous test would send pay to windows or the real-name page instead of the
        // pay page.
        LsPayApi.install();
        LsApi.maintenance = null;
        LsApi.onlineTj = "0";
        LsApi.initNotices = 0;
        LsApi.initWindows = 0;
        LsPayApi.orderWindows = 0;
        LsPayApi.realNameRequired = false;
        LsLoginApi.loginNotices = 0;
        LsLoginApi.loginWindows = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = activity.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // LSCore is a singleton shared by every test, so the recorder is added again each time
        // with this test's own list.
        LSCore.getInstance().addCallback(LSCoreTest.recorder(events));
    }

    @After
    public void tearDown() {
        // Runs after every test, so the next test's init starts on a destroyed core.
        LSCore.getInstance().onDestroy();
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task due in that span, so
     * delayed UI work needs no real sleep.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void init() throws InterruptedException {
        LSCore.getInstance().init(activity);
        // Init reports on the game callback, so the test waits for that event before touching
        // anything the core sets up.
        waitFor(() -> events.contains("init 0 初始化成功！"));
        // Gives dialogs that startup posts to the main looper three simulated seconds to appear
        // before tests count them.
        idle(3000);
    }

    /** Signs in the game's own account by its open id; returns the server's account. */
    private JSONObject initAndLogin() throws InterruptedException {
        init();
        // A nanoTime open id makes each sign-in a new account in LsApi.accounts, so no account is
        // left over from another test.
        String openId = "open-" + System.nanoTime();
        LSCore.getInstance().logAction(activity, new LSLogActionData.Login(openId, "ext"));
        waitFor(() -> LSCore.getInstance().isLogin(activity));
        return LsApi.accounts.get(openId);
    }

    /** LSCore.login with an account and its password on the login screen; returns the server's account. */
    private LsLoginApi.Account accountLogin() throws InterruptedException {
        // Only the last six digits of nanoTime are kept. For example, 123456789 % 1000000 = 456789
        // gives the name "pay456789".
        LsLoginApi.Account account = LsLoginApi.create("pay" + System.nanoTime() % 1000000, "secret9");
        LSCore.getInstance().login(activity);
        // The SDK only records the intent it starts; Robolectric does not launch it, so the screen
        // is built here from the captured intent.
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class,
                nextStarted(LoginRegisterActivity.class)).setup().get();
        login.findViewById(ResourceUtil.getId(login, "ls_tv_have_acc")).performClick();
        idle(500);
        ((TextView) login.findViewById(ResourceUtil.getId(login, "ls_et_acc"))).setText(account.name);
        ((TextView) login.findViewById(ResourceUtil.getId(login, "ls_et_pwd"))).setText("secret9");
        // The text after "login 0 " differs by account, so the wait matches only the prefix.
        login.findViewById(ResourceUtil.getId(login, "ls_btn_login")).performClick();
        waitFor(() -> events.stream().anyMatch(event -> event.startsWith("login 0 ")));
        return account;
    }

    /**
     * Each call gets a fresh doid, so orders from earlier tests never collide in LsPayApi.orders.
     * dmoney 600 shows up in the sent order as "600.0".
     */
    private static LSOrder order() {
        LSOrder order = new LSOrder();
        order.setDoid("cp-" + System.nanoTime());
        order.setDunit("元宝");
        order.setDradio(10);
        order.setDmoney(600);
        order.setDsid("1");
        order.setDsname("一服");
        order.setDrid("r1");
        order.setDrname("勇者");
        order.setDrLevel(12);
        order.setDext("cp dext info");
        return order;
    }

    /**
     * getNextStartedActivity removes each intent it returns, so intents for other classes read
     * while waiting are dropped and cannot be read later. Only the first match is returned.
     */
    private Intent nextStarted(Class<?> type) throws InterruptedException {
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(type.getName())) started.add(intent);
            return !started.isEmpty();
        });
        return started.get(0);
    }

    private static ProgressWebView webView(View root, String id) {
        // The id is looked up by name through the root's context, as the SDK resolves its layout
        // resources at run time.
        return root.findViewById(ResourceUtil.getId(root.getContext(), id));
    }

    private static Object bridge(ProgressWebView web, String name) {
        // Returns the object the page registered under that JavaScript name, so tests call the
        // same methods page script would.
        return shadowOf(web).getJavascriptInterface(name);
    }

    /** The redraw threads of full-screen notices that run. */
    private static Set<Thread> redrawThreads() {
        // A thread counts only while its stack is inside LSTransDialog$RedrawTask at the moment of
        // the snapshot, so callers compare a snapshot taken before with one taken after.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().endsWith("LSTransDialog$RedrawTask"))).collect(Collectors.toSet());
    }

    /** Whether the page's window shows after the page's call. */
    private static boolean shownAfter(Runnable pageCall, Dialog window) {
        // Show and dismiss are posted to the main looper, so 100 ms are idled before isShowing is
        // read.
        pageCall.run();
        idle(100);
        return window.isShowing();
    }

    /** Pays an order and opens the pay page the SDK starts; returns the page. */
    private NoticeActivity payAndOpenPage() throws Exception {
        init();
        // Pay needs a signed-in account (see payIsRefusedBeforeLogin), so login comes before pay.
        accountLogin();
        LSCore.getInstance().pay(activity, order());
        Intent page = nextStarted(NoticeActivity.class);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, page).setup().get();
        // The page loads its address through posted work; 300 ms lets that run before tests read
        // the loaded URL.
        idle(300);
        return notice;
    }

    private static String orderId(String tradeUrl) {
        // Takes the text after the last '/', so "a/b/xyz" gives "xyz". A string with no '/' gives
        // lastIndexOf −1 and comes back whole.
        return tradeUrl.substring(tradeUrl.lastIndexOf('/') + 1);
    }

    @Test
    public void payOpensTheOrderPayPageWhoseCallbackReportsTheResult() throws Exception {
        NoticeActivity notice = payAndOpenPage();
        ProgressWebView web = webView(notice.getWindow().getDecorView(), "ls_notice_webview");
        // The pay page address travels in the "url_web_pay" extra, and its last segment keys the
        // order in LsPayApi.orders.
        String url = notice.getIntent().getStringExtra("url_web_pay");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        JSONObject sent = LsPayApi.orders.get(orderId(url));
        assertEquals("600.0", sent.getString("money"));
        assertEquals("勇者", sent.getString("drname"));

        // The backend marks the order paid before the page's bridge reports code 0.
        LsPayApi.markPaid(orderId(url));
        ((ProgressWebView.WebJsObj) bridge(web, "SdkWeb")).paycallback("{\"code\":0,\"msg\":\"支付成功\"}");
        idle(100);

        // The callback's msg reaches the game unchanged as the pay event text, and the page closes
        // itself.
        assertEquals("pay 0 支付成功", events.get(events.size() - 1));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void leavingThePayPageReportsAnUnknownPayStatus() throws Exception {
        NoticeActivity notice = payAndOpenPage();
        // Leaving without any page callback can only report status −2, since the outcome of the
        // payment is unknown.
        notice.onBackPressed();

        assertEquals("pay -2 Unknown pay status", events.get(events.size() - 1));
        assertTrue(notice.isFinishing());

        // Also before the page has loaded.
        events.clear();
        // A second page built from the same intent is backed out without any idle, so its page has
        // not loaded. It still reports exactly one event.
        NoticeActivity early = Robolectric.buildActivity(NoticeActivity.class, notice.getIntent()).setup().get();
        early.onBackPressed();
        assertEquals(List.of("pay -2 Unknown pay status"), events);
        assertTrue(early.isFinishing());
    }

    @Test
    public void payIsRefusedBeforeLogin() throws Exception {
        init();
        // The order count is saved so the test can show that a refused pay sends no order.
        int orders = LsPayApi.orders.size();
        LSCore.getInstance().pay(activity, order());
        idle(1000);

        assertEquals("pay -1 Login information is empty", events.get(events.size() - 1));
        assertEquals(orders, LsPayApi.orders.size());
    }

    @Test
    public void refusedOrdersAndPagesWithoutAPayAddressOrNetworkEndThePayment() throws Exception {
        initAndLogin();
        List<String> platformPays = new ArrayList<>();
        // Replaces the core's platform with one that only records replies, so any order that
        // reached platform payment would appear in platformPays.
        GameCore.sdkapi = new CorePlatform(activity, new GameData(), null) {
            @Override protected void payPlatform(Context c, LSOrder o, String reply, LSListener l) { platformPays.add(reply); }
        };
        LSOrder free = order();
        // An order of 0 money is refused with an error event before the platform is ever called.
        free.setDmoney(0);
        LSCore.getInstance().pay(activity, free);
        waitFor(() -> events.get(events.size() - 1).startsWith("pay"));
        assertEquals("pay -1 金额错误", events.get(events.size() - 1));
        assertEquals(List.of(), platformPays);

        // A pay page opened with no "url_web_pay" extra ends the payment as soon as it is created.
        Robolectric.buildActivity(NoticeActivity.class, new Intent(activity, NoticeActivity.class)).setup();
        assertEquals("pay -1 Payment information is empty", events.get(events.size() - 1));

        // With no active network, the page loads ERROR_URL instead of the pay address, and backing
        // out reports payCancel rather than status −2.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NoticeActivity offline = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(activity, NoticeActivity.class).putExtra("url_web_pay", ApiUrls.payUrl)).setup().get();
        idle(300);
        ProgressWebView web = webView(offline.getWindow().getDecorView(), "ls_notice_webview");
        assertEquals(web.ERROR_URL, shadowOf(web).getLastLoadedUrl());
        offline.onBackPressed();
        assertEquals("payCancel", events.get(events.size() - 1));
    }

    @Test
    public void orderWindowsComeFirstAndTheirDismissalOpensThePayPage() throws Exception {
        // With two order windows, pay shows them first and starts no pay page while they are up.
        LsPayApi.orderWindows = 2;
        initAndLogin();
        LSCore.getInstance().pay(activity, order());
        waitFor(() -> EventDialogManager.getInstance().getDialogs(DialogType.ORDER) != null);
        assertEquals(2, EventDialogManager.getInstance().getDialogs(DialogType.ORDER).size());
        assertNull(shadowOf(app).getNextStartedActivity());

        EventDialog window = EventDialogManager.getInstance().getDialogs(DialogType.ORDER).get(0);
        // "mengyou" is the bridge name of the window's page; showContentView and closeContentView
        // drive the window from the page side.
        JsBridge page = (JsBridge) bridge(webView(window.getRootView(), "ls_notice_webview"), "mengyou");
        assertTrue(shownAfter(page::showContentView, window));
        assertFalse(shownAfter(page::closeContentView, window));
        // Closing the first window is enough to open the pay page.
        assertEquals(ApiUrls.payUrl, nextStarted(NoticeActivity.class).getStringExtra("url_web_pay"));
        // ApiUrls.payUrl is read after pay, when it holds this order's page, and its last segment
        // is the new order's key.
        assertTrue(ApiUrls.payUrl, LsPayApi.orders.containsKey(orderId(ApiUrls.payUrl)));
    }

    @Test
    public void realNameReplyOpensTheRealNamePageInsteadOfPaying() throws Exception {
        LsPayApi.realNameRequired = true;
        JSONObject user = initAndLogin();
        LSCore.getInstance().pay(activity, order());
        Intent page = nextStarted(WebViewActivity.class);
        // The real-name page address ends with the uid of the signed-in account from initAndLogin.
        assertTrue(page.getStringExtra("key_url").endsWith("/idcard/index?uid=" + user.getInt("uid")));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        idle(300);
        ProgressWebView view = webView(web.getWindow().getDecorView(), "ls_webview_common");
        assertEquals(page.getStringExtra("key_url"), shadowOf(view).getLastLoadedUrl());
        // No pay event at all is sent while the real-name page is shown instead of the pay page.
        assertFalse(events.stream().anyMatch(e -> e.startsWith("pay")));
    }

    @Test
    public void exitAsksAndConfirmReachesTheGameWhileCancelOnlyCloses() throws Exception {
        init();
        LSCore.getInstance().exit(activity);
        idle(100);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定退出游戏吗？", shadowOf(ask).getMessage().toString());
        // Cancel only closes the question; the callback gets no exit event.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(ask.isShowing());
        assertFalse(events.contains("exit"));

        LSCore.getInstance().exit(activity);
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The SDK's confirm hands over to the platform's exit, whose own quit dialog then asks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // exit reaches the game only after both confirmations.
        assertEquals("exit", events.get(events.size() - 1));
    }

    @Test
    public void startupAndLoginNoticesAndWindowsShowAndLogoutKeepsOnlyTheStartupWindows() throws Exception {
        // One startup notice and two startup windows, then one more notice and one window after
        // login.
        LsApi.initNotices = 1;
        LsApi.initWindows = 2;
        LsLoginApi.loginNotices = 1;
        LsLoginApi.loginWindows = 1;
        init();
        // Notices are LSTransDialog instances, so after login two of them are showing at once.
        // ReferResolver.dialogShowing is set while a notice is up.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LSTransDialog).count());
        assertTrue(ReferResolver.dialogShowing);
        assertEquals(2, EventDialogManager.getInstance().getDialogs(DialogType.INIT).size());
        accountLogin();
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LSTransDialog && d.isShowing()).count());
        assertEquals(1, EventDialogManager.getInstance().getDialogs(DialogType.LOGIN).size());

        // logout drops the LOGIN windows entirely (getDialogs returns null, not an empty list) and
        // keeps the two INIT windows.
        LSCore.getInstance().logout(activity);

        assertNull(EventDialogManager.getInstance().getDialogs(DialogType.LOGIN));
        assertEquals(2, EventDialogManager.getInstance().getDialogs(DialogType.INIT).size());
    }

    @Test
    public void roleReportGoesToTheServerAndTheOnlineServiceReportsWhileTheGameRuns() throws Exception {
        // onlineTj is what the online report sends as eid; 41 differs from the role's eid 32 so
        // the check can tell them apart.
        LsApi.onlineTj = "41";
        JSONObject user = initAndLogin();
        JSONObject role = new JSONObject().put("eid", 32).put("dsid", "1").put("dsname", "一服").put("drid", "r-" + System.nanoTime())
                .put("drname", "勇者").put("drlevel", 12).put("drbalance", 30).put("drvip", 1).put("dcountry", "魏")
                .put("dparty", "青龙帮").put("rolectime", 1).put("rolelevelmtime", 2).put("dext", new JSONObject());
        LSCore.getInstance().reportData(role);
        // A unique drid picks out this test's role among events left by earlier tests.
        waitFor(() -> LsApi.roleEvents.stream().anyMatch(e -> e.optString("drid").equals(role.optString("drid"))));

        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services, so OnlineService is built from the captured
        // intent and started here.
        Robolectric.buildService(OnlineService.class, started).create().startCommand(0, 1);
        LongSupplier reports = () -> LsPayApi.onlineReports.stream().filter(r -> r.optString("drid").equals(role.optString("drid"))).count();
        // The first report arrives at start, and each further one needs another five minutes of
        // looper time.
        waitFor(() -> reports.getAsLong() == 1);
        idle(5 * 60 * 1000);
        waitFor(() -> reports.getAsLong() == 2);
        // Stopped for a whole interval, the game reports again once it restarts.
        LSCore.getInstance().onStop();
        idle(5 * 60 * 1000);
        LSCore.getInstance().onRestart();
        idle(5 * 60 * 1000);
        // The third report is awaited only after the restart and one more interval.
        waitFor(() -> reports.getAsLong() == 3);

        JSONObject report = LsPayApi.onlineReports.get(LsPayApi.onlineReports.size() - 1);
        assertEquals("青龙帮", report.getString("dparty"));
        // The role's empty dext object is sent as the text "{}". The uid is the signed-in
        // account's uid as a string.
        assertEquals("{}", report.getString("dext"));
        assertEquals("41", report.getString("eid"));
        assertEquals(user.getInt("uid") + "", report.getString("uid"));
    }

    @Test
    public void logActionsReachTheLoginAndPayLogs() throws Exception {
        init();
        String openId = "reg-" + System.nanoTime();
        // A Reg log action also signs in and stores the server's token in AppPrefs.
        LSCore.getInstance().logAction(activity, new LSLogActionData.Reg(openId, "ext", "phone"));
        waitFor(() -> LSCore.getInstance().isLogin(activity));
        assertEquals(LsApi.accounts.get(openId).getString("token"), AppPrefs.getLoginToken(activity));
        LSCore.getInstance().logAction(activity, new LSLogActionData.Login(openId, "ext"));
        // A Login for the same open id replaces the stored token with the account's current one.
        waitFor(() -> AppPrefs.getLoginToken(activity).equals(LsApi.accounts.get(openId).optString("token")));

        // Two new entries are awaited across both collections together.
        int logs = LsPayApi.orders.size() + LsApi.payLogs.size();
        LSCore.getInstance().logAction(activity, new LSLogActionData.Order(openId, "o-ext", 600, "元宝", "p1", 1, "wx", "CNY", "1", "一服", "r1", "勇者", "12"));
        LSCore.getInstance().logAction(activity, new LSLogActionData.Pay(openId, "p-ext", 600, "元宝", "p1", 1, "wx", "CNY", "1", "一服", "r1", "勇者", "12"));
        // The two log actions run in the background, so the test waits on the counts rather than
        // on an event.
        waitFor(() -> LsPayApi.orders.size() + LsApi.payLogs.size() == logs + 2);

        List<String> kinds = new ArrayList<>();
        for (JSONObject log : LsApi.payLogs.subList(LsApi.payLogs.size() - 2, LsApi.payLogs.size())) {
            assertEquals(openId, log.getString("puid"));
            assertEquals("600", log.getString("money"));
            assertEquals("r1", log.getString("drid"));
            kinds.add(log.getString("type") + " " + log.getString("dext"));
        }
        // The two requests may arrive in either order, so they are sorted. Type 0 is the Order log
        // and type 1 the Pay log, and each carries its own dext.
        kinds.sort(null);
        assertEquals(List.of("0 o-ext", "1 p-ext"), kinds);
    }

    @Test
    public void pageBridgeControlsItsWindowAndReachesTheAccountAndTheDevice() throws Exception {
        LsApi.initWindows = 1;
        JSONObject user = initAndLogin();
        // initWindows = 1, so the single INIT window is index 0.
        EventDialog window = EventDialogManager.getInstance().getDialogs(DialogType.INIT).get(0);
        JsBridge page = (JsBridge) bridge(webView(window.getRootView(), "ls_notice_webview"), "mengyou");

        // getInfo returns JSON with the account under userinfo and device data under sysinfo,
        // including the package name as dpgn.
        JSONObject info = new JSONObject(page.getInfo());
        assertEquals(user.getString("token"), info.getJSONObject("userinfo").getString("token"));
        assertEquals(activity.getPackageName(), info.getJSONObject("sysinfo").getString("dpgn"));
        // A page off the SDK's hosts that the window navigates to gets none of it.
        ProgressWebView web = webView(window.getRootView(), "ls_notice_webview");
        // Calling the client's onPageStarted directly is how the test moves the window's page to
        // another host.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.example.com/gift", null);
        assertEquals("", page.getInfo());
        assertTrue(shownAfter(page::showContentView, window));
        // hiddenContentView hides the window, contentNoticeView(1) shows it again, and
        // closeContentView dismisses it.
        assertFalse(shownAfter(page::hiddenContentView, window));
        assertTrue(shownAfter(() -> page.contentNoticeView(1), window));
        assertFalse(shownAfter(page::closeContentView, window));

        page.CopyStringWithString("礼包码 8888");
        assertEquals("礼包码 8888", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        page.openMialWithString("{\"mailto\":\"kf@example.com\",\"subject\":\"问题\",\"body\":\"内容\"}");
        // The mail intent is wrapped in a chooser, so the actual mail intent is inside the started
        // intent's EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:kf@example.com", mail.getDataString());
        assertEquals("问题", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        page.openOutApWithString("weixin://");
        // An outside scheme is opened with the given string as the started intent's data.
        assertEquals("weixin://", shadowOf(app).getNextStartedActivity().getDataString());

        page.pcb();
        page.logout();
        idle(100);
        // pcb reports payCancel, then logout reports logout and signs the account out, in that
        // order.
        assertEquals(List.of("payCancel", "logout"), events.subList(events.size() - 2, events.size()));
        assertFalse(LSCore.getInstance().isLogin(activity));
    }

    @Test
    public void sdkWebBridgeGivesTheTokenStoresAccountChangesAndOpensAndClosesNoticePages() throws Exception {
        JSONObject user = initAndLogin();
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class,
                new Intent(activity, NoticeActivity.class).putExtra("url_web_pay", ApiUrls.payUrl)).setup().get();
        idle(300);
        ProgressWebView page = webView(notice.getWindow().getDecorView(), "ls_notice_webview");
        ProgressWebView.WebJsObj sdk = (ProgressWebView.WebJsObj) bridge(page, "SdkWeb");
        assertEquals(user.getString("token"), sdk.gettoken());

        // A forgetpwd update with an empty uid stores phone and pwd as the saved login and sets
        // needRefillAccount.
        sdk.updateInfo("{\"type\":\"forgetpwd\",\"uid\":\"\",\"phone\":\"13800138000\",\"pwd\":\"654321\"}");
        assertEquals("13800138000", AppPrefs.getLoginAccount(activity));
        assertEquals("654321", AppPrefs.getLoginPwd(activity));
        assertTrue(ReferResolver.needRefillAccount);

        // A page off the SDK's hosts that the user follows a link to gets no account or device data, and
        // its own account does not replace the stored one; back on the SDK's page the bridge answers again.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://www.example.com/account", null);
        assertEquals("", sdk.gettoken() + sdk.getdev());
        sdk.updateInfo("{\"type\":\"forgetpwd\",\"uid\":\"\",\"phone\":\"13900139000\",\"pwd\":\"111111\"}");
        assertEquals("13800138000 654321", AppPrefs.getLoginAccount(activity) + " " + AppPrefs.getLoginPwd(activity));
        shadowOf(page).getWebViewClient().onPageStarted(page, ApiUrls.payUrl, null);
        // Once the page is back on the SDK's address, the token is returned again.
        assertEquals(user.getString("token"), sdk.gettoken());

        String help = ApiUrls.forgetHelpUrl;
        // showWebDialog opens an LSTransDialog that loads the given url.
        sdk.showWebDialog(new JSONObject().put("url", help).toString());
        idle(300);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof LSTransDialog);
        ProgressWebView dialogPage = webView(shown.getWindow().getDecorView(), "ls_notice_webview");
        assertEquals(help, shadowOf(dialogPage).getLastLoadedUrl());
        ((ProgressWebView.WebJsObj) bridge(dialogPage, "SdkWeb")).closecurrnetwindow("{\"type\":\"1\"}");
        assertFalse(shown.isShowing());

        // A notice the page closes through its window callback is no longer counted as showing, and the
        // redraw thread it runs while it has focus ends with it.
        sdk.showWebDialog(new JSONObject().put("url", help).toString());
        idle(300);
        Dialog second = ShadowDialog.getLatestDialog();
        // The snapshot is taken before focus. Gaining focus starts a redraw thread that is not in
        // it, and closing ends that thread.
        Set<Thread> redraws = redrawThreads();
        second.onWindowFocusChanged(true);
        waitFor(() -> !redraws.containsAll(redrawThreads()));
        ((ProgressWebView.WebJsObj) bridge(webView(second.getWindow().getDecorView(), "ls_notice_webview"), "SdkWeb"))
                .closecurrnetwindow("{\"type\":\"0\"}");
        idle(100);
        assertFalse(second.isShowing());
        assertFalse(ReferResolver.dialogShowing);
        waitFor(() -> redraws.containsAll(redrawThreads()));

        // Type "0" on the pay page's own bridge finishes the NoticeActivity.
        sdk.closecurrnetwindow("{\"type\":\"0\"}");
        idle(100);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void navigatorOpensTheCentresAndWebPagesAtTheirAddresses() throws Exception {
        init();
        Navigator.openMyCenter(activity);
        Intent mine = nextStarted(FloatMenuActivity.class);
        // The default 0 means a missing view type would fail: 1 is the personal centre and 2 the
        // gift centre.
        assertEquals(1, mine.getIntExtra("key_view_type", 0));
        assertEquals(ApiUrls.myIndexUrl, mine.getStringExtra("key_url"));
        Navigator.openGiftCenter(activity);
        Intent gift = nextStarted(FloatMenuActivity.class);
        assertEquals(2, gift.getIntExtra("key_view_type", 0));
        assertEquals(ApiUrls.giftIndexUrl, gift.getStringExtra("key_url"));

        Navigator.openWebView(activity, "客服", ApiUrls.forgetHelpUrl);
        Intent page = nextStarted(WebViewActivity.class);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        idle(300);
        assertEquals(ApiUrls.forgetHelpUrl, shadowOf(webView(web.getWindow().getDecorView(), "ls_webview_common")).getLastLoadedUrl());
        // The back image finishes the screen and destroys its web view.
        web.findViewById(ResourceUtil.getId(web, "ls_img_webview_back")).performClick();
        assertTrue(web.isFinishing());
        assertTrue(shadowOf(webView(web.getWindow().getDecorView(), "ls_webview_common")).wasDestroyCalled());
    }
}
