/*
 * Login page view that prefills an account and password, shows when that account last logged in,
 * and handles clicks on five controls through one shared listener. initViews looks up the child
 * views and picks the prefill, and initData wires the listener. The listener reads fields set in
 * initViews and the presenter from setPresenter, so all of them must be in place before a click.
 * The login button submits whatever credentials were last prefilled or picked from the account
 * popup.
 */
package com.fenterex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;

import java.util.List;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.account.ui.AccountBaseView;
import com.fenterex.lib.login.LoginManager;
import com.fenterex.lib.views.weidgets.QaDialog;

public class LoginView extends AccountBaseView {

    public View backIcon;

    public TextView accountText;

    public TextView lastLoginTime;

    public View qaIcon;

    public CheckBox accountMoreBox;

    public Button loginButton;

    public TextView otherAccountText;

    public LoginRegisterHolder presenter;

    public View accountLayout;

    /**
     * Stored users loaded in initViews; the list's size decides whether the account switcher is
     * shown, and its last element is the fallback prefill.
     */
    public List<LSUser> accounts;

    /**
     * These are the credentials sent on login; in this view they are set only by the prefill in
     * initViews and by picking an account in the popup.
     */
    public String account;
    public String password;

    public LoginView(Context context) {
        super(context, "ls_view_login");
    }

    @Override
    public void initViews(Context context) {
        LoginRegisterActivity activity = null;
        if (context instanceof LoginRegisterActivity) {
            activity = (LoginRegisterActivity) context;
        }
        backIcon = findViewById(ResourceUtil.getId(getContext(), "ls_iv_back"));
        accountLayout = findViewById(ResourceUtil.getId(getContext(), "ls_account_layout"));
        qaIcon = findViewById(ResourceUtil.getId(getContext(), "ls_iv_qa"));
        accountMoreBox = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "ls_cb_account_more"));
        accountText = (TextView) findViewById(ResourceUtil.getId(getContext(), "ls_tv_acc"));
        lastLoginTime = (TextView) findViewById(ResourceUtil.getId(getContext(), "ls_tv_last_login_time"));

        otherAccountText = (TextView) findViewById(ResourceUtil.getId(getContext(), "ls_tv_login_with_other_acc"));
        loginButton = (Button) findViewById(ResourceUtil.getId(getContext(), "ls_btn_login"));

        String lastLoginAccount = AccountStore.getAccount(context);
        String lastLoginPassword = AccountStore.getPassword(context);
        accounts = UserFileStore.loadUsers(context);
        //少于两个账号，隐藏按钮
        if (accounts==null||accounts.size() < 2) {
            // A null list is handled like an empty one, and INVISIBLE keeps the box's space so the
            // row does not shift.
            accountMoreBox.setVisibility(View.INVISIBLE);
        }

        // Saved credentials are used only when both are non-empty. The time comes from the private
        // "link_prefs" preferences under "login_time_" plus the account, so account abc reads
        // "login_time_abc", and it defaults to 0 when absent. If neither branch runs, account and
        // password stay null and the login button only shows a toast.
        if ((!lastLoginAccount.equals("")) && (!"".equals(lastLoginPassword))) {
            accountText.setText(lastLoginAccount);
            account = lastLoginAccount;
            password = lastLoginPassword;

            lastLoginTime.setText(DeviceInfo2.getLastLoginDesc(context,context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).getLong("login_time_" + lastLoginAccount, 0)));

        }else if(accounts!=null&&accounts.size()>0){
            //如果上次登录的账号或密码为空，则获取列表中最近的一个账号
            LSUser userInfo = accounts.get(accounts.size() - 1);
            account = userInfo.getAccount();
            accountText.setText(account);
            password = userInfo.getPassword();
            lastLoginTime.setText(DeviceInfo2.getLastLoginDesc(context,userInfo.getLoginTime()));
        }
    }

    /**
     * Must be called before the first click, since the listener reads presenter without a null
     * check.
     */
    public void setPresenter(LoginRegisterHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initData() {
        // One listener serves all five controls and tells them apart by comparing the clicked view
        // by identity.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animation = LoginView.this.getAnimation();

                // Clicks are dropped while an animation on this view has not ended, so taps during
                // that animation do nothing.
                if (animation == null || animation.hasEnded()) {
                    if (view == qaIcon) {
                        // The help dialog is created once and kept on the presenter, so later taps
                        // reuse the same instance.
                        if (LoginView.this.presenter.webDialog == null) {
                            LoginView.this.presenter.webDialog = new QaDialog(presenter.activity);
                        }
                        presenter.webDialog.show();
                        return;
                    }

                    if (view == accountMoreBox) {
                        // Choosing an account swaps the shown name, the credentials used for login
                        // and the time text; onSwitch hides the switcher.
                        AccountListPopup.AccountListener accountListener = new AccountListPopup.AccountListener() {
                            @Override
                            public void onSelect(String account, String password, long loginTime) {
                                accountText.setText(account);
                                LoginView.this.account = account;
                                LoginView.this.password = password;
                                lastLoginTime.setText(DeviceInfo2.getLastLoginDesc(context,loginTime));
                            }

                            @Override
                            public void onSwitch() {
                                accountMoreBox.setVisibility(View.INVISIBLE);
                            }
                        };
                        LoginRegisterHolder loginPresenter = LoginView.this.presenter;

                        LoginView loginView = LoginView.this;

                        // A fresh popup is built on each tap and stored on the presenter,
                        // replacing any earlier reference.
                        AccountListPopup accountListPopup = new AccountListPopup(loginPresenter.activity, "ls_account_time_item");

                        loginPresenter.accountListPopup = accountListPopup;

                        accountListPopup.showAccountPopup(loginView.accountLayout, loginView.accountMoreBox, 93, accountListener);

                    }
                    else if (view == loginButton) {
                        LoginRegisterHolder loginPresenter = LoginView.this.presenter;
                        // The account is checked before the password, so when both are empty only
                        // the "please enter account" toast appears.
                        if (TextUtils.isEmpty(account)) {
                            ToastUtil.toast(loginPresenter.context, "请输入账号");
                        } else if (TextUtils.isEmpty(password)) {
                            ToastUtil.toast(loginPresenter.context, "请输入密码");
                        } else {
                            LoginManager.getInstance().loginAccount(loginPresenter.context, account, password, loginPresenter.activity);
                        }
                        return;
                    }else if (view == otherAccountText) {
                        presenter.activity.showPage(4, 0);
                        return;
                    }else if(view==backIcon){
                        LoginView.this.presenter.activity.onBackPressed();
                    }
                }
            }
        };
        qaIcon.setOnClickListener(onClickListener);
        accountMoreBox.setOnClickListener(onClickListener);
        loginButton.setOnClickListener(onClickListener);
        otherAccountText.setOnClickListener(onClickListener);
        backIcon.setOnClickListener(onClickListener);

    }
}
