package com.fenterex;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;

public class LoginDialogController {

    public LoginRegisterActivity activity;
    public WebDialog registerDialog;
    public ProtocolDialog loginDialog;
    public String url;

    public LoginDialogController(LoginRegisterActivity activity) {
        this.activity = activity;
    }


    public void showDialog(int type , ProtocolDialog.ProtocolListener listener){
        if (loginDialog == null) {
            loginDialog = new ProtocolDialog(activity, listener);
        }
        loginDialog.show();
        String url = AppConfig.uiText32;
        if (type != 0) {
            url = AppConfig.uiText09;
        }
        loginDialog.loadUrl(url);
    }

}
