package com.fenterex.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.view.View;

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
    public void setUp() {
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
        assertEquals(release.getString("file_md5"), com.fenterex.lib.dialog.startup.UpdateHelper.fileMd5);
    }
}
