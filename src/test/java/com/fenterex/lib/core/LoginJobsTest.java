/*
 * Drives the SDK's login flows end to end under Robolectric, from LSCore.login through the login,
 * bind and dialog screens, against the backend.LsApi and backend.LsLoginApi classes, whose static
 * switches shape each server answer. Every test starts from setUp: both APIs are installed, their
 * switches are reset, and LSCore is initialised on a plain host activity. A recorder callback then
 * collects results as strings such as "login 0 <token>". Screens that LSCore starts are caught
 * from the host's started intents and rebuilt with those intents. Tests then fill in fields, click
 * by resource name and poll with waitFor until the expected event, toast or page appears.
 */
package com.fenterex.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.fenterex.lib.core.LSCoreTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.config.AppConfig;
import com.fenterex.lib.dialog.startup.CoreInitializer;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.popview.AccountPopup;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;
import com.fenterex.lib.views.weidgets.CodeEditView;
import com.fenterex.lib.views.weidgets.ConfirmDelAccDialog;
import com.fenterex.lib.views.weidgets.LSProtocolDialog;
import com.fenterex.lib.views.weidgets.ProgressDialog;
import com.fenterex.lib.views.weidgets.QaDialog;
import com.fenterex.lib.views.weidgets.FastLogDialog;
import com.fenterex.lib.model.login.LSUser;
import com.game.sdkkn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.LsApi;
import backend.LsLoginApi;

/** The login jobs of LSCore, on the LsApi and LsLoginApi stand-ins, through the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Filled by the recorder callback registered in setUp, one string per SDK result ("init …",
     * "login <code> <message>", "logout"); tests clear it between phases so loginEvent sees only
     * the newest phase.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Host activity that LSCore is initialised with; LSCore.login starts the login screen from it,
     * so its shadow holds the started intents.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Installed before init, because init talks to these APIs; the switches below are static,
        // so each one is reset here or a value set by an earlier test would change this test's
        // answers.
        LsApi.install();
        LsLoginApi.install();
        LsApi.maintenance = null;
        LsLoginApi.phoneBind = 0;
        LsLoginApi.idCardBind = 0;
        LsLoginApi.chooseBind = false;
        LsLoginApi.omitEmptyUrl = false;
        AppConfig.loginEnabled = 0;
        // Storage is mounted and permissions are granted, so code that checks them during init and
        // login finds them available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Registered before init so the init result itself is recorded and can be waited for.
        LSCore.getInstance().addCallback(LSCoreTest.recorder(events));
        LSCore.getInstance().init(game);
        // Polls until init reports success; the text must match the recorded string exactly.
        waitFor(() -> events.contains("init 0 初始化成功！"));
        // Runs main-looper tasks posted with delays of up to four seconds after init, so they do
        // not fire in the middle of a test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Drops the init event so tests only see their own results.
        events.clear();
    }

    @After
    public void tearDown() {
        // LSCore is a single shared instance, so it is torn down here before the next test's setUp
        // initialises it again.
        LSCore.getInstance().onDestroy();
    }

    /** LSCore.login, and the login screen it starts from the game activity. */
    private LoginRegisterActivity openLogin() {
        LSCore.getInstance().login(game);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the shadow's queue, so later checks only
        // see activities started afterwards.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent itself, so extras such as VIEW_STATE_KEY reach the screen
        // as LSCore set them.
        return Robolectric.buildActivity(LoginRegisterActivity.class, started).setup().get();
    }

    private static <T extends View> T view(Activity activity, String id) {
        // The id is found by resource name through ResourceUtil; the type parameter lets callers
        // take the result as TextView, CheckBox and so on, but a view of another class still fails
        // with a cast error at run time.
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    private static void click(Activity activity, String id) {
        View view = view(activity, id);
        // A click on a view of a hidden page fails here with the id in the message, rather than
        // silently acting on an invisible view.
        assertTrue(id + " shown", view.isShown());
        view.performClick();
        // Runs the work the click posted to the main looper before the test checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast, plain or on the SDK's toast layout. */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with a custom view is the SDK's own layout, whose text sits in ls_message; a
        // plain toast has no view, and its text comes from ShadowToast.
        View view = toast.getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(ResourceUtil.getId(view.getContext(), "ls_message"))).getText().toString();
    }

    private String loginEvent() {
        // Returns the first login event, not the last, so a test that clears events before a phase
        // checks that phase's first report.
        return events.stream().filter(e -> e.startsWith("login")).findFirst().orElse(null);
    }

    @Test
    public void loginBeforeThePlatformIsReadyAnswersUninitialized() {
        // With no platform API set, login must answer at once with -1 and start no screen.
        GameCore.sdkapi = null;
        LSCore.getInstance().login(game);
        assertEquals("login -1 Uninitialized", loginEvent());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void accountLoginReportsTheTokenAndStoresTheAccount() throws Exception {
        // The nanoTime remainder keeps account names apart between tests: for example, 123456789 %
        // 1000000 gives "acc456789".
        String name = "acc" + System.nanoTime() % 1000000;
        LsLoginApi.Account account = LsLoginApi.create(name, "secret1");
        LoginRegisterActivity login = openLogin();
        // Switches from the phone page to the account and password page.
        click(login, "ls_tv_have_acc");

        ((TextView) view(login, "ls_et_acc")).setText(name);
        ((TextView) view(login, "ls_et_pwd")).setText("wrong1");
        click(login, "ls_btn_login");
        // A wrong password only shows the error toast; nothing is reported to the game.
        waitFor(() -> "密码错误!".equals(lastToast()));
        assertEquals(null, loginEvent());

        ((TextView) view(login, "ls_et_pwd")).setText("secret1");
        click(login, "ls_btn_login");
        waitFor(() -> loginEvent() != null);

        // Success reports code 0 with the token the server issued, closes the screen and stores
        // the account, the password and the token in both prefs and the user file.
        assertEquals("login 0 " + account.token, loginEvent());
        assertTrue(LsLoginApi.issued(account.token));
        assertTrue(login.isFinishing());
        assertEquals(name, AppPrefs.getLoginAccount(login));
        assertEquals("secret1", AppPrefs.getLoginPwd(login));
        assertTrue(UserFileStore.loadUsers(login).stream().anyMatch(u -> u.getAccount().equals(name)
                && u.getPassword().equals("secret1") && u.getToken().equals(account.token)));
    }

    @Test
    public void loadingDialogShowsTheMessageItIsShownWith() {
        // The loading dialog must show the exact text it was created with in ls_tv_msg.
        Dialog loading = ProgressDialog.show(game, "登录中");
        assertEquals("登录中", ((TextView) loading.findViewById(R.id.ls_tv_msg)).getText().toString());
    }

    @Test
    public void loginStartsOnThePageTheSavedStateAsksFor() throws Exception {
        // With nothing saved, the login screen opens on page state 4, the phone page.
        assertEquals(4, openLogin().getIntent().getIntExtra(LoginRegisterActivity.VIEW_STATE_KEY, 0));

        String name = "auto" + System.nanoTime() % 1000000;
        LsLoginApi.Account account = LsLoginApi.create(name, "secret2");
        LSUser saved = new LSUser();
        saved.setAccount(name);
        saved.setPassword("secret2");
        // The account is saved both in the user file and in the prefs; with both present, the
        // login screen opens on page state 1, the account page.
        UserFileStore.saveUser(game, saved);
        AppPrefs.setLoginAccount(game, name);
        AppPrefs.setLoginPwd(game, "secret2");
        assertEquals(1, openLogin().getIntent().getIntExtra(LoginRegisterActivity.VIEW_STATE_KEY, 0));

        // With auto login on, the fast-login bar logs in and reports after its three seconds.
        AppPrefs.setLoginAutoLogin(game, true);
        LSCore.getInstance().login(game);
        // With auto login on, login shows the fast-login dialog instead of starting the login
        // screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FastLogDialog);
        waitFor(() -> loginEvent() != null);
        assertEquals("login 0 " + account.token, loginEvent());
        // After reporting, the fast-login dialog has closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A wrong saved password is dropped, and the account page opens.
        events.clear();
        // The saved password no longer matches the server's.
        AppPrefs.setLoginPwd(game, "changed");
        LSCore.getInstance().login(game);
        // peek leaves the intent queued, so the next line can still take it and read its page
        // state.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(1, shadowOf(game).getNextStartedActivity().getIntExtra(LoginRegisterActivity.VIEW_STATE_KEY, 0));
        assertEquals("密码错误!", lastToast());
        // The rejected password is wiped from prefs so it is not tried again.
        assertEquals("", AppPrefs.getLoginPwd(game));
        assertEquals(null, loginEvent());

        // A reply without its url part logs in as well.
        AppPrefs.setLoginPwd(game, "secret2");
        AppPrefs.setLoginAutoLogin(game, true);
        // The server's reply now leaves out its url part; login must still succeed.
        LsLoginApi.omitEmptyUrl = true;
        LSCore.getInstance().login(game);
        waitFor(() -> loginEvent() != null);
        assertEquals("login 0 " + account.token, loginEvent());

        // Switching account before the reply arrives leaves the reply unused.
        events.clear();
        // The server replaces account.token on each login, so a changed token shows its reply
        // arrived.
        String token = account.token;
        LSCore.getInstance().login(game);
        // Pressing back on the fast-login dialog cancels the pending auto login.
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor(() -> !token.equals(account.token));
        // Four seconds of main-looper time let any delayed report fire; none may arrive, because
        // the reply came after the switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(null, loginEvent());
    }

    @Test
    public void guestRegistrationShowsTheNewAccountThenLogsIn() throws Exception {
        LoginRegisterActivity login = openLogin();
        click(login, "ls_tv_fast_game");
        // registerSuccessView is only set once the guest registration reply has built the success
        // page.
        waitFor(() -> login.registerSuccessView != null);

        // The new guest account is found by the name the screen saved to prefs.
        LsLoginApi.Account account = LsLoginApi.accounts.get(AppPrefs.getLoginAccount(login));
        // A guest account's name is its uid written as text.
        assertEquals(account.uid + "", account.name);
        // The success page shows the new name and password, and nothing is reported until its
        // countdown ends.
        assertTrue(LoginJobsTest.<TextView>view(login, "ls_text_account_info").getText().toString().contains(account.name));
        assertTrue(LoginJobsTest.<TextView>view(login, "ls_text_pwd_info").getText().toString().contains(account.pwd));
        assertEquals(null, loginEvent());
        // The page closes itself after its countdown.
        waitFor(() -> loginEvent() != null);
        assertEquals("login 0 " + account.token, loginEvent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneCodeFromTheOutboxRegistersAndLogsIn() throws Exception {
        LoginRegisterActivity login = openLogin();
        TextView phone = view(login, "ls_et_input_phone");
        phone.setText("23800138000");
        click(login, "ls_btn_next");
        // The first tap with the protocol box unticked only gives the protocol toast. Once the box
        // is ticked, this number fails the client's phone-number check.
        assertEquals(login.getString(R.string.ls_protocol_view_tips), lastToast());
        LoginJobsTest.<CheckBox>view(login, "ls_cb_protocol").setChecked(true);
        click(login, "ls_btn_next");
        assertEquals(login.getString(R.string.ls_please_enter_correct_phone_number), lastToast());

        // Builds an 11-digit number: the remainder lies in 0..89999999, so the tail stays 8
        // digits; for example, a remainder of 5 gives 13910000005.
        String number = "139" + (10000000 + System.nanoTime() % 90000000);
        phone.setText(number);
        click(login, "ls_btn_next");
        waitFor(() -> login.phoneRegisterView != null && login.phoneRegisterView.isShown());
        // outbox holds the last code sent to each number.
        String code = LsLoginApi.outbox.get(number);
        assertTrue(LoginJobsTest.<TextView>view(login, "ls_tv_send_phone").getText().toString().contains(number));

        CodeEditView codeView = view(login, "ls_CodeEditView");
        // Picks a code that is guaranteed to differ from the real one, whatever the real one is.
        String wrong = code.equals("0000") ? "1111" : "0000";
        codeView.getEditText().setText(wrong);
        TextView error = view(login, "ls_tv_error_tips");
        // The check runs once the code is typed in full and reports later, so the test polls for
        // the error text.
        waitFor(() -> error.getText().length() > 0);
        assertEquals("验证码错误", error.getText().toString());
        // A wrong code clears the input for the next attempt.
        assertEquals("", codeView.getText());

        // Typing the full code submits it; no button is pressed.
        codeView.getEditText().setText(code);
        waitFor(() -> loginEvent() != null);
        LsLoginApi.Account account = LsLoginApi.accounts.get(AppPrefs.getLoginAccount(login));
        assertEquals(number, account.phone);
        assertEquals("login 0 " + account.token, loginEvent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginAndPhoneRegistrationRepliesWithoutUrlReportTheLogin() throws Exception {
        // Both the password login and the phone registration reply come without their url part.
        LsLoginApi.omitEmptyUrl = true;
        LsLoginApi.Account account = LsLoginApi.create("nourl" + System.nanoTime() % 100000, "pwd888");
        loginWithPassword(account);
        waitFor(() -> loginEvent() != null);
        assertEquals("login 0 " + account.token, loginEvent());

        events.clear();
        // Opens the phone page directly by setting page state 4, since a saved account would
        // otherwise open the account page.
        LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class, new Intent(game,
                LoginRegisterActivity.class).putExtra(LoginRegisterActivity.VIEW_STATE_KEY, 4)).setup().get();
        LoginJobsTest.<CheckBox>view(login, "ls_cb_protocol").setChecked(true);
        String number = "136" + (10000000 + System.nanoTime() % 90000000);
        ((TextView) view(login, "ls_et_input_phone")).setText(number);
        click(login, "ls_btn_next");
        waitFor(() -> login.phoneRegisterView != null && login.phoneRegisterView.isShown());
        LoginJobsTest.<CodeEditView>view(login, "ls_CodeEditView").getEditText().setText(LsLoginApi.outbox.get(number));
        waitFor(() -> loginEvent() != null);
        // The new account is looked up by the account name that phone registration saved in prefs.
        assertEquals("login 0 " + LsLoginApi.accounts.get(AppPrefs.getLoginAccount(game)).token, loginEvent());
        assertTrue(login.isFinishing());
    }

    /**
     * Saves a user both to the user file and as the current login in prefs; each call makes that
     * user the newest.
     */
    private void saveUser(String name, String pwd) {
        LSUser user = new LSUser();
        user.setAccount(name);
        user.setPassword(pwd);
        UserFileStore.saveUser(game, user);
        AppPrefs.setLoginAccount(game, name);
        AppPrefs.setLoginPwd(game, pwd);
    }

    /** Row {@code position} of the open saved-account list, as its adapter makes it. */
    private static View row(int position) {
        // The open account list is the content of the newest popup window.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With a null convertView, the adapter builds a fresh row on every call, so clicks reach
        // the adapter's listeners and not a row on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void savedAccountListFillsThePageAndDeletesAfterConfirm() throws Exception {
        String suffix = "" + System.nanoTime() % 100000;
        LsLoginApi.Account second = LsLoginApi.create("second" + suffix, "pwd222");
        saveUser("first" + suffix, "pwd111");
        saveUser(second.name, "pwd222");
        saveUser("third" + suffix, "pwd333");
        LoginRegisterActivity login = openLogin();
        TextView shown = view(login, "ls_tv_acc");
        // The page shows the last saved account.
        assertEquals("third" + suffix, shown.getText().toString());

        // Newest first: delete the current account, confirmed in its dialog.
        click(login, "ls_cb_account_more");
        // Row 0 is the newest account, here the current one.
        View third = row(0);
        assertEquals("third" + suffix, ((TextView) third.findViewById(R.id.ls_tv_acc)).getText().toString());
        third.findViewById(R.id.ls_iv_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDelAccDialog && confirm.isShowing());
        // Only after confirming is the account removed; the file keeps the other two in saved
        // order.
        confirm.findViewById(R.id.ls_tv_confirm).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(List.of("first" + suffix, second.name),
                UserFileStore.loadUsers(game).stream().map(LSUser::getAccount).collect(Collectors.toList()));
        // Deleting the current account clears the saved password, and the page moves to the newest
        // account left.
        assertEquals("", AppPrefs.getLoginPwd(game));
        assertEquals(second.name, shown.getText().toString());

        // Picking a row fills the page, and login sends that row's password.
        row(1).findViewById(R.id.ls_tv_acc).performClick();
        // After the deletion, row 1 is the oldest account, and picking it fills the page.
        assertEquals("first" + suffix, shown.getText().toString());
        row(0).findViewById(R.id.ls_tv_acc).performClick();
        assertEquals(second.name, shown.getText().toString());
        // This logs in with the second account's saved password, which the server knows, so its
        // token is reported.
        click(login, "ls_btn_login");
        waitFor(() -> loginEvent() != null);
        assertEquals("login 0 " + second.token, loginEvent());
    }

    @Test
    public void accountPopupShownAgainListsTheReloadedAccountsAndNeedsNoCheckBox() throws Exception {
        saveUser("one", "pwd111");
        saveUser("two", "pwd222");
        LoginRegisterActivity login = openLogin();
        AccountPopup popup = new AccountPopup(login, "ls_account_item");
        AccountPopup.AccountListener listener = new AccountPopup.AccountListener() {
            public void onAccountSelected(String uname, String upwd, long loginTime) { }
            public void surplusOneAcc() { }
        };
        // Shown with a null second argument, which the title says the popup does not need.
        popup.showAccountPopup(view(login, "ls_tv_acc"), null, 120, listener);
        popup.showAccountPopup(view(login, "ls_tv_acc"), null, 120, listener);
        saveUser("three", "pwd333");
        // Shown again after a new user is saved, so the list must be reloaded from the store.
        popup.showAccountPopup(view(login, "ls_tv_acc"), null, 120, listener);
        // Three rows, newest first: "three" at 0, "one" at 2.
        assertEquals("three", ((TextView) row(0).findViewById(R.id.ls_tv_acc)).getText().toString());
        assertEquals("one", ((TextView) row(2).findViewById(R.id.ls_tv_acc)).getText().toString());
    }

    @Test
    public void helpProtocolPageSwitchingAndBackOnTheFirstPage() throws Exception {
        LoginRegisterActivity login = openLogin();
        click(login, "ls_iv_qa");
        assertTrue(ShadowDialog.getLatestDialog() instanceof QaDialog);
        // Back first steps back through the help pages.
        Dialog help = ShadowDialog.getLatestDialog();
        // The help page's WebView is the first child of the dialog's content view.
        WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(page).setCanGoBack(true);
        // While the WebView can go back, back steps it back once and leaves the dialog open.
        help.onBackPressed();
        assertTrue(help.isShowing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // Closed so the next latest dialog is the protocol dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // The user-agreement link in the tips opens the protocol; agreeing ticks the box.
        TextView tips = view(login, "ls_tv_protocol_tips");
        // The tips text carries two clickable links; the first opens the user agreement.
        ClickableSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(tips);
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol instanceof LSProtocolDialog && protocol.isShowing());
        // Agreeing closes the dialog and ticks the protocol box on the page.
        protocol.findViewById(R.id.ls_tv_agree).performClick();
        assertFalse(protocol.isShowing());
        assertTrue(LoginJobsTest.<CheckBox>view(login, "ls_cb_protocol").isChecked());

        click(login, "ls_tv_have_acc");
        assertTrue(LoginJobsTest.<View>view(login, "ls_et_acc").isShown());
        // Back from the account page returns to the phone page.
        click(login, "ls_iv_back");
        assertTrue(LoginJobsTest.<View>view(login, "ls_et_input_phone").isShown());

        // Back on the first page cancels: code 205 is reported and the screen closes.
        login.onBackPressed();
        assertEquals("login 205 取消登录", loginEvent());
        assertTrue(login.isFinishing());
    }

    /** Account login on the password page, as a user does it. */
    private LoginRegisterActivity loginWithPassword(LsLoginApi.Account account) {
        // Uses the account's own name and password, so the login passes unless a bind step
        // intervenes.
        LoginRegisterActivity login = openLogin();
        click(login, "ls_tv_have_acc");
        ((TextView) view(login, "ls_et_acc")).setText(account.name);
        ((TextView) view(login, "ls_et_pwd")).setText(account.pwd);
        click(login, "ls_btn_login");
        return login;
    }

    /** The bind page that {@code from} starts. */
    private static LSBindInfoActivity bindPage(Activity from) throws InterruptedException {
        // Polls with peek, then takes the intent, so it works whether the bind page starts at once
        // or after a server reply.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(LSBindInfoActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LSBindInfoActivity.class, started).setup().get();
    }

    @Test
    public void forcedPhoneBindThenRealNameEndsInTheLogin() throws Exception {
        // A phone-bind value of 2 makes the phone step forced; an ID-card value of 1 adds the
        // optional real-name step.
        LsLoginApi.phoneBind = 2;
        LsLoginApi.idCardBind = 1;
        LsLoginApi.Account account = LsLoginApi.create("bind" + System.nanoTime() % 100000, "pwd444");
        LSBindInfoActivity bind = bindPage(loginWithPassword(account));
        // While binding is pending, no login is reported.
        assertEquals(null, loginEvent());

        // The forced phone step keeps the page.
        bind.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the forced step only shows the force-bind tips toast and keeps the page open.
        assertEquals(bind.getString(R.string.ls_force_bind_tips), lastToast());
        assertFalse(bind.isFinishing());

        String number = "137" + (10000000 + System.nanoTime() % 90000000);
        ((TextView) view(bind, "ls_et_input_phone")).setText(number);
        click(bind, "ls_btn_next");
        waitFor(() -> view(bind, "ls_ll_input_code").isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LoginJobsTest.<CodeEditView>view(bind, "ls_CodeEditView").getEditText().setText(LsLoginApi.outbox.get(number));
        click(bind, "ls_btn_bind_code");
        waitFor(() -> view(bind, "ls_ll_input_id").isShown());
        // The server stores the bound number on the account once the code is accepted.
        assertEquals(number, account.phone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ((TextView) view(bind, "ls_et_id_name")).setText("张三");
        TextView idCard = view(bind, "ls_et_id_card");
        idCard.setText("110105194912310021");
        click(bind, "ls_btn_bind_id");
        TextView error = view(bind, "ls_tv_error_tips");
        waitFor(() -> error.getText().length() > 0);
        // The first ID number is rejected with this error text; the second one is accepted.
        assertEquals("身份证号码错误", error.getText().toString());
        idCard.setText("11010519491231002X");
        click(bind, "ls_btn_bind_id");
        // Finishing the last bind step reports the login and closes the bind page.
        waitFor(() -> loginEvent() != null);

        assertEquals("login 0 " + account.token, loginEvent());
        assertEquals("11010519491231002X", account.idCard);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void bindPageOpensAfterGuestRegistrationAndAfterAutoLogin() throws Exception {
        // Only the ID-card step is asked, so the bind page opens on it and hides the phone step.
        LsLoginApi.idCardBind = 1;
        LoginRegisterActivity login = openLogin();
        click(login, "ls_tv_fast_game");
        waitFor(() -> login.registerSuccessView != null);
        // Entering the game from the guest success page starts the bind page from the host
        // activity.
        click(login, "ls_btn_enter_game");
        LSBindInfoActivity bind = bindPage(game);
        assertTrue(LoginJobsTest.<View>view(bind, "ls_ll_input_id").isShown());
        assertFalse(LoginJobsTest.<View>view(bind, "ls_ll_input_phone").isShown());

        // Leaving an optional step still reports the login.
        bind.onBackPressed();
        // Leaving the optional step reports the token the guest login saved to prefs.
        assertEquals("login 0 " + AppPrefs.getLoginToken(game), loginEvent());
        assertTrue(bind.isFinishing());

        events.clear();
        // Auto login as that guest goes through the fast-login dialog and opens the bind page
        // again before any login is reported.
        LSCore.getInstance().login(game);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FastLogDialog);
        assertTrue(LoginJobsTest.<View>view(bindPage(game), "ls_ll_input_id").isShown());
        assertEquals(null, loginEvent());
    }

    @Test
    public void logoutReportsAndClearsTokenAndAutoLogin() throws Exception {
        LsLoginApi.Account account = LsLoginApi.create("out" + System.nanoTime() % 100000, "pwd555");
        loginWithPassword(account);
        waitFor(() -> loginEvent() != null);
        // A password login turns auto login on.
        assertTrue(AppPrefs.isLoginAutoLogin(game));

        // Logout reports at once and clears both the token and the auto-login flag.
        LSCore.getInstance().logout(game);
        assertTrue(events.contains("logout"));
        assertEquals("", AppPrefs.getLoginToken(game));
        assertFalse(AppPrefs.isLoginAutoLogin(game));
        // The next login asks again, on the account page.
        assertEquals(1, openLogin().getIntent().getIntExtra(LoginRegisterActivity.VIEW_STATE_KEY, 0));
    }

    /** A platform whose partner SDK hands the signed-in user to the base platform. */
    private static class PartnerPlatform extends CorePlatform {
        PartnerPlatform(Activity activity) {
            // Passes the SDK's game data and listener, so partner results reach the same recorder
            // callback.
            super(activity, CoreInitializer.gameData, CoreData.getInstance().getListener());
        }

        void signedIn(Activity activity, String partnerUser, String partnerToken) {
            // Exposes the base platform's protected sign-in hand-over to the test.
            loginDataCallBack(activity, partnerUser, partnerToken);
        }
    }

    @Test
    public void partnerLoginReportsTheStandInsToken() throws Exception {
        PartnerPlatform platform = new PartnerPlatform(game);
        // A partner token the server never issued is rejected, and login reports -1.
        platform.signedIn(game, "p77", "not-issued");
        waitFor(() -> loginEvent() != null);
        assertEquals("login -1 渠道登录校验失败", loginEvent());

        events.clear();
        // partnerSignIn issues a token the server accepts; the matching account is stored under
        // the "p_" prefix plus the partner user.
        platform.signedIn(game, "p77", LsLoginApi.partnerSignIn("p77"));
        waitFor(() -> loginEvent() != null);
        LsLoginApi.Account account = LsLoginApi.accounts.get("p_p77");
        assertEquals("login 0 " + account.token, loginEvent());
        assertTrue(LsLoginApi.issued(account.token));
        // The partner account's password is saved as the login password.
        assertEquals(account.pwd, AppPrefs.getLoginPwd(game));
    }

    @Test
    public void registeredPhoneLogsIntoItsAccountAndResendWaitsForTheCountdown() throws Exception {
        String number = "135" + (10000000 + System.nanoTime() % 90000000);
        LsLoginApi.Account account = LsLoginApi.create("ph" + System.nanoTime() % 100000, "pwd666");
        // Giving the account this phone makes the number already registered, so the code logs into
        // it instead of creating an account.
        account.phone = number;
        LoginRegisterActivity login = openLogin();
        LoginJobsTest.<CheckBox>view(login, "ls_cb_protocol").setChecked(true);
        ((TextView) view(login, "ls_et_input_phone")).setText(number);
        click(login, "ls_btn_next");
        waitFor(() -> login.phoneRegisterView != null && login.phoneRegisterView.isShown());
        String first = LsLoginApi.outbox.get(number);

        click(login, "ls_iv_back");
        click(login, "ls_btn_next");
        // Asking again before the countdown ends only shows the wait toast with the seconds left,
        // and no new code is sent.
        assertTrue(lastToast(), lastToast().matches("您需要等待\\d+秒才能获取验证码"));
        assertEquals(first, LsLoginApi.outbox.get(number));

        // Sixty-one seconds of main-looper time run the countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(login, "ls_btn_next");
        waitFor(() -> login.phoneRegisterView.isShown());
        LoginJobsTest.<CodeEditView>view(login, "ls_CodeEditView").getEditText().setText(LsLoginApi.outbox.get(number));
        waitFor(() -> loginEvent() != null);

        assertEquals("login 0 " + account.token, loginEvent());
        // A phone login stores the number as the login account, with the account's own password.
        assertEquals(number, AppPrefs.getLoginAccount(game));
        assertEquals("pwd666", AppPrefs.getLoginPwd(game));
    }

    @Test
    public void bindChoiceShowsOnlyTheChosenStepAndAnOptionalStepMayBeLeft() throws Exception {
        LsLoginApi.phoneBind = 1;
        LsLoginApi.idCardBind = 1;
        // With both steps optional and choice on, the bind page asks which step to do first.
        LsLoginApi.chooseBind = true;
        LsLoginApi.Account account = LsLoginApi.create("ch" + System.nanoTime() % 100000, "pwd777");
        LSBindInfoActivity bind = bindPage(loginWithPassword(account));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choice.isShowing());
        // The choice cannot be dismissed without picking a step.
        assertFalse(shadowOf(choice).isCancelable());
        // The negative button picks the phone step.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(LoginJobsTest.<View>view(bind, "ls_ll_input_phone").isShown());
        assertFalse(LoginJobsTest.<View>view(bind, "ls_ll_input_id").isShown());
        // Leaving an optional step still reports the login.
        bind.onBackPressed();
        assertEquals("login 0 " + account.token, loginEvent());
    }
}
