/*
 * Each screen's clickable views report to onClick with an Integer tag. The dialog then swaps
 * screens through showView, calls an action on the current screen, opens a web page from
 * QianxiService.initResult, or finishes. Tags that act on current cast it to one screen type, so
 * each such tag may only come from that screen. A running auto login is stopped before a screen is
 * replaced and when the dialog is cancelled.
 */
package cn.ks.sdk.ui.stackview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import cn.ks.sdk.InitResult;
import cn.ks.sdk.QianxiService;
import cn.ks.sdk.Session;
import cn.ks.sdk.WebviewPageActivity;
import cn.ks.sdk.api.LoginCallBack;

/**
 * The login host: shows one screen at a time (auto login when a saved user was loaded, else account login) and
 * acts on the tag of the view clicked in it. A login ends in callBack(0, ...); cancelling the dialog in
 * callBack(-1, ...).
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final LoginCallBack callBack;
    private final FrameLayout container;
    /**
     * The screen now shown; the action tags cast this to a specific screen class.
     */
    private BaseStackView current;

    public LoginDialog(Activity activity, boolean autoLogin, LoginCallBack callBack) {
        super(activity);
        this.activity = activity;
        this.callBack = callBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        container = new FrameLayout(activity);
        setContentView(container);
        // Touches outside do not cancel; the back key still does, which runs onCancel.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The auto login is stopped first so it cannot finish after cancellation has been
                // reported.
                stopAutoLogin();
                LoginDialog.this.callBack.callback(-1, null, null, null, null,
                        BaseStackView.message(LoginDialog.this.activity, "ks_LoginCancel"));
            }
        });
        // Auto login needs both the flag and a session already in QianxiService; otherwise account
        // login is shown.
        if (autoLogin && QianxiService.mSession != null) {
            showView(new AutoLoginView(activity, this));
        } else {
            showView(new AccountLoginView(activity, this));
        }
    }

    private void showView(BaseStackView view) {
        // Called before current is replaced, so it is the outgoing auto login screen whose task
        // gets cancelled.
        stopAutoLogin();
        current = view;
        // The container holds one screen at a time, and the previous screen object is dropped.
        container.removeAllViews();
        container.addView(view.getContentView());
    }

    private void stopAutoLogin() {
        // instanceof is false for null, so the first call from the constructor does nothing.
        if (current instanceof AutoLoginView) {
            ((AutoLoginView) current).cancelTask();
        }
    }

    /** Opens a page the SDK has no screen for, at the address the init reply gives. */
    private void openPage(String url) {
        // A missing init result reaches here as null; a null or empty address opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebviewPageActivity.class);
        // The address travels to WebviewPageActivity under the extra key "webview_url".
        intent.putExtra("webview_url", url);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        InitResult init = QianxiService.initResult;
        // Tags not listed fall to default and are ignored.
        switch ((Integer) v.getTag()) {
            case 1:
                ((AutoLoginView) current).switchAccount(activity);
                break;
            case 2:
                openPage(init == null ? null : init.getPhoneLoginUrl());
                break;
            case 3:
                ((AccountLoginView) current).selectAccount(activity);
                break;
            case 4:
                openPage(init == null ? null : init.getForgetPasswordUrl());
                break;
            case 5:
                ((AccountLoginView) current).accountLogin(activity);
                break;
            case 6:
                showView(new AccountRegisterView(activity, this));
                break;
            case 7:
                openPage(init == null ? null : init.getHelpUrl());
                break;
            case 8:
            // Tags 8 and 16 both open the phone register page.
            case 16:
                openPage(init == null ? null : init.getPhoneRegisterUrl());
                break;
            case BaseStackView.TAG_SUCCESS:
                // Dismissed before the callback; dismiss does not fire the cancel listener, so
                // only the success result is reported.
                dismiss();
                // This is the session that dealLoginOrRegisterResult installed just before its
                // synthetic click.
                Session session = QianxiService.mSession;
                callBack.callback(0, session.accessToken, session.userId, session.loginTime, session.sign,
                        BaseStackView.message(activity, "ks_LoginSuccess"));
                break;
            case 10:
                ((AccountRegisterView) current).accountRegister(activity);
                break;
            case 11:
                showView(new AccountLoginView(activity, this));
                break;
            case 15:
                showView(new AccountRealNameRegisterView(activity, this));
                break;
            case 17:
                ((AccountRealNameRegisterView) current).realNameRegister(activity);
                break;
            case 24:
                ((AccountLoginView) current).visitorLogin(activity);
                break;
            default:
                break;
        }
    }
}
