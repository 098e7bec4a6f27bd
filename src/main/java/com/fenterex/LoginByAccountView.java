/*
 * Drives the account-and-password login page. It binds the layout's views by resource name,
 * pre-fills saved credentials, and routes every button through one click listener to LoginManager,
 * to a shared help dialog or to the account list popup. initViews must run before initData,
 * because initData attaches listeners to the views that initViews found. The account field's focus
 * and text listeners swap between the account-list arrow and the clear button, and
 * hasMultipleAccounts decides whether the arrow may be shown at all. setPresenter must be called
 * before any click arrives, since every handler reads the presenter's activity.
 */
package com.fenterex;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginByAccountView extends AccountBaseView {
    public CheckBox accMoreCheck;
    public List<LSUser> accountList;
    public View accountLayout;
    public EditText accountEdit;
    public View backBtn;
    public ImageView clearBtn;
    public Button loginButton;
    /**
     * Gate for the account-list arrow: while false, setAccMoreBtnStatus ignores every visibility
     * request, so the arrow keeps whatever state it had when the flag dropped.
     */
    public boolean hasMultipleAccounts;
    public View forgotPwdView;
    public TextView fastGameText;
    public EditText passwordEdit;
    public CheckBox showPwdCheck;
    public View qaView;
    public LoginRegisterHolder presenter;

    public LoginByAccountView(Context context) {
        super(context, "ls_view_login_by_acc");
    }

    /**
     * Changes the arrow's visibility only when it exists and more than one saved account is known;
     * otherwise the call does nothing.
     */
    private void setAccMoreBtnStatus(int status) {
        if (this.accMoreCheck != null && this.hasMultipleAccounts) {
            this.accMoreCheck.setVisibility(status);
        }
    }

    /**
     * Must be set before any click, because the click handlers in initData dereference presenter
     * without a null check.
     */
    public void setPresenter(LoginRegisterHolder presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initViews(Context ctx) {
        if (ctx instanceof LoginRegisterActivity) {
        }
        this.forgotPwdView = findViewById(ResourceUtil.getId(getContext(), "ls_tv_forgot_pwd"));
        this.accountLayout = findViewById(ResourceUtil.getId(getContext(), "ls_account_layout"));
        this.qaView = findViewById(ResourceUtil.getId(getContext(), "ls_iv_qa"));
        this.accMoreCheck = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "ls_cb_account_more"));
        this.clearBtn = (ImageView) findViewById(ResourceUtil.getId(getContext(), "ls_iv_del"));
        this.fastGameText = (TextView) findViewById(ResourceUtil.getId(getContext(), "ls_tv_fast_game"));
        this.accountEdit = (EditText) findViewById(ResourceUtil.getId(getContext(), "ls_et_acc"));
        this.passwordEdit = (EditText) findViewById(ResourceUtil.getId(getContext(), "ls_et_pwd"));
        this.loginButton = (Button) findViewById(ResourceUtil.getId(getContext(), "ls_btn_login"));
        this.showPwdCheck = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "ls_cb_show_pwd"));
        this.backBtn = findViewById(ResourceUtil.getId(getContext(), "ls_iv_back"));
        // Saved credentials are read through the context held by the base view, not the parameter
        String lastUsedAccount = AccountStore.getAccount(context);
        String lastUsedPassword = AccountStore.getPassword(context);
        this.accountList = UserFileStore.loadUsers(context);
        // Saved last-used credentials are used only when both are non-empty; otherwise the last
        // entry of the stored user list fills the fields, and an empty or null list leaves them
        // blank. getAccount's result is dereferenced here, so it must be non-null, while the
        // password is compared null-safely.
        if (lastUsedAccount.equals("") || "".equals(lastUsedPassword)) {
            if (!(this.accountList == null || this.accountList.size() <= 0)) {
                this.accountEdit.setText(this.accountList.get(this.accountList.size() - 1).getAccount());
                this.passwordEdit.setText(this.accountList.get(this.accountList.size() - 1).getPassword());
            }
        } else {
            this.accountEdit.setText(lastUsedAccount);
            this.passwordEdit.setText(lastUsedPassword);
        }
        // With fewer than two stored users, for example a list of one, the arrow is hidden and the
        // flag cleared, so later focus or text events cannot show it again.
        if (this.accountList == null || this.accountList.size() < 2) {
            this.accMoreCheck.setVisibility(View.INVISIBLE);
            this.hasMultipleAccounts = false;
        } else {
            this.hasMultipleAccounts = true;
        }
        // Places the cursor after any pre-filled text so that typing appends to it.
        this.accountEdit.setSelection(this.accountEdit.getText().length());
        // Acts only when the account field holds text: gaining focus hides the arrow and shows the
        // clear button, and losing focus does the reverse. An empty field leaves both as they are.
        this.accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View v, boolean hasFocus) {
                int moreVisibility;
                boolean hideClearBtn = false;
                // When this check fails, neither the arrow nor the clear button changes.
                if (LoginByAccountView.this.accountEdit.length() != 0) {
                    if (hasFocus) {
                        moreVisibility = View.INVISIBLE;
                    } else {
                        moreVisibility = View.VISIBLE;
                    }
                    LoginByAccountView.setAccMoreBtn(LoginByAccountView.this, moreVisibility);
                    if (!hasFocus) {
                        hideClearBtn = true;
                    }
                    LoginByAccountView.this.clearBtn.setVisibility(hideClearBtn ? View.INVISIBLE : View.VISIBLE);
                }
            }
        });
        this.accountEdit.addTextChangedListener(new TextWatcher() {

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                // Edits made while the field is unfocused, such as setText from the popup or from
                // initViews, are ignored here.
                if (LoginByAccountView.this.accountEdit.hasFocus()) {
                    // Clearing the field brings the arrow back and hides the clear button.
                    if (s.length() == 0) {
                        LoginByAccountView.setAccMoreBtn(LoginByAccountView.this, View.VISIBLE);
                        LoginByAccountView.this.clearBtn.setVisibility(View.INVISIBLE);
                    } else if (!LoginByAccountView.this.clearBtn.isShown()) {
                        LoginByAccountView.setAccMoreBtn(LoginByAccountView.this, View.INVISIBLE);
                        LoginByAccountView.this.clearBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.passwordEdit.setSelection(this.passwordEdit.getText().length());
    }

    @Override
    public void initData() {
        // One listener serves every button and tells them apart by comparing the clicked view
        // against the stored fields.
        View.OnClickListener clickListener = new View.OnClickListener() {

            public void onClick(View v) {
                Animation animation = LoginByAccountView.this.getAnimation();
                // Clicks are ignored while an animation on this view is still running, so a page
                // transition cannot trigger actions.
                if (animation == null || animation.hasEnded()) {
                    if (v == LoginByAccountView.this.fastGameText) {
                        LoginRegisterHolder loginPresenter = LoginByAccountView.this.presenter;
                        // Guest registration uses a freshly generated six-digit random password.
                        String randomPwd = DeviceInfo2.generateRandomDigits(loginPresenter.activity, 6);
                        LoginManager instance = LoginManager.getInstance();
                        LoginRegisterActivity loginRegisterActivity = loginPresenter.activity;
                        instance.registerGuest(loginRegisterActivity, randomPwd, loginRegisterActivity);
                    } else if (v == LoginByAccountView.this.qaView) {
                        LoginRegisterHolder loginPresenter = LoginByAccountView.this.presenter;
                        // The help dialog is created once and stored on the presenter, so the help
                        // icon and the forgot-password link reuse the same instance.
                        if (loginPresenter.webDialog == null) {
                            loginPresenter.webDialog = new QaDialog(loginPresenter.activity);
                        }
                        loginPresenter.webDialog.show();
                    } else if (v == LoginByAccountView.this.accMoreCheck) {
                        LoginRegisterHolder loginPresenter = LoginByAccountView.this.presenter;
                        View anchorLayout = LoginByAccountView.this.accountLayout;
                        // onSelect fills both fields and puts each cursor at the end of its text.
                        AccountListPopup.AccountListener listener = new AccountListPopup.AccountListener() {

                            @Override
                            public void onSelect(String account, String password, long loginTime) {
                                LoginByAccountView.this.accountEdit.setText(account);
                                LoginByAccountView.this.accountEdit.setSelection(account.length());
                                LoginByAccountView.this.passwordEdit.setText(password);
                                LoginByAccountView.this.passwordEdit.setSelection(password.length());
                            }

                            @Override
                            public void onSwitch() {
                                // The arrow is hidden before the flag is cleared; in the reverse
                                // order setAccMoreBtnStatus would already ignore the request and
                                // leave the arrow visible.
                                LoginByAccountView.setAccMoreBtn(LoginByAccountView.this, View.INVISIBLE);
                                LoginByAccountView.setHasMultipleAccounts(LoginByAccountView.this, false);
                            }
                        };
                        // A new popup is built on every click and stored on the presenter,
                        // replacing any earlier reference.
                        AccountListPopup accountListPopup = new AccountListPopup(loginPresenter.activity, "ls_account_item");
                        loginPresenter.accountListPopup = accountListPopup;
                        accountListPopup.showAccountPopup(anchorLayout, LoginByAccountView.this.accMoreCheck, 120, listener);
                    } else if (v == LoginByAccountView.this.clearBtn) {
                        LoginByAccountView.this.accountEdit.setText("");
                    } else if (v == LoginByAccountView.this.forgotPwdView) {
                        LoginRegisterHolder loginPresenter = LoginByAccountView.this.presenter;
                        if (loginPresenter.webDialog == null) {
                            loginPresenter.webDialog = new QaDialog(loginPresenter.activity);
                        }
                        loginPresenter.webDialog.show();
                    } else if (v == LoginByAccountView.this.backBtn) {
                        LoginByAccountView.this.presenter.activity.showPage(4, 0);
                    } else if (v == LoginByAccountView.this.loginButton) {
                        LoginRegisterHolder loginPresenter = LoginByAccountView.this.presenter;
                        // The text is sent to loginAccount exactly as entered, without trimming.
                        String account = LoginByAccountView.this.accountEdit.getText().toString();
                        String password = LoginByAccountView.this.passwordEdit.getText().toString();
                        // The account is checked before the password, so with both empty only the
                        // account toast appears; either toast stops the login.
                        if (TextUtils.isEmpty(account)) {
                            ToastUtil.toast(loginPresenter.activity, "\u8bf7\u8f93\u5165\u8d26\u53f7");
                        } else if (TextUtils.isEmpty(password)) {
                            ToastUtil.toast(loginPresenter.activity, "\u8bf7\u8f93\u5165\u5bc6\u7801");
                        } else {
                            LoginManager instance = LoginManager.getInstance();
                            LoginRegisterActivity loginRegisterActivity = loginPresenter.activity;
                            instance.loginAccount(loginRegisterActivity, account, password, loginRegisterActivity);
                        }
                    }
                }
            }
        };
        this.fastGameText.setOnClickListener(clickListener);
        this.qaView.setOnClickListener(clickListener);
        this.accMoreCheck.setOnClickListener(clickListener);
        this.clearBtn.setOnClickListener(clickListener);
        this.forgotPwdView.setOnClickListener(clickListener);
        this.loginButton.setOnClickListener(clickListener);
        this.backBtn.setOnClickListener(clickListener);
        // When checked, the password is shown as plain text; when unchecked, it is masked again.
        this.showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    LoginByAccountView.this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    LoginByAccountView.this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * Static bridge so the anonymous listeners above can reach the private setAccMoreBtnStatus.
     */
    public static void setAccMoreBtn(LoginByAccountView view, int status) {
        view.setAccMoreBtnStatus(status);
    }

    /**
     * Sets the flag and returns the same value it was given; callers here ignore the result.
     */
    public static boolean setHasMultipleAccounts(LoginByAccountView view, boolean hasMultiple) {
        view.hasMultipleAccounts = hasMultiple;
        return hasMultiple;
    }
}
