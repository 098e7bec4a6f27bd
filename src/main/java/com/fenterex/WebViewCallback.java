/*
 * Routes page events from a ProgressWebView to the BaseCommonWebView that owns it, toggling its
 * back image, setting its title, marking a return to home, and on close destroying the inner web
 * view before notifying the close callback.
 */
package com.fenterex;

import android.view.View;

import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.views.weidgets.BaseCommonWebView;
import com.fenterex.lib.views.weidgets.ProgressWebView;

public class WebViewCallback implements ProgressWebView.PageCallback {
    public final BaseCommonWebView webView;

    @Override
    public void setGone2() {
        webView.findViewById(ResourceUtil.getId(webView.getContext(), "ls_img_webview_back")).setVisibility(View.GONE);
    }

    @Override
    public void closeWeb2() {
        // Nothing happens, not even the close callback, when the inner web view is already null.
        if (webView.getProgressWebView() != null) {
            webView.getProgressWebView().destroy();
            BaseCommonWebView.WebViewCloseCallBack closeCallback = webView.callback;
            if (closeCallback != null) {
                closeCallback.onClosed();
            }
        }
    }

    @Override
    public void setVisible2() {
        webView.findViewById(ResourceUtil.getId(webView.getContext(), "ls_img_webview_back")).setVisibility(View.VISIBLE);
    }

    public WebViewCallback(BaseCommonWebView webView) {
        this.webView = webView;
    }

    @Override
    public void getWebTitle2(String title) {
        webView.setTitle(title);
    }

    @Override
    public void backToHome2() {
        BaseCommonWebView.setBackToHome(webView, true);
    }
}
