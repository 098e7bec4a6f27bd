/*
 * Owns the login screen's protocol dialog and loads either the service terms or the privacy page
 * into it.
 */
package com.fenterex;

import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.views.weidgets.QaDialog;
import com.fenterex.lib.config.ApiUrls;

public class LoginDialogController {

    public LoginRegisterActivity activity;
    public QaDialog registerDialog;
    public ProtocolDialog loginDialog;
    public String url;
    public String lastPhone;

    public LoginDialogController(LoginRegisterActivity activity) {
        this.activity = activity;
    }


    /**
     * Creates the dialog on first use only, so the listener passed on later calls is ignored. Type
     * 0 loads serverDescUrl and any other value loads privacyUrl. The page is loaded after show().
     */
    public void showDialog(int type , ProtocolDialog.ProtocolListener listener){
        if (loginDialog == null) {
            loginDialog = new ProtocolDialog(activity, listener);
        }
        loginDialog.show();
        String url = ApiUrls.serverDescUrl;
        if (type != 0) {
            url = ApiUrls.privacyUrl;
        }
        loginDialog.loadUrl(url);
    }

}
