/*
 * A WebView that loads an address after a delay, draws a thin progress bar over its content, shows
 * a bundled error page with tap-to-retry when the main page fails, and hands payment-app schemes
 * and downloads to other apps through view intents. All page loads, error pages, dialogs and close
 * requests go through one main-looper Handler keyed by message codes, so both the web clients and
 * the JavaScript bridge objects (whose calls arrive off the UI thread) post codes to it rather
 * than touch views directly. The web clients record the page address in onPageStarted, and
 * isSdkPage compares it with the configured hosts to decide whether bridge calls may read the
 * token or device id or change stored account data. Host screens learn of title changes,
 * back-history state and close requests through the ViewVisibilityCallback or PageCallback they
 * register.
 */
package com.fenterex.lib.views.weidgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenterex.AppConfig;
import com.fenterex.AccountStore;
import com.fenterex.DeviceInfo2;
import com.fenterex.GismTracker;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.account.login.LoginResultHandler;
import com.fenterex.lib.ad.gdt.GDTUtil;
import com.fenterex.lib.ad.jrtt.JrttUtil;
import com.fenterex.lib.ad.tracking.AdTracker;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.DialogLauncher;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.JsBridge;
import com.fenterex.lib.utils.NetworkUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.login.AppPrefs;

import java.util.List;

import org.json.JSONObject;

/**
 * Its own clients, download listener and the "SdkWeb" bridge are installed by the constructor; the
 * other inner classes are only used if a caller creates them.
 */
public class ProgressWebView extends WebView {
    Activity activity;
    Context context;
    Dialog dialog;
    /**
     * Set once an "alipays" resource has been handed to another app; while true, a later
     * main-frame error does not replace the page with the error page. Reset by each
     * setWebViewLoadUrl call.
     */
    private boolean isAlipayShow;
    /**
     * One-shot request: the next history update clears the back list and resets this flag.
     */
    private boolean needClearHistory;
    private ProgressBar progressbar;
    /**
     * Bound to the main looper so messages posted from bridge threads run on the UI thread. Codes:
     * -1 shows the error page, 0 loads webViewUrl, 2 opens a dialog for the address in msg.obj, 3
     * asks visibilityCallback to close.
     */
    private Handler showWebHandler;
    /**
     * Set by shouldOverrideUrlLoading from the scheme of the last payment link and passed on as
     * the payment type when a successful payment is reported.
     */
    private String type;
    private ViewVisibilityCallback visibilityCallback;
    /**
     * The address message 0 loads; it is reloaded each time the user taps the error page.
     */
    public String webViewUrl;
    // The page shown now, kept on the UI thread for the bridge, whose calls come on another thread
    private volatile String pageUrl;
    public final String ERROR_URL = "file:///android_asset/link_net/networkError.html";
    /**
     * The PayWebViewClient counterpart of isAlipayShow.
     */
    boolean isAlipayShow2 = false;
    PageCallback pageCallback;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.needClearHistory = false;
        this.isAlipayShow = false;
        this.type = "";
        // Messages reach here after the delays given by their senders, so a view destroyed in
        // between drops them through removeCallbacksAndMessages in destroy.
        this.showWebHandler = new Handler(Looper.getMainLooper()) {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case -1:
                        // The tap-to-retry listener from loadErrorHtml is removed first, so taps
                        // on the next page do not reload it.
                        ProgressWebView.this.setOnTouchListener(null);
                        if (ProgressWebView.this.isAlipayShow) {
                            return;
                        }
                        ProgressWebView.this.loadErrorHtml(ProgressWebView.this);
                        return;
                    case 0:
                        ProgressWebView.this.setOnTouchListener(null);
                        // An empty address shows a toast and closes the dialog and activity
                        // through onCancle.
                        if (TextUtils.isEmpty(ProgressWebView.this.webViewUrl)) {
                            Toast.makeText(ProgressWebView.this.context, "主人，网址是空的，即将为您关闭..", Toast.LENGTH_SHORT).show();
                            ProgressWebView.this.onCancle(ProgressWebView.this.dialog);
                        }
                        if (NetworkUtil.isNetworkAvailable(ProgressWebView.this.context)) {
                            // pageUrl is set before the load so isSdkPage already sees the target
                            // address for bridge calls made before onPageStarted fires.
                            ProgressWebView.this.pageUrl = ProgressWebView.this.webViewUrl;
                            ProgressWebView.this.loadUrl(ProgressWebView.this.webViewUrl);
                            return;
                        } else {
                            ProgressWebView.this.loadErrorHtml(ProgressWebView.this);
                            return;
                        }
                    case 1:
                    default:
                        return;
                    case 2:
                        DialogLauncher.showTransDialog(ProgressWebView.this.context, (String) msg.obj);
                        return;
                    case 3:
                        if (ProgressWebView.this.visibilityCallback != null) {
                            ProgressWebView.this.visibilityCallback.closeWeb();
                            return;
                        }
                        return;
                }
            }
        };
        this.context = context;
        // The progress bar is a child of this view placed with AbsoluteLayout coordinates: full
        // width, 3dp tall, starting 1dp from the top.
        Drawable progressDrawable = ResourceUtil.getDrawable(context, "ls_update_progressbar");
        this.progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        this.progressbar.setProgressDrawable(progressDrawable);
        this.progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(context, 3.0f), 0, DimenUtil.dp2px(context, 1.0f)));
        addView(this.progressbar);
        setWebViewClient(new MyWebViewClient());
        setWebChromeClient(new WebChromeClient());
        setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
        settings.setAllowContentAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Downloads are passed to another app, not saved by the WebView.
        setDownloadListener(new MyWebViewDownLoadListener());
        // File URLs may read other file URLs; the error page is loaded from the app's asset folder
        // as a file URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
        }
        setFadingEdgeLength(0);
        // "SdkWeb" is registered here so it is present for the first page; destroy removes it
        // again.
        addJavascriptInterface(new WebJsObj(getContext()), "SdkWeb");
    }

    /**
     * Shows the bundled error page and makes any touch on it a retry: each ACTION_DOWN posts
     * message 0 after 200ms, which reloads webViewUrl. The touch is still passed on to
     * onTouchEvent so normal handling is kept.
     */
    private void loadErrorHtml(WebView webView) {
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ProgressWebView.this.showWebHandler.sendEmptyMessageDelayed(0, 200L);
                }
                return ProgressWebView.this.onTouchEvent(event);
            }
        });
        webView.loadUrl("file:///android_asset/link_net/networkError.html");
    }

    /**
     * Opens the address with whatever app handles its scheme; if none does, startActivity throws
     * and the callers catch it to show their own messages.
     */
    private void startMobiePay(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        this.context.startActivity(intent);
    }

    /**
     * Keeps the progress bar pinned to the visible top edge: its position follows the scroll
     * offset, so scrolling to t = 500 places it at y = 500, the top of what is on screen.
     */
    @Override // android.webkit.WebView
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) this.progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        this.progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override // android.webkit.WebView
    public void destroy() {
        // Loading is stopped and queued handler messages dropped before the native view is freed,
        // so no delayed load, error page or close runs on a destroyed view.
        stopLoading();
        removeJavascriptInterface("SdkWeb");
        Handler handler = this.showWebHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.destroy();
    }

    /**
     * Whether the page shown is on one of the SDK's own hosts: its domain and the hosts under it,
     * or the host of a page address its settings and server replies gave. Only such a page gets
     * the account and device data through the bridge, or may change the stored account.
     */
    public boolean isSdkPage() {
        // A null pageUrl turns into the text "null", which parses to no host, so the method
        // returns false.
        String host = Uri.parse(String.valueOf(this.pageUrl)).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Suffix match on "." plus the domain: with domain "example.com", "pay.example.com"
        // passes, while "badexample.com" neither equals nor ends with ".example.com" and goes on
        // to the host list below.
        if (ApiUrls.domain != null && (host.equals(ApiUrls.domain) || host.endsWith("." + ApiUrls.domain))) {
            return true;
        }
        for (String url : new String[]{ApiUrls.payUrl, ApiUrls.apiBaseUrl, ApiUrls.forgetHelpUrl, ApiUrls.privacyUrl,
                ApiUrls.serverDescUrl, ApiUrls.myIndexUrl, ApiUrls.giftIndexUrl, ApiUrls.moreIndexUrl}) {
            // Only the host is compared, so any path on a configured page's host counts; unset
            // addresses are skipped.
            if (url != null && host.equals(Uri.parse(url).getHost())) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Used by WebChromeClient and MyWebViewClient, the pair the constructor installs.
     */
    public void setViewVisibilty(ViewVisibilityCallback visibilityCallback) {
        this.visibilityCallback = visibilityCallback;
    }

    /**
     * Used by ProgressChromeClient and PayWebViewClient; both overloads share a name but fill
     * different fields.
     */
    public void setViewVisibilty(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    /**
     * Sets the address, clears the payment flag and after sleepTime milliseconds posts message 0,
     * which does the load on the main looper. The optional "mengyou" bridge is added before that
     * load, so the page it loads can already call it.
     */
    public void setWebViewLoadUrl(final String webViewUrl, int sleepTime, boolean isFlag) {
        this.webViewUrl = webViewUrl;
        this.isAlipayShow = false;
        if (isFlag) {
            addJavascriptInterface(new JsBridge(this, new JsBridge.ContentViewCallback() {
                @Override // com.fenterex.lib.utils.JsBridge.ContentViewCallback
                public void show() {
                }

                @Override // com.fenterex.lib.utils.JsBridge.ContentViewCallback
                public void dismiss() {
                    // The bridge's dismiss request closes the page through visibilityCallback;
                    // show and setCancelable do nothing here.
                    if (ProgressWebView.this.visibilityCallback != null) {
                        ProgressWebView.this.visibilityCallback.closeWeb();
                    }
                }

                @Override // com.fenterex.lib.utils.JsBridge.ContentViewCallback
                public void setCancelable(int cancelable) {
                }
            }), "mengyou");
        }
        this.showWebHandler.sendEmptyMessageDelayed(0, sleepTime);
    }

    public void setWebViewLoadUrl(final String webViewUrl) {
        // Default: 200ms delay with the "mengyou" bridge added.
        setWebViewLoadUrl(webViewUrl, 200, true);
    }

    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Closes everything this view belongs to: the shared dialogShowing flag is cleared, then the
     * dialog and the activity are closed if they were set.
     */
    public void onCancle(Dialog dialog) {
        ReferResolver.dialogShowing = false;
        if (dialog != null) {
            dialog.dismiss();
        }
        Activity activity = this.activity;
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Same progress handling as WebChromeClient below, but titles go to pageCallback.
     */
    public class ProgressChromeClient extends android.webkit.WebChromeClient {
        public ProgressChromeClient() {
        }

        @Override // android.webkit.WebChromeClient
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again, so a new navigation brings the
            // bar back after the previous page finished.
            if (newProgress == 100) {
                ProgressWebView.this.progressbar.setVisibility(View.GONE);
            } else {
                if (ProgressWebView.this.progressbar.getVisibility() == View.GONE) {
                    ProgressWebView.this.progressbar.setVisibility(View.VISIBLE);
                }
                ProgressWebView.this.progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override // android.webkit.WebChromeClient
        public void onReceivedTitle(WebView view, String title) {
            PageCallback pageCallback = ProgressWebView.this.pageCallback;
            if (pageCallback != null) {
                pageCallback.getWebTitle2(title);
            }
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * The chrome client installed by the constructor; it moves the progress bar and passes page
     * titles to visibilityCallback.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        public WebChromeClient() {
        }

        @Override // android.webkit.WebChromeClient
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                ProgressWebView.this.progressbar.setVisibility(View.GONE);
            } else {
                if (ProgressWebView.this.progressbar.getVisibility() == View.GONE) {
                    ProgressWebView.this.progressbar.setVisibility(View.VISIBLE);
                }
                ProgressWebView.this.progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override // android.webkit.WebChromeClient
        public void onReceivedTitle(WebView view, String title) {
            if (ProgressWebView.this.visibilityCallback != null) {
                ProgressWebView.this.visibilityCallback.getWebTitle(title);
            }
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Installed by the constructor; maps load errors, payment schemes and back-history state to
     * handler messages and visibilityCallback calls.
     */
    private class MyWebViewClient extends WebViewClient {
        private MyWebViewClient() {
        }

        @Override // android.webkit.WebViewClient
        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Subresource failures are ignored; only a failed main document brings up the error
            // page, 200ms later through message -1.
            if (request.isForMainFrame()) {
                ProgressWebView.this.showWebHandler.sendEmptyMessageDelayed(-1, 200L);
            }
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On M and later, errors arrive through the request-based overload, so this check
            // stops a second -1 from being posted for the same failure there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ProgressWebView.this.showWebHandler.sendEmptyMessageDelayed(-1, 200L);
            }
        }

        @Override // android.webkit.WebViewClient
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Clearing here rather than at load time lets the newly committed page become the only
            // entry in the back list.
            if (ProgressWebView.this.needClearHistory) {
                ProgressWebView.this.needClearHistory = false;
                ProgressWebView.this.clearHistory();
            }
        }

        @Override // android.webkit.WebViewClient
        public void onLoadResource(WebView view, String url) {
            // An "alipays" resource is sent to another app and not loaded; the flag set here stops
            // the error page from covering the page when WebView reports the failed scheme.
            if (url.startsWith("alipays")) {
                ProgressWebView.this.isAlipayShow = true;
                if (ProgressWebView.this.visibilityCallback != null) {
                    ProgressWebView.this.visibilityCallback.backToHome();
                }
                try {
                    ProgressWebView.this.startMobiePay(url);
                    return;
                } catch (Exception e) {
                    Toast.makeText(ProgressWebView.this.context, "未安装支付宝", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            super.onLoadResource(view, url);
        }

        @Override // android.webkit.WebViewClient
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before the page's scripts run, so bridge checks in isSdkPage apply to the
            // new page.
            ProgressWebView.this.pageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView view, String url) {
            // With no back history visibilityCallback gets setGone. With history it gets
            // setVisible unless the address contains one of the four configured index or pay
            // addresses, for example a detail page opened from the index page gets setVisible, and
            // going back to the index page gets setGone.
            if (!ProgressWebView.this.canGoBack()) {
                if (ProgressWebView.this.visibilityCallback != null) {
                    ProgressWebView.this.visibilityCallback.setGone();
                }
            } else if (ProgressWebView.this.visibilityCallback != null && !url.contains(ApiUrls.myIndexUrl) && !url.contains(ApiUrls.giftIndexUrl) && !url.contains(ApiUrls.moreIndexUrl) && !url.contains(ApiUrls.payUrl)) {
                ProgressWebView.this.visibilityCallback.setVisible();
            } else if (ProgressWebView.this.visibilityCallback != null) {
                ProgressWebView.this.visibilityCallback.setGone();
            }
            super.onPageFinished(view, url);
        }

        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links starting with "weixin" or "alipays" are handed to another app; returning true
            // keeps WebView from loading them itself.
            if (url.startsWith("weixin") || url.startsWith("alipays")) {
                if (url.startsWith("weixin")) {
                    ProgressWebView.this.type = "weixin";
                } else if (url.startsWith("alipays")) {
                    ProgressWebView.this.type = "zhifubao";
                } else {
                    ProgressWebView.this.type = "qianbao";
                }
                try {
                    ProgressWebView.this.startMobiePay(url);
                    return true;
                } catch (Exception e) {
                    // When no app handles the link, installed packages are scanned for the one
                    // package name shown; a toast appears only for a "weixin" link when that
                    // package is missing. Every failure path returns false, so WebView tries to
                    // load the link itself.
                    List<PackageInfo> pinfo = ProgressWebView.this.context.getPackageManager().getInstalledPackages(0);
                    if (pinfo != null) {
                        boolean isHaveWX = false;
                        for (int i = 0; i < pinfo.size(); i++) {
                            if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                                isHaveWX = true;
                            }
                        }
                        if (ProgressWebView.this.type.equals("weixin") && !isHaveWX) {
                            Toast.makeText(ProgressWebView.this.context, "未安装微信", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Installed by the constructor: any download address is opened with an ACTION_VIEW intent
     * instead of being saved.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        private MyWebViewDownLoadListener() {
        }

        @Override // android.webkit.DownloadListener
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ProgressWebView.this.getContext().startActivity(intent);
        }
    }

    /**
     * Hooks for the host screen used by MyWebViewClient, WebChromeClient, the "mengyou" bridge and
     * handler message 3.
     */
    public interface ViewVisibilityCallback {
        void backToHome();

        void closeWeb();

        void getWebTitle(String str);

        void setGone();

        void setVisible();
    }

    /**
     * Hooks for the host screen used by PayWebViewClient and ProgressChromeClient.
     */
    public interface PageCallback {
        void setGone2();

        void getWebTitle2(String str);

        void closeWeb2();

        void backToHome2();

        void setVisible2();
    }

    /**
     * A bridge object with the same JavaScript method names as WebJsObj but backed by AccountStore
     * and DeviceInfo2. Its methods run on a WebView background thread, so view work goes through
     * showWebHandler.
     */
    public class SdkJsObj {
        public Context context;
        public String dev;
        public String gameName;
        public String version;

        public SdkJsObj(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String gettoken() {
            // Pages off the SDK hosts get an empty string, not the token.
            return ProgressWebView.this.isSdkPage() ? AccountStore.getToken(this.context) : "";
        }

        @JavascriptInterface
        public void closecurrnetwindow(String str) {
            try {
                try {
                    JSONObject object = new JSONObject(str);
                    String type = object.getString("type");
                    // Expects JSON such as {"type":"1"}: "1" clears dialogShowing and closes the
                    // dialog and activity, any other value posts message 3 so visibilityCallback
                    // closes the web view on the UI thread. A missing "type" throws and is caught,
                    // so nothing closes.
                    if (type.equals("1")) {
                        ProgressWebView progressWebView = ProgressWebView.this;
                        Dialog dialog = progressWebView.dialog;
                        ReferResolver.dialogShowing = false;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Activity activity = progressWebView.activity;
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        ProgressWebView.this.showWebHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @JavascriptInterface
        public void paycallback(String payinfo) {
            if (!ProgressWebView.this.isSdkPage()) {
                return;
            }
            try {
                JSONObject payobj = new JSONObject(payinfo);
                // A missing "code" is read as -1. For {"code":0,"msg":"ok"} the listener gets (0,
                // "ok"), the three purchase reports run with the current type, and message 3
                // closes the page; for {"msg":"x"} the listener gets (-1, "x") and the page still
                // closes.
                int payState = payobj.optInt("code", -1);
                String msg = payobj.optString("msg", "");
                CoreData.getInstance().getListener().paySuccess(payState, msg);
                if (payState == 0) {
                    GDTUtil.getInstance().logPurchase();
                    JrttUtil.getInstance().setPurchase(null, null, null, 1, ProgressWebView.this.type, "¥", true);
                    GismTracker.getInstance().reportPay();
                }
                ProgressWebView.this.showWebHandler.sendEmptyMessage(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getdev() {
            if (TextUtils.isEmpty(this.dev)) {
                // The device id is looked up once and cached even for other pages; only pages on
                // the SDK hosts receive it.
                this.dev = DeviceInfo2.getDeviceId(this.context);
            }
            return ProgressWebView.this.isSdkPage() ? this.dev : "";
        }

        @JavascriptInterface
        public String getrefer() {
            // Unlike the token and device id, refer, version and game name are returned to any
            // page.
            return ReferResolver.resolveRefer(this.context);
        }

        @JavascriptInterface
        public String getversion() {
            if (TextUtils.isEmpty(this.version)) {
                this.version = DeviceInfo2.getAppVersionName(this.context);
            }
            return this.version;
        }

        @JavascriptInterface
        public String getgamename() {
            if (TextUtils.isEmpty(this.gameName)) {
                this.gameName = DeviceInfo.getAppName(this.context);
            }
            return this.gameName;
        }

        @JavascriptInterface
        public void showWebDialog(String msg) {
            try {
                JSONObject object = new JSONObject(msg);
                // Expects {"url": ...}; the address goes in message 2, which opens
                // DialogLauncher's dialog on the main looper.
                String url = object.getString("url");
                ProgressWebView.this.showWebHandler.sendMessage(ProgressWebView.this.showWebHandler.obtainMessage(2, url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void updateInfo(String paramsJsonStr) {
            // Account changes are only taken from SDK pages.
            if (!ProgressWebView.this.isSdkPage()) {
                return;
            }
            try {
                String type = "";
                String pwd = "";
                String uid = "";
                String phone = "";
                // The stored account is the fallback username when the JSON has neither a
                // non-empty uid nor a phone key.
                String username = AccountStore.getAccount(this.context);
                JSONObject object = new JSONObject(paramsJsonStr);
                if (!object.isNull("type")) {
                    type = object.getString("type");
                }
                if (!object.isNull("pwd")) {
                    pwd = object.getString("pwd");
                }
                if (!object.isNull("uid")) {
                    uid = object.getString("uid");
                    // A non-empty uid is saved as both uid and username. For
                    // {"uid":"u1","phone":"p1","pwd":"x"}: this saves (u1, u1, x, p1), then the
                    // phone block saves (u1, p1, x, p1), leaving username p1.
                    if (!uid.equals("")) {
                        if (!object.isNull("phone")) {
                            phone = object.getString("phone");
                        }
                        LoginResultHandler.saveAccountLocal(this.context, uid, uid, pwd, phone);
                        username = uid;
                    }
                }
                // A phone key replaces username even when uid was set; an empty phone is not saved
                // locally, but leaves username empty.
                if (!object.isNull("phone")) {
                    username = object.getString("phone");
                    phone = object.getString("phone");
                    if (!username.equals("")) {
                        LoginResultHandler.saveAccountLocal(this.context, uid, username, pwd, phone);
                    }
                }
                // The password is stored whatever its value, so JSON without "pwd" stores the
                // empty string.
                AccountStore.savePassword(this.context, pwd);
                // The condition holds only when type is "forgetpwd"; then the account name is
                // stored and needRefillAccount tells other code to fill it in again.
                if ((!type.equals("changepwd")) && type.equals("forgetpwd")) {
                    AccountStore.saveAccount(this.context, username);
                    ReferResolver.needRefillAccount = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens download addresses with an ACTION_VIEW intent, the same as MyWebViewDownLoadListener.
     */
    public class DownloadHandler implements DownloadListener {
        public DownloadHandler() {
        }

        public DownloadHandler(ProgressWebViewReloadHandler reloadHandler) {
            this();
        }

        @Override // android.webkit.DownloadListener
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ProgressWebView.this.getContext().startActivity(intent);
        }
    }

    /**
     * A web client with the same error, scheme and history handling as MyWebViewClient, but it
     * reports to pageCallback and sets isAlipayShow2.
     */
    public class PayWebViewClient extends WebViewClient {
        public PayWebViewClient() {
        }

        public PayWebViewClient(ProgressWebViewReloadHandler reloadHandler) {
            this();
        }

        @Override // android.webkit.WebViewClient
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (ProgressWebView.this.needClearHistory) {
                ProgressWebView.this.setNeedClearHistory(false);
                ProgressWebView.this.clearHistory();
            }
        }

        @Override // android.webkit.WebViewClient
        public void onLoadResource(WebView view, String url) {
            if (url.startsWith("alipays")) {
                ProgressWebView.this.isAlipayShow2 = true;
                if (ProgressWebView.this.pageCallback != null) {
                    ProgressWebView.this.pageCallback.backToHome2();
                }
                try {
                    ProgressWebView.this.startMobiePay(url);
                    return;
                } catch (Exception e) {
                    Toast.makeText(ProgressWebView.this.context, "未安装支付宝", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            super.onLoadResource(view, url);
        }

        @Override // android.webkit.WebViewClient
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the address for isSdkPage, as MyWebViewClient does.
            ProgressWebView.this.pageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView view, String url) {
            // Same gone/visible choice as MyWebViewClient, but the addresses that keep it gone
            // come from AppConfig.uiText08, uiText03, uiText04 and uiText02.
            if (!ProgressWebView.this.canGoBack()) {
                if (ProgressWebView.this.pageCallback != null) {
                    ProgressWebView.this.pageCallback.setGone2();
                }
            } else if (ProgressWebView.this.pageCallback != null && !url.contains(AppConfig.uiText08) && !url.contains(AppConfig.uiText03) && !url.contains(AppConfig.uiText04) && !url.contains(AppConfig.uiText02)) {
                ProgressWebView.this.pageCallback.setVisible2();
            } else if (ProgressWebView.this.pageCallback != null) {
                ProgressWebView.this.pageCallback.setGone2();
            }
            super.onPageFinished(view, url);
        }

        @Override // android.webkit.WebViewClient
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same payment-scheme handling as MyWebViewClient: the app link is opened and true
            // returned, and on failure a toast only for a missing "weixin" handler, then false.
            if (url.startsWith("weixin") || url.startsWith("alipays")) {
                if (url.startsWith("weixin")) {
                    ProgressWebView.this.type = "weixin";
                } else if (url.startsWith("alipays")) {
                    ProgressWebView.this.type = "zhifubao";
                } else {
                    ProgressWebView.this.type = "qianbao";
                }
                try {
                    ProgressWebView.this.startMobiePay(url);
                    return true;
                } catch (Exception e) {
                    List<PackageInfo> pinfo = ProgressWebView.this.context.getPackageManager().getInstalledPackages(0);
                    if (pinfo != null) {
                        boolean isHaveWX = false;
                        for (int i = 0; i < pinfo.size(); i++) {
                            if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                                isHaveWX = true;
                            }
                        }
                        if (ProgressWebView.this.type.equals("weixin") && !isHaveWX) {
                            Toast.makeText(ProgressWebView.this.context, "未安装微信", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override // android.webkit.WebViewClient
        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                // Only main-frame failures post -1; on M and later the version check in the other
                // overload stops a second post.
                ProgressWebView.this.showWebHandler.sendEmptyMessageDelayed(-1, 200L);
            }
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ProgressWebView.this.showWebHandler.sendEmptyMessageDelayed(-1, 200L);
            }
        }
    }

    /**
     * The object registered as "SdkWeb" in the constructor. Same method names as SdkJsObj, backed
     * by AppPrefs and DeviceInfo; the private getters look each value up once and cache it in a
     * field.
     */
    public class WebJsObj {
        private String appName;
        private Context context;
        private String dev;
        private String versionName;

        public WebJsObj(Context context) {
            this.context = context;
        }

        private String getAppName() {
            if (TextUtils.isEmpty(this.appName)) {
                this.appName = DeviceInfo.getAppName(this.context);
            }
            return this.appName;
        }

        private String getVersionName() {
            if (TextUtils.isEmpty(this.versionName)) {
                this.versionName = DeviceInfo.getVersionName(this.context);
            }
            return this.versionName;
        }

        private String getDev() {
            // The cache is refilled only while empty, so a lookup that returns an empty string is
            // retried on the next call.
            if (TextUtils.isEmpty(this.dev)) {
                this.dev = DeviceInfo.getDeviceId2(this.context);
            }
            return this.dev;
        }

        @JavascriptInterface
        public String getgamename() {
            return getAppName();
        }

        @JavascriptInterface
        public String getdev() {
            // Pages off the SDK hosts get an empty string instead of the device id.
            return ProgressWebView.this.isSdkPage() ? getDev() : "";
        }

        @JavascriptInterface
        public String getversion() {
            return getVersionName();
        }

        @JavascriptInterface
        public void updateInfo(String paramsJsonStr) {
            // Same parsing as SdkJsObj.updateInfo, but the account name, password and fallback
            // username go through AppPrefs.
            if (!ProgressWebView.this.isSdkPage()) {
                return;
            }
            try {
                String type = "";
                String pwd = "";
                String uid = "";
                String phone = "";
                String username = AppPrefs.getLoginAccount(this.context);
                JSONObject object = new JSONObject(paramsJsonStr);
                if (!object.isNull("type")) {
                    type = object.getString("type");
                }
                if (!object.isNull("pwd")) {
                    pwd = object.getString("pwd");
                }
                if (!object.isNull("uid")) {
                    uid = object.getString("uid");
                    // A non-empty uid is stored as both uid and username; a phone key below then
                    // overrides username, as in SdkJsObj.
                    if (!uid.equals("")) {
                        if (!object.isNull("phone")) {
                            phone = object.getString("phone");
                        }
                        LoginResultHandler.saveAccountLocal(this.context, uid, uid, pwd, phone);
                        username = uid;
                    }
                }
                if (!object.isNull("phone")) {
                    username = object.getString("phone");
                    phone = object.getString("phone");
                    if (!username.equals("")) {
                        LoginResultHandler.saveAccountLocal(this.context, uid, username, pwd, phone);
                    }
                }
                // Stored even when "pwd" is absent, as the empty string.
                AppPrefs.setLoginPwd(this.context, pwd);
                // True only for type "forgetpwd", which also sets needRefillAccount.
                if ((!type.equals("changepwd")) && type.equals("forgetpwd")) {
                    AppPrefs.setLoginAccount(this.context, username);
                    ReferResolver.needRefillAccount = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String gettoken() {
            // The token only goes to pages on the SDK hosts.
            return ProgressWebView.this.isSdkPage() ? AppPrefs.getLoginToken(this.context) : "";
        }

        @JavascriptInterface
        public String getrefer() {
            return ReferResolver.resolveRefer(this.context);
        }

        @JavascriptInterface
        public void closecurrnetwindow(String str) {
            try {
                try {
                    JSONObject object = new JSONObject(str);
                    String type = object.getString("type");
                    // Type "1" closes through onCancle; anything else posts message 3 for
                    // visibilityCallback. Bad or missing JSON is caught and ignored.
                    if (type.equals("1")) {
                        ProgressWebView.this.onCancle(ProgressWebView.this.dialog);
                    } else {
                        ProgressWebView.this.showWebHandler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @JavascriptInterface
        public void paycallback(String payinfo) {
            if (!ProgressWebView.this.isSdkPage()) {
                return;
            }
            try {
                JSONObject payobj = new JSONObject(payinfo);
                // Missing "code" means -1; the listener always hears the result, purchase reports
                // go out only for code 0, and message 3 closes the page after either outcome.
                int payState = payobj.optInt("code", -1);
                String msg = payobj.optString("msg", "");
                CoreData.getInstance().getListener().paySuccess(payState, msg);
                if (payState == 0) {
                    GDTUtil.getInstance().logPurchase();
                    AdTracker.getInstance().reportPurchase(null, null, null, 1, ProgressWebView.this.type, "¥", true);
                }
                ProgressWebView.this.showWebHandler.sendEmptyMessage(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showWebDialog(String msg) {
            try {
                JSONObject object = new JSONObject(msg);
                // The address goes to the main looper as message 2, where
                // DialogLauncher.showTransDialog opens it.
                String url = object.getString("url");
                ProgressWebView.this.showWebHandler.sendMessage(ProgressWebView.this.showWebHandler.obtainMessage(2, url));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
