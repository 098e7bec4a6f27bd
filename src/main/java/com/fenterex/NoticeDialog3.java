/*
 * Dialog that loads a web page into a ProgressWebView and exposes a JavaScript bridge to it. It
 * grows in with a scale animation on each show and lets Back walk the page history before closing.
 * The url field must be set before the first show, because the page is loaded only in onCreate.
 */
package com.fenterex;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;

import com.fenterex.lib.views.weidgets.ProgressWebView;
import com.fenterex.lib.utils.ResourceUtil;

public class NoticeDialog3 extends Dialog {
    public String url;
    public ProgressWebView webView;
    public View contentView;
    /**
     * These flags have no logic of their own here; isRegShow and isOrderGo are set through the
     * static helpers below.
     */
    public boolean isRegDialog = false;
    public boolean isRegShow = false;
    public boolean isOrderDialog = false;
    public boolean isOrderGo = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "ls_notice_tp_dialog"), null, false);
        webView = (ProgressWebView) contentView.findViewById(ResourceUtil.getId(getContext(), "ls_notice_webview"));
        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // Page scripts reach the WebJsBridge methods under the name passed here, and the
            // bridge's callback holds this dialog.
            webView.addJavascriptInterface(
                    new WebJsBridge(webView, new NoticeCallback(this)),
                    "mengyou"
            );

            webView.setViewVisibilty(new PopupWebListener(this));
        }

        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.setWebViewLoadUrl(url, 50, false);
        }

        setContentView(contentView);

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {

        // super.show runs onCreate on the first call, so contentView exists before it is animated.
        super.show();

        final AnimatorSet mAnimatorSet = new AnimatorSet();

        // Both axes go through 0.1, 0.5 and 1.0 over 700 ms and are played together, so the
        // content grows evenly from a tenth of its size.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(contentView, "scaleX", 0.1f, 0.5f, 1.0f)
                .setDuration(700);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(contentView, "scaleY", 0.1f, 0.5f, 1.0f)
                .setDuration(700);

        mAnimatorSet.playTogether(scaleX, scaleY);

        mAnimatorSet.start();

    }

    public NoticeDialog3(Context context) {
        super(context, ResourceUtil.getStyleId(context,"LSNoTitleActivityDialog"));

    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and closes the dialog only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    public static boolean setRegShow(NoticeDialog3 dialog, boolean regShow) {
        dialog.isRegShow = regShow;
        return regShow;
    }

    public static boolean setOrderGo(NoticeDialog3 dialog, boolean orderGo) {
        dialog.isOrderGo = orderGo;
        return orderGo;
    }
}
