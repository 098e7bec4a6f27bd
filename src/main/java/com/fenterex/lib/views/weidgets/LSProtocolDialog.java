/*
 * Shows a consent dialog with a web page, agree and disagree buttons, and a tip line with two
 * tappable links. Tapping a link reloads the web view with that document through upUrl. Agree or
 * disagree reports the choice to ClickCallback and dismisses the dialog. The page can show, hide
 * or lock the dialog through a JavaScript bridge registered under "mengyou". A URL set before the
 * dialog is created is loaded with arguments 50 and false.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.JsBridge;
import com.fenterex.lib.utils.ResourceUtil;

/**
 *
 * 协议dialog
 */
public class LSProtocolDialog extends Dialog implements View.OnClickListener {
    private View rootView;
    private TextView tvAgree;//点击同意，进入游戏
    private TextView tvDisagree;//不同意，退出游戏
    private ProgressWebView webView;
    private TextView tvProtocolTips;//最下主要提示信息
    private String mUrl;//网页数据地址
    /**
     * Required: onClick calls it without a null check, with true for agree and false for disagree.
     */
    private ClickCallback callback;

    public LSProtocolDialog(Context context, ClickCallback callback) {
        super(context, ResourceUtil.getStyleId(context, "LSNoTitleActivityDialog"));
        this.callback = callback;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getContext(), "ls_protocol_dialog"), null, false);
        webView = (ProgressWebView) rootView.findViewById(ResourceUtil.getId(getContext(), "ls_webview"));
        tvAgree = (TextView) rootView.findViewById(ResourceUtil.getId(getContext(), "ls_tv_agree"));
        tvAgree.setOnClickListener(this);
        tvDisagree = (TextView) rootView.findViewById(ResourceUtil.getId(getContext(), "ls_tv_disagree"));
        tvDisagree.setOnClickListener(this);
        tvProtocolTips = (TextView) rootView.findViewById(ResourceUtil.getId(getContext(), "ls_tv_protocol_tips"));
        setProtocolTips(tvProtocolTips);

        // If the layout has no ls_webview, the settings, the JS bridge, the visibility callback and
        // the page load are all skipped.
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setUseWideViewPort(false);
            // Exposed to page scripts as the global object "mengyou"; destroy removes it under the
            // same name.
            webView.addJavascriptInterface(new JsBridge(webView, new JsBridge.ContentViewCallback() {
                @Override
                public void setCancelable(int cancelable) {
                    // A page value of 1 makes the dialog non-cancelable; any other value, such as
                    // 0 or 2, makes it cancelable.
                    LSProtocolDialog.this.setCancelable(cancelable == 1 ? false : true);
                }

                @Override
                public void show() {
                    // The show and dismiss calls from the page are guarded by isShowing, so
                    // repeated calls from the page do nothing.
                    if(!LSProtocolDialog.this.isShowing()) {
                        LSProtocolDialog.this.show();
                    }
                }

                @Override
                public void dismiss() {
                    if(LSProtocolDialog.this.isShowing()) {
                        LSProtocolDialog.this.dismiss();
                    }
                }
            }), "mengyou");
            webView.setViewVisibilty(new ProgressWebView.ViewVisibilityCallback() {
                @Override
                public void setVisible() {

                }

                @Override
                public void setGone() {

                }

                @Override
                public void closeWeb() {
                    LSProtocolDialog.this.dismiss();
                }

                @Override
                public void getWebTitle(String webTitle) {

                }

                @Override
                public void backToHome() {

                }
            });
        }
        // The first page is loaded only if setUrl ran before onCreate; upUrl compares later links
        // against this same mUrl.
        if (webView != null && !TextUtils.isEmpty(mUrl)) {
            webView.setWebViewLoadUrl(mUrl, 50, false);
        }
    }

    /**
     * Builds the tip text from string resources and turns the agreement and privacy substrings
     * into gray, underlined, tappable links.
     */
    private void setProtocolTips(TextView tvProtocolTips) {

        String tipsStr = tvProtocolTips.getResources().getString(ResourceUtil.getStringId(tvProtocolTips.getContext(), "ls_protocol_view_tips"));
        SpannableString spannableString = new SpannableString(tipsStr);
        String linkAgreementStr = tvProtocolTips.getResources().getString(ResourceUtil.getStringId(tvProtocolTips.getContext(), "ls_service_agreement"));
        // The link text must occur inside the tip text; for example, a link found at index 10 with
        // length 4 gets a span over 10 to 14.
        int agreementStart = tipsStr.indexOf(linkAgreementStr);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                upUrl(ApiUrls.serverDescUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Each draw sets a transparent background, and so does setHighlightColor below, so
                // a tapped link shows no highlight box.
                ds.setColor(ResourceUtil.getColor(getContext(), "ls_text_gray"));
                ds.bgColor = Color.TRANSPARENT;
                ds.setUnderlineText(true);
            }
        }, agreementStart, agreementStart + linkAgreementStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String linkPrivacyStr = tvProtocolTips.getResources().getString(ResourceUtil.getStringId(tvProtocolTips.getContext(), "ls_privacy_policy"));
        int privacyStart = tipsStr.indexOf(linkPrivacyStr);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                upUrl(ApiUrls.privacyUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ResourceUtil.getColor(getContext(), "ls_text_gray"));
                ds.bgColor = Color.TRANSPARENT;
                ds.setUnderlineText(true);
            }
        }, privacyStart, privacyStart + linkPrivacyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvProtocolTips.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpan onClick methods; without it
        // the links would only look like links.
        tvProtocolTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocolTips.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * The bridge is removed before the web view is destroyed; the method expects a web view to
     * exist.
     */
    public void destroy() {
        webView.removeJavascriptInterface("mengyou");
        webView.destroy();
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through web history, then falls back to the default handling,
        // which closes the dialog only while it is cancelable.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The callback runs before dismiss, so it sees the dialog still showing.
        if (view == tvAgree) {
            callback.isAgree(true);
            dismiss();
        } else if (view == tvDisagree) {
            callback.isAgree(false);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            // After the content is set, the window is fixed at 350dp wide, converted to pixels,
            // with a height that wraps its content.
            getWindow().setLayout(DimenUtil.dip2px(getContext(), 350f), WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * Loads a new document only when the URL is non-empty and differs from the current one; for
     * example, tapping the privacy link twice loads it once.
     */
    public void upUrl(String url) {
        if (webView != null) {
            if (!TextUtils.isEmpty(url) && !url.equals(mUrl)) {
                // Sets the web view's clear-history flag before loading, and mUrl is updated only
                // after the load starts.
                webView.setNeedClearHistory(true);
                webView.setWebViewLoadUrl(url, 0, false);
                mUrl = url;
            }
        }
    }

    public interface ClickCallback {
        void isAgree(boolean isAgree);
    }
}
