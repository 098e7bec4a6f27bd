/*
 * Hosts a WebView that shows a remote help page for the current user and role. onCreate inflates
 * the layout by name, sets the toolbar title from getTitleName, and loads the address from
 * buildUrl; when that address is empty, it shows a toast and finishes instead. Subclasses change
 * only those two hooks. Back presses step through the WebView history before leaving, and the
 * WebView is destroyed with the activity. The role comes from JSON saved in preferences and the
 * base address from QianxiService.initResult, so both must already be in place before the page
 * opens.
 */
package cn.ks.sdk.customer_service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ks.sdk.QianxiService;
import cn.ks.sdk.entry.RoleData;
import cn.ks.sdk.entry.RoleForCustomerService;
import cn.ks.sdk.util.GsonUtil;
import cn.ks.sdk.util.Logger;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.SpUtils;
import cn.ks.sdk.util.ToastUitl;

/**
 * 客服页面：以保存的角色信息打开客服网页（地址取自初始化结果的帮助页）
 */
public class CustomerServiceActivity extends AppCompatActivity {

    /**
     * Protected so subclasses can reach it. It stays null until onCreate reaches the lookup, which
     * is why back and destroy handling check it.
     */
    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts, ids and strings are looked up by name at runtime, so these exact resource names
        // must exist in the app.
        setContentView(ResIdManger.getLayoutResByName(this, "qianxi_customer_service"));
        Toolbar toolbar = (Toolbar) findViewById(ResIdManger.getResId(this, "id", "toolbar"));
        // getTitleName returns a resource name, which is turned into an id and then into the
        // displayed text.
        toolbar.setTitle(getString(ResIdManger.getStringResByName(this, getTitleName())));
        setSupportActionBar(toolbar);
        // Shows the up arrow; the listener below sends it through onBackPressed, so it also steps
        // back in the web history.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mWebView = (WebView) findViewById(ResIdManger.getResId(this, "id", "webView"));
        // The remote pages need JavaScript and DOM storage to work inside the WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 页面内的链接留在本页打开
        mWebView.setWebViewClient(new WebViewClient());

        // Both hooks may be overridden, so this address and the title depend on the concrete class
        // being launched.
        String url = buildUrl();
        Logger.d("page url: " + url);
        // Without an address there is nothing to show, and the return keeps loadUrl from running
        // on a finishing activity.
        if (TextUtils.isEmpty(url)) {
            ToastUitl.ToastMessage(this, getString(ResIdManger.getStringResByName(this, "ks_UrlEmpty")));
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    /**
     * Name of the string resource used as the toolbar title; subclasses return their own name.
     */
    protected String getTitleName() {
        return "ks_Customer_Service";
    }

    /**
     * 客服地址：帮助页地址加上用户和角色参数；没有保存角色信息或没有地址时为空
     */
    protected String buildUrl() {
        String json = SpUtils.getStringValue(this, "userdata_params_for_customer_service");
        // initResult is a static field, so it is null until init has completed in this process. A
        // missing role JSON, a missing initResult and a missing help address all yield the same
        // empty address.
        if (TextUtils.isEmpty(json) || QianxiService.initResult == null
                || TextUtils.isEmpty(QianxiService.initResult.getHelpUrl())) {
            return "";
        }
        RoleForCustomerService data = GsonUtil.GsonToBean(json, RoleForCustomerService.class);
        // user_id is appended after any query the help address already carries.
        Uri.Builder builder = Uri.parse(QianxiService.initResult.getHelpUrl()).buildUpon()
                .appendQueryParameter("user_id", data.getUserId());
        RoleData role = data.getRole();
        if (role != null) {
            // keys and values are parallel arrays, and index i pairs a query name with a role
            // field. For example, i = 3 pairs server_id with getServerId().
            String[] keys = {"role_id", "role_name", "role_level", "server_id", "server_name", "vip_level"};
            String[] values = {role.getRoleId(), role.getRoleName(), role.getRoleLevel(), role.getServerId(), role.getServerName(), role.getVipLevel()};
            for (int i = 0; i < keys.length; i++) {
                // Null role fields are skipped, so a role with only an id and a name adds just
                // role_id and role_name.
                if (values[i] != null) {
                    builder.appendQueryParameter(keys[i], values[i]);
                }
            }
        }
        // Uri.Builder.toString returns the built address, the same as build().toString().
        return builder.toString();
    }

    @Override
    public void onBackPressed() {
        // Web history goes first, so both the back key and the toolbar arrow step back through
        // pages before the screen closes.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its resources; the null check covers an onCreate that
        // stopped before the lookup.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Opens the customer-service page from any context.
     */
    public static void lauch(Context context) {
        start(context, CustomerServiceActivity.class);
    }

    /**
     * Shared by the subclasses' lauch methods to start a given page class.
     */
    protected static void start(Context context, Class<? extends Activity> page) {
        Intent intent = new Intent(context, page);
        // A context that is not an Activity has no task to join, so startActivity needs
        // FLAG_ACTIVITY_NEW_TASK in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
