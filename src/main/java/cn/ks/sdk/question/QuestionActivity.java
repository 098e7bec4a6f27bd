/*
 * Shows a questionnaire web page on a screen with a toolbar. onCreate builds the toolbar and web
 * view, creates the presenter, attaches itself with setView and asks isSupportQuestion. The
 * presenter answers through supportQuestion, which requests the URL. getQuestionUrlSuccess then
 * loads the page, or getQuestionUrlFail shows a toast. The model answers at once, inside the call,
 * so every view must exist before the presenter runs.
 */
package cn.ks.sdk.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.ks.sdk.util.Logger;
import cn.ks.sdk.util.ResIdManger;

public class QuestionActivity extends AppCompatActivity implements QuestionContract.QuestionView {

    private static String KEY_URL = "key_url";
    private WebView mWebView;
    private Toolbar mToolbar;
    private QuestionContract.QuestionPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResIdManger.getLayoutResByName(this, "qianxi_customer_service"));
        initToolbar();
        // Must run before the presenter is started, because getQuestionUrlSuccess uses mWebView
        // during the same call chain.
        initWebView();
        setPresenter(new QuestionPresenterImpl(this));
        // setView has to come before isSupportQuestion; otherwise the presenter sees a null view
        // and drops the callbacks without a sign.
        presenter.setView(this);
        // Empty user id, token and payment are passed. The model ignores them and reports support,
        // so the URL request follows straight away.
        presenter.isSupportQuestion("", "", "");
    }


    private void initWebView() {
        mWebView = (WebView) findViewById(ResIdManger.getResId(this, "id", "webView"));

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(ResIdManger.getResId(this, "id", "toolbar"));
        mToolbar.setTitle(getString(ResIdManger.getStringResByName(this, "ks_Customer_Service")));
        setSupportActionBar(mToolbar);

        // Back navigates inside the web page first, then closes the screen
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initToolbar runs before initWebView, so mWebView can still be null while the
                // listener already exists.
                if (mWebView == null) {
                    return;
                }
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void showLoadingBar(String tip) {

    }

    @Override
    public void dismissLoadingBar() {

    }

    @Override
    public void supportQuestion() {
        presenter.getQuestionUrl();
    }

    @Override
    public void noSupportQuestion(String tip) {
        showMsg(tip);
    }

    @Override
    public void getQuestionUrlSuccess(String url) {
        // url is never empty here, since the presenter sends empty results to getQuestionUrlFail
        // instead.
        mWebView.loadUrl(url);
    }

    @Override
    public void getQuestionUrlFail() {
        Logger.d("获取问卷地址失败");
        showMsg(getString(ResIdManger.getStringResByName(this, "ks_QuestionUrlFail")));
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getCurrentContext() {
        return this;
    }

    @Override
    public void setPresenter(QuestionContract.QuestionPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Entry point for callers; the whole questionnaire flow then starts from onCreate.
     */
    public static void lauch(Context context) {
        context.startActivity(new Intent(context, QuestionActivity.class));
    }
}
