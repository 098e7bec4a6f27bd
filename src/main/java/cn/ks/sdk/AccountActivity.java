/*
 * Hosts the whole user centre in one activity. onCreate wires the title bar and the four tabs,
 * then asks the server for the user; only that reply builds the account page, through showPage.
 * Pages are kept as a stack of views, and only the top one is attached to container.
 * pushView2Stack adds a page and onBackPressed pops one, restoring the account page's title,
 * bottom bar and data once it is back on top. Tabs 0 to 2 leave this activity for a web page,
 * while tab 3 pops back to the bottom of the stack.
 */
package cn.ks.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.ui.BaseAccountView;
import cn.ks.sdk.ui.accountview.AccountPageView;
import cn.ks.sdk.util.GsonUtil;
import cn.ks.sdk.util.LogUtil;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.ResUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The user centre: a title bar, a stack of views (the account page at its bottom, built once the user is loaded from
 * the server) and the bottom tabs 0 hot, 1 gift packs, 2 walkthrough (web pages from the init reply) and 3 account.
 * Extras: page_index picks the tab, open_view 1 opens the real-name page (with extend as its address) and 2 the
 * recharge limit.
 */
public class AccountActivity extends Activity {
    /**
     * Null until the account request made in onCreate succeeds.
     */
    public AccountUser user;
    private AccountPageView accountPageView;
    /**
     * Pages in the order they were opened; the last entry is the one shown. Once built, the
     * account page stays at index 0, because neither selectTab(3) nor onBackPressed ever pops the
     * last entry.
     */
    private final List<View> stack = new ArrayList<>();
    private FrameLayout container;
    private TextView titleView;
    private View bottom;

    /**
     * The extras are read back in showPage. A context that is not an activity has no task to join,
     * so FLAG_ACTIVITY_NEW_TASK is added; without it the platform refuses the start.
     */
    public static void startAccountActivity(Context context, int pageIndex, int openView, String extend) {
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra("page_index", pageIndex);
        intent.putExtra("open_view", openView);
        intent.putExtra("extend", extend);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the given tab with no extra page, since open_view 0 matches neither case in showPage.
     */
    public static void startAccountActivity(Context context, int pageIndex) {
        startAccountActivity(context, pageIndex, 0, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResIdManger.getResId(this, "layout", "qianxi_account_activity"));
        container = (FrameLayout) findViewById(ResIdManger.getResId(this, "id", "qianxi_account_container"));
        titleView = (TextView) findViewById(ResIdManger.getResId(this, "id", "qianxi_account_title"));
        bottom = findViewById(ResIdManger.getResId(this, "id", "qianxi_account_bottom"));
        findViewById(ResIdManger.getResId(this, "id", "qianxi_account_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(ResIdManger.getResId(this, "id", "qianxi_account_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tab views are found by name, qianxi_account_tab_0 to qianxi_account_tab_3, so the layout
        // must define all four or findViewById returns null here.
        for (int i = 0; i < 4; i++) {
            final int index = i;
            findViewById(ResIdManger.getResId(this, "id", "qianxi_account_tab_" + i)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        setTitle(getString(ResUtils.getInstance().getStringResByName("ks_UserCenter")));
        // Nothing is pushed until the success handler runs, so until the reply arrives the
        // container is empty and the stack holds no page.
        ApiClient.getInstance(this).getAccountUser(BaseAccountView.withProgress(this, new BaseAccountView.ResultHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                // Gson maps the reply's user_name, user_id, mobile and charge_limit_view_cfg keys
                // into AccountUser.
                user = GsonUtil.GsonToBean(data.toString(), AccountUser.class);
                showPage();
            }
        }));
    }

    /** Builds the account page for the loaded user, then opens the tab and the page the extras ask for. */
    private void showPage() {
        accountPageView = new AccountPageView(this);
        pushView2Stack(accountPageView);
        // The default 3 is the account tab, which the freshly pushed page already shows, so only
        // the other tabs need selectTab. Example: page_index 1 opens the gift-pack web page on top
        // of this activity.
        int pageIndex = getIntent().getIntExtra("page_index", 3);
        if (pageIndex != 3) {
            selectTab(pageIndex);
        }
        int openView = getIntent().getIntExtra("open_view", 0);
        // The real-name page gets extend as its address. With the default open_view 0, no extra
        // page opens.
        if (openView == 1) {
            accountPageView.gotoRealNameView(getIntent().getStringExtra("extend"));
        } else if (openView == 2) {
            accountPageView.gotoRechargeLimitView();
        }
    }

    private void selectTab(int index) {
        LogUtil.setMenulog(this, index);
        if (index == 3) {
            // Each onBackPressed pops one page while more than one remains, so the loop stops with
            // only the account page left, which onBackPressed has then restored. With one page or
            // none it does nothing.
            while (stack.size() > 1) {
                onBackPressed();
            }
            return;
        }
        // With no init reply or no tab_urls, a tab click does nothing. index picks the address by
        // position, so tab 0 uses the list's first entry.
        List<String> urls = QianxiService.initResult == null ? null : QianxiService.initResult.getTabUrls();
        if (urls != null) {
            Intent intent = new Intent(this, WebviewPageActivity.class);
            intent.putExtra("webview_url", urls.get(index));
            startActivity(intent);
        }
    }

    /**
     * The layout hides the window title, so the text is mirrored into the layout's own titleView.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    /**
     * Only onBackPressed shows the bar again, when the account page returns to the top.
     */
    public void hideBottom() {
        bottom.setVisibility(View.GONE);
    }

    /**
     * Only the newest page stays attached: the container is emptied first, while earlier pages
     * stay in stack for onBackPressed to reattach.
     */
    public void pushView2Stack(View view) {
        stack.add(view);
        container.removeAllViews();
        container.addView(view);
    }

    @Override
    public void onBackPressed() {
        // With only the account page left, or no page loaded yet, back closes the activity as
        // usual.
        if (stack.size() <= 1) {
            super.onBackPressed();
            return;
        }
        stack.remove(stack.size() - 1);
        View top = stack.get(stack.size() - 1);
        container.removeAllViews();
        container.addView(top);
        // Returning to the account page undoes what sub pages change: the bottom bar, isSubView,
        // stale data and the title.
        if (top == accountPageView) {
            bottom.setVisibility(View.VISIBLE);
            accountPageView.isSubView = false;
            accountPageView.refreshView();
            setTitle(getString(ResUtils.getInstance().getStringResByName("ks_UserCenter")));
        }
    }
}
