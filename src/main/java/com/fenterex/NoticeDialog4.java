/*
 * Shows a full-screen notice page in a web view inside a dialog that scales in when shown.
 * createAndShow sets the cancel flag and the URL before the dialog is created, because onCreate
 * reads both. Back presses step through the page history before closing the dialog. Every dismiss
 * posts auto-hide on the shared floating view when one exists.
 */
package com.fenterex;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenterex.lib.views.weidgets.ProgressWebView;
import com.fenterex.lib.utils.ResourceUtil;

public class NoticeDialog4 extends Dialog {


    public View contentView;
    public ProgressWebView webView;
    /**
     * Must be set before onCreate runs; a value set later is never loaded.
     */
    public String url;
    public boolean cancelable = true;

    public NoticeDialog4(Context context) {
        super(context, ResourceUtil.getStyleId(context, "LSNoTitleActivityDialog"));
    }


    @Nullable
    public static NoticeDialog4 createAndShow(Context context, boolean isDismiss, String url) {
        if (context==null){
            return null;
        }
        NoticeDialog4 dialog = new NoticeDialog4(context);
        dialog.cancelable = isDismiss;
        dialog.url = url;
        Window window;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // create() runs onCreate now, so the content view and web view exist before this
            // method returns without the dialog being shown.
            dialog.create();
            window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            window = dialog.getWindow();
            if (window != null) {
                window.setLayout(0, 0);
            }
            dialog.show();
            // contentView exists here because show() has already created the dialog.
            dialog.contentView.post(new DismissRunnable(dialog));
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        return dialog;

    }

    @Override
    public void dismiss() {
        super.dismiss();
       // Read straight from the singleton; it stays null if no floating view was ever shown.
       FloatWelfareView2 floatingView = FloatingWindowManager.getInstance().floatingView;
        if (floatingView != null) {
            floatingView.postAutoHide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "ls_notice_tp_dialog"), null, false);
        setCanceledOnTouchOutside(false);
        // With a null or empty URL no web view is set up, and the inflated layout is shown as it
        // is.
        if (!TextUtils.isEmpty(url)) {
            webView = (ProgressWebView) contentView.findViewById(ResourceUtil.getId(getContext(), "ls_notice_webview"));
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.setViewVisibilty(new WebViewListener(this));
            String url = this.url;
            WebView webView = this.webView;
            if (webView != null) {
                // Exposes a JavaScript object named "mengyou" to the page, built from this dialog,
                // the web view and a DialogWrapper2 around the dialog.
                webView.addJavascriptInterface(new RedPointJsInterface(this, webView, new DialogWrapper2(this)), "mengyou");

                this.webView.setWebViewLoadUrl(url, 50, false);
            }
        }

        setContentView(contentView);

        setCanceledOnTouchOutside(false);
        // When cancelable is false, back still steps through the web history, but the final
        // default back handling does not close the dialog.
        setCancelable(cancelable);
    }

    @Override
    public void show() {
        super.show();

        // Both axes scale together from 0.1 through 0.5 to full size over 700 ms, started after
        // super.show() so the content view is attached.
        long duration = 700;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(contentView, "scaleX", 0.1f, 0.5f, 1f).setDuration(duration),
                ObjectAnimator.ofFloat(contentView, "scaleY", 0.1f, 0.5f, 1f).setDuration(duration)
        );
        set.start();

    }

    @Override
    public void onBackPressed() {
        // Back moves to the previous page while the web view has history and closes the dialog
        // only when there is none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }




}
