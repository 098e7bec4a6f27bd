/*
 * Shows an agreement dialog with a web view, a tips line holding two tappable links, and
 * agree/disagree buttons. Tapping either button reports the choice through ProtocolListener and
 * closes the dialog. The page in url is loaded during onCreate, and loadUrl swaps pages
 * afterwards. The back key first walks the web view's history, and touching outside never closes
 * the dialog.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.fenterex.lib.views.weidgets.ProgressWebView;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.config.ApiUrls;

public class ProtocolDialog extends Dialog implements View.OnClickListener {

    public View contentView;

    public TextView tipsView;

    public ProgressWebView webView;

    /**
     * Set this before the first show for onCreate to load it. loadUrl then keeps it equal to the
     * last page loaded, so repeated calls with the same address are skipped.
     */
    public String url;

    public ProtocolListener listener;

    public TextView agreeView;

    public TextView disagreeView;

    public interface ProtocolListener {
        void setAgree(boolean agree);
    }

    /**
     * The listener is required, since onClick calls it without a null check.
     */
    public ProtocolDialog(Context context, ProtocolListener listener) {
        super(context, ResourceUtil.getStyleId(context, "LSNoTitleActivityDialog"));
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "ls_protocol_dialog"), null, false);
        webView = (ProgressWebView) contentView.findViewById(ResourceUtil.getId(getContext(), "ls_webview"));

        agreeView = (TextView) contentView.findViewById(ResourceUtil.getId(getContext(), "ls_tv_agree"));
        agreeView.setOnClickListener(this);

        disagreeView = (TextView) contentView.findViewById(ResourceUtil.getId(getContext(), "ls_tv_disagree"));
        disagreeView.setOnClickListener(this);



        tipsView = (TextView) contentView.findViewById(ResourceUtil.getId(getContext(), "ls_tv_protocol_tips"));

        Resources res = tipsView.getResources();

        String sourceText = res.getString(ResourceUtil.getStringId(tipsView.getContext(), "ls_protocol_view_tips"));
        SpannableString span = new SpannableString(sourceText);

        String agreement = res.getString(ResourceUtil.getStringId(tipsView.getContext(), "ls_service_agreement"));
        // The tips text must contain both the agreement and privacy strings; each span covers the
        // first occurrence indexOf finds.
        int start1 = sourceText.indexOf(agreement);
        int end1 = start1 + agreement.length();
        span.setSpan(new ClickableLinkSpan(this), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacy = res.getString(ResourceUtil.getStringId(tipsView.getContext(), "ls_privacy_policy"));
        int start2 = sourceText.indexOf(privacy);
        int end2 = start2 + privacy.length();
        // The agreement span gets no address of its own, while the privacy span is given
        // ApiUrls.privacyUrl.
        span.setSpan(new ClickableLinkSpan(this, ApiUrls.privacyUrl), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tipsView.setText(span);
        // LinkMovementMethod routes taps on the spans to their click handlers; without it the
        // links do nothing.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsView.setHighlightColor(Color.TRANSPARENT);   //设置点击后的颜色为透明

        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setUseWideViewPort(false);
            webView.addJavascriptInterface(new WebJsBridge(webView, new DialogWrapper2(this)), "mengyou");
            webView.setViewVisibilty(new ProtocolCallback(this));
        }

        // Only a url assigned before the first show is loaded here; later pages must go through
        // loadUrl.
        if (!TextUtils.isEmpty(url)) {
            webView.setWebViewLoadUrl(url, 50, false);
        }

        setContentView(contentView);

        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            // The dialog is 350 dp wide on every screen, and its height follows its content.
            getWindow().setLayout(DimenUtil.dpToPx(getContext(), 350.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        }


    }

    @Override
    public void onClick(View v) {
        // A click from any other view returns before the listener is called, so the dialog stays
        // open.
        boolean agree = false;
        if(v == agreeView){
            agree  = true;
        }else if(v == disagreeView){
            agree  = false;
        }else {
            return;
        }
        listener.setAgree(agree);
        dismiss();
    }


    @Override
    public void onBackPressed() {
        // Web history is consumed first, so the dialog closes only once the first page is reached.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Before onCreate, webView is null, so this does nothing and url stays unchanged; empty or
     * identical addresses are also skipped. Otherwise the web view is told to clear its history,
     * so back cannot return to the previous page.
     */
    public void loadUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url) && !url.equals(this.url)) {
            this.webView.setNeedClearHistory(true);
            this.webView.setWebViewLoadUrl(url, 0, false);
            this.url = url;
        }
    }
}
