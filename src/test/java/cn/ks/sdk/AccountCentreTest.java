/*
 * Drives the account centre that showPersonView opens, under Robolectric, against the KsApi and
 * KsAccountApi backend. setUp resets the SDK and initialises it for game g1, waiting for a zero
 * init code. Each test then logs in a newly added account through the relogin dialog and builds
 * the AccountActivity from the intent showPersonView started. It clicks the centre's tagged rows,
 * tabs and buttons. Outcomes are read from toasts, titles and view visibility, and from the
 * account records that KsApi and KsAccountApi keep; tests also edit those records directly to set
 * up a case. TestApp.pump waits out the asynchronous server replies before each check.
 */
package cn.ks.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.KsAccountApi;
import backend.KsApi;
import cn.ks.sdk.community.CommunityActivity;
import cn.ks.sdk.customer_service.CustomerServiceActivity;
import cn.ks.sdk.entry.QianxiinitInfo;
import cn.ks.sdk.entry.RoleData;
import cn.ks.sdk.ui.BindAccountDialog;
import cn.ks.sdk.ui.stackview.LoginDialog;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import ks.sdk.TestApp;
import ks.sdk.common.abs.AbsChannelPersenterImpl;
import ks.sdk.common.bean.GuideInfo;
import ks.sdk.common.ui.GuideDialog;
import ks.sdk.common.utils.misc.GsonUtil;
import ks.sdk.common.utils.misc.PhoneInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account centre (SdkCenterManger.showPersonView) and its pages, against the account server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    /**
     * Rebuilt by freshSdk in setUp, so no login or init reply leaks in from an earlier test; every
     * helper drives this instance.
     */
    private SdkCenterManger sdk;
    private Activity activity;
    /**
     * Result codes from the login callback as strings, cleared before each login attempt; "0"
     * marks a successful login.
     */
    private final List<String> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Installed before init, so every request the SDK makes in this test already meets the
        // account endpoints.
        KsAccountApi.install();
        // With 1 the recharge-limit row (tag 4) is shown; rechargeLimitIsReadAndSet... sets 0 and
        // then expects that row to be GONE.
        KsApi.chargeLimitViewCfg = 1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SdkCenterMangerTest.freshSdk(activity);
        QianxiinitInfo info = new QianxiinitInfo();
        info.setGameId("g1");
        info.setFromId("channel-7");
        // A one-slot array lets the lambda write the code; -1 means no reply yet, and the pump
        // below blocks until init reports 0.
        int[] code = {-1};
        sdk.init(activity, info, (c, msg) -> code[0] = c);
        TestApp.pump(() -> code[0] == 0);
    }

    /**
     * Ids are resolved by name through ResIdManger, the same lookup the SDK's own views use, so no
     * generated R class is needed.
     */
    private int id(String name) {
        return ResIdManger.getResId(activity, "id", name);
    }

    /**
     * Expected texts come from the string resources rather than literals, so the checks follow
     * whatever the resources hold.
     */
    private String text(String name) {
        return activity.getString(ResIdManger.getResId(activity, "string", name));
    }

    /** Waits for a toast with this text. */
    private void awaitToast(String expected) throws InterruptedException {
        // If the pump returns without a match, the assertEquals fails and shows the toast that was
        // actually last.
        TestApp.pump(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** Logs in through the account-login screen; true when the SDK reports success. */
    private boolean login(String name, String password) throws InterruptedException {
        // Both lists are cleared first so the wait at the end sees only this attempt; a stale
        // toast would otherwise end the wait at once.
        logins.clear();
        ShadowToast.reset();
        // The relogin view opens straight on the account-login screen, so the username and
        // password fields exist immediately.
        sdk.showReloginView(activity, (code, token, uid, time, sign, msg) -> logins.add(String.valueOf(code)));
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), id("qianxi_login_account_username"), name);
        type(dialog.getWindow().getDecorView(), id("qianxi_login_account_password"), password);
        dialog.findViewById(id("qianxi_login_account_login")).performClick();
        // Stops on either a callback or any toast, because a refused login shows a toast and never
        // calls back; this makes a refusal return false instead of hanging.
        TestApp.pump(() -> !logins.isEmpty() || ShadowToast.getTextOfLatestToast() != null);
        // True only when a callback reported code 0; a toast alone counts as failure.
        return logins.contains("0");
    }

    private KsApi.Account loginNew() throws InterruptedException {
        // The name takes nanoTime in base 36 so accounts never collide, since KsApi.accounts is
        // keyed by name and persists across tests.
        KsApi.Account account = KsApi.add("u" + Long.toString(System.nanoTime(), 36), "secret1", false);
        assertTrue(login(account.name, "secret1"));
        return account;
    }

    /** The centre showPersonView starts, once its page is built. */
    private AccountActivity openCentre() throws InterruptedException {
        // With a user logged in, showPersonView only starts AccountActivity from the game
        // activity; Robolectric records that intent instead of running it.
        sdk.showPersonView(activity);
        // The recorded intent is consumed here, so a later openCentre sees only its own intent.
        return start(shadowOf(activity).getNextStartedActivity());
    }

    private AccountActivity start(Intent intent) throws InterruptedException {
        AccountActivity centre = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        // The account page fills in after creation, so the wait is for the account-name view
        // before any row is touched.
        TestApp.pump(() -> centre.findViewById(id("qianxi_tv_3k_account")) != null);
        return centre;
    }

    /** Row i of the account page (0 customer service ... 8 community). */
    private View row(AccountActivity centre, int i) {
        // Rows carry their index as a view tag inside qianxi_item_layout, so findViewWithTag(i)
        // returns row i.
        return centre.findViewById(id("qianxi_item_layout")).findViewWithTag(i);
    }

    private String rowLabel(AccountActivity centre, int i) {
        return ((TextView) row(centre, i).findViewById(id("qianxi_tv_item_name"))).getText().toString();
    }

    /** Clicks the shown row i, which must open the activity page and leave the bottom bar shown; the address that page loads. */
    private String pageOfRow(int i, Class<? extends Activity> page) throws InterruptedException {
        AccountActivity centre = openCentre();
        // A hidden row would still take performClick, so visibility is checked first to prove the
        // player can actually reach the page.
        assertEquals(View.VISIBLE, row(centre, i).getVisibility());
        row(centre, i).performClick();
        // The bottom bar stays visible because this row leaves the centre for another activity;
        // rows that open a page inside the centre hide it, as tabsOpenTheServersPages... shows.
        assertEquals(View.VISIBLE, centre.findViewById(id("qianxi_account_bottom")).getVisibility());
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The page activity is built from the very intent the centre sent, so its WebView loads
        // what the centre passed.
        Activity opened = Robolectric.buildActivity(page, intent).setup().get();
        return shadowOf((WebView) opened.findViewById(id("webView"))).getLastLoadedUrl();
    }

    private static String title(AccountActivity centre) {
        return centre.getTitle().toString();
    }

    @Test
    public void personViewAsksForALoginThenShowsTheUser() throws Exception {
        // Nobody is logged in yet, so the call must only toast ks_LoginFirst and start nothing.
        sdk.showPersonView(activity);
        TestApp.pump(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text("ks_LoginFirst"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        KsApi.Account account = loginNew();
        AccountActivity centre = openCentre();
        assertEquals(text("ks_Account2") + account.name, ((TextView) centre.findViewById(id("qianxi_tv_3k_account"))).getText().toString());
        assertEquals("ID:" + account.userId, ((TextView) centre.findViewById(id("qianxi_tv_3k_id"))).getText().toString());
        // A new account has no mobile, so row 2 offers binding; once bound it reads
        // ks_UnbindPhone.
        assertEquals(text("ks_BindPhone"), rowLabel(centre, 2));
    }

    @Test
    public void customerServiceRowShowsOnceARoleIsSavedAndOpensTheHelpPageForIt() throws Exception {
        KsApi.Account account = loginNew();
        // Row 0 stays hidden while no role has been saved for the user.
        assertEquals(View.GONE, row(openCentre(), 0).getVisibility());
        RoleData role = new RoleData();
        role.setRoleId("r1");
        role.setServerId("s9");
        // saveUserdata keeps the role in the static QianxiService.roleData, which the centre reads
        // when it builds the customer-service address.
        sdk.saveUserdata(activity, "app7", account.userId, role);
        assertEquals("r1", QianxiService.roleData.getRoleId());
        String url = pageOfRow(0, CustomerServiceActivity.class);
        // The address is the init reply's help URL with the user id appended, followed by the
        // saved role and server ids.
        assertTrue(url, url.startsWith(QianxiService.initResult.getHelpUrl() + "&user_id=" + account.userId));
        assertTrue(url, url.contains("role_id=r1") && url.contains("server_id=s9"));
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndTheNewOneLogsIn() throws Exception {
        KsApi.Account account = loginNew();
        AccountActivity centre = openCentre();
        // Row 1 swaps a password page into the centre itself, so the title changes while the
        // activity stays the same.
        row(centre, 1).performClick();
        assertEquals(text("ks_RevisePassword"), title(centre));
        // The submit button's root view holds the whole page, so the three password fields are
        // looked up from it.
        View page = centre.findViewById(id("qianxi_password_submit")).getRootView();
        type(page, id("qianxi_password_old"), "wrong12");
        type(page, id("qianxi_password_new"), "newpass1");
        type(page, id("qianxi_password_confirm"), "newpass1");
        page.findViewById(id("qianxi_password_submit")).performClick();
        // This text is the server's own message, not a resource, so it is compared as a literal.
        awaitToast("原密码错误");
        // Only the old password is retyped; the new and confirm fields keep "newpass1" from the
        // first attempt.
        type(page, id("qianxi_password_old"), "secret1");
        page.findViewById(id("qianxi_password_submit")).performClick();
        awaitToast(text("ks_PasswordAmendSuccess"));
        // After a successful change the centre shows its bottom bar again.
        assertEquals(View.VISIBLE, centre.findViewById(id("qianxi_account_bottom")).getVisibility());
        // The server now refuses the old password, which proves the change reached the account
        // record.
        assertFalse(login(account.name, "secret1"));
        assertTrue(login(account.name, "newpass1"));
    }

    @Test
    public void phoneBindsWithTheSmsCodeAndTheRowThenOffersUnbind() throws Exception {
        KsApi.Account account = loginNew();
        // Builds an 11-digit number from nanoTime modulo 10^8, zero-padded: nanoTime 123456789012
        // gives 56789012 and the phone 13956789012.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        AccountActivity centre = openCentre();
        row(centre, 2).performClick();
        assertEquals(text("ks_BindPhone"), title(centre));
        View page = centre.findViewById(id("qianxi_bind_phone_submit")).getRootView();
        type(page, id("qianxi_bind_phone_number"), phone);
        page.findViewById(id("qianxi_bind_phone_send")).performClick();
        awaitToast(text("ks_SmsCodeSent"));
        // KsAccountApi.smsOutbox holds the last code sent to each number, read here as a player
        // would read the SMS.
        type(page, id("qianxi_bind_phone_code"), KsAccountApi.smsOutbox.get(phone));
        page.findViewById(id("qianxi_bind_phone_submit")).performClick();
        awaitToast(text("ks_BindPhoneSuccess"));
        // The binding is written to the backend's account record, so the object this test holds
        // sees the new mobile.
        assertEquals(phone, account.mobile);
        // The same centre relabels row 2 as soon as the bind succeeds, with no reopening.
        assertEquals(text("ks_UnbindPhone"), rowLabel(centre, 2));
        row(centre, 2).performClick();
        assertEquals(text("ks_UnbindPhone"), title(centre));
    }

    @Test
    public void unbindNeedsTheCodeSentToTheBoundPhone() throws Exception {
        KsApi.Account account = loginNew();
        // The mobile is set on the record directly, so the centre opens with a phone already
        // bound.
        account.mobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        AccountActivity centre = openCentre();
        row(centre, 2).performClick();
        View page = centre.findViewById(id("qianxi_bind_phone_submit")).getRootView();
        // When unbinding, the number field is hidden because the code goes to the bound number.
        assertEquals(View.GONE, page.findViewById(id("qianxi_bind_phone_number")).getVisibility());
        page.findViewById(id("qianxi_bind_phone_send")).performClick();
        awaitToast(text("ks_SmsCodeSent"));
        String code = KsAccountApi.smsOutbox.get(account.mobile);
        // Types a code guaranteed to differ from the one sent: if 123456 was sent it types 654321,
        // otherwise 123456.
        type(page, id("qianxi_bind_phone_code"), code.equals("123456") ? "654321" : "123456");
        page.findViewById(id("qianxi_bind_phone_submit")).performClick();
        // The server's own message for a wrong code, compared as a literal.
        awaitToast("验证码错误");
        // A fresh code is requested and read again from the outbox before the second try.
        page.findViewById(id("qianxi_bind_phone_send")).performClick();
        awaitToast(text("ks_SmsCodeSent"));
        type(page, id("qianxi_bind_phone_code"), KsAccountApi.smsOutbox.get(account.mobile));
        page.findViewById(id("qianxi_bind_phone_submit")).performClick();
        awaitToast(text("ks_UnbindPhoneSuccess"));
        // Unbinding leaves the record's mobile as an empty string rather than null.
        assertEquals("", account.mobile);
        assertEquals(text("ks_BindPhone"), rowLabel(centre, 2));
    }

    @Test
    public void realNameRefusesABadIdNumberAndAnswersTheRequestWithData() throws Exception {
        loginNew();
        // Page index 3 with open_view 1 opens straight on the real-name page; PayGateTest reaches
        // the same page from the pay gate.
        AccountActivity.startAccountActivity(activity, 3, 1, "2");
        AccountActivity centre = start(shadowOf(activity).getNextStartedActivity());
        assertEquals(text("ks_Authentication"), title(centre));
        View page = centre.findViewById(id("qianxi_real_name_submit")).getRootView();
        type(page, id("qianxi_real_name_name"), "张三");
        type(page, id("qianxi_real_name_id_number"), "110105194912310021");
        // These two numbers differ only in the last character; the first is refused on the device
        // with ks_BadIdNumber and sets no activity result.
        page.findViewById(id("qianxi_real_name_submit")).performClick();
        awaitToast(text("ks_BadIdNumber"));
        assertNull(shadowOf(centre).getResultIntent());
        type(page, id("qianxi_real_name_id_number"), "11010519491231002X");
        page.findViewById(id("qianxi_real_name_submit")).performClick();
        awaitToast(text("ks_RealNameSuccess"));
        // On success the page sets RESULT_OK with a data intent, which an activity that opened it
        // for a result can read.
        assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
        assertNotNull(shadowOf(centre).getResultIntent());
        // The SDK's own real-name state is updated too, not just the page.
        assertTrue(sdk.isRealName());
    }

    @Test
    public void rechargeLimitIsReadAndSetAndItsRowFollowsTheServer() throws Exception {
        KsApi.Account account = loginNew();
        AccountActivity centre = openCentre();
        row(centre, 4).performClick();
        TextView info = centre.findViewById(id("qianxi_recharge_limit_info"));
        // The limit is fetched from the server, so the info text is empty until the reply arrives.
        TestApp.pump(() -> info.getText().length() > 0);
        // The info template is filled with the "none" text for %1$s and "0" for %2$s, the values
        // for a new account.
        assertEquals(text("ks_RechargeLimitInfo").replace("%1$s", text("ks_RechargeLimitNone")).replace("%2$s", "0"), info.getText().toString());
        type(info.getRootView(), id("qianxi_recharge_limit_amount"), "200");
        centre.findViewById(id("qianxi_recharge_limit_submit")).performClick();
        awaitToast(text("ks_RechargeLimitSuccess"));
        // The new limit is stored in the backend's per-account extra record, and the info text
        // then shows it.
        assertEquals(200, KsAccountApi.extra(account).rechargeLimit);
        assertTrue(info.getText().toString().contains("200"));
        // Open_view 2 under page index 3 opens the recharge-limit page directly, which is where
        // the pay gate's limit dialog leads.
        AccountActivity.startAccountActivity(activity, 3, 2, null);
        assertEquals(text("ks_RechargeLimit"), title(start(shadowOf(activity).getNextStartedActivity())));
        // The config is read when a centre is opened, so a fresh centre shows row 4 hidden.
        KsApi.chargeLimitViewCfg = 0;
        assertEquals(View.GONE, row(openCentre(), 4).getVisibility());
    }

    @Test
    public void noticesListTheAccountsNoticesAndShowOneInFull() throws Exception {
        KsApi.Account account = loginNew();
        // A notice is added to the account's server-side list before the centre opens, so the list
        // loads exactly one entry.
        KsAccountApi.extra(account).notices.add(new JSONObject().put("title", "维护通知").put("content", "今晚维护").put("time", "2026-12-15 10:00"));
        AccountActivity centre = openCentre();
        row(centre, 5).performClick();
        ListView list = centre.findViewById(id("qianxi_notice_list"));
        TestApp.pump(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking position 0 opens a hint dialog holding the notice's full content.
        list.performItemClick(null, 0, 0);
        assertEquals("今晚维护", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("qianxi_hint_content"))).getText().toString());
    }

    @Test
    public void loginDevicesListThisDevice() throws Exception {
        // A new IMEI for each run gives this login a device the server has not seen, so the list
        // holds only this one.
        PhoneInfo.getInstance(activity).IMEI = "device-" + System.nanoTime();
        loginNew();
        AccountActivity centre = openCentre();
        row(centre, 6).performClick();
        ListView list = centre.findViewById(id("qianxi_login_device_list"));
        TestApp.pump(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Each adapter row shows the device's IMEI in the standard text1 view.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals(PhoneInfo.getInstance(activity).IMEI, first.getText().toString());
    }

    @Test
    public void switchAccountConfirmBroadcastsTheChangeAndCloses() throws Exception {
        loginNew();
        AccountActivity centre = openCentre();
        row(centre, 7).performClick();
        // The second hint button confirms the switch; the centre then broadcasts the user change
        // and finishes.
        ShadowDialog.getLatestDialog().findViewById(id("qianxi_hint_second")).performClick();
        List<Intent> sent = shadowOf(centre.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, since earlier broadcasts in the test may also be
        // recorded.
        assertEquals("cn.qianxi.change.user", sent.get(sent.size() - 1).getAction());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void communityRowShowsOnceItsDataIsSavedAndOpensThePageForTheUser() throws Exception {
        KsApi.Account account = loginNew();
        // Row 8 stays hidden until community data has been saved for the user.
        assertEquals(View.GONE, row(openCentre(), 8).getVisibility());
        sdk.saveUserdataForCommunity(activity, "app7", account.userId, account.name, "s9");
        String url = pageOfRow(8, CommunityActivity.class);
        // The community address is https and carries the app id, user id, user name and a token,
        // in that order.
        assertTrue(url, url.startsWith("https://") && url.contains("appid=app7&user_id=" + account.userId + "&user_name=" + account.name + "&token="));
    }

    @Test
    public void supplyInfoSavesTheProfileAndShowsItAgain() throws Exception {
        KsApi.Account account = loginNew();
        AccountActivity centre = openCentre();
        // The update button opens the supply-info page inside the centre.
        centre.findViewById(id("qianxi_user_info_update")).performClick();
        assertEquals(text("ks_SupplyInfo"), title(centre));
        View page = centre.findViewById(id("qianxi_user_info_submit")).getRootView();
        type(page, id("qianxi_user_info_nickname"), "小明");
        type(page, id("qianxi_user_info_qq"), "12345");
        page.findViewById(id("qianxi_user_info_submit")).performClick();
        awaitToast(text("ks_UserInfoSuccess"));
        // The profile is saved on the server's account record, read here as JSON.
        assertEquals("小明", KsAccountApi.extra(account).profile.getString("nickname"));
        // A new centre reloads the profile from the server, so the QQ field is filled only after
        // its reply.
        centre = openCentre();
        centre.findViewById(id("qianxi_user_info_update")).performClick();
        EditText qq = centre.findViewById(id("qianxi_user_info_qq"));
        TestApp.pump(() -> qq.getText().length() > 0);
        assertEquals("12345", qq.getText().toString());
    }

    @Test
    public void giftShowsTheGuideOnlyWhenItsInfoIsSaved() throws Exception {
        loginNew();
        AccountActivity centre = openCentre();
        centre.findViewById(id("qianxi_user_info_gift")).performClick();
        // Without saved guide info, the gift button only shows the ks_Notice16 toast.
        awaitToast(text("ks_Notice16"));
        // Saves a GuideInfo parsed from JSON that holds only a QQ group, which is enough for the
        // gift button to open the guide.
        new AbsChannelPersenterImpl(null).saveGuideInfo(centre, GsonUtil.GsonToBean("{\"qq_group_account\":\"8888\"}", GuideInfo.class));
        centre.findViewById(id("qianxi_user_info_gift")).performClick();
        // The guide is shown as a fragment tagged "dialog", so the wait polls the fragment manager
        // for it.
        TestApp.pump(() -> centre.getFragmentManager().findFragmentByTag("dialog") != null);
        assertTrue(centre.getFragmentManager().findFragmentByTag("dialog") instanceof GuideDialog);
    }

    @Test
    public void tabsOpenTheServersPagesAndBackReturnsToTheList() throws Exception {
        loginNew();
        AccountActivity centre = openCentre();
        // Tab 1 starts WebviewPageActivity on the second URL from the init reply's tab list and
        // records 1 under log_account_gift.
        centre.findViewById(id("qianxi_account_tab_1")).performClick();
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebviewPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(QianxiService.initResult.getTabUrls().get(1), intent.getStringExtra("webview_url"));
        assertEquals(1, SpUtils.getIntValue(centre, "log_account_gift"));
        // Row 5 (notices) opens inside the centre and hides the bottom bar.
        row(centre, 5).performClick();
        View bottom = centre.findViewById(id("qianxi_account_bottom"));
        assertEquals(View.GONE, bottom.getVisibility());
        // Back closes the inner page rather than the activity, restoring the bar and the
        // user-centre title.
        centre.onBackPressed();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(text("ks_UserCenter"), title(centre));
        assertFalse(centre.isFinishing());
        // A page_index extra of 2 makes a new centre open tab 2's page as soon as it starts.
        Intent gift = new Intent(activity, AccountActivity.class).putExtra("page_index", 2);
        centre = start(gift);
        assertEquals(QianxiService.initResult.getTabUrls().get(2), shadowOf(centre).getNextStartedActivity().getStringExtra("webview_url"));
    }

    @Test
    public void boundVisitorLogsInWithTheNewNameAndPassword() throws Exception {
        // A new IMEI per run makes the tourist button register a new visitor for this device.
        PhoneInfo.getInstance(activity).IMEI = "device-" + System.nanoTime();
        logins.clear();
        sdk.showReloginView(activity, (code, token, uid, time, sign, msg) -> logins.add(uid));
        ShadowDialog.getLatestDialog().findViewById(id("qianxi_login_account_tourist")).performClick();
        TestApp.pump(() -> !logins.isEmpty());
        // A visitorState of 1 marks the session as a visitor's.
        assertEquals(1, QianxiService.mSession.visitorState);
        String uid = logins.get(0);
        String name = "b" + Long.toString(System.nanoTime(), 36);
        // The bind dialog turns the logged-in visitor into a named account with this name and
        // password.
        BindAccountDialog dialog = new BindAccountDialog(activity);
        dialog.show();
        type(dialog.getWindow().getDecorView(), id("qianxi_bind_account_username"), name);
        type(dialog.getWindow().getDecorView(), id("qianxi_bind_account_password"), "bound12");
        dialog.findViewById(id("qianxi_bind_account_submit")).performClick();
        awaitToast(text("ks_BindAccountSuccess"));
        // The new name is now an account record no longer marked as a visitor.
        assertFalse(KsApi.accounts.get(name).visitor);
        assertTrue(login(name, "bound12"));
        // The bound account keeps the visitor's user id, and the session stops being a visitor's.
        assertEquals(uid, QianxiService.mSession.userId);
        assertEquals(0, QianxiService.mSession.visitorState);
    }

    @Test
    public void bindAccountIsRefusedForANamedAccount() throws Exception {
        KsApi.Account account = loginNew();
        BindAccountDialog dialog = new BindAccountDialog(activity);
        dialog.show();
        // Built from the user id so the name is unique, and its absence afterwards proves nothing
        // was created.
        type(dialog.getWindow().getDecorView(), id("qianxi_bind_account_username"), "other" + account.userId);
        type(dialog.getWindow().getDecorView(), id("qianxi_bind_account_password"), "bound12");
        dialog.findViewById(id("qianxi_bind_account_submit")).performClick();
        // A named account is refused with ks_NotVisitor, and the dialog stays open for another
        // try.
        awaitToast(text("ks_NotVisitor"));
        assertNull(KsApi.accounts.get("other" + account.userId));
        assertTrue(dialog.isShowing());
    }
}
