/*
 * Drives showChargeView through the gate checks that run before payment, up to the cashier page
 * and the pay-result broadcast. start() resets the SDK, initialises it and logs an account in
 * through the login dialog; setUp also registers a receiver for the pay broadcast and sets
 * KsPayApi's real-name and no-limit flags. Each test varies the account's id number, recharge
 * limit, amount already paid and those flags to choose which gate dialog appears. Dialog buttons
 * lead to AccountActivity at page index 3, with open_view 1 for real name and 2 for the recharge
 * limit. Passing every gate opens WebviewPageActivity on a new KsPayApi order, and destroying that
 * page broadcasts code 0 when the order is paid and 1 when it is not.
 */
package cn.ks.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;

import backend.KsAccountApi;
import backend.KsApi;
import backend.KsPayApi;
import cn.ks.sdk.entry.QianxiPayInfo;
import cn.ks.sdk.entry.QianxiinitInfo;
import cn.ks.sdk.ui.BaseHintDialog;
import cn.ks.sdk.util.ResIdManger;

import java.util.ArrayList;
import java.util.List;

import ks.sdk.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The pay job: SdkCenterManger.showChargeView through the gate to the cashier and the pay broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PayGateTest {
    private Activity activity;
    private SdkCenterManger sdk;
    private KsApi.Account account;
    private final List<Intent> results = new ArrayList<>();

    /** A fresh SDK on a new activity, initialised (game g1) and logged in on a new account through its dialog. */
    static SdkCenterManger start(Activity activity, KsApi.Account account) throws Exception {
        // Installed before init, so the SDK's pay requests are answered from the start.
        KsPayApi.install();
        SdkCenterManger sdk = SdkCenterMangerTest.freshSdk(activity);
        // roleData is static and survives earlier tests, so it is cleared for a game with no saved
        // role.
        QianxiService.roleData = null;
        QianxiinitInfo info = new QianxiinitInfo();
        info.setGameId("g1");
        sdk.init(activity, info, (code, msg) -> { });
        // Waits for the stored init reply rather than the callback, which is left empty here.
        TestApp.pump(() -> QianxiService.initResult != null);
        sdk.showloginView(activity, (code, token, uid, time, sign, msg) -> { });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id(activity, "qianxi_login_account_username"))).setText(account.name);
        ((EditText) dialog.findViewById(id(activity, "qianxi_login_account_password"))).setText(account.password);
        dialog.findViewById(id(activity, "qianxi_login_account_login")).performClick();
        // Login completes asynchronously; the static isLogin flag marks its end.
        TestApp.pump(() -> QianxiService.isLogin);
        return sdk;
    }

    static int id(Context context, String name) {
        return ResIdManger.getResId(context, "id", name);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        account = KsApi.add("p" + Long.toString(System.nanoTime(), 36), "secret1", false);
        sdk = start(activity, account);
        // The receiver sits on the application and collects every pay broadcast in order, so tests
        // can count and index them.
        activity.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("cn.qianxi.sdk.pay.action"), Context.RECEIVER_NOT_EXPORTED);
        // With 1, a player without an id number is stopped by the real-name dialog;
        // optionalRealNameLetsThePlayerPayOn sets 2 to allow paying on.
        KsPayApi.realNameCfg = 1;
        // With 0 an account that has no limit is not asked to set one; noLimitSetAsksToSetOne uses
        // 2 to turn that prompt on.
        KsPayApi.noLimitMode = 0;
    }

    private static QianxiPayInfo pay(String money) {
        QianxiPayInfo info = new QianxiPayInfo();
        info.setOrderId("game-order-1");
        info.setProductName("60 gems");
        info.setMoney(money);
        return info;
    }

    private BaseHintDialog gateDialog() throws Exception {
        TestApp.pump(() -> ShadowDialog.getLatestDialog() instanceof BaseHintDialog);
        return (BaseHintDialog) ShadowDialog.getLatestDialog();
    }

    private void assertAccountPage(int openView) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        // Page index 3 is the centre's page that holds both the real-name and the recharge-limit
        // views.
        assertEquals(3, intent.getIntExtra("page_index", 0));
        assertEquals(openView, intent.getIntExtra("open_view", 0));
    }

    private Intent cashier(String money) throws Exception {
        // An id number is set so the real-name gate passes; the lowercase final x is accepted, as
        // the register test also shows.
        account.idNumber = "11010519491231002x";
        sdk.showChargeView(activity, pay(money));
        // Peeking leaves the intent in place, so the next line can still take it.
        TestApp.pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void noRealNameShowsTheRealNameDialog() throws Exception {
        // The order count is kept so the test can prove that a blocked payment creates no order.
        int orders = KsPayApi.orders.size();
        sdk.showChargeView(activity, pay("6"));
        // The action button leads to the real-name view (open_view 1).
        gateDialog().findViewById(id(activity, "qianxi_hint_action")).performClick();
        assertAccountPage(1);
        assertEquals(orders, KsPayApi.orders.size());
    }

    @Test
    public void optionalRealNameLetsThePlayerPayOn() throws Exception {
        KsPayApi.realNameCfg = 2;
        sdk.showChargeView(activity, pay("6"));
        // The first button dismisses the optional real-name prompt, so the flow goes on to the
        // cashier page.
        gateDialog().findViewById(id(activity, "qianxi_hint_first")).performClick();
        TestApp.pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(WebviewPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overTheLimitShowsTheLimitDialog() throws Exception {
        account.idNumber = "11010519491231002x";
        // A limit of 100 with 90 already paid makes 20 more reach 110, over the limit, so the
        // limit dialog appears.
        KsAccountApi.extra(account).rechargeLimit = 100;
        KsAccountApi.extra(account).paid = 90;
        sdk.showChargeView(activity, pay("20"));
        BaseHintDialog dialog = gateDialog();
        assertEquals(activity.getString(ResIdManger.getResId(activity, "string", "ks_OverLimit")),
                ((android.widget.TextView) dialog.findViewById(id(activity, "qianxi_hint_title"))).getText().toString());
        dialog.findViewById(id(activity, "qianxi_hint_action")).performClick();
        assertAccountPage(2);
    }

    @Test
    public void noLimitSetAsksToSetOne() throws Exception {
        account.idNumber = "11010519491231002x";
        KsPayApi.noLimitMode = 2;
        sdk.showChargeView(activity, pay("6"));
        // Here the second button leads to the recharge-limit view (open_view 2).
        gateDialog().findViewById(id(activity, "qianxi_hint_second")).performClick();
        assertAccountPage(2);
    }

    @Test
    public void passingTheGateOpensTheCashierOnTheNewOrder() throws Exception {
        Intent intent = cashier("6");
        assertEquals(WebviewPageActivity.class.getName(), intent.getComponent().getClassName());
        // The intent's order_id is the key of the order just created in KsPayApi.orders.
        KsPayApi.Order order = KsPayApi.orders.get(intent.getStringExtra("order_id"));
        assertEquals(account.userId, order.userId);
        assertEquals("60 gems", order.fields.get("productName"));
        assertFalse(order.paid);
        Uri page = Uri.parse(intent.getStringExtra("webview_url"));
        // The cashier address is the /page/pay path, carrying the same order id as a query
        // parameter.
        assertEquals("/page/pay", page.getPath());
        assertEquals(order.orderId, page.getQueryParameter("order_id"));
    }

    @Test
    public void closingTheCashierBroadcastsWhetherTheOrderIsPaid() throws Exception {
        Intent intent = cashier("6");
        // Destroyed while the order is unpaid, so the broadcast carries code 1.
        Robolectric.buildActivity(WebviewPageActivity.class, intent).setup().destroy();
        TestApp.pump(() -> results.size() == 1);
        assertEquals(1, results.get(0).getIntExtra("code", -1));
        // Once the order is marked paid, a second page on the same intent broadcasts code 0 with
        // the order id.
        KsPayApi.markPaid(intent.getStringExtra("order_id"));
        ActivityController<WebviewPageActivity> page = Robolectric.buildActivity(WebviewPageActivity.class, intent).setup();
        page.destroy();
        TestApp.pump(() -> results.size() == 2);
        assertEquals(0, results.get(1).getIntExtra("code", -1));
        assertEquals(intent.getStringExtra("order_id"), results.get(1).getStringExtra("order_id"));
    }
}
