/*
 * Wraps a ProgressWebView in an inflated layout with a title, a back button and a close button,
 * all looked up by resource name at construction. The web view reports through a
 * ViewVisibilityCallback: titles go to setTitle, back-button visibility follows setVisible and
 * setGone, backToHome arms a flag, and closeWeb destroys the web view and notifies the
 * WebViewCloseCallBack. A back press checks that flag first, then the page history, and otherwise
 * falls through to the close path.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenterex.lib.utils.ResourceUtil;

public class BaseCommonWebView extends LinearLayout implements View.OnClickListener {

    /**
     * When true, the next back press calls callback.backToHome() and hides the back button instead
     * of navigating; set by the web view's backToHome event or setBackToHome, cleared by that
     * press.
     */
    private boolean isAlipayShow = false;

    private View backBtn;
    private View closeBtn;
    private TextView titleView;
    private ProgressWebView progressWebView;

    private String title;

    /**
     * Receives close and back-to-home events; the close paths check it for null before calling
     * onClosed.
     */
    public WebViewCloseCallBack callback;

    public BaseCommonWebView(Context context) {
        super(context);
        initView(context);
    }

    public BaseCommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseCommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this view itself, so the lookups below find their children only after this
        // line.
        LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "ls_webview_common"), this);

        progressWebView = (ProgressWebView) findViewById(ResourceUtil.getId(getContext(), "ls_webview_common"));
        backBtn = findViewById(ResourceUtil.getId(getContext(), "ls_img_webview_back"));
        closeBtn = findViewById(ResourceUtil.getId(getContext(), "ls_img_webview_close"));
        titleView = (TextView) findViewById(ResourceUtil.getId(getContext(), "ls_text_webview_title"));
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        progressWebView.setViewVisibilty(new ProgressWebView.ViewVisibilityCallback() {
            @Override
            public void getWebTitle(String title) {
                setTitle(title);
            }

            @Override
            public void setVisible() {
                backBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void setGone() {
                backBtn.setVisibility(View.GONE);
            }

            @Override
            public void backToHome() {
                isAlipayShow = true;
            }

            // Closing from the page takes the same steps as the close button: destroy the web
            // view, then report onClosed.
            @Override
            public void closeWeb() {
                if (progressWebView != null) {
                    progressWebView.destroy();
                    if (callback != null) {
                        callback.onClosed();
                    }
                }
            }
        });
    }

    /** For page callbacks outside this class: the next back press goes home through the callback. */
    public static void setBackToHome(BaseCommonWebView view, boolean backToHome) {
        view.isAlipayShow = backToHome;
    }

    public ProgressWebView getProgressWebView() {
        return progressWebView;
    }

    public void load(String url) {
        if (progressWebView != null) {
            progressWebView.setWebViewLoadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        // Order of a back press: armed flag first, then web history, then closing through
        // performClick on closeBtn, so the close steps live only in the closeBtn branch.
        if (v == backBtn) {
            if (isAlipayShow) {
                isAlipayShow = false;
                callback.backToHome();
                backBtn.setVisibility(View.GONE);
            } else {
                if (progressWebView != null && progressWebView.canGoBack()) {
                    progressWebView.goBack();
                } else {
                    closeBtn.performClick();
                }
            }
        } else if (v == closeBtn) {
            if (progressWebView != null) {
                progressWebView.destroy();
                if (callback != null) {
                    callback.onClosed();
                }
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setWebViewCloseCallBack(WebViewCloseCallBack callback) {
        this.callback = callback;
    }

    public interface WebViewCloseCallBack {
        void onClosed();

        void backToHome();
    }

    public interface Marker {
    }
}
