/*
 * Builds the plain account registration screen. It pre-fills a generated user name, and a
 * generated password when RegAutoPwdCfg is 1, and routes its buttons to a shared listener by
 * integer tag. accountRegister validates the pair with code 1, sends register with mode 0, and
 * passes the response to dealLoginOrRegisterResult with code 1.
 */
package cn.ks.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ks.sdk.QianxiService;
import cn.ks.sdk.api.ApiCallBack;
import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.util.AllCapTransformationMethod;
import cn.ks.sdk.util.DialogHelper;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.Utils;

public class AccountRegisterView extends BaseStackView {

    private EditText userName, password;
    /**
     * Kept for the asynchronous register callback, which runs after the constructor has finished.
     */
    private View.OnClickListener listener;

    public AccountRegisterView(final Activity context, View.OnClickListener listener) {
        super(context, "qianxi_register_account");
        this.listener = listener;
        initView(context);
    }

    private void initView(Context context) {
        userName = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_account_username"));
        userName.setTransformationMethod(new AllCapTransformationMethod());
        password = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_account_password"));
        // A random name is put in on every construction, so reopening this screen replaces any
        // name typed earlier.
        String name = Utils.getRandomUserNameOrPassword();
        userName.setText(name);
        // With a null initResult or any RegAutoPwdCfg other than 1, the password field is not
        // filled here.
        if(QianxiService.initResult != null && QianxiService.initResult.getRegAutoPwdCfg() == 1){
            String pwd = Utils.getRandomUserNameOrPassword();
            password.setText(pwd);
        }
        TextView phoneRegisterBtn = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_account_phone_register"));
        // Only reveals the phone-register control. It is wired below with tag 8 in every case, but
        // it can only be clicked if its layout or this check makes it visible.
        if(QianxiService.initResult != null && QianxiService.initResult.getPhoneLoginCfg() == 1)
            phoneRegisterBtn.setVisibility(View.VISIBLE);
        TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_account_help"));
        Button registerBtn = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_account_register"));
        Button loginBtn = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_account_login"));
        ImageView clear = (ImageView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_account_clear"));

        // Clears only the user name; the password field is left as it is.
        clear.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            userName.setText("");
        }
    });


        phoneRegisterBtn.setTag(8);
        phoneRegisterBtn.setOnClickListener(listener);

        help.setTag(7);
        help.setOnClickListener(listener);

        registerBtn.setTag(10);
        registerBtn.setOnClickListener(listener);

        loginBtn.setTag(11);
        loginBtn.setOnClickListener(listener);
    }


    public void accountRegister(final Activity context) {
        // A failed check under code 1 returns before the progress dialog is created, so no dialog
        // is left open.
        if(!userNameAndPasswordValidation(1, context, userName.getText().toString(), password.getText().toString()))
            return;

        final Dialog dialog = DialogHelper.showProgress(context,context.getResources().getString(ResUtils.getInstance().getStringResByName("ks_AccountRegistering")),false);

        // The third argument 0 separates a normal registration from the visitor registration in
        // AccountLoginView, which passes 1.
        ApiClient.getInstance(context).register(userName.getText().toString(),
                password.getText().toString(),0,new ApiCallBack() {

                    @Override
                    public void onFinish(String result) {
                        dialog.dismiss();
                        dealLoginOrRegisterResult(1, context, result, listener);
                    }
                });
    }

}
