/*
 * Runs the phone-number step of login. It checks the number, requests an SMS code, and on success
 * records the number and moves the activity to the code page. lastPhone lets the countdown guard
 * in sendSmsCode tell a repeat request from a new number. The presenter also opens the help and
 * protocol dialogs and starts guest login.
 */
package com.fenterex.lib.login.presenter;

import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.login.LoginManager;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.VerifyCodeView;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.LSProtocolDialog;
import com.fenterex.lib.views.weidgets.QaDialog;

import org.json.JSONObject;

public class PhoneLoginPresenter {

    private LoginRegisterActivity activity;
    private QaDialog qaDialog;
    private LSProtocolDialog protocolDialog;
    /**
     * Set only after the server accepts a send and null before that, so the first request is never
     * blocked by the countdown.
     */
    private String lastPhone;

    public PhoneLoginPresenter(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    public void openPhoneLogin() {
        activity.showPage(1, 0);
    }

    public void sendSmsCode(final String phone) {
        // The only format check is a leading "1". Any other string, including an empty one, gets
        // the correct-number toast.
        if (!phone.startsWith("1")) {
            ToastUtil.toast(activity, ResourceUtil.getString(activity, "ls_please_enter_correct_phone_number"));
            return;
        }

        // A running countdown only blocks a new request for the same number
        VerifyCodeView codeView = activity.phoneRegisterView;
        if (codeView != null) {
            int time = codeView.getCountdownTime();
            // Example: a code went to number A and 40 seconds remain. Asking again for A toasts a
            // 40-second wait, while number B goes straight to the server.
            if (time > 0 && phone.equals(lastPhone)) {
                ToastUtil.toast(activity, "您需要等待" + time + "秒才能获取验证码");
                return;
            }
        }

        LoginManager.getInstance().sendVerifyCode(activity, phone, new Callback() {
            @Override
            public void callback(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.optInt("code", -1) == 0) {
                        lastPhone = phone;
                        activity.setPhoneNumber(phone);
                        activity.showPage(6, 1);
                    } else {
                        // getString throws if msg is absent, and the catch below then toasts that
                        // exception's text instead.
                        ToastUtil.mctoast(activity, jo.getString("msg"), 0L);
                    }
                } catch (Exception e) {
                    ToastUtil.mctoast(activity, e.getMessage(), 0L);
                }
            }
        });
    }

    public void openPasswordPage() {
        activity.showPage(5, 0);
    }

    public void showHelpDialog() {
        if (qaDialog == null) {
            qaDialog = new QaDialog(activity);
        }
        qaDialog.show();
    }

    public void loginGuest() {
        String password = DeviceInfo.randomNumericString(activity, 6);
        LoginManager.getInstance().registerGuest(activity, password, activity);
    }

    public void showProtocol(int type, LSProtocolDialog.ClickCallback callback) {
        // The dialog is built once, so the callback given on the first call stays attached. Type 0
        // loads ApiUrls.serverDescUrl, and any other value loads ApiUrls.privacyUrl.
        if (protocolDialog == null) {
            protocolDialog = new LSProtocolDialog(activity, callback);
        }
        protocolDialog.show();
        protocolDialog.upUrl(type == 0 ? ApiUrls.serverDescUrl : ApiUrls.privacyUrl);
    }
}
