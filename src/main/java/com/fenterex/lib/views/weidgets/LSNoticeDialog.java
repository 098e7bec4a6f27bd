/*
 * Shows a notice dialog that closes from its close button, or from the web page itself. Its web
 * view is configured and loaded only if a URL was stored through setUrl before the dialog is
 * created. Downloads requested by the page are handed to an ACTION_VIEW intent. The back key steps
 * back through web history before closing.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.widget.TextView;

import com.fenterex.lib.utils.ResourceUtil;

public class LSNoticeDialog extends Dialog implements View.OnClickListener{

    private View rootView;
    private View closeBtn;//关闭弹窗
    private TextView titleView;//公告标题
    private TextView msgView;//公告内容
    private String title;//标题名称
    private ProgressWebView webView;
    private String mUrl;


    public LSNoticeDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "LSDialog"));
    }

    public LSNoticeDialog(Context context, int themeResId) {
        super(context, ResourceUtil.getStyleId(context, "LSDialog"));
    }

    private View findView(String id) {
        return rootView.findViewById(ResourceUtil.getId(getContext(), id));
    }



    public View getRootView() {
        return rootView;
    }



    /**
     * Title and message views are looked up, but nothing in this class sets their text.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceUtil.getLayoutId(getContext(), "ls_view_dialog_notice"), null, false);
        closeBtn = findView("ls_img_dialog_close");
        titleView = (TextView) findView("ls_text_dialog_title");
        msgView = (TextView) findView("ls_btn_dialog_msg");
        closeBtn.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        //配置webview
        if (!TextUtils.isEmpty(mUrl)) {
            // The web view is looked up by package name plus id name; without a URL, webView stays
            // null, and load and onBackPressed both check for that.
            webView = (ProgressWebView) rootView.findViewById(ResourceUtil.getIdInPackage(getContext(), getContext().getPackageName(), "ls_m_webview_notice"));
            // The page's download requests are not handled in the web view; each URL is opened
            // with an ACTION_VIEW intent from the dialog's context.
            DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    System.out.println("noticeDialog收到web下载请求，url：" + url);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri); // 启动浏览器
                    getContext().startActivity(intent);
                }
            };
            webView.setDownloadListener(downloadListener);
            webView.setViewVisibilty(new ProgressWebView.ViewVisibilityCallback() {
                @Override
                public void setVisible() {

                }

                @Override
                public void setGone() {

                }

                @Override
                public void closeWeb() {
                    // Lets the web view close the dialog itself, for example when the page asks to
                    // close.
                    LSNoticeDialog.this.dismiss();
                }

                @Override
                public void getWebTitle(String webTitle) {

                }

                @Override
                public void backToHome() {

                }
            });

            load(mUrl);
        }
    }
    public void setUrl(String url){
        mUrl = url;
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through web history; only once there is no history does the
        // default back handling cancel the dialog.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
    private void load(String url) {
        if (webView != null) {
            webView.setWebViewLoadUrl(url);
        }
    }

    private void pop() {
        dismiss();
    }

    @Override
    public void onClick(View view) {

        if (view == closeBtn) {
            pop();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // The width and height are assigned their own values, so the window keeps whatever size
        // its style gives it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        //设置大小
        lp.width = lp.width;
        lp.height = lp.height;
        //将属性设置给窗体
        window.setAttributes(lp);
        // Content is inflated after super.onCreate and set right after initView, and touches
        // outside never close it, though back still can.
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }



}
