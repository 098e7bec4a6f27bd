/*
 * Handles the SMS-code step of phone login. verifyCode submits the phone and code through
 * LoginManager.phoneLogin, and on a rejected code it resets the input and shakes the page.
 * requestCode asks LoginManager for a new code and reports through the caller's callback.
 */
package com.fenterex.lib.login.presenter;

import android.view.View;
import android.widget.TextView;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.login.LoginManager;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ShakeAnimation;
import com.fenterex.lib.views.weidgets.CodeEditView;
import com.fenterex.lib.views.weidgets.QaDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeVerifyPresenter {

    private LoginRegisterActivity activity;

    private QaDialog qaDialog;
    private ShakeAnimation shakeAnim;

    public CodeVerifyPresenter(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    public void openVerifyPage() {
        activity.showPage(4, 2);
    }

    public void verifyCode(final View root, final TextView errorText, final CodeEditView codeView,
                          String phone, String code) {
        // Only failure is handled here, so a reply with code 0 leaves the views untouched.
        LoginManager.getInstance().phoneLogin(activity, phone, code, new Callback() {
            @Override
            public void callback(String json) {
                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.optInt("code", -1) != 0) {
                        // The input is cleared so a fresh code can be typed. One ShakeAnimation is
                        // created lazily and reused on activity.contentContainer, and the error
                        // text shows msg, or an empty string when the reply has none.
                        codeView.clearText();
                        if (shakeAnim == null) {
                            shakeAnim = new ShakeAnimation();
                        }
                        activity.contentContainer.startAnimation(shakeAnim);
                        errorText.setText(jo.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught, so a reply that is not JSON is logged and the
                    // page stays as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    public void requestCode(String phone, Callback callback) {
        LoginManager.getInstance().sendVerifyCode(activity, phone, callback);
    }

    public void showHelpDialog() {
        if (qaDialog == null) {
            qaDialog = new QaDialog(activity);
        }
        qaDialog.show();
    }
}
