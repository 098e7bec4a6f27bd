/*
 * Shows one remembered account for quick login. On setup it reads the stored account and password
 * from AppPrefs; if either is empty it falls back to the final entry of the UserFileStore list,
 * and it shows that account with its last-login text. A single click listener sends taps to the
 * presenter for help, the account popup, login, the register page or back, and only when no view
 * animation is still running. The account and password fields hold what login submits, and they
 * change through a popup selection or fillAccount. setPresenter must be called before any tap,
 * because every click branch uses the presenter.
 */
package com.fenterex.lib.moudle.login.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenterex.lib.login.presenter.AccountLoginPresenter;
import com.fenterex.lib.account.ui.AccountBaseView;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.moudle.login.view.popview.AccountPopup;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.utils.login.AppPrefs;

import java.util.List;

public class LoginAccountView extends AccountBaseView {
    private TextView accountText;

    private CheckBox accountMoreCheckBox;
    private TextView lastLoginTimeText;
    private TextView otherAccText;
    private Button loginButton;
    private View backView;
    private View accountLayout;
    private View qaView;

    /**
     * Users read from UserFileStore in fillSavedAccount; only its size and its final element are
     * used here.
     */
    private List<LSUser> savedUsers;
    /**
     * Credentials that the login button submits. They stay null if neither the preferences nor the
     * saved list supplied an account.
     */
    private String account;
    private String password;


    private AccountLoginPresenter presenter;


    public LoginAccountView(Context context) {
        super(context, "ls_view_login");
    }


    @Override
    public void initViews(Context context) {
        if (context instanceof LoginRegisterActivity) {
            LoginRegisterActivity login = (LoginRegisterActivity) context;
        }
        backView = findViewById(ResourceUtil.getId(getContext(), "ls_iv_back"));
        accountLayout = findViewById(ResourceUtil.getId(getContext(), "ls_account_layout"));
        qaView = findViewById(ResourceUtil.getId(getContext(), "ls_iv_qa"));

        accountMoreCheckBox = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "ls_cb_account_more"));
        accountText = (TextView) findViewById(ResourceUtil.getId(getContext(), "ls_tv_acc"));
        lastLoginTimeText = (TextView) findViewById(ResourceUtil.getId(getContext(), "ls_tv_last_login_time"));
        otherAccText = (TextView) findViewById(ResourceUtil.getId(getContext(), "ls_tv_login_with_other_acc"));
        loginButton = (Button) findViewById(ResourceUtil.getId(getContext(), "ls_btn_login"));

        // Runs after every lookup above because it writes to accountMoreCheckBox, accountText and
        // lastLoginTimeText.
        fillSavedAccount();
    }

    private void fillSavedAccount() {
        // These locals shadow the account and password fields, which are assigned only inside the
        // branches below.
        String account = AppPrefs.getLoginAccount(context);
        String password = AppPrefs.getLoginPwd(context);
        savedUsers = UserFileStore.loadUsers(context);
        // The dropdown toggle is hidden unless at least two users are saved, since with one or
        // none there is nothing else to pick.
        if (savedUsers == null || savedUsers.size() < 2) {
            accountMoreCheckBox.setVisibility(View.INVISIBLE);
        }
        // Preferences are used only when both values are non-empty. For example, a stored account
        // with an empty password falls back to the saved list.
        if (account.equals("") || "".equals(password)) {
            if (savedUsers != null && savedUsers.size() > 0) {
                // The final list entry supplies the account, the password and the login time. With
                // an empty or missing list nothing is shown and the fields stay unset.
                LSUser lastUser = savedUsers.get(savedUsers.size() - 1);
                this.account = lastUser.getAccount();
                accountText.setText(this.account);
                this.password = lastUser.getPassword();
                lastLoginTimeText.setText(DeviceInfo.getLastLoginText(context, lastUser.getLoginTime()));
            }
        } else {
            accountText.setText(account);
            this.account = account;
            this.password = password;
            // On this path the login time comes from preferences keyed by the account, not from
            // the user list.
            lastLoginTimeText.setText(DeviceInfo.getLastLoginText(context, AppPrefs.getLoginTime(context, account)));
        }
    }


    @Override
    public void initData() {
        // One listener serves all five clickable views and tells them apart by reference
        // comparison.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = getAnimation();
                // Taps are ignored while this view has an animation that has not ended, so clicks
                // during a page transition do nothing.
                if (animation == null || animation.hasEnded()) {

                    if (view == qaView) {
                        presenter.showHelpDialog();

                    } else if (view == accountMoreCheckBox) {
                        // The popup is anchored to accountLayout. Its callbacks update the shown
                        // account and the credentials the next login sends.
                        presenter.showAccountPopup(accountLayout, accountMoreCheckBox, new AccountPopup.AccountListener() {
                            @Override
                            public void onAccountSelected(String account, String password, long loginTime) {
                                accountText.setText(account);
                                LoginAccountView.this.account = account;
                                LoginAccountView.this.password = password;
                                lastLoginTimeText.setText(DeviceInfo.getLastLoginText(context, loginTime));
                            }

                            @Override
                            public void surplusOneAcc() {
                                // Called when only one account is left, so the toggle is hidden as
                                // fillSavedAccount does for fewer than two users.
                                accountMoreCheckBox.setVisibility(INVISIBLE);
                            }
                        });
                    } else if (view == loginButton) {
                        presenter.login(account, password);
                    } else if (view == otherAccText) {
                        presenter.openRegisterPage();
                    } else if (view == backView) {
                        presenter.goBack();
                    }

                }
            }
        };
        qaView.setOnClickListener(clickListener);
        accountMoreCheckBox.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        otherAccText.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
    }

    /**
     * Replaces the credentials from outside but leaves lastLoginTimeText unchanged, so it keeps
     * showing the previous account's time.
     */
    public void fillAccount(String account, String password) {
        accountText.setText(account);
        this.account = account;
        this.password = password;
    }

    public void setPresenter(AccountLoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Untyped overload that casts to AccountLoginPresenter; any other type throws
     * ClassCastException.
     */
    public void setPresenter(Object presenter) {
        this.setPresenter((AccountLoginPresenter) presenter);
    }
}
