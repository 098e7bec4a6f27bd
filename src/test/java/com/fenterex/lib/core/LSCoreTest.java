/*
 * Runs LSCore's startup, error reporting, game helper, pay request and lifecycle paths against the
 * LsApi backend under Robolectric. setUp installs the backend with maintenance off and onlineTj
 * "0", marks storage mounted, grants storage and phone permissions, and registers a recorder that
 * writes each callback into events. tearDown calls onDestroy on the shared LSCore instance after
 * every test. Work done on HTTP threads is awaited with waitFor, which advances the main looper
 * between checks. Most tests begin with initAndWait and then check events and static SDK fields.
 */
package com.fenterex.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fenterex.lib.LSListener;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.config.AppConfig;
import com.fenterex.lib.dialog.startup.CoreInitializer;
import com.fenterex.lib.dialog.startup.SplashDialog;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.service.OnlineService;
import com.fenterex.lib.utils.CrashHandler;
import com.fenterex.lib.utils.ErrorReporter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import backend.LsApi;

@RunWith(RobolectricTestRunner.class)
public class LSCoreTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        LsApi.install();
        // With maintenance null the backend accepts init. initFailsWhenTheServerRefuses sets a
        // text to make it refuse.
        LsApi.maintenance = null;
        // The lifecycle test sets onlineTj to "41" before its own init. Every other test keeps
        // "0".
        LsApi.onlineTj = "0";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The recorder is added before any init, so the init callback always lands in events.
        LSCore.getInstance().addCallback(recorder(events));
    }

    @After
    public void tearDown() {
        LSCore.getInstance().onDestroy();
    }

    /** A game's listener that records each callback as text in {@code events}. */
    static LSListener recorder(List<String> events) {
        return new LSListener() {
            public void init(int code, String msg) { events.add("init " + code + " " + msg); }
            public void login(int code, String msg) { events.add("login " + code + " " + msg); }
            public void logout() { events.add("logout"); }
            public void paySuccess(int code, String msg) { events.add("pay " + code + " " + msg); }
            public void payCancel() { events.add("payCancel"); }
            public void exit() { events.add("exit"); }
        };
    }

    /** Runs the main looper (and its clock) until the condition holds; the HTTP calls run on worker threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the main looper clock on by 100 ms and sleeps 10 ms of real time for
        // the workers. After at most 1000 rounds the condition is asserted, so a wait that never
        // holds fails as "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void initAndWait() throws InterruptedException {
        LSCore.getInstance().init(activity);
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("init")));
        // Nothing further may arrive, e.g. a second init from the OAID wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void initReportsSuccessOnceAndAppliesTheServerSwitches() throws Exception {
        // The backend's login switch is 1 while the local value starts at 0. After init the local
        // value must be 1.
        LsApi.loginSwitch = 1;
        AppConfig.loginEnabled = 0;
        initAndWait();

        // Exactly one event is expected, so a second init callback fails this check.
        assertEquals(List.of("init 0 初始化成功！"), events);
        assertEquals("10086", CoreInitializer.gameData.getAppid());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SplashDialog);
        assertTrue(GameCore.sdkapi instanceof CorePlatform);
        assertEquals(1, AppConfig.loginEnabled);
        assertTrue(ApiUrls.privacyUrl, ApiUrls.privacyUrl.startsWith("https://m.") && ApiUrls.privacyUrl.endsWith("/help/privacy?refer=1.2.1.1"));
    }

    @Test
    public void permissionAnswerReachesInitWithoutTheActivityForwardingIt() throws Exception {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // With storage denied, init has to ask for it before it can go on.
        shadowOf(activity.getApplication()).denyPermissions(storage);
        LSCore.getInstance().init(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // The system's permission dialog answers "deny" to what was asked; startup goes on regardless.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The request shows up as a started activity for result, whose names extra lists the asked
        // permissions in order.
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(List.of(storage), List.of(names));
        // A result of -1 is PERMISSION_DENIED for each of the two storage permissions.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1, -1}));
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("init")));

        // Init still reports success even though the activity never forwarded the permission
        // result.
        assertEquals(List.of("init 0 初始化成功！"), events);
    }

    @Test
    public void initFailsWhenTheServerRefuses() throws Exception {
        // Any non-null maintenance text makes the backend refuse init.
        LsApi.maintenance = "停服维护";
        initAndWait();

        assertEquals(List.of("init -1 初始化失败"), events);
    }

    @Test
    public void savedErrorReportIsUploadedAndDeletedOnInit() throws Exception {
        // A fresh process: only its first successful upload deletes the saved reports.
        Field once = CrashHandler.class.getDeclaredField("enabled");
        once.setAccessible(true);
        once.set(null, true);
        Properties report = new Properties();
        report.put("error", "java.lang.IllegalStateException: saved " + System.nanoTime());
        report.put("url", "");
        report.put("type", "2");
        // The report is saved as a .properties file in the files directory, and exactly one such
        // file must exist before init.
        ErrorReporter.report(activity, report);
        File[] saved = activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".properties"));
        assertEquals(1, saved.length);

        initAndWait();
        // The upload happens in the background, so the test waits for the saved file to be
        // deleted.
        waitFor(() -> !saved[0].exists());

        // The uploaded report carries the error text as "ext" and type "2".
        assertTrue(LsApi.reports.stream().anyMatch(r -> r.optString("ext").equals(report.get("error")) && r.optString("type").equals("2")));
    }

    @Test
    public void aCrashIsReportedThenPassedOnToThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passed = new ArrayList<>();
        // A previous handler is installed before init, so the crash handler set up by init has one
        // to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passed.add(e));
        try {
            initAndWait();
            IllegalStateException crash = new IllegalStateException("crash " + System.nanoTime());
            // Calling the current default handler directly must pass the very same Throwable to
            // the previous handler, and a report must also be uploaded.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(List.of(crash), passed);
            waitFor(() -> LsApi.reports.stream().anyMatch(r -> r.optString("ext").contains(crash.getMessage())));
        } finally {
            // The JVM-wide default handler is restored whatever the outcome.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void gameHelpersReadTheSdkStateAndTheLoggedInAccount() throws Exception {
        initAndWait();
        assertEquals("5.0.7", GameCore.getSDKVersion());
        assertEquals("1.2.1.1", GameCore.getRefer(activity));
        String dev = GameCore.getSDKDev(activity);
        // The device id is 32 lowercase hex digits and must stay the same on a second call.
        assertTrue(dev, dev.matches("[0-9a-f]{32}"));
        assertEquals(dev, GameCore.getSDKDev(activity));

        String openId = "open-" + System.nanoTime();
        // A login action with a fresh openId leads the backend to hold an account under that
        // openId. isLogin turns true once the reply is handled.
        LSCore.getInstance().logAction(activity, new LSLogActionData.Login(openId, "ext"));
        waitFor(() -> LSCore.getInstance().isLogin(activity));

        JSONObject user = LsApi.accounts.get(openId);
        assertEquals(user.getString("token"), GameCore.getToken(activity));
        // The uid is an int on the server and is compared here as a string.
        assertEquals(user.getInt("uid") + "", GameCore.getUserId(activity));
        assertEquals(user.getString("nick_name"), GameCore.getUserName(activity));
    }

    @Test
    public void paySecondRequestAnswersWithTheServerReply() throws Exception {
        initAndWait();
        List<String> replies = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("money", "600");
        params.put("puid", "p1");
        GameCore.paySecondRequest(activity, ApiUrls.payLogUrl, params, replies::add);
        waitFor(() -> replies.size() == 1);

        JSONObject ok = new JSONObject(replies.get(0));
        assertEquals(0, ok.getInt("code"));
        // The reply id equals the payLogs count, so the new entry is the last one, and its money
        // is "600".
        assertEquals(LsApi.payLogs.size(), ok.getJSONObject("data").getInt("id"));
        assertEquals("600", LsApi.payLogs.get(LsApi.payLogs.size() - 1).getString("money"));
    }

    @Test
    public void lifecycleReachesThePlatformAndTheOnlineService() throws Exception {
        LsApi.onlineTj = "41";
        initAndWait();
        List<String> calls = new ArrayList<>();
        // The platform is replaced with one that records the four lifecycle calls.
        GameCore.sdkapi = new CorePlatform(activity, new GameData(), null) {
            @Override public void onStop() { calls.add("stop"); }
            @Override public void onRestart() { calls.add("restart"); }
            @Override public void onResume() { calls.add("resume"); }
            @Override public void onPause() { calls.add("pause"); }
        };
        // The game's role report starts the online service; the test runs the service itself.
        JSONObject role = new JSONObject().put("eid", 32).put("drid", "r1");
        LSCore.getInstance().reportData(role);
        // Reporting a role with eid 32 starts OnlineService through the application. The test
        // takes the started intent and runs the service itself.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(OnlineService.class.getName(), started.getComponent().getClassName());
        // The service is created and given one start command with flags 0 and startId 1.
        OnlineService service = Robolectric.buildService(OnlineService.class, started).create().startCommand(0, 1).get();
        assertTrue(service.running);

        LSCore.getInstance().onPause();
        LSCore.getInstance().onStop();
        shadowOf(Looper.getMainLooper()).idle();
        // Pause then stop must halt the service, and restart then resume must set it running
        // again.
        assertFalse(service.running);
        LSCore.getInstance().onRestart();
        LSCore.getInstance().onResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.running);
        // The platform saw the four calls in the order they were made.
        assertEquals(List.of("pause", "stop", "restart", "resume"), calls);
    }
}
