/*
 * Shows a web page in a dialog that scales in when shown. The static create factory stores the
 * URL, forces onCreate to run through createDialog, then applies the requested cancelability.
 * onCreate inflates the layout. Only when the URL is non-empty does it bind the web view, load the
 * page and expose, under the name "mengyou", a JsBridge extended with a red-point toggle. Every
 * dismissal also tells FloatWelfareManager to half-hide, and destroy tears the web view down.
 */
package com.fenterex.lib.views.weidgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.fenterex.lib.update.window.FloatWelfareManager;
import com.fenterex.lib.utils.JsBridge;
import com.fenterex.lib.utils.ResourceUtil;

public class WelfareDialog extends Dialog {

    private View rootView;
    private ProgressWebView webView;

    private String mUrl;

    /**
     * 弹窗的缩放动画
     */
    private void animation(int animationUnit) {
        // Both axes scale together from 0.1 through 0.5 to full size over animationUnit
        // milliseconds; show passes 700.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(rootView, "scaleX", 0.1f, 0.5f, 1.0f).setDuration(animationUnit),
                ObjectAnimator.ofFloat(rootView, "scaleY", 0.1f, 0.5f, 1.0f).setDuration(animationUnit)
        );
        animatorSet.start();
    }

    @Nullable
    public static WelfareDialog create(Context context, boolean cancelable, String url) {
        // Returns null for a null context, so callers must check the result.
        if (context == null) {
            return null;
        }
        final WelfareDialog welfareDialog = new WelfareDialog(context);
        // The URL must be set before createDialog, because onCreate reads mUrl to build the web
        // view. Cancelable is set after it, because onCreate makes the dialog cancelable.
        welfareDialog.setUrl(url);
        createDialog(welfareDialog);
        welfareDialog.setCancelable(cancelable);
        return welfareDialog;
    }

    private static void createDialog(final WelfareDialog welfareDialog) {
        // Dialog.create exists only from API 21 and runs onCreate without showing the dialog. On
        // older versions the dialog is shown in a 0 by 0 window to force onCreate, then dismissed
        // by a runnable posted to the root view. The window is then set back to full screen for
        // the real show. That posted dismiss goes through the overridden dismiss, so it also
        // half-hides the float.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            welfareDialog.create();
            Window window = welfareDialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            Window window = welfareDialog.getWindow();
            if (window != null) {
                window.setLayout(0, 0);
            }
            welfareDialog.show();
            // getRootView is non-null here because show has already run onCreate, which inflated
            // rootView.
            welfareDialog.getRootView().post(new Runnable() {
                @Override
                public void run() {
                    welfareDialog.dismiss();
                }
            });
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public WelfareDialog(Context context) {
        super(context, ResourceUtil.getStyle(context, "LSNoTitleActivityDialog"));
    }

    private <T extends View> T findView(String resourceName) {
        // The return type is inferred from the assignment, so a wrong target type fails only at
        // run time with a cast error.
        return rootView.findViewById(ResourceUtil.getId(getContext(), resourceName));
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayout(getContext(), "ls_notice_tp_dialog"), null, false);
        setCanceledOnTouchOutside(false);
        // With no URL the web view stays null, which load, destroy and onBackPressed all check
        // for.
        if (!TextUtils.isEmpty(mUrl)) {
            webView = findView("ls_notice_webview");
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            webView.setViewVisibilty(new ProgressWebView.ViewVisibilityCallback() {
                @Override
                public void setVisible() {

                }

                @Override
                public void setGone() {

                }

                @Override
                public void backToHome() {

                }

                @Override
                public void getWebTitle(String str) {

                }

                @Override
                public void closeWeb() {
                    WelfareDialog.this.dismiss();
                }
            });

            load(mUrl);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void load(String url) {
        if (null != webView) {
            // An anonymous subclass of JsBridge adds one more method that page scripts can call,
            // besides the bridge's own dismiss, show and cancelable callbacks.
            webView.addJavascriptInterface(new JsBridge(webView, new JsBridge.ContentViewCallback() {
                @Override
                public void dismiss() {
                    WelfareDialog.this.dismiss();
                }

                @Override
                public void setCancelable(int state) {
                    WelfareDialog.this.setCancelable(state == 1 ? false : true);
                }

                @Override
                public void show() {
                    WelfareDialog.this.show();
                }
            }) {
                @JavascriptInterface
                public void redPointImageIsIcon(int status) {
                    // Status 0 hides the floating red point and 1 shows it; any other value is
                    // ignored.
                    switch (status) {
                        case 0:
                            FloatWelfareManager.getInstance().hideRedPoint();
                            break;
                        case 1:
                            FloatWelfareManager.getInstance().showRedPoint();
                            break;
                    }
                }
            }, "mengyou");
            webView.setWebViewLoadUrl(url,50,false);
        }
    }

    public void destroy() {
        if (webView == null) {
            return;
        }
        // The JavaScript interface is removed before the view is destroyed; the web view must not
        // be used after this.
        webView.removeJavascriptInterface("mengyou");
        webView.destroy();
    }

    @Override
    public void dismiss() {
        // Dialog.cancel also ends up here, so closing by back key, page script or closeWeb all
        // half-hide the floating manager.
        super.dismiss();
        FloatWelfareManager.getInstance().halfHide();
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onBackPressed() {
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public void show() {
        super.show();
        animation(700);
    }
}
