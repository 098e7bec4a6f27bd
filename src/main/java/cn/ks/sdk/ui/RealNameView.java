/*
 * Shows the real-name page in one of two modes. With an http or https address it hides the form
 * and loads the address in a ProgressWebView. Otherwise the form sends the name and ID number to
 * realNameAuth. On success the shared session is marked verified with the returned age, and
 * RESULT_OK is set on accountActivity. refreshView then shows a state line with the user's name
 * and hides the form.
 */
package cn.ks.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.QianxiService;
import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.util.Utils;

/**
 * 实名认证：给出网页地址时在页面内打开该地址，否则填写姓名和身份证号提交认证。
 * 认证成功后把结果交给 AccountActivity（实名认证的 requestCode 201 靠非空的 data 判断成功）。
 */
public class RealNameView extends BaseAccountView implements View.OnClickListener {

    private AccountActivity accountActivity;
    private TextView stateView;
    private View formView;
    private EditText nameView;
    private EditText idNumberView;

    public RealNameView(Context context, AccountActivity activity, String url) {
        super(context);
        this.accountActivity = activity;
        inflateLayout("qianxi_real_name");
        stateView = findViewByName("qianxi_real_name_state");
        formView = findViewByName("qianxi_real_name_form");
        nameView = findViewByName("qianxi_real_name_name");
        idNumberView = findViewByName("qianxi_real_name_id_number");
        findViewByName("qianxi_real_name_submit").setOnClickListener(this);
        // Only addresses beginning with "http:" or "https:" switch to web mode, and the match is
        // case-sensitive. Null, any other scheme, or "HTTPS:" keeps the form.
        if (url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
            formView.setVisibility(View.GONE);
            FrameLayout webLayout = findViewByName("qianxi_real_name_web");
            webLayout.setVisibility(View.VISIBLE);
            ProgressWebView webView = new ProgressWebView(context);
            // JavaScript is turned on for the loaded page before the address is loaded.
            webView.getSettings().setJavaScriptEnabled(true);
            webLayout.addView(webView);
            webView.loadUrl(url);
        }
        // Runs in both modes; in web mode the form is already hidden.
        refreshView();
    }

    @Override
    public void onClick(View v) {
        final String realName = nameView.getText().toString().trim();
        String idNumber = idNumberView.getText().toString().trim();
        // The name only has to be non-empty after trimming; the ID number format is left entirely
        // to Utils.isIdNumber.
        if (TextUtils.isEmpty(realName)) {
            showToast("ks_EmptyRealName");
            return;
        }
        if (!Utils.isIdNumber(idNumber)) {
            showToast("ks_BadIdNumber");
            return;
        }
        ApiClient.getInstance(getContext()).realNameAuth(realName, idNumber, withProgress(new ResultHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                // Marking the shared session verified is what makes the refreshView below show the
                // state line and hide the form.
                QianxiService.mSession.realNameStatus = 1;
                // optInt yields 0 when the reply has no "age".
                QianxiService.mSession.age = data.optInt("age");
                // The non-null, empty Intent is the success signal AccountActivity checks for. The
                // result is only set here; the activity is not finished.
                accountActivity.setResult(Activity.RESULT_OK, new Intent());
                showToast("ks_RealNameSuccess");
                refreshView();
            }
        }));
    }

    @Override
    public void refreshView() {
        // A null session counts as not verified.
        boolean verified = QianxiService.mSession != null && QianxiService.mSession.realNameStatus == 1;
        stateView.setVisibility(verified ? View.VISIBLE : View.GONE);
        // This only ever hides the form; when the user is not verified, the form is left as it
        // was.
        if (verified) {
            stateView.setText(getStringByName("ks_RealNameDone", accountActivity.user.getName()));
            formView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActivity(AccountActivity activity) {
        this.accountActivity = activity;
    }
}
