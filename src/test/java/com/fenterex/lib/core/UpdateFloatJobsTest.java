package com.fenterex.lib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import com.fenterex.lib.LSListener;
import com.fenterex.lib.config.AppConfig;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.LsApi;
import backend.LsUpdateApi;

/** The com.fenterex.lib jobs on the game window: update, welfare ball, float ball and menu, exit/notice dialogs, debug panel, ad reports. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFloatJobsTest {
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
        LsApi.maintenance = null;
        LsApi.release = null;
        LsApi.giftSwitch = 0;
        AppConfig.giftEnabled = 0;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LSCore.getInstance().addCallback(new LSListener() {
            public void init(int code, String msg) { events.add("init " + code); }
            public void login(int code, String msg) { events.add("login " + code); }
            public void logout() { events.add("logout"); }
            public void paySuccess(int code, String msg) { events.add("pay " + code); }
            public void payCancel() { events.add("payCancel"); }
            public void exit() { events.add("exit"); }
        });
    }

    @After
    public void tearDown() {
        LSCore.getInstance().onDestroy();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void initAndWait() throws InterruptedException {
        LSCore.getInstance().init(activity);
        waitFor(() -> events.contains("init 0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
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
        byte[] apk = ("game build 2.0 " + System.nanoTime()).repeat(500).getBytes();
        JSONObject release = LsUpdateApi.publish("2.0", false, apk);
        initAndWait();

        LSUpdateDialog update = shown(LSUpdateDialog.class);
        assertNotNull(update);
        view(update, "ls_btn_dialog_update").performClick();
        // Robolectric's default network is mobile (2G): the tips dialog asks before downloading.
        LSDialogTips tips = shown(LSDialogTips.class);
        assertNotNull(tips);
        view(tips, "ls_tips_continue").performClick();

        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.game.sdkkn.ls.updateprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("game-2.0.apk"));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(release.getString("file_md5"), UpdateHelper.fileMd5);
    }

    @Test
    public void forcedUpdateCannotBeClosedAndABadFileIsDeletedNotInstalled() throws Exception {
        byte[] apk = ("game build 3.0 " + System.nanoTime()).repeat(300).getBytes();
        LsUpdateApi.publish("3.0", true, apk);
        // An earlier download of the right size but other bytes: it counts as done and is checked first.
        File old = new File(LSUpdateProvider.getDownloadDir(activity), "game-3.0.apk");
        Files.write(old.toPath(), new byte[apk.length]);
        UpdateHelper.saveLongPref(activity, old.getName(), apk.length);
        initAndWait();

        LSUpdateDialog update = shown(LSUpdateDialog.class);
        assertNotNull(update);
        assertFalse(old.exists());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        Button button = (Button) view(update, "ls_btn_dialog_update");
        assertEquals(activity.getString(R.string.ls_restart_download), button.getText().toString());
        assertEquals(View.INVISIBLE, view(update, "ls_img_dialog_close").getVisibility());
        update.onBackPressed();
        assertTrue(update.isShowing());

        // On wifi a new download starts without asking; the good file is installed.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        button.performClick();
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(old.toPath()));
        assertTrue(update.isShowing());
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T onWindow(Class<T> type) {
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
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/ball/index?refer=1.2.1.1"));

        View dot = ball.findViewById(ResourceUtil.getId(activity, "ls_float_welfare_red_point"));
        Object bridge = shadowOf(page).getJavascriptInterface("mengyou");
        Method redPoint = bridge.getClass().getMethod("redPointImageIsIcon", int.class);
        redPoint.setAccessible(true);
        redPoint.invoke(bridge, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
        redPoint.invoke(bridge, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    /** Signs in the way a game's own account reaches the SDK (logAction → /user/loginlog → LoginResultHandler). */
    private void signIn() throws Exception {
        LSCore.getInstance().logAction(activity, new LSLogActionData.Login("open-" + System.nanoTime(), "ext"));
        waitFor(() -> LSCore.getInstance().isLogin(activity));
    }

    private ServiceController<FloatWindowService> showFloat() {
        ShadowSettings.setCanDrawOverlays(true);
        LSCore.getInstance().showFloat(activity);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void floatBallOpensTheMenuWithItsTabsAndGoesOnDestroyFloat() throws Exception {
        initAndWait();
        signIn();
        ServiceController<FloatWindowService> service = showFloat();
        waitFor(() -> onWindow(FloatView.class) != null);

        FloatView ball = onWindow(FloatView.class);
        tap(ball.findViewById(ResourceUtil.getId(activity, "ls_float_img_small_logo")));
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(FloatMenuActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<FloatMenuActivity> menu = Robolectric.buildActivity(FloatMenuActivity.class, open).setup();
        WebView page = menu.get().findViewById(ResourceUtil.getId(activity, "ls_webview_common_my"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ApiUrls.myIndexUrl, shadowOf(page).getLastLoadedUrl());
        // The ball stays off the screen while the menu is open.
        waitFor(() -> onWindow(FloatView.class) == null);

        menu.get().findViewById(ResourceUtil.getId(activity, "ls_layout_float_menu_gift")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ApiUrls.giftIndexUrl, shadowOf(page).getLastLoadedUrl());
        menu.get().findViewById(ResourceUtil.getId(activity, "ls_layout_float_menu_more")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ApiUrls.moreIndexUrl, shadowOf(page).getLastLoadedUrl());
        menu.get().finish();
        menu.destroy();
        waitFor(() -> onWindow(FloatView.class) != null);

        // The menu opens again on the last tab.
        FloatMenuActivity again = Robolectric.buildActivity(FloatMenuActivity.class, open).setup().get();
        WebView againPage = again.findViewById(ResourceUtil.getId(activity, "ls_webview_common_my"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ApiUrls.moreIndexUrl, shadowOf(againPage).getLastLoadedUrl());
        again.finish();

        LSCore.getInstance().destroyFloat(activity);
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(onWindow(FloatView.class));
    }

    @Test
    public void floatBallHidesOnceTheAccountIsSignedOut() throws Exception {
        initAndWait();
        signIn();
        ServiceController<FloatWindowService> service = showFloat();
        waitFor(() -> onWindow(FloatView.class) != null);

        // Signed out without destroyFloat, as when the current account is deleted in the account list.
        CoreData.getInstance().setLogin(false);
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
        Intent gift = shadowOf(activity).getNextStartedActivity();
        assertEquals(FloatMenuActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals(ApiUrls.giftIndexUrl, gift.getStringExtra("key_url"));
        assertFalse(exit.isShowing());

        exit = new LSExitDialog(activity);
        exit.show();
        view(exit, "ls_img_close").performClick();
        assertFalse(exit.isShowing());
        assertFalse(events.contains("exit"));

        exit.show();
        view(exit, "ls_btn_exit_game").performClick();
        assertEquals("exit", events.get(events.size() - 1));
        assertEquals("", GameCore.getToken(activity));
    }

    @Test
    public void noticeDialogShowsItsPageAndCloses() throws Exception {
        LSNoticeDialog notice = new LSNoticeDialog(activity);
        notice.setUrl("https://m.example.test/notice/1");
        notice.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView page = (WebView) view(notice, "ls_m_webview_notice");
        assertEquals("https://m.example.test/notice/1", shadowOf(page).getLastLoadedUrl());
        view(notice, "ls_img_dialog_close").performClick();
        assertFalse(notice.isShowing());
    }
}
