/*
 * Drives the SDK's init, login, register, visitor, exit and release jobs through SdkCenterManger
 * against the KsApi backend under Robolectric. freshSdk clears the singleton and the static
 * QianxiService state, so every test begins as a fresh start of the game; AccountCentreTest and
 * PayGateTest reuse it for the same reason. Tests press the LoginDialog's buttons and wait,
 * through await, for the login callback, a toast or the init code, idling the main looper while
 * background replies arrive. Request counts from ksLog show whether a refusal happened on the
 * device before anything reached the server.
 */
package cn.ks.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.Backend;
import backend.KsApi;
import cn.ks.sdk.api.LoginCallBack;
import cn.ks.sdk.entry.QianxiinitInfo;
import cn.ks.sdk.entry.RoleData;
import cn.ks.sdk.ui.stackview.LoginDialog;
import cn.ks.sdk.util.CrashHandler;
import cn.ks.sdk.util.LogUtil;
import cn.ks.sdk.util.Logger;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.SpUtils;
import cn.ks.sdk.util.UserFileUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import ks.sdk.common.utils.misc.PhoneInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The init, login and exit jobs, run through SdkCenterManger against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkCenterMangerTest {
    private SdkCenterManger sdk;
    private final List<String[]> logins = new ArrayList<>();
    /**
     * Keeps all six callback arguments in call order, so index 0 is the code, 1 the token, 2 the
     * uid, 3 the time and 4 the sign.
     */
    private final LoginCallBack loginCallBack = (code, token, uid, time, sign, msg) ->
            logins.add(new String[]{String.valueOf(code), token, uid, time, sign, msg});
    private Activity activity;
    /**
     * MIN_VALUE marks "no reply yet", because the server can return any real code, 0 and 1001
     * included.
     */
    private int initCode = Integer.MIN_VALUE;

    @Before
    public void setUp() throws Exception {
        KsApi.install();
        // With 0 the fast-register button opens the plain register screen;
        // realNameRegisterRefusesABadIdNumber sets 1 for the real-name one.
        KsApi.regUiCfg = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = freshSdk(activity);
    }

    /** A new manager for the test's activity, as on a fresh start of the game: nobody logged in, no init reply. */
    static SdkCenterManger freshSdk(Activity activity) throws Exception {
        // The singleton field is nulled by reflection, so getInstance builds a new manager instead
        // of returning the one an earlier test used.
        java.lang.reflect.Field instance = SdkCenterManger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SdkCenterManger sdk = SdkCenterManger.getInstance();
        // Resources are bound to this test's activity before any dialog is built.
        ResUtils.init(activity);
        // These statics outlive a test, so they are cleared to mean no session, no login and no
        // init reply.
        QianxiService.mSession = null;
        QianxiService.isLogin = false;
        QianxiService.initResult = null;
        QianxiService.openVisitorMode = false;
        // Release mode sends requests to the live host, as setReleaseChoosesTheServer... checks.
        sdk.setRelease(true);
        return sdk;
    }

    private void await(BooleanSupplier condition) {
        // The wait fails after 10 seconds instead of blocking the run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The main looper is idled each round so posted callbacks run, and the short sleep
            // lets background requests finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The requests this SDK's server stand-in has had (other SDKs' stand-ins share the log). */
    private static List<String> ksLog() {
        // Entries have the form "host path", so keeping those that start with either KsApi host
        // leaves only this SDK's requests.
        return Backend.get().log.stream().filter(r -> r.startsWith(KsApi.LIVE_HOST + " ")
                || r.startsWith(KsApi.TEST_HOST + " ")).collect(Collectors.toList());
    }

    private String toast() {
        // The looper is idled first so a toast posted by the click has been shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(String name) {
        return activity.getString(ResIdManger.getResId(activity, "string", name));
    }

    private int init(String gameId) {
        QianxiinitInfo info = new QianxiinitInfo();
        info.setGameId(gameId);
        info.setFromId("channel-7");
        // Reset before each call so a second init waits for its own reply and not the previous
        // one.
        initCode = Integer.MIN_VALUE;
        sdk.init(activity, info, (code, msg) -> initCode = code);
        await(() -> initCode != Integer.MIN_VALUE);
        return initCode;
    }

    private LoginDialog showLogin(boolean relogin) {
        if (relogin) {
            sdk.showReloginView(activity, loginCallBack);
        } else {
            sdk.showloginView(activity, loginCallBack);
        }
        // Both views show a LoginDialog, and it is the newest dialog, so no reference has to come
        // from the SDK.
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    /** The view of the dialog's current screen (the dialog holds one screen at a time), or null. */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(LoginDialog dialog, String id) {
        return (T) dialog.findViewById(ResIdManger.getResId(activity, "id", id));
    }

    private String[] awaitLogin() {
        await(() -> !logins.isEmpty());
        // Removing the oldest result means the next awaitLogin waits for a fresh callback.
        return logins.remove(0);
    }

    /** Logs in through the account screen and returns the callback's arguments. */
    private String[] login(LoginDialog dialog, String name, String password) {
        ((EditText) view(dialog, "qianxi_login_account_username")).setText(name);
        ((EditText) view(dialog, "qianxi_login_account_password")).setText(password);
        view(dialog, "qianxi_login_account_login").performClick();
        return awaitLogin();
    }

    private static String name() {
        // Names are unique per call, since accounts are kept by name across tests.
        return "u" + Long.toString(System.nanoTime(), 36);
    }

    @Test
    public void initKeepsTheReplyAndCallsBackZero() {
        assertEquals(0, init("g1"));
        // A successful init reply turns visitor mode on and gives a help URL carrying the game id.
        assertTrue(QianxiService.openVisitorMode);
        assertTrue(QianxiService.initResult.getHelpUrl().contains("game_id=g1"));
    }

    @Test
    public void initFailureGivesTheServersCode() {
        // An empty game id is refused by the server with 1001, and no init reply is stored.
        assertEquals(1001, init(""));
        assertNull(QianxiService.initResult);
    }

    @Test
    public void registeredAccountLogsIn() {
        String name = name();
        KsApi.Account account = KsApi.add(name, "secret1", false);
        LoginDialog dialog = showLogin(false);
        assertNotNull(view(dialog, "qianxi_login_account_login"));
        String[] result = login(dialog, name, "secret1");
        assertEquals("0", result[0]);
        assertEquals(account.token, result[1]);
        assertEquals(account.userId, result[2]);
        // Time and sign are only checked as present, since their values vary per login.
        assertFalse(result[3].isEmpty());
        assertFalse(result[4].isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals(account.userId, sdk.getUid());
        // A plain registered account is not real-named, and its age reads 0.
        assertFalse(sdk.isRealName());
        assertEquals(0, sdk.getUserAge());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String name = name();
        KsApi.add(name, "secret1", false);
        LoginDialog dialog = showLogin(false);
        ((EditText) view(dialog, "qianxi_login_account_username")).setText(name);
        ((EditText) view(dialog, "qianxi_login_account_password")).setText("secret2");
        view(dialog, "qianxi_login_account_login").performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server's own message for a wrong password is shown as a literal toast, and the
        // dialog stays open.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logins.isEmpty());
        assertTrue(dialog.isShowing());
        assertFalse(QianxiService.isLogin);
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        LoginDialog dialog = showLogin(false);
        ((EditText) view(dialog, "qianxi_login_account_username")).setText("player1");
        // The request count before the click shows that the empty password is refused locally and
        // no request is sent.
        int requests = ksLog().size();
        view(dialog, "qianxi_login_account_login").performClick();
        assertEquals(text("ks_EmptyPassword"), toast());
        assertEquals(requests, ksLog().size());
    }

    @Test
    public void savedUserLogsInAutomaticallyAfterTheDelay() {
        String name = name();
        KsApi.Account account = KsApi.add(name, "secret1", false);
        Session saved = new Session();
        saved.userName = name;
        saved.password = "secret1";
        // With a saved last user, the login view opens on the auto-login screen instead of the
        // account form.
        QianxiService.saveLastUser(activity, saved);
        LoginDialog dialog = showLogin(false);
        assertNotNull(view(dialog, "qianxi_login_auto_username"));
        // After 1900 ms nothing has happened yet, and after 2100 ms in total the login has
        // started, so the delay lies between those two values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(logins.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String[] result = awaitLogin();
        assertEquals("0", result[0]);
        assertEquals(account.userId, result[2]);
    }

    @Test
    public void reloginOpensAccountLoginPrefilledWithTheSavedUser() {
        Session saved = new Session();
        saved.userName = "saveduser";
        saved.password = "secret1";
        QianxiService.saveLastUser(activity, saved);
        LoginDialog dialog = showLogin(true);
        assertNotNull(view(dialog, "qianxi_login_account_login"));
        assertEquals("saveduser", ((EditText) view(dialog, "qianxi_login_account_username")).getText().toString());
    }

    @Test
    public void registerCreatesTheAccountLogsInAndIsCountedInTheStats() {
        LoginDialog dialog = showLogin(false);
        view(dialog, "qianxi_login_account_fast_register").performClick();
        assertNotNull(view(dialog, "qianxi_register_account_register"));
        // The register screen suggests a username, which the test reads and then uses to find the
        // account it created.
        String name = ((EditText) view(dialog, "qianxi_register_account_username")).getText().toString();
        ((EditText) view(dialog, "qianxi_register_account_password")).setText("pass1234");
        view(dialog, "qianxi_register_account_register").performClick();
        String[] result = awaitLogin();
        assertEquals("0", result[0]);
        assertEquals(KsApi.accounts.get(name).userId, result[2]);
        assertEquals("pass1234", KsApi.accounts.get(name).password);
        // After one register that also logged in, the login/register log reads "1:1".
        assertEquals("1:1", LogUtil.generateLoginRegisterLog(activity));
    }

    @Test
    public void realNameRegisterRefusesABadIdNumber() {
        KsApi.regUiCfg = 1;
        // Init is needed so the real-name register setting is in the reply the dialog reads.
        init("g1");
        LoginDialog dialog = showLogin(false);
        view(dialog, "qianxi_login_account_fast_register").performClick();
        assertNotNull(view(dialog, "qianxi_register_real_name_account_register"));
        ((EditText) view(dialog, "qianxi_register_real_name_account_password")).setText("pass1234");
        ((EditText) view(dialog, "qianxi_register_real_name")).setText("张三");
        EditText id = view(dialog, "qianxi_register_real_name_id_number");
        id.setText("110105194912310021");
        // The count shows that the bad id number is refused on the device, before any request is
        // sent.
        int requests = ksLog().size();
        view(dialog, "qianxi_register_real_name_account_register").performClick();
        assertEquals(text("ks_BadIdNumber"), toast());
        assertEquals(requests, ksLog().size());
        // Same number with a valid final character, here lowercase x, is accepted, and the
        // register logs in.
        id.setText("11010519491231002x");
        view(dialog, "qianxi_register_real_name_account_register").performClick();
        assertEquals("0", awaitLogin()[0]);
        assertTrue(sdk.isRealName());
        // The age comes from the accepted id number and is at least 76.
        assertTrue(sdk.getUserAge() >= 76);
    }

    @Test
    public void visitorRegistersFirstAndLogsInAfter() {
        init("g1");
        // A fresh IMEI makes the first tourist click register a new visitor for this device.
        PhoneInfo.getInstance(activity).IMEI = "device-" + name();
        LoginDialog dialog = showLogin(false);
        View tourist = view(dialog, "qianxi_login_account_tourist");
        assertEquals(View.VISIBLE, tourist.getVisibility());
        tourist.performClick();
        String[] first = awaitLogin();
        assertEquals("0", first[0]);
        assertEquals(1, QianxiService.mSession.visitorState);
        dialog = showLogin(true);
        view(dialog, "qianxi_login_account_tourist").performClick();
        String[] second = awaitLogin();
        assertEquals("0", second[0]);
        // The second tourist login finds the same visitor by device, so the uid repeats but the
        // token is new.
        assertEquals(first[2], second[2]);
        assertNotEquals(first[1], second[1]);
    }

    @Test
    public void dropDownFillsTheChosenSavedUser() {
        // UserFileUtil keeps saved users in this file under the package's folder on external
        // storage, and the drop-down reads its list from there.
        String path = Environment.getExternalStorageDirectory() + File.separator + activity.getPackageName()
                + File.separator + "qianxi_user_info.properties";
        UserFileUtil.getInstance(path).saveUser("alice01", "pw-a");
        UserFileUtil.getInstance(path).saveUser("bobby02", "pw-b");
        LoginDialog dialog = showLogin(false);
        view(dialog, "qianxi_login_account_select").performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(ResIdManger.getResId(activity, "id", "qianxi_login_select_list_view"));
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second saved user, so both fields take bobby02 and its password and
        // the popup closes.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("bobby02", ((EditText) view(dialog, "qianxi_login_account_username")).getText().toString());
        assertEquals("pw-b", ((EditText) view(dialog, "qianxi_login_account_password")).getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        LoginDialog dialog = showLogin(false);
        EditText password = view(dialog, "qianxi_login_account_password");
        // Each tap of the eye toggles the field between showing and hiding the password.
        view(dialog, "qianxi_pass_eye").performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        view(dialog, "qianxi_pass_eye").performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void linkOpensThePageTheInitReplyNames() {
        init("g1");
        LoginDialog dialog = showLogin(false);
        view(dialog, "qianxi_login_account_help").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(QianxiService.initResult.getHelpUrl(), intent.getStringExtra("webview_url"));
    }

    @Test
    public void cancellingTheLoginReportsFailure() {
        // Cancelling the dialog still calls back, with a non-zero code, and leaves the SDK logged
        // out.
        showLogin(false).cancel();
        assertNotEquals("0", awaitLogin()[0]);
        assertFalse(QianxiService.isLogin);
    }

    @Test
    public void exitConfirmIsZeroAndCancelIsNot() {
        int[] codes = {-1, -1};
        sdk.showExitView(activity, (msg, code) -> codes[0] = code);
        // The second button confirms the exit and gives code 0; the first button cancels and gives
        // a non-zero code.
        ShadowDialog.getLatestDialog().findViewById(ResIdManger.getResId(activity, "id", "qianxi_hint_second")).performClick();
        sdk.showExitView(activity, (msg, code) -> codes[1] = code);
        ShadowDialog.getLatestDialog().findViewById(ResIdManger.getResId(activity, "id", "qianxi_hint_first")).performClick();
        assertEquals(0, codes[0]);
        assertNotEquals(0, codes[1]);
    }

    @Test
    public void clearUserDataDropsTheSavedRole() {
        RoleData role = new RoleData();
        role.setRoleId("r1");
        sdk.saveUserdata(activity, "app", "100001", role);
        // saveUserdata writes the role into this SpUtils key, which clearUserData then empties
        // along with the question key and roleData.
        assertTrue(SpUtils.getStringValue(activity, "userdata_params_for_customer_service").contains("r1"));
        sdk.clearUserData(activity);
        assertEquals("", SpUtils.getStringValue(activity, "userdata_params_for_customer_service"));
        assertEquals("", SpUtils.getStringValue(activity, "userdata_params_for_question"));
        assertNull(QianxiService.roleData);
    }

    @Test
    public void doReleaseRemovesTheFloatBallAndTheDialog() {
        String name = name();
        KsApi.add(name, "secret1", false);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A successful login adds one child to the decor view, and DoRelease removes it and closes
        // an open login dialog.
        int children = decor.getChildCount();
        login(showLogin(false), name, "secret1");
        assertEquals(children + 1, decor.getChildCount());
        LoginDialog dialog = showLogin(true);
        sdk.DoRelease(activity);
        assertEquals(children, decor.getChildCount());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setReleaseChoosesTheServerAndSetDebuggableTheLog() {
        sdk.setRelease(false);
        init("g1");
        List<String> log = ksLog();
        // Only the last logged request is checked, so requests from earlier tests do not matter.
        assertEquals(KsApi.TEST_HOST + " /sdk/init", log.get(log.size() - 1));
        sdk.setRelease(true);
        init("g1");
        log = ksLog();
        assertEquals(KsApi.LIVE_HOST + " /sdk/init", log.get(log.size() - 1));
        sdk.setDebuggable(false);
        // setDebuggable sets the static Logger.DEBUG, which is switched back on afterwards so
        // later tests keep logging.
        assertFalse(Logger.DEBUG);
        sdk.setDebuggable(true);
    }

    @Test
    public void initPluginInApplicationInstallsTheCrashHandler() {
        // The previous handler is restored in finally, so no other test runs with the crash
        // handler installed.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            sdk.initPluginInApplication(activity.getApplication());
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void animationCallsBackWhenDone() {
        boolean[] done = {false};
        sdk.animation(activity, () -> done[0] = true);
        assertFalse(done[0]);
        // The callback has not run yet; idling the looper for 1500 ms lets the animation end and
        // call it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(done[0]);
    }
}
