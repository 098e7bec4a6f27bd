/*
 * Shows a full-screen dialog that loads the page at url in a ProgressWebView, hands download links
 * to an external viewer, and closes when the page asks to. It marks ReferResolver.dialogShowing
 * while shown and clears it when dismissed through the handler. While the window has focus, a
 * background thread redraws the content every 100 ms; regaining focus restarts it and onStop
 * interrupts it. url has to be assigned before the first show, since onCreate reads it once.
 */
package com.fenterex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;

import com.fenterex.lib.views.weidgets.ProgressWebView;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.model.ReferResolver;

public class NoticeDialog2 extends Dialog {

    public String url;
    public ProgressWebView webView;
    public View contentView;
    /**
     * Resource ids are looked up with this constructor context, while inflating and starting
     * activities go through getContext().
     */
    public Context context;
    public Thread invalidateThread;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The final dismiss is deferred by 100 ms through handler, which also clears
        // ReferResolver.dialogShowing.
        handler.sendEmptyMessageDelayed(0, 100L);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // Window size and decor padding are set before super.onCreate so the dialog fills the
        // screen edge to edge.
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root's own layout params are dropped; setContentView
        // below gives it MATCH_PARENT both ways.
        contentView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceUtil.getLayoutId(context,
                "ls_notice_tp_dialog"), null);
        // With a null or empty url, no web view is wired and ReferResolver.dialogShowing is left as it was.
        // The inflated layout is still shown.
        if (!TextUtils.isEmpty(url)) {
            webView = (ProgressWebView) contentView.findViewById(ResourceUtil.getId(context, "ls_notice_webview"));
            DownloadListener listener = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    System.out.println("LsTransDialog收到web下载请求，url：" + url);
                    Uri uri = Uri.parse(url);
                    // The download is handed to whatever app handles ACTION_VIEW for the uri
                    // rather than fetched inside the web view.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                }
            };
            webView.setDownloadListener(listener);
            webView.setDialog(this);
            // Of these page callbacks only closeWeb2 acts, dismissing the dialog directly rather
            // than through the handler.
            webView.setViewVisibilty(new ProgressWebView.PageCallback() {
                @Override
                public void setGone2() {
                }

                @Override
                public void getWebTitle2(String title) {
                }

                @Override
                public void closeWeb2() {
                    dismiss();
                }

                @Override
                public void backToHome2() {

                }

                @Override
                public void setVisible2() {

                }
            });

            String htmlUrl = url;
            if (webView != null) {
                webView.setWebViewLoadUrl(htmlUrl);
            }
            // InvalidateTask sets this flag again whenever the window regains focus.
            ReferResolver.dialogShowing = true;
        }
        this.setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Left empty so any title passed to the dialog is ignored.
     */
    @Override
    public void setTitle(CharSequence title) {

    }

    public NoticeDialog2(Context context) {
        super(context, ResourceUtil.getStyleId(context, "LSDialog"));
        this.context = context;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window gains focus, a new redraw thread replaces the running one.
            if (invalidateThread != null) {
                invalidateThread.interrupt();
            }
            invalidateThread = new Thread(new InvalidateTask());
            invalidateThread.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing the dialog ends its redraw thread; showing it again starts one on focus.
        if (invalidateThread != null) {
            invalidateThread.interrupt();
        }
    }

    /**
     * Redraws the content view every 100 ms until the thread is interrupted.
     */
    public class InvalidateTask implements Runnable {
        @Override
        public void run() {
            ReferResolver.dialogShowing = true;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Sleep is the only interrupt point; setting the status again in the catch
                    // lets the loop test end the thread after one last postInvalidate.
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // This runs off the UI thread, so postInvalidate queues the redraw for it instead
                // of drawing here.
                contentView.postInvalidate();
            }
        }
    }

    /**
     * Any message, whatever its what value, clears ReferResolver.dialogShowing and dismisses the dialog.
     */
    public Handler handler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread building the dialog;
        // overriding dispatchMessage rather than handleMessage makes posted Runnables trigger the
        // dismiss too.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            ReferResolver.dialogShowing = false;
            dismiss();
        }
    };
}
