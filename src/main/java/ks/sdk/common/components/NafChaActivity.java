/*
 * Shows the H5 payment page in a WebView with a JavaScript bridge. Bridge methods run off the UI
 * thread, so result() moves to it, settles the payment once, reports it and finishes. Intent
 * extras supply url, naf_orderId, cp_orderId and price.
 */
package ks.sdk.common.components;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ks.sdk.common.bean.IPayStatusListener;
import ks.sdk.common.utils.misc.FLogger;
import ks.sdk.shell.callback.INafsdkListener;
import ks.sdk.shell.module.ICommonInterface;

/**
 * H5 支付页。页面通过 JS 对象 ksPay 报告结果：ksPay.paySuccess() 或 ksPay.payFail(msg)；
 * 返回键视为取消支付。结果交给游戏的 INafsdkListener，成功时还交给渠道的 IPayStatusListener（金额为分）。
 */
public class NafChaActivity extends Activity {
    public static final String JS_BRIDGE = "ksPay";
    /**
     * Static, so shared by all instances and outliving each one. onCreate uses commonInterface and
     * result() uses nafsdkListener without a null check, so both must be set before the activity
     * starts.
     */
    private static INafsdkListener nafsdkListener;
    private static ICommonInterface commonInterface;
    private static IPayStatusListener payStatusListener;
    /**
     * Read and written only on the UI thread in result(); the first outcome wins, e.g. a back
     * press after paySuccess() is ignored.
     */
    private boolean finished = false;

    public static void setINafsdkListener(INafsdkListener listener) {
        nafsdkListener = listener;
    }

    public static void setICommonInterface(ICommonInterface module) {
        commonInterface = module;
    }

    public static void setIPayStatusListener(IPayStatusListener listener) {
        payStatusListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PayBridge(), JS_BRIDGE);
        setContentView(webView);
        FLogger.i("naf_sdk", "H5 支付 " + getIntent().getStringExtra("naf_orderId") + " " + commonInterface.getChannelName());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void result(final boolean success, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                if (success) {
                    nafsdkListener.onPaySuc(getIntent().getStringExtra("cp_orderId"));
                    if (payStatusListener != null) {
                        // price must be an integer string in cents, e.g. "600"; otherwise parsing
                        // throws after the game has already been told of success.
                        payStatusListener.onPaySuccess(Integer.parseInt(getIntent().getStringExtra("price")));
                    }
                    // Set before finish(), so a caller that started this activity for a result
                    // receives this code.
                    setResult(RESULT_OK);
                } else {
                    nafsdkListener.onPayFail(msg);
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called; closing happens only through result(), which reports a cancel.
        result(false, "取消支付");
    }

    public class PayBridge {
        @JavascriptInterface
        public void paySuccess() {
            result(true, null);
        }

        @JavascriptInterface
        public void payFail(String msg) {
            result(false, msg);
        }
    }
}
