/*
 * Hosts a web page in a dialog that the page steers through a JsBridge registered under "mengyou":
 * the page can toggle cancelability, ask to be shown and ask to be dismissed. Views are built in
 * onCreate, which loads a URL queued earlier through setUrl. regDialog and orderDialog change how
 * the bridge handles show and dismiss requests, and destroy removes the bridge and destroys the
 * web view.
 */
package com.fenterex.lib.views.weidgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DialogLauncher;
import com.fenterex.lib.utils.JsBridge;
import com.fenterex.lib.utils.ResourceUtil;

public class EventDialog extends Dialog {

    /**
     * Mode flags set by regDialog and orderDialog; isRegShow and isOrderGo are per-use state that
     * the bridge callbacks read and change.
     */
    private boolean isRegDialog = false;
    private boolean isRegShow = false;

    private boolean isOrderDialog = false;
    private boolean isOrderGo = false;

    private View rootView;
    private ProgressWebView webView;
    private String mUrl;

    public EventDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "LSNoTitleActivityDialog"));
    }

    /**
     * Scales the root view from 0.1 through 0.5 to full size on both axes over the given
     * milliseconds; show passes 700.
     */
    private void animation(int time) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(rootView, "scaleX", 0.1f, 0.5f, 1.0f).setDuration(time),
                ObjectAnimator.ofFloat(rootView, "scaleY", 0.1f, 0.5f, 1.0f).setDuration(time));
        set.start();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "ls_notice_tp_dialog"), null, false);
        webView = (ProgressWebView) rootView.findViewById(ResourceUtil.getId(getContext(), "ls_notice_webview"));
        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.addJavascriptInterface(new JsBridge(webView, new JsBridge.ContentViewCallback() {
                @Override
                public void setCancelable(int value) {
                    // A page value of 1 makes the dialog non-cancelable and any other value makes
                    // it cancelable, which can undo orderDialog's setting.
                    EventDialog.this.setCancelable(value != 1);
                }

                @Override
                public void show() {
                    // In reg mode a show request while isRegShow is false only sets it, and the
                    // next request shows the dialog; outside reg mode every request shows it.
                    if (isRegDialog && !isRegShow) {
                        isRegShow = true;
                    } else {
                        EventDialog.this.show();
                    }
                }

                @Override
                public void dismiss() {
                    // isOrderGo is cleared first, so the pay page opens once per setOrderGo(true);
                    // ReferResolver.isPayOpened records the opening.
                    if (isOrderDialog && isOrderGo) {
                        isOrderGo = false;

                        DialogLauncher.openNotice(CoreData.getInstance().getContext(), ApiUrls.payUrl);
                        ReferResolver.isPayOpened = true;
                    }
                    EventDialog.this.dismiss();
                }
            }), "mengyou");
            webView.setViewVisibilty(new ProgressWebView.ViewVisibilityCallback() {
                @Override
                public void getWebTitle(String title) {

                }

                @Override
                public void setVisible() {

                }

                @Override
                public void setGone() {

                }

                @Override
                public void backToHome() {

                }

                @Override
                public void closeWeb() {
                    // Closing from the page only dismisses; the web view stays alive until destroy
                    // is called.
                    dismiss();
                }
            });
        }
        // webView is null until this method runs, so a URL given to setUrl before the first show
        // is loaded here.
        if (!TextUtils.isEmpty(mUrl)) {
            upUrl(mUrl);
        }
    }

    public void destroy() {
        // Requires onCreate to have run, since webView is assigned there.
        webView.removeJavascriptInterface("mengyou");
        webView.destroy();
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isOrderGo() {
        return isOrderGo;
    }

    public boolean isRegShow() {
        return isRegShow;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first; with none left, super dismisses the dialog
        // when it is cancelable.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
    }

    public void orderDialog() {
        isOrderDialog = true;
        setCancelable(false);
    }

    public void regDialog() {
        isRegDialog = true;
    }

    public void setOrderGo(boolean orderGo) {
        isOrderGo = orderGo;
    }

    public void setRegShow(boolean regShow) {
        isRegShow = regShow;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public void show() {
        super.show();
        animation(700);
    }

    public void upUrl(String url) {
        // Before onCreate, or for an empty URL, nothing loads and mUrl is left unchanged; setUrl
        // is the way to queue a URL early.
        if (webView != null && !TextUtils.isEmpty(url)) {
            this.mUrl = url;
            webView.setWebViewLoadUrl(url, 50, false);
        }
    }

}
