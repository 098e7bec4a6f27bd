/*
 * Builds the registration screen that also collects a real name and an ID number. It pre-fills a
 * random user name, and a random password when RegAutoPwdCfg is 1, then wires its controls to a
 * shared listener through integer tags. realNameRegister checks both credential pairs before
 * calling registerRealName. The result goes to dealLoginOrRegisterResult with code 4.
 */
package cn.ks.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ks.sdk.QianxiService;
import cn.ks.sdk.api.ApiCallBack;
import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.util.AllCapTransformationMethod;
import cn.ks.sdk.util.DialogHelper;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.Utils;

public class AccountRealNameRegisterView extends BaseStackView {

    private EditText userName, password, realName, idNumber;
    /**
     * Stored so the asynchronous register callback can forward it once the server replies.
     */
    private View.OnClickListener listener;

    public AccountRealNameRegisterView(Activity context,View.OnClickListener listener) {
        super(context, "qianxi_register_real_name_account");
        this.listener = listener;
        initView(context,listener);
    }

    private void initView(Activity context, View.OnClickListener listener) {
        userName = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_real_account_name_username"));
        userName.setTransformationMethod(new AllCapTransformationMethod());
        password = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_real_name_account_password"));
        realName = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_real_name"));
        idNumber = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_real_name_id_number"));
        // The user name always starts as a generated value, which the user can overwrite before
        // registering.
        String name = Utils.getRandomUserNameOrPassword();
        userName.setText(name);
        // The password is generated only when RegAutoPwdCfg equals 1; otherwise the field keeps
        // whatever its layout provides.
        if(QianxiService.initResult != null && QianxiService.initResult.getRegAutoPwdCfg() == 1){
            String pwd =Utils.getRandomUserNameOrPassword();
            password.setText(pwd);
        }

        // The phone-register control is revealed only when PhoneLoginCfg equals 1. With a null
        // initResult it keeps its layout visibility and gets no click handler.
        if(QianxiService.initResult != null && QianxiService.initResult.getPhoneLoginCfg() == 1){
            // The same resource id is cast to a TextView in portrait and a Button in landscape.
            // Either way it gets tag 16 and the shared listener.
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                TextView phoneRegisterLink = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_real_name_account_phone_register"));
                phoneRegisterLink.setVisibility(View.VISIBLE);
                phoneRegisterLink.setTag(16);
                phoneRegisterLink.setOnClickListener(listener);
            } else{
                Button phoneRegister = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_real_name_account_phone_register"));
                phoneRegister.setVisibility(View.VISIBLE);
                phoneRegister.setTag(16);
                phoneRegister.setOnClickListener(listener);
            }
        }

        TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_real_name_help"));
        Button registerBtn = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_real_name_account_register"));
        Button loginBtn = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_register_real_name_account_login"));

        help.setTag(7);
        help.setOnClickListener(listener);

        registerBtn.setTag(17);
        registerBtn.setOnClickListener(listener);

        // Tag 11 is the same tag that AccountRegisterView gives its login button and that
        // AutoLoginView sends through a synthetic click, so all of them reach the same listener
        // branch.
        loginBtn.setTag(11);
        loginBtn.setOnClickListener(listener);
    }

    public void realNameRegister(final Activity context) {
        // The checks short-circuit: if the user name or password fails under code 4, the real name
        // and ID number are not checked, and a failure on either side stops before any dialog or
        // request.
        if(!userNameAndPasswordValidation(4, context, userName.getText().toString(), password.getText().toString())
                || !realNameAndIdNumberValidation(context,realName.getText().toString(),idNumber.getText().toString()))
            return;
        final Dialog dialog = DialogHelper.showProgress(context,context.getResources().getString(ResUtils.getInstance().getStringResByName("ks_AccountRegistering")),false);
        // All four values are read from the fields again at send time, so they match exactly what
        // was just validated.
        ApiClient.getInstance(context).registerRealName(userName.getText().toString(),
                password.getText().toString(),realName.getText().toString(),
                idNumber.getText().toString(),new ApiCallBack() {

                    @Override
                    public void onFinish(String result) {
                        // The dialog is dismissed before the result is handled, and the same code
                        // 4 used for validation is passed along.
                        dialog.dismiss();
                        dealLoginOrRegisterResult(4, context, result, listener);
                    }
                });
    }
}
