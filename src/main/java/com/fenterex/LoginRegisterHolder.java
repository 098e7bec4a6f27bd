package com.fenterex;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;

public class LoginRegisterHolder {
    public LoginRegisterActivity activity;
    public ShakeAnimation shakeAnimation;
    public WebDialog webDialog;

    public LoginRegisterHolder(LoginRegisterActivity activity) {
        this.activity = activity;
    }
}
