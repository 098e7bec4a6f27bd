/*
 * Shows a full-screen dialog holding a web view that loads the URL stored by setUrl before the
 * dialog is created. While the window has focus, a background thread invalidates the layout every
 * 100 ms. Back and the page's close request both clear the shared ReferResolver flag, back by way
 * of a delayed handler message. The static show helpers build and show the dialog but set only a
 * title and cancelable flag, not a URL.
 */
package com.fenterex.lib.views.weidgets;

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

import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ResourceUtil;

/**
 * Full-screen web dialog. ReferResolver.dialogShowing is raised while it shows and cleared by
 * closeHandler or when the page closes it.
 */
public class LSTransDialog extends Dialog {
    private Context context;
    private String mUrl;
    private CharSequence mTitle;

    private ProgressWebView webview;
    View view;
    /**
     * Only one redraw thread is kept; interruptRedraw stops it and clears this field.
     */
    private Thread redrawThread;


    public LSTransDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "LSDialog"));
        this.context = context;
    }

    LSTransDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    LSTransDialog(Context context, boolean cancelable,
                  OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the dialog. Any message, after normal dispatch, clears the flag and dismisses.
     */
    Handler closeHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            ReferResolver.dialogShowing = false;
            dismiss();

        }


    };

    /**
     * Posts the dismissal 100 ms later instead of dismissing directly.
     */
    private void onCancle() {
        closeHandler.sendEmptyMessageDelayed(0, 100);
    }

    public static LSTransDialog show(Context context, int message) {
        // Resolves the string resource id first, then shows a non-cancelable dialog.
        return show(context, context.getResources().getString(message), false);
    }

    public static LSTransDialog show(Context context, CharSequence message) {
        return show(context, message, false);
    }


    /**
     * No URL is set before show, so onCreate skips the web view setup for dialogs built here.
     */
    public static LSTransDialog show(Context context, CharSequence message,
                                     boolean cancelable) {
        LSTransDialog dialog = new LSTransDialog(context);
        dialog.setTitle(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Only stores the title in mTitle; the window title is never set.
     */
    @Override
    public void setTitle(CharSequence message) {
        this.mTitle = message;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public void load(String url) {
        if (webview != null) {
            webview.setWebViewLoadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling cancels only a cancelable dialog, but the delayed message then
        // dismisses it and clears the flag either way.
        super.onBackPressed();
        onCancle();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // The window is set to fill the screen, with no decor padding, before super.onCreate.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置大小
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        //将属性设置给窗体
        window.setAttributes(lp);
        super.onCreate(savedInstanceState);

        LayoutInflater inflate = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflate.inflate(ResourceUtil.getLayoutId(context, "ls_notice_tp_dialog"), null);
        // With no URL, the layout is still shown, but webview stays null, load does nothing, and
        // the flag is not raised here.
        if (!TextUtils.isEmpty(mUrl)) {
            webview = (ProgressWebView) view.findViewById(ResourceUtil.getId(context, "ls_notice_webview"));
            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    System.out.println("LsTransDialog收到web下载请求，url：" + url);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri); // 启动浏览器
                    getContext().startActivity(intent);
                }
            };
            webview.setDownloadListener(downloadListener);
            // Passes the dialog to the web view.
            webview.setDialog(this);
            webview.setViewVisibilty(new ProgressWebView.ViewVisibilityCallback() {
                @Override
                public void setVisible() {

                }

                @Override
                public void setGone() {

                }

                @Override
                public void closeWeb() {
                    // The page's close request clears the shared flag first, then dismisses
                    // immediately with no delay.
                    ReferResolver.dialogShowing = false;
                    LSTransDialog.this.dismiss();
                }

                @Override
                public void getWebTitle(String webTitle) {

                }

                @Override
                public void backToHome() {

                }
            });

            load(mUrl);
            // Raised right after the load starts; RedrawTask raises it again whenever focus
            // returns.
            ReferResolver.dialogShowing = true;
        }

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A redraw thread runs while the window has focus: each focus change interrupts the one
        // running, and a focus gain starts a new one.
        super.onWindowFocusChanged(hasFocus);
        interruptRedraw();
        if (hasFocus) {
            redrawThread = new Thread(new RedrawTask());
            redrawThread.start();
        }
    }

    @Override
    protected void onStop() {
        // Runs on dismiss, so no redraw thread outlives the dialog.
        super.onStop();
        interruptRedraw();
    }

    private void interruptRedraw() {
        if (redrawThread != null) {
            redrawThread.interrupt();
            redrawThread = null;
        }
    }

    /**
     * Raises the shared flag, then loops: sleep 100 ms, then post an invalidate of the content
     * view to the UI thread.
     */
    class RedrawTask implements Runnable {
        @Override
        public void run() {
            ReferResolver.dialogShowing = true;
            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Sleep clears the interrupt status when it throws, so it is set again here;
                    // the next loop check then exits, after one last invalidate.
                    Thread.currentThread().interrupt();
                }
                view.postInvalidate();

            }
        }
    }

}
