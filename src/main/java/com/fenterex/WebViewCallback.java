package com.fenterex;

import android.view.View;

import com.fenterex.lib.views.activitys.WebViewActivity$ActivityMarker;
import com.fenterex.lib.views.weidgets.BaseCommonWebView;
import com.fenterex.lib.views.weidgets.ProgressWebView;

/**
 * Forwards ProgressWebView page events to the BaseCommonWebView that hosts it.
 */
public class WebViewCallback implements ProgressWebView.PageCallback {
    public final BaseCommonWebView webView;

    @Override
    public void setGone2() {
        webView.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void closeWeb2() {
        // Nothing happens when progressWebView is null. Otherwise the web view is destroyed before
        // the activity finishes.
        if (webView.progressWebView != null) {
            webView.progressWebView.destroy();
            BaseCommonWebView.Marker marker = webView.marker;
            // The cast requires marker to be a WebViewActivity$ActivityMarker; any other Marker
            // type throws ClassCastException.
            if (marker != null) {
                ((WebViewActivity$ActivityMarker) marker).val$activity.finish();
            }
        }
    }

    @Override
    public void setVisible2() {
        webView.loadingView.setVisibility(View.VISIBLE);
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
