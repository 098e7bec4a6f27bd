package cn.ks.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.api.ApiClient;

/**
 * 绑定邮箱：向输入的邮箱发送验证码，凭验证码绑定
 */
public class BindEmailView extends BaseAccountView implements View.OnClickListener {

    private AccountActivity accountActivity;
    private EditText emailView;
    private EditText codeView;
    private View sendView;

    public BindEmailView(Context context) {
        super(context);
        inflateLayout("qianxi_bind_email");
        emailView = findViewByName("qianxi_bind_email_address");
        codeView = findViewByName("qianxi_bind_email_code");
        sendView = findViewByName("qianxi_bind_email_send");
        sendView.setOnClickListener(this);
        findViewByName("qianxi_bind_email_submit").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = emailView.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showToast("ks_EmailError");
            return;
        }
        if (v == sendView) {
            ApiClient.getInstance(getContext()).sendEmailCode(email, toastOnSuccess("ks_SmsCodeSent"));
            return;
        }
        String code = codeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("ks_SmsCodeEmpty");
            return;
        }
        ApiClient.getInstance(getContext()).bindEmail(email, code, withProgress(new ResultHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                showToast("ks_BindEmailSuccess");
                refreshView();
                if (accountActivity != null) {
                    accountActivity.onBackPressed();
                }
            }
        }));
    }

    @Override
    public void refreshView() {
        codeView.setText("");
    }

    @Override
    public void setActivity(AccountActivity activity) {
        this.accountActivity = activity;
    }
}
