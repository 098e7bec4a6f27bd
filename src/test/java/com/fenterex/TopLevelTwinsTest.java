/*
 * Calls the top-level com.fenterex classes directly, with CoreInitializer having set up API
 * addresses and common parameters first. The tests cover token and account login, device id
 * storage, login callbacks, the account popup, notice dialogs and resumed downloads. The LsApi,
 * LsLoginApi and LsUpdateApi backends are installed per test, and LsUpdateApi's static switches
 * are restored in finally. Results that arrive asynchronously are awaited with TestApp.pump or a
 * future with a timeout.
 */
package com.fenterex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.dialog.startup.CoreInitializer;
import com.fenterex.lib.login.LoginManager;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.DeviceInfoStore;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.utils.ZipString;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.LsApi;
import backend.LsLoginApi;
import backend.LsUpdateApi;
import ks.sdk.TestApp;

/** The top-level com.fenterex twins of the lib, run directly (no start reaches them), on the lib's own setup. */
@RunWith(RobolectricTestRunner.class)
public class TopLevelTwinsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // External storage is reported as mounted so that file stores which check its state go on
        // to use it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The lib's startup step that sets the API addresses and the common request parameters.
        new CoreInitializer().init(activity);
    }

    @Test
    public void partnerTokenVerifyAndAccountLoginAreAccepted() throws Exception {
        LsApi.install();
        LsLoginApi.install();
        // The partner token is issued for uid "u42", and verifyToken is sent with that same uid.
        String token = LsLoginApi.partnerSignIn("u42");
        // The name suffix of nanoTime modulo 1000000 keeps accounts distinct across runs.
        LsLoginApi.Account account = LsLoginApi.create("twin" + System.nanoTime() % 1000000, "pw1234");
        List<String> replies = new ArrayList<>();
        ApiInstance.getInstance().verifyToken(activity, token, "u42", replies::add);
        ApiInstance.getInstance().login(activity, account.name, "pw1234", false, replies::add);
        // Both replies come back off the main thread. The loop checks each reply without assuming
        // which came first.
        TestApp.pump(() -> replies.size() == 2);
        for (String reply : replies) {
            // The reply text is the assert message, so a failure shows the server's answer.
            assertEquals(reply, 0, new JSONObject(reply).getInt("code"));
        }
    }

    @Test
    public void deviceIdIsDerivedAndSavedWhenTheDeviceFileHoldsAnEmptyList() throws Exception {
        // The device file holds a compressed "[]", an empty list. getDeviceId must then derive an
        // id and save it as the list's first entry.
        Files.writeString(DeviceInfoStore.getDeviceFile(activity).toPath(), ZipString.json2ZipString("[]"));
        String dev = DeviceInfo2.getDeviceId(activity);
        assertEquals(dev, DeviceInfoStore.loadDevices(activity).get(0).getDev());
    }

    @Test
    public void loginRepliesWithoutUrlGoOnToTheLogin() throws Exception {
        // A success reply, code 0 with a user and token, that has no url field, so the login goes
        // on.
        String reply = new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject()
                .put("user", new JSONObject().put("uid", 7).put("token", "t7"))).toString();
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class).get();
        // On success, LoginCallback2 finishes the register activity it was given.
        new LoginCallback2(LoginManager.getInstance(), register, "7", "pw1234").callback(reply);
        assertTrue(register.isFinishing());
        FastLoginDialog2 fast = new FastLoginDialog2(activity);
        fast.create();
        new LoginCallback(fast, activity, "7", "pw1234").callback(reply);
        // For the fast login dialog, success shows as message 1 waiting on its handler.
        assertTrue(fast.handler.hasMessages(1));
    }

    @Test
    public void accountPopupOpenedAgainSelectsTheRowItShows() {
        // "newer2" is saved after "older1". Going by the comment below, it is the newest and so
        // the first row.
        for (String name : new String[]{"older1", "newer2"}) {
            LSUser user = new LSUser();
            user.setAccount(name);
            user.setPassword("pw1234");
            UserFileStore.saveUser(activity, user);
        }
        List<String> chosen = new ArrayList<>();
        AccountListPopup popup = new AccountListPopup(activity, "ls_account_item");
        // Open, close, open again; the newest account is the first row.
        for (int i = 0; i < 3; i++) {
            popup.showAccountPopup(activity.getWindow().getDecorView(), null, 120, new AccountListPopup.AccountListener() {
                public void onSelect(String account, String pwd, long time) { chosen.add(account); }
                public void onSwitch() { }
            });
        }
        ((ListView) popup.popupWindow.getContentView()).performItemClick(null, 0, 0);
        assertEquals(List.of("newer2"), chosen);
    }

    @Test
    public void noticeKeepsTheCallersCancelFlagAndEndsItsRedrawThreads() throws Exception {
        // false is the caller's cancel flag. It must still hold after show(), so a back press
        // leaves the dialog showing.
        NoticeDialog4 notice = NoticeDialog4.createAndShow(activity, false, "");
        notice.show();
        notice.onBackPressed();
        assertTrue(notice.isShowing());

        NoticeDialog2 tip = new NoticeDialog2(activity);
        tip.show();
        // Two focus gains in a row would each start an InvalidateTask. Once the dialog is
        // dismissed and 500 ms have passed, no thread may still have a frame of that class.
        tip.onWindowFocusChanged(true);
        tip.onWindowFocusChanged(true);
        tip.dismiss();
        Thread.sleep(500);
        assertEquals(0, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(NoticeDialog2.InvalidateTask.class.getName()))).count());
    }

    @Test
    public void resumeFromAServerThatIgnoresRangeAndSendsNoLengthGetsTheWholeFile() throws Exception {
        LsUpdateApi.install();
        // The text is repeated 300 times to make a body large enough that half of it is a real
        // partial file.
        byte[] apk = ("twin build 4.1 " + System.nanoTime()).repeat(300).getBytes();
        String url = ApiUrls.webBaseUrl + LsUpdateApi.publish("4.1", false, apk).getString("url");
        LsApi.release = null;
        File file = new File(activity.getFilesDir(), "game-4.1.apk");
        // The first half is written to disk, as if an earlier download had been cut off.
        Files.write(file.toPath(), Arrays.copyOf(apk, apk.length / 2));
        LsUpdateApi.ignoreRange = true;
        // The server sends the whole body with no Content-Length and ignores Range. If resume
        // appended it to the half already on disk, the file would be one and a half times the apk,
        // so it must rewrite from the start.
        LsUpdateApi.noLength = true;
        try {
            FileDownloader downloader = new FileDownloader(activity, url, file.getPath(), null);
            downloader.resume();
            // The get waits for the download at most 10 seconds and fails with a timeout
            // otherwise.
            downloader.downloadFuture.get(10, TimeUnit.SECONDS);
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            // The last message to the dialog is "downloaded" (1), not "failed" (2).
            assertTrue(downloader.handler.hasMessages(1));
        } finally {
            LsUpdateApi.ignoreRange = false;
            LsUpdateApi.noLength = false;
        }
    }
}
