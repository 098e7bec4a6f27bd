/*
 * Binds a phone number when the user has none and unbinds the bound number otherwise, re-reading
 * the mode from accountActivity.user's mobile on every call. The send-code and submit buttons both
 * go through onClick. There the number is validated, then either an SMS code is requested or the
 * entered code goes to bindPhone or unbindPhone. On success the cached mobile is set or cleared
 * and the page closes through onBackPressed.
 */
package cn.ks.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.api.ApiClient;

/**
 * 绑定手机 / 解绑手机：未绑定时向输入的号码发验证码并绑定，已绑定时向绑定的号码发验证码并解绑
 */
public class BindPhoneView extends BaseAccountView implements View.OnClickListener {

    /**
     * Supplies the user whose mobile decides the mode; setActivity can replace it later.
     */
    private AccountActivity accountActivity;
    private TextView stateView;
    private EditText phoneView;
    private EditText codeView;
    private View sendView;

    public BindPhoneView(Context context, AccountActivity activity) {
        super(context);
        this.accountActivity = activity;
        inflateLayout("qianxi_bind_phone");
        stateView = findViewByName("qianxi_bind_phone_state");
        phoneView = findViewByName("qianxi_bind_phone_number");
        codeView = findViewByName("qianxi_bind_phone_code");
        sendView = findViewByName("qianxi_bind_phone_send");
        sendView.setOnClickListener(this);
        findViewByName("qianxi_bind_phone_submit").setOnClickListener(this);
        // Runs once at construction so the first display matches the current binding state.
        refreshView();
    }

    /**
     * A null or empty mobile counts as unbound.
     */
    private boolean isBound() {
        return !TextUtils.isEmpty(accountActivity.user.getMobile());
    }

    /** 解绑时用已绑定的号码，绑定时用输入的号码 */
    private String getPhone() {
        return isBound() ? accountActivity.user.getMobile() : phoneView.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        final String phone = getPhone();
        // Needs a 1 followed by exactly ten digits, 11 digits in all: "13800138000" passes, while
        // "23800138000" or a 10-digit number fails. In unbind mode this checks the stored number
        // too.
        if (!phone.matches("1\\d{10}")) {
            showToast("ks_PhoneError");
            return;
        }
        ApiClient client = ApiClient.getInstance(getContext());
        if (v == sendView) {
            // The second argument is 2 when a number is already bound (unbinding) and 1 when
            // binding.
            client.sendSmsCode(phone, isBound() ? 2 : 1, toastOnSuccess("ks_SmsCodeSent"));
            return;
        }
        String code = codeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("ks_SmsCodeEmpty");
            return;
        }
        // The mode is fixed before the asynchronous call, so the callback takes the same branch it
        // was started with.
        final boolean unbind = isBound();
        ResultHandler done = new ResultHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                // Cleared to an empty string, so isBound reads the user as unbound afterwards.
                accountActivity.user.setMobile(unbind ? "" : phone);
                showToast(unbind ? "ks_UnbindPhoneSuccess" : "ks_BindPhoneSuccess");
                accountActivity.onBackPressed();
            }
        };
        if (unbind) {
            client.unbindPhone(phone, code, withProgress(done));
        } else {
            client.bindPhone(phone, code, withProgress(done));
        }
    }

    @Override
    public void refreshView() {
        boolean bound = isBound();
        stateView.setVisibility(bound ? View.VISIBLE : View.GONE);
        if (bound) {
            stateView.setText(getStringByName("ks_BoundPhone", accountActivity.user.getMobile()));
        }
        phoneView.setVisibility(bound ? View.GONE : View.VISIBLE);
        // Both fields are emptied on every refresh so a stale number or code never carries over.
        phoneView.setText("");
        codeView.setText("");
    }

    @Override
    public void setActivity(AccountActivity activity) {
        this.accountActivity = activity;
    }
}
