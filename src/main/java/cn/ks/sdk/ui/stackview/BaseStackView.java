/*
 * Screens are built from a layout name. Subclasses call the validators before sending a request,
 * then pass the raw reply to dealLoginOrRegisterResult. That method decrypts the reply through
 * ApiClient, installs the parsed session in QianxiService, and reports success to the host by a
 * synthetic click. Validation failures and server or parse errors stop at a toast and return
 * false.
 */
package cn.ks.sdk.ui.stackview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.ks.sdk.QianxiService;
import cn.ks.sdk.Session;
import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.ui.BaseAccountView;
import cn.ks.sdk.util.GsonUtil;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.SpUtils;
import cn.ks.sdk.util.ToastUitl;
import cn.ks.sdk.util.Utils;

import org.json.JSONObject;

/**
 * One screen of the login dialog: its layout, and the checks and reply handling the screens share. A screen's
 * clickable views carry a tag that tells the dialog what to do; a successful login or register clicks
 * {@link #TAG_SUCCESS}.
 */
public class BaseStackView {
    /**
     * Must not equal any other tag LoginDialog's switch handles.
     */
    public static final int TAG_SUCCESS = 9;

    protected View contentView;

    public BaseStackView(Activity activity, String layoutName) {
        // Inflated without a parent; the host adds it to its own container.
        contentView = LayoutInflater.from(activity).inflate(ResIdManger.getResId(activity, "layout", layoutName), null);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Uses contentView's context, so it is only usable after construction.
     */
    protected String decryptResponseResult(String result) {
        return ApiClient.getInstance(contentView.getContext()).decryptResponseResult(result);
    }

    /**
     * Reads a login or register reply (type 0 login, 1 register, 4 real-name register, 6 auto login, 7 visitor
     * register, 8 visitor login). On success it keeps the session and the account, counts it in LogUtil's
     * log2_&lt;type&gt; and clicks the success tag on listener; otherwise it shows the server's message.
     */
    protected boolean dealLoginOrRegisterResult(int type, Activity activity, String result, View.OnClickListener listener) {
        String json = decryptResponseResult(result);
        try {
            // An empty decryption result is thrown so it ends in the same catch as malformed JSON
            // and shows the network-error toast.
            if (TextUtils.isEmpty(json)) {
                throw new IllegalStateException("no reply");
            }
            JSONObject object = new JSONObject(json);
            // A missing "code" counts as -1, so only an explicit 0 is success.
            if (object.optInt("code", -1) != 0) {
                ToastUitl.ToastMessage(activity, object.optString("msg"));
                return false;
            }
            // Gson maps the whole reply onto Session; fields absent from the JSON keep their
            // defaults.
            Session session = GsonUtil.GsonToBean(json, Session.class);
            QianxiService.mSession = session;
            QianxiService.isLogin = true;
            BaseAccountView.saveUser(activity, session);
            // Read, add one, write back: a third type-7 success turns log2_7 from 2 to 3.
            SpUtils.setIntValue(activity, "log2_" + type, SpUtils.getIntValue(activity, "log2_" + type) + 1);
        } catch (Exception e) {
            ToastUitl.ToastMessage(activity, message(activity, "ks_NetworkError"));
            return false;
        }
        // A throwaway view carries TAG_SUCCESS so the host handles success in its ordinary
        // onClick. performClick calls the listener synchronously, before this method returns true.
        View view = new View(activity);
        view.setTag(TAG_SUCCESS);
        view.setOnClickListener(listener);
        view.performClick();
        return true;
    }

    /**
     * Name and password must be given; to register (any type but 0) both must be 6-20 letters or digits.
     */
    protected boolean userNameAndPasswordValidation(int type, Activity activity, String name, String password) {
        String error = null;
        // Checks run in order and only the first failure is reported: empty name, then empty
        // password, then the name rule, then the password rule.
        if (TextUtils.isEmpty(name)) {
            error = "ks_EmptyUserName";
        } else if (TextUtils.isEmpty(password)) {
            error = "ks_EmptyPassword";
        } else if (type != 0 && !name.matches("[A-Za-z0-9]{6,20}")) {
            error = "ks_UserNameRule";
        } else if (type != 0 && !password.matches("[A-Za-z0-9]{6,20}")) {
            error = "ks_PasswordRule";
        }
        if (error != null) {
            ToastUitl.ToastMessage(activity, message(activity, error));
        }
        return error == null;
    }

    protected boolean realNameAndIdNumberValidation(Activity activity, String realName, String idNumber) {
        String error = null;
        // The name is trimmed only for this emptiness check; the ID number is validated as given.
        if (TextUtils.isEmpty(realName.trim())) {
            error = "ks_EmptyRealName";
        } else if (!Utils.isIdNumber(idNumber)) {
            error = "ks_BadIdNumber";
        }
        if (error != null) {
            ToastUitl.ToastMessage(activity, message(activity, error));
        }
        return error == null;
    }

    /**
     * Package-private so LoginDialog can resolve the same string resources.
     */
    static String message(Activity activity, String name) {
        return activity.getResources().getString(ResUtils.getInstance().getStringResByName(name));
    }
}
