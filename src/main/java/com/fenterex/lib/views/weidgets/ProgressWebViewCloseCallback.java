/*
 * Adapts WebJsBridge's content view callback to a ProgressWebView. setCancelable and show do
 * nothing, and dismiss closes the page through closeWeb2 when a page callback is set.
 */
package com.fenterex.lib.views.weidgets;

import com.fenterex.WebJsBridge;

/**
 * 关闭回调
 */
public class ProgressWebViewCloseCallback implements WebJsBridge.ContentViewCallback {
    public final ProgressWebView webView;

    @Override // com.fenterex.WebJsBridge.ContentViewCallback
    public void setCancelable(int cancelable) {
    }

    @Override // com.fenterex.WebJsBridge.ContentViewCallback
    public void show() {
    }

    public ProgressWebViewCloseCallback(ProgressWebView progressWebView) {
        this.webView = progressWebView;
    }

    @Override // com.fenterex.WebJsBridge.ContentViewCallback
    public void dismiss() {
        // pageCallback is read when dismiss runs, so a callback set after construction is still
        // used.
        ProgressWebView.PageCallback pageCallback = this.webView.pageCallback;
        if (pageCallback != null) {
            pageCallback.closeWeb2();
        }
    }
}
