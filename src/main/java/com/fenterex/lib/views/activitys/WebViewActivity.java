/*
 * Hosts a BaseCommonWebView built in code, loading the "key_url" extra under the "key_title"
 * title. Its close callback finishes the activity and its home callback reloads the starting url.
 * Back steps through web history before closing, and every finish skips the exit animation.
 */
package com.fenterex.lib.views.activitys;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.fenterex.lib.utils.WindowUtil;
import com.fenterex.lib.views.weidgets.BaseCommonWebView;

public class WebViewActivity extends Activity {

    private BaseCommonWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.setupWindow(getWindow());
        setFinishOnTouchOutside(false);
        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(android.R.id.content).setElevation(10.0F);
        }
        String title = getIntent().getStringExtra("key_title");
        final String url = this.getIntent().getStringExtra("key_url");

        webView = new BaseCommonWebView(this);
        webView.setTitle(title);
        webView.setWebViewCloseCallBack(new BaseCommonWebView.WebViewCloseCallBack() {

            @Override
            public void onClosed() {
                finish();
            }

            @Override
            public void backToHome() {
                // url is the final local captured in onCreate, so home always returns to the page
                // the activity was opened with, not the current one.
                webView.load(url);
            }
        });
        setContentView(webView);
        webView.load(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.getProgressWebView().canGoBack()) {
            webView.getProgressWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

}
