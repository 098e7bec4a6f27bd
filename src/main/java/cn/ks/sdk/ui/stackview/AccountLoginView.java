/*
 * Builds the account/password login screen and turns its buttons into integer-tagged clicks for a
 * shared listener that the caller supplies. The name and password fields are pre-filled from the
 * current session. A drop-down can also fill them from accounts read from a properties file on
 * external storage. accountLogin and visitorLogin send the request through ApiClient, then pass
 * the raw response to the inherited dealLoginOrRegisterResult with a distinct code for each path.
 * A progress dialog stays up until the callback runs. The visitor path chains a state check into
 * either a new registration or a login.
 */
package cn.ks.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ks.sdk.QianxiService;
import cn.ks.sdk.adapter.SelectItemAdapter;
import cn.ks.sdk.api.ApiCallBack;
import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.entry.UserInfo;
import cn.ks.sdk.util.AllCapTransformationMethod;
import cn.ks.sdk.util.DialogHelper;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.UserFileUtil;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

import ks.sdk.common.utils.misc.FLogger;
import ks.sdk.common.utils.misc.PhoneInfo;

import org.json.JSONObject;

public class AccountLoginView extends BaseStackView {

    private EditText userName;
    private EditText password;
    private PopupWindow selectPopupWindow;
    private ImageView pullImage;
    private RelativeLayout userNameLayout;
    /**
     * Tracks whether the password is currently shown in plain text. Only the eye click handler
     * flips it, so the first tap always switches to visible text.
     */
    boolean isOpen = false;
    /**
     * Kept as a field because the asynchronous login callbacks forward it to
     * dealLoginOrRegisterResult long after the constructor has returned.
     */
    private View.OnClickListener listener;

    public AccountLoginView(final Activity context, View.OnClickListener listener) {
        super(context, "qianxi_login_account");
        Log.i("qxsdk", "AccountLoginView");
        this.listener = listener;
        initView(context, listener);
    }

    private void initView(Activity context, View.OnClickListener listener) {
        Log.i("qxsdk", "initView");
        userName = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_account_username"));
        // A TransformationMethod only changes how the text is drawn, so getText() still returns
        // exactly what was typed and sent to the server.
        userName.setTransformationMethod(new AllCapTransformationMethod());
        password = (EditText) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_account_password"));
        userNameLayout = (RelativeLayout) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_account_username_layout"));

        // Pre-fills the fields only when a session exists and its visitorState is anything other
        // than 1.
        if (QianxiService.mSession != null && QianxiService.mSession.visitorState != 1) {
            userName.setText(QianxiService.mSession.userName);
            password.setText(QianxiService.mSession.password);
        }

        TextView phoneLogin = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_account_phone_login"));
        TextView forgetPassword = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_account_forget_password"));
        Button login = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_account_login"));
        Button fastRegister = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_account_fast_register"));
        ImageView eye = (ImageView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_pass_eye"));
        operatePassEye(context, eye);
        TextView help = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_account_help"));
        pullImage = (ImageView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_account_select"));

        // Every control shares one listener, which tells them apart only by these integer tags.
        // Changing a tag here reroutes the click.
        phoneLogin.setTag(2);
        phoneLogin.setOnClickListener(listener);

        forgetPassword.setTag(4);
        forgetPassword.setOnClickListener(listener);

        login.setTag(5);
        login.setOnClickListener(listener);

        // The fast-register button sends tag 15 when the init config's RegUiCfg equals 1. It sends
        // tag 6 otherwise, including when initResult is still null.
        if(QianxiService.initResult != null && QianxiService.initResult.getRegUiCfg() == 1) {
            fastRegister.setTag(15);
        }else {
            fastRegister.setTag(6);
        }
        fastRegister.setOnClickListener(listener);

        help.setTag(7);
        help.setOnClickListener(listener);

        pullImage.setTag(3);
        pullImage.setOnClickListener(listener);

        // The tourist button is wired and shown only when visitor mode is on. Otherwise it keeps
        // the visibility set in its layout and gets no listener.
        if (QianxiService.openVisitorMode){
            Button tourist = (Button) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_account_tourist"));
            tourist.setTag(24);
            tourist.setVisibility(View.VISIBLE);
            tourist.setOnClickListener(listener);
        }

        // The popup and its account list are built once, here. Accounts saved later do not appear
        // until this view is created again.
        initPopupWindow(context);

    }

    private void operatePassEye(final Activity context, final ImageView eye) {
        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("qxsdk", "isOpen:" + isOpen);
                // Switching between the password and hide-returns transformation methods masks or
                // unmasks the text without changing its content. The icon is swapped to match.
                if (isOpen) {
                    eye.setImageResource(ResIdManger.getResId(context, "drawable", "qianxi_eye_close"));
                    isOpen = false;
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eye.setImageResource(ResIdManger.getResId(context, "drawable", "qianxi_eye_open"));
                    isOpen = true;
                }
            }
        });
    }

    private void initPopupWindow(final Activity context) {
        // The account list is read from a fixed file under the external storage root, in a folder
        // named after the app's package.
        String path = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + File.separator + "qianxi_user_info.properties";
        final UserFileUtil userFileUtil = UserFileUtil.getInstance(path);
        final ArrayList<UserInfo> users = userFileUtil.getUsers();
        View view = LayoutInflater.from(context).inflate(ResIdManger.getResId(context, "layout", "qianxi_login_select"), null);
        ListView userListView = (ListView) view.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_select_list_view"));
        userListView.setAdapter(new SelectItemAdapter(context, users));
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same users list that was given to the adapter, so a tap
                // maps straight to the stored name and password.
                UserInfo user = users.get(position);
                String name = user.getUserName();
                String pass = user.getUserPassword();
                userName.setText(name);
                password.setText(pass);
                // Dismissing here also fires the dismiss listener below, which resets the arrow
                // icon.
                selectPopupWindow.dismiss();
            }
        });
        // The final true makes the popup focusable, so it takes input while it is open.
        selectPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(ResIdManger.getResId(context, "drawable", "qianxi_login_select_bg")));
        // Resetting the arrow in onDismiss covers every way the popup can close, not just the
        // explicit toggle in selectAccount.
        selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pullImage.setImageResource(ResIdManger.getResId(context, "drawable", "qianxi_login_register_arrow_down"));
            }
        });
    }

    public void selectAccount(Context context) {
        // Guards against being called before initPopupWindow has run.
        if (selectPopupWindow == null) {
            return;
        }
        // Acts as a toggle: a second call while the list is open closes it and points the arrow
        // down again.
        if (selectPopupWindow.isShowing()) {
            pullImage.setImageResource(ResIdManger.getResId(context, "drawable", "qianxi_login_register_arrow_down"));
            selectPopupWindow.dismiss();
            return;
        }
        pullImage.setImageResource(ResIdManger.getResId(context, "drawable", "qianxi_login_register_arrow_up"));
        selectPopupWindow.showAsDropDown(userNameLayout);
    }

    public void accountLogin(final Activity context) {
        // Validation uses code 0, the same code passed to dealLoginOrRegisterResult below. A
        // failed check returns before any dialog or request is made.
        if (!userNameAndPasswordValidation(0, context, userName.getText().toString(), password.getText().toString())) {
            return;
        }
        final Dialog dialog = DialogHelper.showProgress(context, context.getResources().getString(ResUtils.getInstance().getStringResByName("ks_Logining")), false);
        ApiClient.getInstance(context).login(userName.getText().toString(), password.getText().toString(), 0, new ApiCallBack() {

            @Override
            public void onFinish(String result) {
                // The dialog is closed before the response is handled, so whatever
                // dealLoginOrRegisterResult shows next is not left behind a spinner.
                dialog.dismiss();
                dealLoginOrRegisterResult(0, context, result, listener);
            }
        });
    }

    public void visitorLogin(final Activity context) {
        final Dialog dialog = DialogHelper.showProgress(context,context.getResources().getString(ResUtils.getInstance().getStringResByName("ks_Logining")),false);
        // The visitor state is looked up by the device IMEI from PhoneInfo.
        ApiClient.getInstance(context).checkVisitorState(PhoneInfo.getInstance(context).IMEI, new ApiCallBack() {
            @Override
            public void onFinish(String result) {
                dialog.dismiss();
                try{
                    // The response has to be decrypted first; any failure here or in the JSON
                    // parsing falls into the catch below.
                    result = decryptResponseResult(result);
                    JSONObject object = new JSONObject(result);
                    int visitorState = object.getInt("visitor");
                    // the response may carry credentials, so only the state is logged
                    FLogger.e("qianxi_sdk","visitor:" + visitorState);
                    // State 0 registers a new visitor account and state 1 logs in with credentials
                    // the server returns. Any other value does nothing beyond the dialog already
                    // being dismissed.
                    switch (visitorState){
                        case 0:
                            // The name is "vt" plus a zero-padded 7-digit number: (int)(10,000,000
                            // × random) lies in 0..9,999,999, so for example 42,317 becomes
                            // "vt0042317". The password is a 6-digit SecureRandom value from
                            // 000000 to 999999. The third argument here is 1, while normal
                            // registration passes 0.
                            ApiClient.getInstance(context).register("vt"+ String.format(Locale.getDefault(),"%07d", (int)(100000*100*Math.random())),
                                    String.format(Locale.getDefault(),"%06d", new SecureRandom().nextInt(1000000)), 1, new ApiCallBack() {
                                        @Override
                                        public void onFinish(String result) {
                                            dialog.dismiss();
                                            dealLoginOrRegisterResult(7, context, result, listener);
                                        }
                                    });
                            break;
                        case 1:
                            // This path logs in with the user_name and passwd fields from the
                            // state response and mode 1, then hands the result over with code 8.
                            ApiClient.getInstance(context).login(object.getString("user_name"), object.getString("passwd"), 1, new ApiCallBack() {
                                @Override
                                public void onFinish(String result) {
                                    dialog.dismiss();
                                    dealLoginOrRegisterResult(8, context, result, listener);
                                }
                            });
                            break;
                    }
                }catch (Exception e){
                    FLogger.e("qianxi_sdk",e.toString());
                }

            }
        });
    }
}
