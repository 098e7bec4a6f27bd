/*
 * Runs web view actions on the Looper passed in, chosen by message.what. -1 shows the bundled
 * network error page unless isAlipayShow2 is set, and 0 reloads webViewUrl, falling back to the
 * error page when no network is available. 2 shows a dialog with the message text, 3 closes
 * through the page callback, and other codes are ignored. While the error page is shown, a
 * TouchRetryListener sits on the view; every reload first removes it.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenterex.TouchRetryListener;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DialogLauncher;

public class ProgressWebViewReloadHandler extends Handler {

    public final ProgressWebView webView;

    public ProgressWebViewReloadHandler(ProgressWebView progressWebView, Looper looper) {
        super(looper);
        this.webView = progressWebView;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        int what = message.what;
        boolean networkAvailable = true;
        // Only what 0 leaves the nested tests to reach the reload code, and -1 skips the whole
        // block.
        if (what != -1) {
            if (what != 0) {
                if (what == 2) {
                    // message.obj must be a String for what 2, otherwise the cast throws.
                    DialogLauncher.showTransDialog(this.webView.context, (String) message.obj);
                    return;
                } else if (what != 3) {
                    return;
                } else {
                    ProgressWebView.PageCallback pageCallback = this.webView.pageCallback;
                    if (pageCallback != null) {
                        pageCallback.closeWeb2();
                        return;
                    }
                    return;
                }
            }
            this.webView.setOnTouchListener(null);
            if (TextUtils.isEmpty(this.webView.webViewUrl)) {
                Toast.makeText(this.webView.context, "主人，网址是空的，即将为您关闭..", Toast.LENGTH_SHORT).show();
                ProgressWebView progressWebView = this.webView;
                Dialog dialog = progressWebView.dialog;
                // The static dialogShowing flag is cleared whether or not a dialog exists.
                ReferResolver.dialogShowing = false;
                if (dialog != null) {
                    dialog.dismiss();
                }
                Activity activity = progressWebView.activity;
                if (activity != null) {
                    activity.finish();
                }
            }
            Context context = this.webView.context;
            NetworkInfo activeNetworkInfo;
            // A null context, no active network or an unavailable network all count as no network.
            if (!(context != null && (activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()) != null && activeNetworkInfo.isAvailable())) {
                networkAvailable = false;
            }
            if (networkAvailable) {
                this.webView.loadUrl(this.webView.webViewUrl);
                return;
            }
            // The retry listener is installed only together with the error page, so touching that
            // page can start a new load.
            this.webView.setOnTouchListener(new TouchRetryListener(this.webView));
            this.webView.loadUrl("file:///android_asset/link_net/networkError.html");
            return;
        }
        this.webView.setOnTouchListener(null);
        if (!this.webView.isAlipayShow2) {
            this.webView.setOnTouchListener(new TouchRetryListener(this.webView));
            this.webView.loadUrl("file:///android_asset/link_net/networkError.html");
        }
    }
}
