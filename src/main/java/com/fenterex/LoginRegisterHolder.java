/*
 * Groups objects used by a LoginRegisterActivity. The constructor sets only activity and context,
 * both to the same activity, and leaves the animation, dialog and popup fields null.
 */
package com.fenterex;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.views.weidgets.QaDialog;
import com.fenterex.lib.utils.ShakeAnimation;
import android.content.Context;

public class LoginRegisterHolder {
    public LoginRegisterActivity activity;
    public ShakeAnimation shakeAnimation;
    public QaDialog webDialog;
    public Context context;
    public AccountListPopup accountListPopup;

    public LoginRegisterHolder(LoginRegisterActivity activity) {
        this.activity = activity;
        this.context = activity;
    }
}
