/*
 * Backs the main login page of LoginRegisterActivity. It offers account login with input checks,
 * guest login with a generated password, the saved-account popup, the help dialog and the switch
 * to registration.
 */
package com.fenterex.lib.login.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.fenterex.lib.login.LoginManager;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.popview.AccountPopup;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.QaDialog;

public class LoginPresenter {

    private LoginRegisterActivity activity;

    private QaDialog dialog;
    private AccountPopup accountPopup;

    public LoginPresenter(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    public void openRegisterPage() {
        activity.showPage(4, 0);
    }

    public void showAccountPopup(View accountView, CheckBox cbPassword, AccountPopup.AccountListener listener) {
        // The popup is rebuilt on each call, with layout name "ls_account_item" and offset 120
        // rather than the values AccountLoginPresenter passes.
        accountPopup = new AccountPopup(activity, "ls_account_item");
        accountPopup.showAccountPopup(accountView, cbPassword, 120, listener);
    }

    public void loginGuest() {
        // A random 6-character numeric string becomes the guest password. The activity is passed
        // both as the context and as the result listener.
        String password = DeviceInfo.randomNumericString(activity, 6);
        LoginManager.getInstance().registerGuest(activity, password, activity);
    }

    public void showQaDialog(String qaUrl) {
        // showQaDialog and showHelpDialog share one dialog instance, which is created on first
        // use.
        if (dialog == null) {
            dialog = new QaDialog(activity);
        }
        dialog.show();
    }

    public void login(String uid, String pwd) {
        // Follows the same order as AccountLoginPresenter.login: the account is checked before the
        // password, and the first empty field stops the call with a toast.
        if (TextUtils.isEmpty(uid))
            ToastUtil.toast(activity, "请输入账号");
        else if (TextUtils.isEmpty(pwd))
            ToastUtil.toast(activity, "请输入密码");
        else
            LoginManager.getInstance().loginAccount(activity, uid, pwd, activity);
    }

    public void showHelpDialog() {
        if (dialog == null) {
            dialog = new QaDialog(activity);
        }
        dialog.show();
    }
}
