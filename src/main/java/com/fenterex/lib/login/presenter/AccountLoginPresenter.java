/*
 * Drives the account-and-password login screen of LoginRegisterActivity. It checks both fields
 * before handing off to the shared LoginManager, opens the saved-account popup and the help
 * dialog, and routes back and register actions to the activity.
 */
package com.fenterex.lib.login.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.fenterex.lib.login.LoginManager;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.popview.AccountPopup;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.weidgets.QaDialog;

public class AccountLoginPresenter {

    private Context context;
    private LoginRegisterActivity activity;

    private QaDialog qaDialog;
    private AccountPopup accountPopup;

    public AccountLoginPresenter(Context context, LoginRegisterActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void goBack() {
        activity.onBackPressed();
    }

    public void showAccountPopup(View accountView, CheckBox cbPassword, AccountPopup.AccountListener listener) {
        // A new popup is built on every call. It uses the layout name and offset 93, which differ
        // from those LoginPresenter passes.
        accountPopup = new AccountPopup(activity, "ls_account_time_item");
        accountPopup.showAccountPopup(accountView, cbPassword, 93, listener);
    }

    public void login(String uid, String pwd) {
        // The account is checked first, so with both fields empty only the account prompt shows.
        // The toast uses context, while the activity serves as the login result listener.
        if (TextUtils.isEmpty(uid))
            ToastUtil.toast(context, "请输入账号");
        else if (TextUtils.isEmpty(pwd))
            ToastUtil.toast(context, "请输入密码");
        else
            LoginManager.getInstance().loginAccount(context, uid, pwd, activity);
    }

    public void openRegisterPage() {
        activity.showPage(4, 0);
    }

    public void showHelpDialog() {
        if (qaDialog == null) {
            qaDialog = new QaDialog(activity);
        }
        qaDialog.show();
    }
}
