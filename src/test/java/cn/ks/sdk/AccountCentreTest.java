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
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.SpUtils;

import java.util.ArrayList;
import java.util.List;

import ks.sdk.TestApp;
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
    private SdkCenterManger sdk;
    private Activity activity;
    private final List<String> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        KsAccountApi.install();
        KsApi.chargeLimitViewCfg = 1;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        java.lang.reflect.Field instance = SdkCenterManger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        sdk = SdkCenterManger.getInstance();
        ResUtils.init(activity);
        QianxiService.mSession = null;
        QianxiService.isLogin = false;
        QianxiService.initResult = null;
        sdk.setRelease(true);
        QianxiinitInfo info = new QianxiinitInfo();
        info.setGameId("g1");
        info.setFromId("channel-7");
        int[] code = {-1};
        sdk.init(activity, info, (c, msg) -> code[0] = c);
        TestApp.pump(() -> code[0] == 0);
    }

    private int id(String name) {
        return ResIdManger.getResId(activity, "id", name);
    }

    private String text(String name) {
        return activity.getString(ResIdManger.getResId(activity, "string", name));
    }

    /** Waits for a toast with this text. */
    private void awaitToast(String expected) throws InterruptedException {
        TestApp.pump(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    /** Logs in through the account-login screen; true when the SDK reports success. */
    private boolean login(String name, String password) throws InterruptedException {
        logins.clear();
        ShadowToast.reset();
        sdk.showReloginView(activity, (code, token, uid, time, sign, msg) -> logins.add(String.valueOf(code)));
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), id("qianxi_login_account_username"), name);
        type(dialog.getWindow().getDecorView(), id("qianxi_login_account_password"), password);
        dialog.findViewById(id("qianxi_login_account_login")).performClick();
        TestApp.pump(() -> !logins.isEmpty() || ShadowToast.getTextOfLatestToast() != null);
        return logins.contains("0");
    }

    private KsApi.Account loginNew() throws InterruptedException {
        KsApi.Account account = KsApi.add("u" + Long.toString(System.nanoTime(), 36), "secret1", false);
        assertTrue(login(account.name, "secret1"));
        return account;
    }

    /** The centre showPersonView starts, once its page is built. */
    private AccountActivity openCentre() throws InterruptedException {
        sdk.showPersonView(activity);
        return start(shadowOf(activity).getNextStartedActivity());
    }

    private AccountActivity start(Intent intent) throws InterruptedException {
        AccountActivity centre = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        TestApp.pump(() -> centre.findViewById(id("qianxi_tv_3k_account")) != null);
        return centre;
    }

    /** Row i of the account page (0 customer service ... 8 community). */
    private View row(AccountActivity centre, int i) {
        return centre.findViewById(id("qianxi_item_layout")).findViewWithTag(i);
    }

    private String rowLabel(AccountActivity centre, int i) {
        return ((TextView) row(centre, i).findViewById(id("qianxi_tv_item_name"))).getText().toString();
    }

    private static String title(AccountActivity centre) {
        return centre.getTitle().toString();
    }

    @Test
    public void personViewAsksForALoginThenShowsTheUser() throws Exception {
        sdk.showPersonView(activity);
        TestApp.pump(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(text("ks_LoginFirst"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        KsApi.Account account = loginNew();
        AccountActivity centre = openCentre();
        assertEquals(text("ks_Account2") + account.name, ((TextView) centre.findViewById(id("qianxi_tv_3k_account"))).getText().toString());
        assertEquals("ID:" + account.userId, ((TextView) centre.findViewById(id("qianxi_tv_3k_id"))).getText().toString());
        assertEquals(text("ks_BindPhone"), rowLabel(centre, 2));
    }
}
