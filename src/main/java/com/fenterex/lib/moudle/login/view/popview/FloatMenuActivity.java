/*
 * Presents a side panel with three tabs whose pages load into one web view. onCreate sizes the
 * window to 320 dp by full height at the start edge, raises ReferResolver.floatMenuShowing, and
 * opens the tab saved in AppPrefs; finish and onDestroy lower the flag again. switchTab is the
 * single path for changing or reloading a tab: it saves the choice to AppPrefs, takes the page
 * address from ApiUrls, swaps icons and label colours and reloads. The web view's callbacks report
 * the page title, the back button's visibility and the isOnHome flag that the back button
 * consults.
 */
package com.fenterex.lib.moudle.login.view.popview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.WindowUtil;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.weidgets.ProgressWebView;

public class FloatMenuActivity extends Activity implements View.OnClickListener {

    private ImageView userIcon, giftIcon, moreIcon;
    private TextView userLabel, giftLabel, moreLabel;
    private View userLayout, giftLayout, moreLayout, backButton;
    /**
     * 1 is the user tab, 2 gift, 3 more. Because it starts at 1, a saved state of 1 in onCreate
     * takes switchTab's same-tab branch and loads the intent's key_url rather than
     * ApiUrls.myIndexUrl.
     */
    public int currentTab = 1;
    /**
     * Set from the intent in onCreate, then replaced by switchTab whenever the tab actually
     * changes.
     */
    private String currentUrl;
    private String selectedColor = "#FF5A00";
    private String normalColor="#939393";

    private ProgressWebView webView;

    private TextView titleView;

    /**
     * Set by the web view's backToHome callback; while true, the on-screen back button returns to
     * tab 1 instead of stepping back in history.
     */
    private boolean isOnHome = false;


    private int getResourceIdByName(String name) {
        return ResourceUtil.getDrawableId(this, name);
    }

    private void init() {
        backButton = findViewById(ResourceUtil.getId(this,"ls_img_webview_back"));
        webView = (ProgressWebView) findViewById(ResourceUtil.getId(this,"ls_webview_common_my"));
        titleView = (TextView) findViewById(ResourceUtil.getId(this,"ls_text_webview_title"));
        userIcon = (ImageView) findViewById(ResourceUtil.getId(this,"ls_img_float_menu_user"));
        giftIcon = (ImageView) findViewById(ResourceUtil.getId(this,"ls_img_float_menu_gift"));
        moreIcon = (ImageView) findViewById(ResourceUtil.getId(this,"ls_img_float_menu_more"));
        userLabel = (TextView) findViewById(ResourceUtil.getId(this,"ls_text_float_menu_user"));
        giftLabel = (TextView) findViewById(ResourceUtil.getId(this,"ls_text_float_menu_gift"));
        moreLabel = (TextView) findViewById(ResourceUtil.getId(this,"ls_text_float_menu_more"));
        userLayout = findViewById(ResourceUtil.getId(this,"ls_layout_float_menu_user"));
        giftLayout = findViewById(ResourceUtil.getId(this,"ls_layout_float_menu_gift"));
        moreLayout = findViewById(ResourceUtil.getId(this,"ls_layout_float_menu_more"));
        // The user icon starts selected to match currentTab = 1, since switchTab only swaps icons
        // when the tab changes.
        userIcon.setImageResource(getResourceIdByName("ls_icon_float_user_selected"));

        userLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        webView.setViewVisibilty(new ProgressWebView.ViewVisibilityCallback() {
            @Override
            public void backToHome() {
                isOnHome = true;
            }

            @Override
            public void closeWeb() {
            }

            @Override
            public void getWebTitle(String title) {
                // Resolves to the private setTitle(String) overload below, so the page title lands
                // in titleView, not the window title.
                setTitle(title);
            }

            @Override
            public void setGone() {
                backButton.setVisibility(View.GONE);
            }

            @Override
            public void setVisible() {
                backButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadUrl(String url) {
        webView.setNeedClearHistory(true);
        webView.setWebViewLoadUrl(url);
    }

    private void switchTab(int type) {
        // Tapping the active tab recolours its labels and reloads currentUrl, leaving icons and
        // the saved state untouched.
        if (currentTab == type) {
            if (currentTab == 1) {
                highlightUserTab();
            } else if (currentTab == 2) {
                highlightGiftTab();
            } else if (currentTab == 3) {
                highlightMoreTab();
            }
            loadUrl(currentUrl);
        } else {
            // A type outside 1 to 3 still becomes currentTab and reloads currentUrl unchanged,
            // since no branch below matches.
            currentTab = type;
            if (type == 1) {
                // Saved before loading, so the next onCreate reopens this tab.
                AppPrefs.setFloatState(this, 1);
                currentUrl = ApiUrls.myIndexUrl;
                userIcon.setImageResource(getResourceIdByName("ls_icon_float_user_selected"));
                giftIcon.setImageResource(getResourceIdByName("ls_icon_float_gift"));
                moreIcon.setImageResource(getResourceIdByName("ls_icon_float_more"));
                highlightUserTab();
            } else if (type == 2) {
                AppPrefs.setFloatState(this, 2);
                currentUrl = ApiUrls.giftIndexUrl;
                userIcon.setImageResource(getResourceIdByName("ls_icon_float_user"));
                giftIcon.setImageResource(getResourceIdByName("ls_icon_float_gift_selected"));
                moreIcon.setImageResource(getResourceIdByName("ls_icon_float_more"));
                highlightGiftTab();
            } else if (type == 3) {
                AppPrefs.setFloatState(this, 3);
                currentUrl = ApiUrls.moreIndexUrl;
                userIcon.setImageResource(getResourceIdByName("ls_icon_float_user"));
                giftIcon.setImageResource(getResourceIdByName("ls_icon_float_gift"));
                moreIcon.setImageResource(getResourceIdByName("ls_icon_float_more_selected"));
                highlightMoreTab();
            }

            loadUrl(currentUrl);

        }
    }


    /** For page callbacks outside this class: the next back press returns to tab 1. */
    public static void setOnHome(FloatMenuActivity activity, boolean onHome) {
        activity.isOnHome = onHome;
    }

    private void setTitle(String title){
        if (titleView!=null){
            titleView.setText(title);
        }
    }

    private void highlightUserTab() {
        userLabel.setTextColor(Color.parseColor(selectedColor));
        giftLabel.setTextColor(Color.parseColor(normalColor));
        moreLabel.setTextColor(Color.parseColor(normalColor));
    }

    private void highlightGiftTab() {
        userLabel.setTextColor(Color.parseColor(normalColor));
        giftLabel.setTextColor(Color.parseColor(selectedColor));
        moreLabel.setTextColor(Color.parseColor(normalColor));
    }

    private void highlightMoreTab() {
        userLabel.setTextColor(Color.parseColor(normalColor));
        giftLabel.setTextColor(Color.parseColor(normalColor));
        moreLabel.setTextColor(Color.parseColor(selectedColor));
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared here as well as in onDestroy, so the flag drops as soon as the panel starts
        // closing.
        ReferResolver.floatMenuShowing = false;
        // Called after finish to replace the closing animation with the slide-out pair.
        overridePendingTransition(ResourceUtil.getAnimId(this,"ls_left_in"),ResourceUtil.getAnimId(this, "ls_left_out"));
    }

    @Override
    public void onBackPressed() {
        // The system back key walks web history first and closes the panel only when none is left;
        // unlike the on-screen button it ignores isOnHome.
        if (webView.canGoBack()) {
            webView.goBack();
        } else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            // After backToHome, one tap switches to tab 1 (just reloading if it is already active)
            // and hides the button; otherwise it steps back one page, or does nothing when there
            // is no history.
            if(isOnHome){
                isOnHome = false;
                switchTab(1);
                backButton.setVisibility(View.GONE);
            }else{
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        }else if (v == userLayout) {
            switchTab(1);
        } else if (v == giftLayout) {
            switchTab(2);

        } else if (v == moreLayout) {
            switchTab(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.applyWindowFlags(getWindow());
        getWindow().setGravity(Gravity.START);
        // Touches outside the 320 dp strip close the panel.
        setFinishOnTouchOutside(true);
        setContentView(ResourceUtil.getLayoutId(
                this, "ls_activity_float_menu"));
        int width = DimenUtil.dp2px(this, 320);
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setLayout(width, height);
        ReferResolver.floatMenuShowing = true;
        init();

        int type = getIntent().getIntExtra("key_view_type",1);
        int state = AppPrefs.getFloatState(this);
        currentUrl = getIntent().getStringExtra("key_url");
        String message = "FloatMenuActivity,type:" + type + " url:" + currentUrl;
        // The saved AppPrefs state, not key_view_type, picks the opening tab.
        switchTab(state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReferResolver.floatMenuShowing = false;
    }
}
