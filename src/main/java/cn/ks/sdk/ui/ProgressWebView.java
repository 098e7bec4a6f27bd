/*
 * An X5 WebView that draws a thin horizontal progress bar across its top edge. The constructor
 * adds the bar as a child view and installs an empty WebChromeClient through the overridden
 * setWebChromeClient, so the bar tracks loading even if the caller never sets a client. Any client
 * set later is wrapped: each progress value updates the bar first and is then forwarded. Title and
 * file-chooser calls are forwarded unchanged.
 */
package cn.ks.sdk.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 带加载进度条的 X5 WebView，进度条显示在页面顶部
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;
    /**
     * Once this is turned off, onProgress ignores updates, so page loads never bring the bar back.
     */
    private boolean progressBarVisible = true;

    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        float density = context.getResources().getDisplayMetrics().density;
        // 3 dp tall, truncated to whole pixels: at density 2.0 it is 6 px, and at density 1.5 it
        // is 4.5, which becomes 4 px.
        addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (3 * density)));
        // Goes through the override below, so the progress hook is in place from the start.
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * 是否显示加载进度条
     */
    public void setProgressBarVisible(boolean visible) {
        progressBarVisible = visible;
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onProgress(int newProgress) {
        if (!progressBarVisible) {
            return;
        }
        // A value of 100 or more hides the bar when a page finishes, and any lower value shows it
        // again, for example when the next page starts.
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    /**
     * 外部设置的 WebChromeClient 包在进度回调里，进度条始终跟随加载进度
     */
    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        // Each call replaces the previous wrapper, so only the most recently set client receives
        // forwarded calls.
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onProgress(newProgress);
                // The bar is updated before the caller's client sees the value.
                client.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only progress, title and the two file-chooser callbacks are forwarded; any other
                // WebChromeClient callback runs the wrapper's default behavior, not the caller's
                // client.
                client.onReceivedTitle(view, title);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                client.openFileChooser(uploadMsg, acceptType, capture);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams params) {
                return client.onShowFileChooser(webView, uploadMsg, params);
            }
        });
    }
}
