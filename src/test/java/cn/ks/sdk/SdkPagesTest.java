/*
 * Drives the SDK's user-facing jobs under Robolectric against the KsApi backend. setUp builds a
 * plain Activity and a fresh account, then gets the SDK from PayGateTest.start. Each test then
 * takes one path: the web page's JavaScript bridge, the float ball and its menu log, the init
 * notice ad, the survey address, or the role reports. Helpers build a fixed RoleData, open
 * WebviewPageActivity on an address, and pull the platform WebView out of its ProgressWebView so
 * ShadowWebView can read what it loaded. Background work is awaited with TestApp.pump, and shared
 * backend switches such as KsApi.initNotice are reset in finally blocks.
 */
package cn.ks.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import backend.KsApi;
import cn.ks.sdk.entry.FloatMenu;
import cn.ks.sdk.entry.QianxiinitInfo;
import cn.ks.sdk.entry.RoleData;
import cn.ks.sdk.question.QuestionActivity;
import cn.ks.sdk.ui.ProgressWebView;
import cn.ks.sdk.util.LogUtil;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.SpUtils;

import ks.sdk.TestApp;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The web page, float ball, notice ad, survey and role report jobs, on a logged-in SDK. */
@RunWith(RobolectricTestRunner.class)
public class SdkPagesTest {
    private Activity activity;
    private SdkCenterManger sdk;
    private KsApi.Account account;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The name is "w" plus nanoTime in base 36, so each run adds a distinct account to the
        // shared backend. roleReports and the notice check then pick out this account's entries by
        // its userId.
        account = KsApi.add("w" + Long.toString(System.nanoTime(), 36), "secret1", false);
        sdk = PayGateTest.start(activity, account);
    }

    /**
     * These fixed values are what later checks compare against: roleId "r7" in the bridge info and
     * the role reports, "north" in the survey address, and "hero" in the reported role JSON.
     */
    private static RoleData role() {
        RoleData role = new RoleData();
        role.setRoleId("r7");
        role.setRoleName("hero");
        role.setRoleLevel("12");
        role.setServerId("s1");
        role.setServerName("north");
        return role;
    }

    /** The platform web view inside the page's ProgressWebView. */
    private static android.webkit.WebView view(WebviewPageActivity page) {
        FrameLayout container = page.findViewById(PayGateTest.id(page, "qianxi_webview_container"));
        // The container's first child is taken to be the ProgressWebView. Its getView result is
        // cast to the platform WebView so shadowOf can return a ShadowWebView for it.
        return (android.webkit.WebView) ((ProgressWebView) container.getChildAt(0)).getView();
    }

    private static ShadowWebView web(WebviewPageActivity page) {
        return shadowOf(view(page));
    }

    private static WebviewPageActivity page(String url) {
        // WebviewPageActivity reads its address from the "webview_url" extra. The float menu test
        // checks the same key on the intent it starts.
        Intent intent = new Intent().putExtra("webview_url", url);
        return Robolectric.buildActivity(WebviewPageActivity.class, intent).setup().get();
    }

    /** The page gives the user info to its own host; a link followed after typing in a field opens, and its host gets none. */
    @Test
    public void webPageLoadsItsAddressAndGivesTheUserInfoToItsHostOnly() throws Exception {
        // The role login comes first so that the bridge has a roleId to hand out.
        sdk.submitExtendDataRoleLogin(activity, role());
        android.webkit.WebView view = view(page("https://api.ks-sdk.example/page/hot"));
        ShadowWebView web = shadowOf(view);
        assertEquals("https://api.ks-sdk.example/page/hot", web.getLastLoadedUrl());
        // The shadow does not load pages, so the page-start callback is fired by hand. After it,
        // what getUserInfo returns depends on the host of this page.
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
        // The bridge is registered under "KKKSDK". Its type is not referenced here, so getUserInfo
        // is called by reflection.
        Object bridge = web.getJavascriptInterface("KKKSDK");
        JSONObject info = new JSONObject((String) bridge.getClass().getMethod("getUserInfo").invoke(bridge));
        assertEquals("r7", info.getString("roleId"));
        assertEquals(account.userId, info.getString("userId"));
        assertEquals(account.name, info.getString("userName"));
        web.setCanGoBack(true);
        // canGoBack true plus an EDIT_TEXT hit result make up the case of a link followed after
        // typing in a field. In that case shouldOverrideUrlLoading returns true and loads the
        // address itself.
        web.setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://news.example/n1"));
        assertEquals("https://news.example/n1", web.getLastLoadedUrl());
        web.getWebViewClient().onPageStarted(view, "https://news.example/n1", null);
        // It is the same bridge object, now on news.example. The empty string shows that a host
        // other than the SDK's own gets no user info.
        assertEquals("", bridge.getClass().getMethod("getUserInfo").invoke(bridge));
    }

    @Test
    public void webPageWithoutNetworkShowsItsErrorPageAndWithoutRoleNoUserInfo() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the page takes its offline path instead of loading the address.
        shadowOf(manager).setActiveNetworkInfo(null);
        ShadowWebView web = web(page("https://api.ks-sdk.example/page/hot"));
        assertEquals(null, web.getLastLoadedUrl());
        // Nothing was loaded by address. The error page went in through loadData, and the test
        // recognises it by a text it contains.
        assertTrue(web.getLastLoadData().data.contains("网络异常"));
        Object bridge = web.getJavascriptInterface("KKKSDK");
        // No role was submitted in this test, so the bridge returns "" even on the SDK's own host.
        assertEquals("", bridge.getClass().getMethod("getUserInfo").invoke(bridge));
    }

    @Test
    public void floatBallAtItsPlaceOpensARowsPageCountsItAndHides() {
        // The array is the x and y position, which must come back as the left and top margins of
        // the ball's parent, "30,200".
        sdk.createFloatView(new int[]{30, 200});
        View ball = activity.getWindow().getDecorView().findViewById(PayGateTest.id(activity, "qianxi_float_ball"));
        assertTrue(ball.isShown());
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) ((View) ball.getParent()).getLayoutParams();
        assertEquals("30,200", at.leftMargin + "," + at.topMargin);
        ball.performClick();
        ViewGroup menu = activity.getWindow().getDecorView().findViewById(PayGateTest.id(activity, "qianxi_float_menu"));
        // The menu's child 1 is compared with the second FloatMenu of the init reply. Clicking it
        // must start the page with that row's url.
        FloatMenu row = QianxiService.initResult.getFloatMenus().get(1);
        assertEquals(row.getName(), ((TextView) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(1).performClick();
        assertEquals(row.getUrl(), shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
        // This seeds a click count under a key that no current row matches. The expected log has
        // the float label with "0-0:1" for the one ball click, then "|" and the row name with
        // "-2-0:1" for the one row click. Nothing comes from the seeded key.
        SpUtils.setIntValue(activity, "log_8_0", 1); // a row the init reply no longer has
        assertEquals(activity.getString(ResIdManger.getResId(activity, "string", "ks_Float")) + "0-0:1|" + row.getName() + "-2-0:1", LogUtil.generateFloatViewLog(false, activity));
        // Passing false hides the ball, so the same view is no longer shown.
        sdk.controlFlowView(activity, false);
        assertFalse(ball.isShown());
    }

    @Test
    public void initNoticeShowsItsImageAndAClickOpensItsAddress() throws Exception {
        // The backend hands this notice out on the next init. The id carries the userId, so the
        // click report can be matched to this test alone.
        KsApi.initNotice = new JSONObject().put("id", "n" + account.userId).put("url_type", "1")
                .put("url", "https://news.ks-sdk.example/n1").put("image_url", "https://api.ks-sdk.example/img/n1.png");
        try {
            QianxiinitInfo info = new QianxiinitInfo();
            info.setGameId("g1");
            sdk.init(activity, info, (code, msg) -> { });
            // The wait compares the dialog's simple name because the dialog class is not imported
            // here.
            TestApp.pump(() -> ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("NoticeAdDialog"));
        } finally {
            // The notice is cleared even if init fails, so later tests' inits get no notice.
            KsApi.initNotice = null;
        }
        ImageView image = ShadowDialog.getLatestDialog().findViewById(PayGateTest.id(activity, "qianxi_notice_ad_img"));
        // The image loads off the main thread, so the test pumps until a drawable is set before
        // checking its type.
        TestApp.pump(() -> image.getDrawable() != null);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // A click opens the notice url with ACTION_VIEW rather than in the SDK's own page, and
        // sends a report carrying the notice id.
        image.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://news.ks-sdk.example/n1", intent.getDataString());
        TestApp.pump(() -> KsApi.reports.stream().anyMatch(r -> ("n" + account.userId).equals(r.get("notice_id"))));
        assertTrue(KsApi.reports.stream().anyMatch(r -> ("n" + account.userId).equals(r.get("notice_id"))));
    }

    @Test
    public void surveyLoadsTheAddressBuiltFromTheStoredRole() {
        // This stores the channel, userId and role that QuestionActivity later builds its address
        // from.
        sdk.saveUserdata(activity, "channel-1", account.userId, role());
        // lauch only starts an intent. The test builds the activity from that started intent to
        // read what its WebView loaded.
        QuestionActivity.lauch(activity);
        QuestionActivity survey = Robolectric.buildActivity(QuestionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Uri url = Uri.parse(shadowOf((android.webkit.WebView) survey.findViewById(PayGateTest.id(survey, "webView"))).getLastLoadedUrl());
        assertEquals("survey.vendor.example", url.getHost());
        assertEquals("g1", url.getQueryParameter("appid"));
        assertEquals(account.userId, url.getQueryParameter("user_id"));
        assertEquals("r7", url.getQueryParameter("role_id"));
        assertEquals("north", url.getQueryParameter("server_name"));
        assertEquals("https", url.getScheme());
    }

    @Test
    public void roleLoginAndCreateReportsReachTheServer() throws Exception {
        // Create and login each send one report. Sorting the type values to "[1, 2]" makes the
        // check independent of arrival order.
        sdk.sendExtendDataRoleCreate(activity, role());
        sdk.submitExtendDataRoleLogin(activity, role());
        TestApp.pump(() -> roleReports().size() == 2);
        assertEquals("[1, 2]", roleReports().stream().map(r -> r.get("type")).sorted().collect(Collectors.toList()).toString());
        // The "role" field holds the RoleData as JSON text.
        assertEquals("hero", new JSONObject(roleReports().get(0).get("role")).getString("roleName"));
        // The login also keeps the role in QianxiService.roleData.
        assertEquals("r7", QianxiService.roleData.getRoleId());
    }

    /** The role reports the stand-in has had from this test's user. */
    private List<Map<String, String>> roleReports() {
        // Reports arrive on other threads while pump runs, so the test holds the list's lock while
        // streaming and copying it.
        synchronized (KsApi.reports) {
            return KsApi.reports.stream().filter(r -> account.userId.equals(r.get("user_id")) && r.containsKey("role"))
                    .collect(Collectors.toList());
        }
    }
}
