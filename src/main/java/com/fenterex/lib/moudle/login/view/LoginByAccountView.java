/*
 * Provides the editable account and password login form. Setup fills both fields from preferences
 * or from the last saved user, then adds focus and text listeners that swap the account dropdown
 * toggle for a clear button. hasMultipleAccounts is true only when at least two users are saved,
 * and it gates the dropdown's visibility changes through setAccMoreBtnStatus. initData sends
 * clicks to the presenter, ignoring them while an animation is unfinished, and switches password
 * masking with the show-password checkbox. The presenter must be set before any tap.
 */
package com.fenterex.lib.moudle.login.view;

import android.content.Context;
import android.text.Editable;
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

import com.fenterex.lib.login.presenter.LoginPresenter;
import com.fenterex.lib.account.ui.AccountBaseView;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.moudle.login.view.popview.AccountPopup;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.utils.login.AppPrefs;

import java.util.List;

public class LoginByAccountView extends AccountBaseView {

    private LoginPresenter presenter;
    private List<LSUser> savedUsers;

    private CheckBox accountMoreCheckBox;
    private EditText accountEdit;
    private EditText pwdEdit;
    private ImageView clearView;

    private View qaView;
    private TextView fastGameView;
    private View forgotPwdView;
    private CheckBox showPwdCheckBox;
    private Button loginButton;
    private View backView;

    private View accountLayout;
    /**
     * Decided in fillSavedAccount and cleared when the popup reports that one account is left.
     * While false, setAccMoreBtnStatus changes nothing.
     */
    private boolean hasMultipleAccounts;

    public LoginByAccountView(Context context) {
        super(context, "ls_view_login_by_acc");
    }


    @Override
    public void initViews(Context context) {

        if (context instanceof LoginRegisterActivity) {
            LoginRegisterActivity login = (LoginRegisterActivity) context;
        }
        forgotPwdView = findViewById(ResourceUtil.getId(getContext(), "ls_tv_forgot_pwd"));
        accountLayout = findViewById(ResourceUtil.getId(getContext(), "ls_account_layout"));
        qaView = findViewById(ResourceUtil.getId(getContext(), "ls_iv_qa"));
        accountMoreCheckBox = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "ls_cb_account_more"));
        clearView = (ImageView) findViewById(ResourceUtil.getId(getContext(), "ls_iv_del"));
        fastGameView = (TextView) findViewById(ResourceUtil.getId(getContext(), "ls_tv_fast_game"));
        accountEdit = (EditText) findViewById(ResourceUtil.getId(getContext(), "ls_et_acc"));
        pwdEdit = (EditText) findViewById(ResourceUtil.getId(getContext(), "ls_et_pwd"));
        loginButton = (Button) findViewById(ResourceUtil.getId(getContext(), "ls_btn_login"));
        showPwdCheckBox = (CheckBox) findViewById(ResourceUtil.getId(getContext(), "ls_cb_show_pwd"));
        backView = findViewById(ResourceUtil.getId(getContext(), "ls_iv_back"));

        // Filling happens before the listeners are attached, so this setText fires no TextWatcher.
        // hasMultipleAccounts is also settled here before the focus listener reads it.
        fillSavedAccount();
        // Moves the cursor to the end of the prefilled account.
        accountEdit.setSelection(accountEdit.getText().length());
        accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // With an empty account, focus changes do nothing. Otherwise gaining focus shows
                // the clear button and hides the dropdown, and losing focus reverses that.
                if (accountEdit.length() != 0) {
                    setAccMoreBtnStatus(hasFocus ? View.INVISIBLE : View.VISIBLE);
                    clearView.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        accountEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Reacts only while the field has focus, so a popup-driven setText without focus
                // leaves both buttons as they are.
                if (accountEdit.hasFocus()) {
                    // Emptying the field brings the dropdown back and hides the clear button. The
                    // first typed character swaps them once, and the isShown check stops the swap
                    // from repeating on later keystrokes.
                    if (editable.length() == 0) {
                        setAccMoreBtnStatus(View.VISIBLE);
                        clearView.setVisibility(View.INVISIBLE);
                    } else if (!clearView.isShown()) {
                        setAccMoreBtnStatus(View.INVISIBLE);
                        clearView.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        pwdEdit.setSelection(pwdEdit.getText().length());
    }

    /**
     * 填充本地保存的账号
     */
    private void fillSavedAccount() {
        // These locals shadow nothing stored. Only the edit fields and savedUsers keep the result.
        String account = AppPrefs.getLoginAccount(context);
        String password = AppPrefs.getLoginPwd(context);
        savedUsers = UserFileStore.loadUsers(context);
        // Both preference values must be non-empty to be used. Otherwise the final saved user
        // fills both fields, and with no saved users the fields keep their layout text.
        if (account.equals("") || "".equals(password)) {
            if (savedUsers != null && savedUsers.size() > 0) {
                accountEdit.setText(savedUsers.get(savedUsers.size() - 1).getAccount());
                pwdEdit.setText(savedUsers.get(savedUsers.size() - 1).getPassword());
            }
        } else {
            accountEdit.setText(account);
            pwdEdit.setText(password);
        }
        // Fewer than two saved users hides the toggle and blocks every later visibility change
        // through setAccMoreBtnStatus.
        if (savedUsers == null || savedUsers.size() < 2) {
            accountMoreCheckBox.setVisibility(View.INVISIBLE);
            hasMultipleAccounts = false;
        } else {
            hasMultipleAccounts = true;
        }
    }

    @Override
    public void initData() {
        // One listener for seven views, dispatched by reference comparison.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = LoginByAccountView.this.getAnimation();
                // Taps during an unfinished animation on this view are dropped.
                if (animation == null || animation.hasEnded()) {

                    if (view == fastGameView) {
                        presenter.loginGuest();

                    } else if (view == qaView) {
                        presenter.showHelpDialog();

                    } else if (view == accountMoreCheckBox) {
                        // A selected account replaces both fields and moves each cursor to the end
                        // of its new text.
                        presenter.showAccountPopup(accountLayout, accountMoreCheckBox, new AccountPopup.AccountListener() {
                            @Override
                            public void onAccountSelected(String account, String password, long loginTime) {
                                accountEdit.setText(account);
                                accountEdit.setSelection(account.length());
                                pwdEdit.setText(password);
                                pwdEdit.setSelection(password.length());
                            }

                            @Override
                            public void surplusOneAcc() {
                                // With one account left, the toggle is hidden and the flag is
                                // cleared, so later focus changes cannot show it again.
                                setAccMoreBtnStatus(INVISIBLE);
                                hasMultipleAccounts = false;
                            }
                        });
                    } else if (view == clearView) {
                        // If the account field still has focus, the text watcher then shows the
                        // dropdown again and hides this clear button.
                        accountEdit.setText("");
                    } else if (view == forgotPwdView) {
                        // The forgot-password path passes the trimmed account text to
                        // showQaDialog.
                        presenter.showQaDialog(accountEdit.getText().toString().trim());
                    } else if (view == backView) {
                        presenter.openRegisterPage();
                    } else if (view == loginButton) {
                        // Login sends the field contents untrimmed, unlike the forgot-password
                        // path above.
                        presenter.login(accountEdit.getText().toString(), pwdEdit.getText().toString());
                    }

                }
            }
        };
        fastGameView.setOnClickListener(clickListener);
        qaView.setOnClickListener(clickListener);
        accountMoreCheckBox.setOnClickListener(clickListener);
        clearView.setOnClickListener(clickListener);
        forgotPwdView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);

        showPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // When checked, the password shows as plain text, because
                // HideReturnsTransformationMethod only hides line breaks. When unchecked, the
                // password is masked.
                pwdEdit.setTransformationMethod(checked ?
                        HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Has no effect unless at least two accounts exist, so focus and text events cannot reveal a
     * toggle for one or no saved user.
     */
    private void setAccMoreBtnStatus(int visible) {
        if (accountMoreCheckBox != null && hasMultipleAccounts) {
            accountMoreCheckBox.setVisibility(visible);
        }
    }


    /**
     * Untyped overload that casts to LoginPresenter; any other type throws ClassCastException.
     */
    public void setPresenter(Object presenter) {
        this.setPresenter((LoginPresenter) presenter);
    }
}
