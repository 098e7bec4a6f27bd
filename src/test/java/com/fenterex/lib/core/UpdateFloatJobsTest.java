/*
 * Exercises the jobs the SDK runs on the game's window. The update check goes from a published
 * release through download, md5 check and install intent, including a leftover bad file and a
 * resume that gets the whole file back. The welfare and float balls are found among the views
 * added to the window manager, and the exit and notice dialogs are checked too. Ad reports go to
 * AppLog, GDTAction and GismSDK, chosen by the application class set through @Config and by a
 * channel block in a temp file returned as the package code path. A four-finger swipe opens the
 * debug panel. Static switches are reset both before and after each test.
 */
package com.fenterex.lib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.fenterex.lib.core.LSCoreTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.view.ViewGroup;
import com.fenterex.GismTracker;
import com.fenterex.lib.ad.gdt.GDTApplication;
import com.fenterex.lib.ad.gdt.GDTUtil;
import com.fenterex.lib.ad.uc.UCApplication;
import com.fenterex.lib.config.Flags;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.views.weidgets.DebugDialog;
import com.bytedance.applog.AppLog;
import com.gism.sdk.GismSDK;
import com.qq.gdt.action.GDTAction;
import org.robolectric.annotation.Config;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import android.widget.Button;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.dialog.startup.UpdateHelper;
import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;
import com.fenterex.lib.moudle.login.view.popview.FloatView;
import com.fenterex.lib.moudle.login.view.popview.FloatWindowService;
import com.fenterex.lib.utils.fileprovider.LSUpdateProvider;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.weidgets.FloatWelfareView;
import com.fenterex.lib.views.weidgets.LSExitDialog;
import com.fenterex.lib.views.weidgets.LSNoticeDialog;
import com.fenterex.lib.views.weidgets.WelfareDialog;
import com.game.sdkkn.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.nio.file.Files;

import com.fenterex.lib.config.AppConfig;
import com.fenterex.lib.update.window.FloatWelfareManager;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.views.weidgets.LSDialogTips;
import com.fenterex.lib.views.weidgets.LSUpdateDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.LsApi;
import backend.LsUpdateApi;

/** The com.fenterex.lib jobs on the game window: update, welfare ball, float ball and menu, exit/notice dialogs, debug panel, ad reports. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFloatJobsTest {
    /**
     * Game callback events in arrival order, filled by the recorder added in setUp.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first files dir it saw; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        LsApi.install();
        LsUpdateApi.install();
        // A fresh process: a notice page or menu that another test class left open does not hide this test's ball.
        ReferResolver.noticeShowing = false;
        ReferResolver.floatMenuShowing = false;
        // giftSwitch 0 keeps the welfare ball away unless a test turns it on; adLog "1" leaves ad
        // reports on.
        LsApi.maintenance = null;
        LsApi.release = null;
        LsApi.giftSwitch = 0;
        LsApi.adLog = "1";
        AppConfig.giftEnabled = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LSCore.getInstance().addCallback(LSCoreTest.recorder(events));
    }

    @After
    public void tearDown() {
        LSCore.getInstance().onDestroy();
        // Cleared after the test too, so a server switch that one test turns on does not change
        // the next class's tests.
        LsApi.release = null;
        LsApi.giftSwitch = 0;
        LsApi.adLog = "1";
        LsUpdateApi.ignoreRange = false;
        LsUpdateApi.noLength = false;
    }

    private void initAndWait() throws InterruptedException {
        LSCore.getInstance().init(activity);
        waitFor(() -> events.contains("init 0 初始化成功！"));
        // Four simulated seconds let the dialogs and windows that startup posts appear before the
        // test looks for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        // getShownDialogs also lists dialogs shown earlier and since dismissed, so only one still
        // showing is returned. The result is null if none is.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return (T) dialog;
            }
        }
        return null;
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    @Test
    public void updateOnMobileDataAsksFirstThenDownloadsChecksAndInstalls() throws Exception {
        // Repeating a unique text gives a file of some kilobytes that no earlier run has saved.
        byte[] apk = ("game build 2.0 " + System.nanoTime()).repeat(500).getBytes();
        // false publishes an optional release; the forced test passes true.
        JSONObject release = LsUpdateApi.publish("2.0", false, apk);
        initAndWait();

        LSUpdateDialog update = shown(LSUpdateDialog.class);
        assertNotNull(update);
        view(update, "ls_btn_dialog_update").performClick();
        // Robolectric's default network is mobile (2G): the tips dialog asks before downloading.
        LSDialogTips tips = shown(LSDialogTips.class);
        assertNotNull(tips);
        view(tips, "ls_tips_continue").performClick();

        // peek waits without removing the intent, and get then removes it for the checks.
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.game.sdkkn.ls.updateprovider", install.getData().getAuthority());
        // The install points through the update provider's authority to the saved file, named
        // game-<version>.apk.
        assertTrue(install.getData().getPath().endsWith("game-2.0.apk"));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // The md5 the release published is the one UpdateHelper holds for checking the download.
        assertEquals(release.getString("file_md5"), UpdateHelper.fileMd5);

        // Closing the optional update returns to the game, where login goes on.
        view(update, "ls_img_dialog_close").performClick();
        assertFalse(update.isShowing());
        LSCore.getInstance().login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateCannotBeClosedAndABadFileIsDeletedNotInstalled() throws Exception {
        byte[] apk = ("game build 3.0 " + System.nanoTime()).repeat(300).getBytes();
        LsUpdateApi.publish("3.0", true, apk);
        // An earlier download of the right size but other bytes: it counts as done and is checked first.
        File old = new File(LSUpdateProvider.getDownloadDir(activity), "game-3.0.apk");
        // Zero bytes of the right length: saving that length under the file's name makes the file
        // count as fully downloaded, so init checks it at once.
        Files.write(old.toPath(), new byte[apk.length]);
        UpdateHelper.saveLongPref(activity, old.getName(), apk.length);
        initAndWait();

        LSUpdateDialog update = shown(LSUpdateDialog.class);
        assertNotNull(update);
        // The md5 check fails, so the file is deleted, no install starts, and the button offers a
        // new download.
        assertFalse(old.exists());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        Button button = (Button) view(update, "ls_btn_dialog_update");
        assertEquals(activity.getString(R.string.ls_restart_download), button.getText().toString());
        // A forced update hides its close icon and ignores back.
        assertEquals(View.INVISIBLE, view(update, "ls_img_dialog_close").getVisibility());
        update.onBackPressed();
        assertTrue(update.isShowing());

        // On wifi a new download starts without asking; the good file is installed.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is switched to wifi before the click, so the download starts without the
        // tips dialog.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        button.performClick();
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        // The file is rewritten with the published bytes. The dialog stays up because the update
        // is forced.
        assertArrayEquals(apk, Files.readAllBytes(old.toPath()));
        assertTrue(update.isShowing());
    }

    @Test
    public void resumeFromAServerThatIgnoresRangeAndSendsNoLengthGetsTheWholeFile() throws Exception {
        byte[] apk = ("game build 4.0 " + System.nanoTime()).repeat(300).getBytes();
        LsUpdateApi.publish("4.0", false, apk);
        // An earlier download stopped halfway; the server answers the resume with the whole file, chunked.
        File part = new File(LSUpdateProvider.getDownloadDir(activity), "game-4.0.apk");
        // Half the file remains on disk. Appending the whole reply to it would give 1.5 times the
        // file's length, so matching bytes show the reply replaced it.
        Files.write(part.toPath(), Arrays.copyOf(apk, apk.length / 2));
        LsUpdateApi.ignoreRange = true;
        LsUpdateApi.noLength = true;
        initAndWait();

        Button button = (Button) view(shown(LSUpdateDialog.class), "ls_btn_dialog_update");
        button.performClick();
        view(shown(LSDialogTips.class), "ls_tips_continue").performClick();
        // The wait also ends when the button reverts to its restart text, so a failed download
        // ends the test instead of hanging it.
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null
                || button.getText().toString().equals(activity.getString(R.string.ls_restart_download)));
        assertTrue(part.exists());
        assertArrayEquals(apk, Files.readAllBytes(part.toPath()));
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    private static void tap(View view) {
        // Down and up at the same point 50 ms apart form a touch with no movement. The idle then
        // runs the work the tap posts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T onWindow(Class<T> type) {
        // Overlays such as the balls are added through WindowManager, not the activity's view
        // tree, so they are searched there.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return (T) view;
            }
        }
        return null;
    }

    @Test
    public void welfareBallOpensTheWelfarePageWhoseRedPointCallTogglesTheDot() throws Exception {
        LsApi.giftSwitch = 1;
        initAndWait();

        FloatWelfareView ball = onWindow(FloatWelfareView.class);
        assertNotNull(ball);
        tap(ball);
        WelfareDialog welfare = shown(WelfareDialog.class);
        assertNotNull(welfare);
        WebView page = (WebView) view(welfare, "ls_notice_webview");
        // The loaded URL is the assert message, so a failure shows which page opened.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/ball/index?refer=1.2.1.1"));

        View dot = ball.findViewById(ResourceUtil.getId(activity, "ls_float_welfare_red_point"));
        Object bridge = shadowOf(page).getJavascriptInterface("mengyou");
        // The bridge is looked up on its runtime class, and setAccessible lets the call work even
        // if that class is not public.
        Method redPoint = bridge.getClass().getMethod("redPointImageIsIcon", int.class);
        redPoint.setAccessible(true);
        // 0 hides the red dot and 1 shows it; the change is posted, so the looper is idled before
        // each check.
        redPoint.invoke(bridge, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
        redPoint.invoke(bridge, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Back first steps back through the page's history; a welfare window made not cancelable stays so.
        shadowOf(page).setCanGoBack(true);
        welfare.onBackPressed();
        assertTrue(welfare.isShowing());
        // While the page can go back, back calls goBack once and leaves the dialog open.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(shadowOf(WelfareDialog.create(activity, false, ApiUrls.myIndexUrl)).isCancelable());
    }

    @Test
    public void welfareBallReleasedBeforeItsWindowIsAddedShowsOnTheNextStart() throws Exception {
        // The game closes before the ball's posted add has run, then starts again.
        FloatWelfareManager.getInstance().show(activity, false, null);
        // onDestroy runs before the looper has run the ball's posted add.
        LSCore.getInstance().onDestroy();
        LsApi.giftSwitch = 1;
        initAndWait();
        // After the restart with giftSwitch 1, the ball is on the window again.
        assertNotNull(onWindow(FloatWelfareView.class));
    }

    /** Signs in the way a game's own account reaches the SDK (logAction → /user/loginlog → LoginResultHandler). */
    private void signIn() throws Exception {
        // A fresh open id each time makes this a new game account.
        LSCore.getInstance().logAction(activity, new LSLogActionData.Login("open-" + System.nanoTime(), "ext"));
        waitFor(() -> LSCore.getInstance().isLogin(activity));
    }

    /** Starts the SDK, signs in and shows the float ball (the user allows overlays); runs the ball's service. */
    private ServiceController<FloatWindowService> showFloatSignedIn() throws Exception {
        initAndWait();
        signIn();
        // The ball needs overlay permission, so it is granted before showFloat.
        ShadowSettings.setCanDrawOverlays(true);
        LSCore.getInstance().showFloat(activity);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services, so the ball's service is built from the
        // captured intent and started by hand.
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
        waitFor(() -> onWindow(FloatView.class) != null);
        return service;
    }

    @Test
    public void floatBallOpensTheMenuWithItsTabsAndGoesOnDestroyFloat() throws Exception {
        ServiceController<FloatWindowService> service = showFloatSignedIn();

        FloatView ball = onWindow(FloatView.class);
        // Tapping the small logo starts FloatMenuActivity, opening first on the personal centre
        // page.
        tap(ball.findViewById(ResourceUtil.getId(activity, "ls_float_img_small_logo")));
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(FloatMenuActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<FloatMenuActivity> menu = Robolectric.buildActivity(FloatMenuActivity.class, open).setup();
        WebView page = menu.get().findViewById(ResourceUtil.getId(activity, "ls_webview_common_my"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ApiUrls.myIndexUrl, shadowOf(page).getLastLoadedUrl());
        // The ball stays off the screen while the menu is open.
        waitFor(() -> onWindow(FloatView.class) == null);

        // Each tab loads its own address into the same web view.
        menu.get().findViewById(ResourceUtil.getId(activity, "ls_layout_float_menu_gift")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ApiUrls.giftIndexUrl, shadowOf(page).getLastLoadedUrl());
        menu.get().findViewById(ResourceUtil.getId(activity, "ls_layout_float_menu_more")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ApiUrls.moreIndexUrl, shadowOf(page).getLastLoadedUrl());
        menu.get().finish();
        menu.destroy();
        // Finishing and destroying the menu puts the ball back on the window.
        waitFor(() -> onWindow(FloatView.class) != null);

        // The menu opens again on the last tab.
        FloatMenuActivity again = Robolectric.buildActivity(FloatMenuActivity.class, open).setup().get();
        WebView againPage = again.findViewById(ResourceUtil.getId(activity, "ls_webview_common_my"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ApiUrls.moreIndexUrl, shadowOf(againPage).getLastLoadedUrl());
        again.finish();

        // destroyFloat stops the service. service.destroy then runs its teardown, which removes
        // the ball.
        LSCore.getInstance().destroyFloat(activity);
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(onWindow(FloatView.class));
    }

    @Test
    public void floatBallHidesOnceTheAccountIsSignedOut() throws Exception {
        ServiceController<FloatWindowService> service = showFloatSignedIn();

        // Signed out without destroyFloat, as when the current account is deleted in the account list.
        CoreData.getInstance().setLogin(false);
        // The token is emptied too; the ball hides while its service is still running.
        AppPrefs.setLoginToken(activity, "");
        waitFor(() -> onWindow(FloatView.class) == null);
        service.destroy();
    }

    @Test
    public void exitDialogExitsTheGameAndItsGiftButtonOpensTheGiftCenter() throws Exception {
        initAndWait();
        signIn();
        LSExitDialog exit = new LSExitDialog(activity);
        exit.show();
        view(exit, "ls_layout_gift").performClick();
        // The dialog's context is the activity, so the gift centre is started through the
        // activity's shadow. The dialog closes as it opens it.
        Intent gift = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloatMenuActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals(ApiUrls.giftIndexUrl, gift.getStringExtra("key_url"));
        assertFalse(exit.isShowing());

        exit = new LSExitDialog(activity);
        exit.show();
        view(exit, "ls_img_close").performClick();
        assertFalse(exit.isShowing());
        assertFalse(events.contains("exit"));

        // The same dialog is shown again after close.
        exit.show();
        view(exit, "ls_btn_exit_game").performClick();
        assertEquals("exit", events.get(events.size() - 1));
        // The exit button reports exit and empties the stored token.
        assertEquals("", GameCore.getToken(activity));
    }

    @Test
    public void noticeDialogShowsItsPageAndCloses() throws Exception {
        LSNoticeDialog notice = new LSNoticeDialog(activity);
        notice.setUrl("https://m.example.test/notice/1");
        notice.show();
        // The page load is posted, so a second of looper time runs before the URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView page = (WebView) view(notice, "ls_m_webview_notice");
        assertEquals("https://m.example.test/notice/1", shadowOf(page).getLastLoadedUrl());
        view(notice, "ls_img_dialog_close").performClick();
        assertFalse(notice.isShowing());
    }

    /** An APK file whose channel block (read by ChannelReader) names {@code refer}, as channel packaging appends it. */
    static String channelApk(String refer) {
        try {
            File apk = File.createTempFile("channel", ".apk");
            apk.deleteOnExit();
            byte[] payload = refer.getBytes(StandardCharsets.UTF_8);
            ByteBuffer block = ByteBuffer.allocate(payload.length + 12).order(ByteOrder.LITTLE_ENDIAN)
                    .put(payload).putShort((short) payload.length).put((byte) 0)
                    .put("1.1".getBytes(StandardCharsets.UTF_8)).putShort((short) 3).put("MCPT".getBytes(StandardCharsets.UTF_8));
            Files.write(apk.toPath(), block.array());
            return apk.getPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The game's activity in an APK packed for an AppLog channel. */
    public static class AppLogChannelGame extends Activity {
        @Override
        public String getPackageCodePath() {
            // Each call writes a new temp file with the same channel block.
            return channelApk("1.25.1.1");
        }
    }

    /** GDTApplication as the application class, in an APK packed for a GDT channel. */
    public static class GdtChannelGame extends GDTApplication {
        @Override
        public String getPackageCodePath() {
            return channelApk("1.30.1.1");
        }
    }

    private void initOnAdChannel() throws Exception {
        // GDTApplication.onCreate, before the test, started GDT.
        assertEquals("init 1108610", GDTAction.actions.get(GDTAction.actions.size() - 1));
        AppLog.events.clear();
        GDTAction.actions.clear();
        // Both lists are cleared first, so only this start's reports count. The activity is
        // AppLogChannelGame, so the AppLog channel is read from its code path.
        activity = Robolectric.buildActivity(AppLogChannelGame.class).setup().get();
        initAndWait();
    }

    private static void waitForAds(int appLog, int gdt) throws InterruptedException {
        // Waits for at least these counts, so extra entries never block the wait.
        waitFor(() -> AppLog.events.size() >= appLog && GDTAction.actions.size() >= gdt);
    }

    @Test
    @Config(application = GdtChannelGame.class)
    public void adReportsReachAppLogAndGdtOnTheirChannels() throws Exception {
        initOnAdChannel();
        waitForAds(1, 1);
        assertEquals(List.of("init 100861 mengyou"), AppLog.events);
        assertEquals(List.of("START_APP {\"length_of_stay\":1}"), GDTAction.actions);

        LSCore.getInstance().logAction(activity, new LSLogActionData.Reg("open-" + System.nanoTime(), "ext", "zhanghao"));
        LSCore.getInstance().logAction(activity, new LSLogActionData.Order("o1", "ext", 600, "gem", "g1", 1, "alipay", "CNY", "s1", "server 1", "r1", "hero", "10"));
        int events = LsApi.roleEvents.size();
        LSLogActionData.Pay pay = new LSLogActionData.Pay("o1", "ext", 600, "gem", "g1", 1, "alipay", "CNY", "s1", "server 1", "r1", "hero", "10");
        LSCore.getInstance().logAction(activity, pay);
        waitForAds(3, 4);
        // The AppLog purchase shows 6 for the 600 given, while GDT's value keeps 600.
        assertEquals(List.of("register zhanghao true", "purchase null gem g1 1 alipay CNY true 6"), AppLog.events.subList(1, 3));
        assertEquals(List.of("REGISTER", "COMPLETE_ORDER", "PURCHASE {\"value\":600}"), GDTAction.actions.subList(1, 4));
        // Both purchases are also sent to the SDK server as event 27.
        waitFor(() -> LsApi.roleEvents.size() == events + 2);
        // Each purchase's amount travels in dext.
        assertEquals(List.of(600, 600), List.of(LsApi.roleEvents.get(events).getInt("dext"), LsApi.roleEvents.get(events + 1).getInt("dext")));

        // Packed with adLogNotPayAmount=1, GDT reports the purchase and its event 27 without the amount.
        GDTUtil.getInstance().init(activity.getApplication(), "1108610", "deko0nmm8zpqejf2jks", false, false, (short) 20, true, false, false, "1.30.1.1");
        LSCore.getInstance().logAction(activity, pay);
        // The same pay again, after GDTUtil is started again with different arguments, adds two
        // role events and one GDT action.
        waitFor(() -> LsApi.roleEvents.size() == events + 4 && GDTAction.actions.size() == 6);
        assertEquals("PURCHASE", GDTAction.actions.get(5));
        // Of the two new role events, only one carries dext.
        assertEquals(1, LsApi.roleEvents.subList(events + 2, events + 4).stream().filter(e -> e.has("dext")).count());
    }

    @Test
    @Config(application = GdtChannelGame.class)
    public void serverAdLogSwitchTurnsTheAdReportsOff() throws Exception {
        // adLog "2" from the server turns ad reporting off.
        LsApi.adLog = "2";
        initOnAdChannel();
        LSCore.getInstance().logAction(activity, new LSLogActionData.Reg("open-" + System.nanoTime(), "ext", "zhanghao"));
        LSCore.getInstance().logAction(activity, new LSLogActionData.Pay("o2", "ext", 600, "gem", "g1", 1, "alipay", "CNY", "s1", "server 1", "r1", "hero", "10"));
        // The looper runs two simulated seconds and the thread sleeps a real 200 ms, so background
        // reports have had their chance to arrive before the lists are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(200);
        assertTrue(AppLog.events.toString(), AppLog.events.stream().noneMatch(e -> e.startsWith("register") || e.startsWith("purchase")));
        // GDT has no actions at all, not even START_APP, since the list was cleared before this
        // start.
        assertEquals(List.of(), GDTAction.actions);
    }

    @Test
    @Config(application = UCApplication.class)
    public void gismStartsWhenUCApplicationIsTheApplication() {
        // UCApplication starts GismSDK when the application is created, before the test body runs.
        assertTrue(GismSDK.events.contains("init 100862 mengyou"));
        GismSDK.events.clear();
        GismTracker.getInstance().reportRegister("zhanghao");
        assertEquals(1, GismSDK.events.size());
    }

    private static MotionEvent fingers(int action, int count, float y) {
        // Pointer i has id i and sits at x = 100 + 100·i, so four fingers sit at x 100, 200, 300
        // and 400, all at the same y.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 100 * i;
            coords[i].y = y;
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    @Config(application = GdtChannelGame.class)
    public void fourFingerSwipeOnTheLoginScreenOpensTheDebugPanelWhoseButtonsReport() throws Exception {
        initOnAdChannel();
        waitForAds(1, 1);
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        login.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 1, 100));
        for (int count = 2; count <= 4; count++) {
            // Each new finger's index goes in the action's pointer-index bits; for the fourth
            // finger that is 3 << ACTION_POINTER_INDEX_SHIFT.
            login.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT), count, 100));
        }
        // The wait is real time: every event from fingers has event time 0, so only the wall clock
        // can show the fingers were held for over three seconds.
        Thread.sleep(3100);
        // All four fingers move 600 px down, from y 100 to 700, and then one lifts.
        login.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 4, 700));
        login.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (3 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 4, 700));

        DebugDialog debug = shown(DebugDialog.class);
        assertNotNull(debug);
        ViewGroup buttons = (ViewGroup) debug.getWindow().getDecorView().findViewById(android.R.id.content);
        // The buttons are the children of the content's first child. In order, 0 reports a
        // register, 1 a purchase, and 3 switches the log flag.
        buttons = (ViewGroup) buttons.getChildAt(0);
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        waitForAds(3, 3);
        // The debug purchase reports 1 to AppLog and a value of 100 to GDT, the same ratio as 6 to
        // 600 above.
        assertEquals(List.of("register zhanghao true", "purchase null null null 1 qianbao ¥ true 1"), AppLog.events.subList(1, 3));
        assertEquals(List.of("REGISTER", "PURCHASE {\"value\":100}"), GDTAction.actions.subList(1, 3));

        Flags.logEnabled = false;
        // Flags.logEnabled is set false first, so the click visibly turns it on.
        buttons.getChildAt(3).performClick();
        assertTrue(Flags.logEnabled);
    }
}
