/*
 * Lets a logged-in visitor account choose a permanent user name and password. The constructor
 * inflates the layout by resource name and sends both the close and submit clicks to onClick.
 * onClick checks the session and both inputs before it calls ApiClient.bindAccount. On success the
 * session object that was current at click time is updated in place, saved, and marked as no
 * longer a visitor.
 */
package cn.ks.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import org.json.JSONObject;

import cn.ks.sdk.QianxiService;
import cn.ks.sdk.Session;
import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.util.ResIdManger;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.ToastUitl;

/**
 * 游客绑定正式账号：为当前游客账号设置账号名和密码，绑定后不再是游客
 */
public class BindAccountDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so toasts can resolve string resources and the API client can be built after
     * construction.
     */
    private final Context context;
    private final EditText userNameView;
    private final EditText passwordView;
    /**
     * Held so onClick can tell a close click from a submit click by identity.
     */
    private final View closeView;

    public BindAccountDialog(Context context) {
        super(context);
        this.context = context;
        // Transparent window background, so only the inflated layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout id is looked up by name at runtime, and the view is inflated without a parent
        // because it becomes the content view further down.
        View root = LayoutInflater.from(context).inflate(ResIdManger.getResId(context, "layout", "qianxi_bind_account"), null);
        userNameView = (EditText) root.findViewById(ResIdManger.getResId(context, "id", "qianxi_bind_account_username"));
        passwordView = (EditText) root.findViewById(ResIdManger.getResId(context, "id", "qianxi_bind_account_password"));
        closeView = root.findViewById(ResIdManger.getResId(context, "id", "qianxi_bind_account_close"));
        closeView.setOnClickListener(this);
        root.findViewById(ResIdManger.getResId(context, "id", "qianxi_bind_account_submit")).setOnClickListener(this);
        setContentView(root);
    }

    private void toast(String name) {
        // Turns a string resource name into its id through ResUtils, then shows the resolved text.
        ToastUitl.ToastMessage(context, context.getResources().getString(ResUtils.getInstance().getStringResByName(name)));
    }

    @Override
    public void onClick(View v) {
        // Only two views listen, so any click that is not the close view is treated as submit.
        if (v == closeView) {
            dismiss();
            return;
        }
        // Captured in a final local so the success callback writes to this same session object,
        // even if QianxiService.mSession is replaced while the request runs.
        final Session session = QianxiService.mSession;
        // visitorState 1 marks a visitor account; the success path writes 0.
        if (!QianxiService.isLogin || session == null || session.visitorState != 1) {
            toast("ks_NotVisitor");
            return;
        }
        // Both inputs are trimmed first, so leading or trailing spaces never count toward the
        // length.
        final String userName = userNameView.getText().toString().trim();
        final String password = passwordView.getText().toString().trim();
        // The whole string must be 6 to 20 ASCII letters or digits: "abc12" (5 chars) fails,
        // "abc123" passes, "abc_123" fails on the underscore.
        if (!userName.matches("[A-Za-z0-9]{6,20}")) {
            toast("ks_UserNameRule");
            return;
        }
        if (!password.matches("[A-Za-z0-9]{6,20}")) {
            toast("ks_PasswordRule");
            return;
        }
        ApiClient.getInstance(context).bindAccount(userName, password, BaseAccountView.withProgress(context, new BaseAccountView.ResultHandler() {
            @Override
            public void onSuccess(JSONObject data) {
                // The session is updated only after the server accepts, then persisted through
                // saveUser, so the stored account carries the new name and password.
                session.userName = userName;
                session.password = password;
                session.visitorState = 0;
                BaseAccountView.saveUser(context, session);
                toast("ks_BindAccountSuccess");
                dismiss();
            }
        }));
    }
}
