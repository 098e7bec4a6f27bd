/*
 * Runs an automatic login with the saved account and password while a banner is shown at the top
 * of the screen. show() checks the stored credentials and the network. With no network it posts
 * NetworkErrorTask after 888 ms; otherwise it hands the credentials to ApiInstance together with a
 * LoginCallback. The main-thread handler is the shared exit point, and it always dismisses the
 * dialog before acting on the message code. The change-account button and the back key both clear
 * pending messages and open the login/register screen. handlePasswordError clears a stored
 * password after the server reports a wrong one.
 */
package com.fenterex;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import java.util.List;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.WindowUtil;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.navigation.Navigator;

public class FastLoginDialog2 extends Dialog implements View.OnClickListener {
    public String loggingText;
    public String successMessage;
    public long delayMillis = 3000L;
    public View contentView;
    public TextView tipsText;
    public View changeAccountButton;
    public String account;
    public long showStartTime;

    /**
     * Bound to the main looper, so dismissal and activity launches run on the UI thread whichever
     * thread sends the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissal comes before the branch, so every message closes the dialog, including
            // codes other than 0 and 1, which do nothing else.
            dismiss();
            int what = msg.what;

            if (what == 0) {
                Navigator.openLoginRegister(getContext(), 1);
            } else if (what == 1) {
                // When any of the three ReferResolver flags is set, the bind screen opens instead
                // of the token being passed to the core listener's login.
                if (ReferResolver.needBindId || ReferResolver.needBindPhone || ReferResolver.forceChooseBind) {
                    getContext().startActivity(LSBindInfoActivity.createIntent(getContext(), true));
                } else {
                    CoreData.getInstance().getListener().login(0, AccountStore.getToken(getContext()));
                }
            }
        }
    };

    public FastLoginDialog2(Context context) {
        super(context, ResourceUtil.getStyleId(context, "LSDialog.Animation.TopIn"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loggingText = ResourceUtil.getString(getContext(), "ls_logging");
        successMessage = ResourceUtil.getString(getContext(), "ls_login_successful");

        // Outside touches are ignored, so the banner can only be left through change account or
        // back, and both of them route to the login/register screen.
        setCanceledOnTouchOutside(false);
        contentView = View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ls_view_fast_login"), null);
        tipsText = (TextView) contentView.findViewById(ResourceUtil.getId(getContext(), "ls_text_fastlogin_tips"));
        changeAccountButton = contentView.findViewById(ResourceUtil.getId(getContext(), "ls_btn_fastlogin_change_account"));
        changeAccountButton.setOnClickListener(this);
        // The account is read once here, and show() uses this cached value, so later changes to
        // the store are not seen by this dialog.
        account = AccountStore.getAccount(this.getContext());

        // The format string takes the account and then the logging text; the result is parsed as
        // HTML below.
        String tips = getContext().getResources().getString(ResourceUtil.getStringId(getContext(), "ls_fast_login_tips"),
            account, loggingText);

        // On API 24 and above the two-argument form with legacy mode replaces the deprecated
        // one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tipsText.setText(Html.fromHtml(tips, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tipsText.setText(Html.fromHtml(tips));
        }

        // The content is 350 dp wide and 44 dp tall and sits 55 dp below the top, so the window is
        // made 44 + 55 = 99 dp tall to hold the margin.
        int width = DimenUtil.dpToPx(getContext(), 350.0F);
        int buttonHeight = DimenUtil.dpToPx(getContext(), 44.0F);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,
            buttonHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        int offset = DimenUtil.dpToPx(getContext(), 55.0F);
        layoutParams.topMargin = offset;
        setContentView(contentView, layoutParams);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            window.setLayout(width, buttonHeight + offset);
        }
    }

    @Override
    public void show() {
        WindowUtil.prepareWindow(getWindow());
        super.show();
        WindowUtil.applyFlags(getWindow());
        WindowUtil.applyLayout(getWindow());

        showStartTime = System.currentTimeMillis();
        Context context = this.getContext();
        String currentAccount = account;
        String password = AccountStore.getPassword(this.getContext());
        // An empty account or password stops here with a toast asking for a correct account and
        // password; the banner stays up and no login is attempted.
        if ("".equals(currentAccount) || "".equals(password)) {
            ToastUtil.toast(context, "请输入正确的帐号和密码。");
            return;
        }

        boolean hasNetwork = false;
        if (context != null) {
            // With no context or no active network the device counts as offline.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                hasNetwork = activeNetworkInfo.isAvailable();
            }
        }

        // Offline, NetworkErrorTask runs 888 ms later on the button's message queue and itself
        // sends message 0 after a further 300 ms.
        if (!hasNetwork) {
            changeAccountButton.postDelayed(new NetworkErrorTask(this, context), 888L);
        } else {
            // The callback receives this dialog, the context and both credentials so it can report
            // the result.
            ApiInstance.getInstance().login(context, currentAccount, password, false, new LoginCallback(this, context, currentAccount, password));
        }
    }

    @Override
    public void onBackPressed() {
        // performClick runs onClick, which clears handler messages and opens login/register,
        // before the default back handling runs.
        if (changeAccountButton != null) {
            changeAccountButton.performClick();
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == changeAccountButton) {
            // Clearing every callback and message stops a queued network-error message from
            // opening a second screen after the user switched account.
            handler.removeCallbacksAndMessages(null);

            if (isShowing()) {
                dismiss();
            }

            Navigator.openLoginRegister(getContext(), 1);
        }
    }

    /**
     * Acts only when the message is exactly the wrong-password text, and the message must not be
     * null. It clears the saved password and marks the user logged out. It replaces the stored
     * entry for this account with one holding the same phone, app name and uid but an empty
     * password, then saves that uid.
     */
    public static void handlePasswordError(FastLoginDialog2 dialog, String message, Context context, String id) {
        if (message.contentEquals("密码错误!")) {
            String phone = "";
            String appName = "";
            String uid = "";
            AccountStore.savePassword(context, "");
            CoreData.getInstance().setLogin(false);
            List<LSUser> accountList = UserFileStore.loadUsers(context);

            if (accountList != null) {
                // Every entry whose account matches is removed; if several match, the details of
                // the last one are kept.
                for (int i = 0; i < accountList.size(); ++i) {
                    if (accountList.get(i).getAccount().equals(id)) {
                        phone = accountList.get(i).getPhone();
                        appName = accountList.get(i).getAppname();
                        uid = accountList.get(i).getUid();
                        UserFileStore.removeUser(context, id);
                    }
                }
            }

            // With no matching entry, phone, app name and uid stay empty, so the saved record
            // carries only the account.
            LSUser userInfo = new LSUser();
            userInfo.setAccount(id);
            userInfo.setPhone(phone);
            userInfo.setAppname(appName);
            userInfo.setUid(uid);
            userInfo.setPassword("");
            UserFileStore.saveUser(context, userInfo);
            AccountStore.saveUid(context, uid);

        }

    }

}
