/*
 * Changes the account password from three inputs. onClick validates the old and new passwords,
 * checks that the confirmation matches, then calls ApiClient.updatePassword. On success the shared
 * QianxiService session takes the new password and is saved, the fields are cleared, and the page
 * closes. refreshView only empties the fields.
 */
package cn.ks.sdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import cn.ks.sdk.AccountActivity;
import cn.ks.sdk.QianxiService;
import cn.ks.sdk.api.ApiClient;

/**
 * 修改密码：原密码、新密码和确认密码
 */
public class PasswordAmendView extends BaseAccountView implements View.OnClickListener {

    private AccountActivity accountActivity;
    private EditText oldPasswordView;
    private EditText newPasswordView;
    private EditText confirmPasswordView;

    public PasswordAmendView(Context context) {
        super(context);
        inflateLayout("qianxi_password_amend");
        oldPasswordView = findViewByName("qianxi_password_old");
        newPasswordView = findViewByName("qianxi_password_new");
        confirmPasswordView = findViewByName("qianxi_password_confirm");
        findViewByName("qianxi_password_submit").setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String oldPassword = oldPasswordView.getText().toString().trim();
        final String newPassword = newPasswordView.getText().toString().trim();
        // Both the old and new passwords must be 6 to 20 letters or digits; one message covers
        // either one failing.
        if (!oldPassword.matches("[A-Za-z0-9]{6,20}") || !newPassword.matches("[A-Za-z0-9]{6,20}")) {
            showToast("ks_PasswordRule");
            return;
        }
        // The confirmation is trimmed before comparing, just like the new password, so "abc123 "
        // and "abc123" count as the same.
        if (!newPassword.equals(confirmPasswordView.getText().toString().trim())) {
            showToast("ks_PasswordNotSame");
            return;
        }
        ApiClient.getInstance(getContext()).updatePassword(oldPassword, newPassword, withProgress(new ResultHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                // The session holds the password, so it is updated and saved to keep the stored
                // account in step with the server.
                QianxiService.mSession.password = newPassword;
                saveUser(getContext(), QianxiService.mSession);
                // Clears all three fields before leaving, so reopening the page starts empty.
                refreshView();
                showToast("ks_PasswordAmendSuccess");
                accountActivity.onBackPressed();
            }
        }));
    }

    @Override
    public void refreshView() {
        oldPasswordView.setText("");
        newPasswordView.setText("");
        confirmPasswordView.setText("");
    }

    @Override
    public void setActivity(AccountActivity activity) {
        this.accountActivity = activity;
    }
}
