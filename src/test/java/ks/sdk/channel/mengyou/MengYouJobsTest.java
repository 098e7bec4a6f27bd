package ks.sdk.channel.mengyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.views.activitys.NoticeActivity;
import com.fenterex.lib.views.weidgets.ProgressWebView;

import com.game.core.GameHelper;
import com.game.sdkkn.GameSdkActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;
import backend.LsApi;
import backend.LsLoginApi;
import backend.LsPayApi;
import backend.ShellApi;
import ks.sdk.TestApp;
import ks.sdk.shell.proxy.NafCommonSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's jobs from GameSdkActivity with ks_userimp = MengYou, on LSCore and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MengYouJobsTest.App.class)
public class MengYouJobsTest {
    /** The application with channel MengYou. */
    public static class App extends TestApp {
        @Override
        protected String channel() {
            // The channel is given as the MengYou class name.
            return MengYou.class.getName();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // These static lists would otherwise still hold calls and events from earlier tests.
        GameHelper.calls.clear();
        Backend.get();
        ShellApi.install();
        LsApi.install();
        LsLoginApi.install();
        LsPayApi.install();
        LsApi.roleEvents.clear();
        // The user allows every permission the manifest asks for.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    private static List<String> coreLog() {
        // Only FenteRex messages that start with "GameCore " count, so other SDK logging does not
        // disturb the list comparisons.
        return ShadowLog.getLogsForTag("FenteRex").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("GameCore ")).collect(Collectors.toList());
    }

    private GameSdkActivity started(ActivityController<GameSdkActivity> controller) throws Exception {
        // setup() takes the activity through create, start and resume; pump then waits up to 10 s
        // for initSuc.
        GameSdkActivity activity = controller.setup().get();
        TestApp.pump(() -> activity.initSuc);
        return activity;
    }

    @Test
    public void initRunsLSCoreOnTheServerToSdkBackInit() throws Exception {
        GameSdkActivity activity = started(Robolectric.buildActivity(GameSdkActivity.class));
        assertTrue(activity.initSuc);
        assertTrue(coreLog().containsAll(Arrays.asList("GameCore addCallback()", "GameCore init()", "GameCore initSuccese()")));
        // Exactly one game callback is expected after init: sdkBackInit with status 1 and an empty
        // argument.
        assertEquals(Arrays.asList("sdkBackInit(1, )"), GameHelper.calls);
        assertEquals(567, NafCommonSdk.getInstance().getChannelId());
        assertEquals("mengyou", NafCommonSdk.getInstance().getChannelName());
    }

    @Test
    public void roleDataTypesTwoThreeFourReachTheServerAsTheirEvents() throws Exception {
        GameSdkActivity activity = started(Robolectric.buildActivity(GameSdkActivity.class));
        // Fields are separated by '#', and the first one is the type. The level field reads 10
        // here and 11 from the type 4 line on.
        activity.submitExtraData("2#3#三服#r1#张三#1700000000#10#500#2#9000");
        activity.submitExtraData("3#3#三服#r1#张三#1700000000#10#500#2#9000");
        activity.submitExtraData("4#3#三服#r1#张三#1700000000#11#500#2#9000");
        activity.submitExtraData("1#3#三服#r1#张三#1700000000#11#500#2#9000");
        // Only three events are awaited because type 1 never produces one; waiting for four would
        // always use the full 10 s.
        TestApp.pump(() -> LsApi.roleEvents.size() >= 3);

        // The reports go out side by side, so they may arrive in any order; type 1 is not reported.
        assertEquals(Arrays.asList(31, 32, 35), LsApi.roleEvents.stream().map(e -> e.optInt("eid")).sorted().collect(Collectors.toList()));
        // drlevel 11 is expected, and among the reported types only type 4 carries 11, so event 35
        // is the type 4 report.
        JSONObject levelUp = LsApi.roleEvents.stream().filter(e -> e.optInt("eid") == 35).findFirst().get();
        assertEquals("3", levelUp.getString("dsid"));
        assertEquals("三服", levelUp.getString("dsname"));
        assertEquals("r1", levelUp.getString("drid"));
        assertEquals("张三", levelUp.getString("drname"));
        assertEquals(11, levelUp.getInt("drlevel"));
    }

    /** Logs in on the com.fenterex.lib login screen with a new account; returns the game's started activity. */
    private GameSdkActivity loggedIn(ActivityController<GameSdkActivity> controller) throws Exception {
        GameSdkActivity activity = started(controller);
        // The name takes the last six decimal digits of nanoTime, for example …4123456 gives
        // my123456, so repeated runs rarely reuse an account.
        String name = "my" + System.nanoTime() % 1000000;
        LsLoginApi.create(name, "secret1");
        activity.login();
        // The lib's screen is started from posted work, so the looper runs before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), screen.getComponent().getClassName());
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class, screen).setup().get();
        // Clicked first, before the name and password fields are filled.
        view(login, "ls_tv_have_acc").performClick();
        ((TextView) view(login, "ls_et_acc")).setText(name);
        ((TextView) view(login, "ls_et_pwd")).setText("secret1");
        view(login, "ls_btn_login").performClick();
        // Two calls means sdkBackInit and then sdkBackLogin.
        TestApp.pump(() -> GameHelper.calls.size() == 2);
        return activity;
    }

    private static <T extends View> T view(Activity activity, String id) {
        // The id is found by resource name, and T is an unchecked cast, so asking for the wrong
        // view type fails with ClassCastException where the result is used.
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    @Test
    public void loginOnTheLibScreenIsVerifiedByThePlatformAndReachesTheGame() throws Exception {
        GameSdkActivity activity = loggedIn(Robolectric.buildActivity(GameSdkActivity.class));
        String token = AppPrefs.getLoginToken(activity);
        // The saved lib token maps to a platform token in libTokens, and the user id is stored
        // under channel id 567 plus that token.
        String userId = ShellApi.users.get("567:" + ShellApi.libTokens.get(token));
        assertEquals(userId, activity.userId);
        // The login callback's argument is the channel id 567 followed directly by the user id.
        assertEquals(Arrays.asList("sdkBackInit(1, )", "sdkBackLogin(1, 567" + userId + ")"), GameHelper.calls);
        assertTrue(activity.isSwitchAccount());
    }

    @Test
    public void switchAccountLogsOutOfLSCoreAndTellsTheGame() throws Exception {
        GameSdkActivity activity = loggedIn(Robolectric.buildActivity(GameSdkActivity.class));
        activity.switchAccount();
        // A third call is the switch-account callback.
        TestApp.pump(() -> GameHelper.calls.size() == 3);
        assertTrue(coreLog().contains("GameCore logout()"));
        // Logging out leaves the stored lib token empty, not absent.
        assertEquals("", AppPrefs.getLoginToken(activity));
        assertEquals("sdkBackSwitchAccount(1, )", GameHelper.calls.get(2));
    }

    @Test
    public void payOnTheChannelRouteOpensTheLibPayPageWhoseResultReachesTheGame() throws Exception {
        // Adding 567 sends pay through the channel route; the finally block clears it so other
        // tests keep the default route.
        ShellApi.channelPayRoutes.add("567");
        try {
            GameSdkActivity activity = loggedIn(Robolectric.buildActivity(GameSdkActivity.class));
            NoticeActivity paid = payPage(activity);
            String url = paid.getIntent().getStringExtra("url_web_pay");
            // The order id is the last path segment of the page's pay address.
            JSONObject order = LsPayApi.orders.get(url.substring(url.lastIndexOf('/') + 1));
            assertEquals(600.0, order.getDouble("money"), 0);
            assertEquals("张三", order.getString("drname"));
            // The order is marked paid on the server before the page reports success.
            LsPayApi.markPaid(url.substring(url.lastIndexOf('/') + 1));
            ProgressWebView web = view(paid, "ls_notice_webview");
            ((ProgressWebView.WebJsObj) shadowOf(web).getJavascriptInterface("SdkWeb")).paycallback("{\"code\":0,\"msg\":\"支付成功\"}");
            TestApp.pump(() -> logged("收到回调支付成功:"));
            assertTrue(logged("收到回调支付成功:"));
            // A success result from the page also closes it.
            assertTrue(paid.isFinishing());

            // Back from the page: the payment ends as a failure.
            NoticeActivity left = payPage(activity);
            left.onBackPressed();
            TestApp.pump(() -> logged("收到回调支付失败:"));
            assertTrue(logged("收到回调支付失败:"));
        } finally {
            ShellApi.channelPayRoutes.clear();
        }
    }

    private NoticeActivity payPage(GameSdkActivity activity) throws Exception {
        activity.pay("1#60钻石#钻石#6#0#100#3#三服#r1#张三#10#0#cp$$x#game.example");
        // peek leaves the intent in place, so the getNextStartedActivity call below still gets it.
        TestApp.pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), page.getComponent().getClassName());
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, page).setup().get();
        // The page loads its address 200 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return notice;
    }

    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag("GameSdkActivity").stream().anyMatch(item -> item.msg.startsWith(prefix));
    }

    @Test
    public void exitConfirmedInTheLibDialogsEndsTheGame() throws Exception {
        GameSdkActivity activity = started(Robolectric.buildActivity(GameSdkActivity.class));
        activity.sdkexit();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer only closes the question; the game keeps running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        activity.sdkexit();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the hand-off to the platform's exit run, so its quit dialog exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The SDK's question hands over to the platform's exit, whose own quit dialog asks again.
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        TestApp.assertExits(() -> quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesLSCore() throws Exception {
        ActivityController<GameSdkActivity> controller = Robolectric.buildActivity(GameSdkActivity.class);
        started(controller);
        // Clearing the log leaves only the lifecycle entries produced below in coreLog.
        ShadowLog.clear();
        controller.pause().stop().restart().resume().newIntent(new Intent()).pause().stop().destroy();
        // restart() produces onRestart followed by onStart, and the new intent comes between
        // resume and the second pause.
        assertEquals(Arrays.asList("GameCore onPause()", "GameCore onStop()", "GameCore onRestart()", "GameCore onStart()",
                "GameCore onResume()", "GameCore onNewIntent()", "GameCore onPause()", "GameCore onStop()", "GameCore onDestroy()"),
                coreLog());
    }
}
