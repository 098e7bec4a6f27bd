/*
 * Shows a small banner at the top of the screen that logs in again with the saved account and
 * password, then hands off to the next screen. show() records the show time, clears the switched
 * flag and calls autoLogin. Offline, autoLogin fails after a short delay; online, it calls
 * loginWithAccount. The reply resets and rebuilds the ReferResolver bind flags, queues login event
 * dialogs, and posts message 1 on success or 0 on failure to the main-thread handler, which calls
 * pop() before acting. The change-account button and back press set switched, so a pending offline
 * runnable or server reply returns early, and they drop queued handler messages.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.UserApi;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.dialog.EventDialogManager;
import com.fenterex.lib.account.login.LoginResultHandler;
import com.fenterex.lib.navigation.Navigator;
import com.fenterex.lib.utils.DimenUtil;
import com.fenterex.lib.utils.ErrorReporter;
import com.fenterex.lib.utils.NetworkUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.utils.WindowUtil;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastLogDialog extends Dialog implements View.OnClickListener {

    private View rootView;
    private View changeAccountBtn;
    private TextView tipsText;
    private String userName;

    /**
     * Shortest time in milliseconds the banner stays up after show() before a successful login is
     * handed off; a reply that arrives after 1200 ms delays message 1 by 3000 - 1200 = 1800 ms.
     */
    private long popDismissThreshold = 3000;
    /**
     * Set in show() just before autoLogin, so the threshold counts from the latest show.
     */
    private long popShowTime;
    // Set when the user switches account; the login started by show() is then left unused
    private boolean switched;

    private DialogDismissCallback dismissListn;
    /**
     * Both strings are loaded in initView and passed as the second format argument of
     * ls_fast_login_tips, after the account name.
     */
    private String string_logging;
    private String string_loginSuccessful;

    /**
     * 弹窗销毁回调
     */
    public interface DialogDismissCallback {
        void onDismiss();
    }

    /**
     * 构造方法
     *
     * @param context ctz
     */
    public FastLogDialog(Context context) {
        // The style resource is looked up by name at run time through ResourceUtil.
        super(context, ResourceUtil.getStyleId(context, "LSDialog.Animation.TopIn"));
    }

    /**
     * Every message first calls pop(), which fires the dismiss callback and then dismisses. what 0
     * reopens login/register with 1. what 1 opens the bind-info screen if needBindPhone, needBindId or forceChooseBind is
     * set, and otherwise reports the login with the stored token.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pop();
            switch (msg.what) {
                case 0:
                    Navigator.openLoginRegister(getContext(), 1);
                    break;
                case 1:
                    if (ReferResolver.needBindPhone || ReferResolver.needBindId || ReferResolver.forceChooseBind) {
                        getContext().startActivity(LSBindInfoActivity.createIntent(getContext(), true));
                    } else {
                        CoreData.getInstance().getListener().login(0, AppPrefs.getLoginToken(getContext()));
                    }
                    break;
                default:
            }
        }
    };

    /**
     * 自动登录
     *
     * @param context  ctz
     * @param userName 用户名
     * @param userPwd  密码
     */
    private void autoLogin(final Context context, final String userName, final String userPwd) {
        // Only exact empty strings are rejected here; the toast is shown, no handler message is
        // posted, and the banner stays open.
        if ("".equals(userName) || "".equals(userPwd)) {
            ToastUtil.toast(context, "请输入正确的帐号和密码。");
        } else {
            if (!NetworkUtil.isNetworkConnected(context)) {
                // The runnable is posted to the button rather than to the handler, so
                // handler.removeCallbacksAndMessages in onClick cannot cancel it; the switched
                // check stops it from acting after an account switch.
                changeAccountBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (switched) {
                            return;
                        }
                        pop();
                        CoreData.getInstance().setLogin(false);
                        ToastUtil.toast(context, "网络连接异常,请稍后重试!");
                        // Message 0 reopens login/register 300 ms later; handleMessage calls pop()
                        // again before doing so.
                        handler.sendEmptyMessageDelayed(0, 300);
                    }
                }, 888);
            } else {
                UserApi.getInstance().loginWithAccount(context, userName, userPwd, false, new Callback() {
                    @Override
                    public void callback(String json) {
                        if (switched) {
                            return;
                        }
                        try {
                            // All five bind flags are cleared before parsing, so a failed or
                            // throwing reply leaves none of them set from an earlier login.
                            ReferResolver.needBindPhone = false;
                            ReferResolver.forceBindPhone = false;
                            ReferResolver.needBindId = false;
                            ReferResolver.forceBindId = false;
                            ReferResolver.forceChooseBind = false;
                            JSONObject jobj = new JSONObject(json);
                            int code = jobj.getInt("code");
                            String msg = jobj.getString("msg");
                            if (code == 0) {
                                // data is read as text and parsed again, so it can arrive as a
                                // nested object or as a JSON-encoded string.
                                JSONObject data = new JSONObject(jobj.getString("data"));
                                String userInfo = data.has("user") ? data.getString("user") : "";
                                String publicInfo = data.has("url") ? data.getString("url") : "";
                                LoginResultHandler.applyUserInfo(context, userInfo, userName, userPwd, false);
                                LoginResultHandler.applyAnnouncements(context, publicInfo);

                                // When "url" is absent, publicInfo is "" and there are no windows.
                                JSONObject publicUrl = new JSONObject(publicInfo.equals("") ? "{}" : publicInfo);
                                if (!publicUrl.isNull("window")) {
                                    JSONArray windowUrls = publicUrl.getJSONArray("window");
                                    if (windowUrls != null) {
                                        for (int i = 0; i < windowUrls.length(); i++) {
                                            String url = windowUrls.getString(i);
                                            // With no "?" in the link, indexOf gives -1 and the
                                            // whole link is searched; otherwise only the query
                                            // after "?" is searched.
                                            int removeUrlSuffixIndex = url.indexOf("?");
                                            String urlSuffix = url.substring(removeUrlSuffixIndex + 1);
                                            int urlsStartIndex = urlSuffix.indexOf("urls=");
                                            // Takes the text after "urls=" up to the next "&", so
                                            // for "...?a=1&urls=X&b=2" the token is X.
                                            String base64Urls = urlSuffix.substring(urlsStartIndex + 5).split("&")[0];
                                            String deBase64Urls = new String(Base64.decode(base64Urls.getBytes(), Base64.DEFAULT));
                                            // The decoded text holds several links joined by "|";
                                            // copying into an ArrayList lets the iterator remove
                                            // entries.
                                            List<String> urls = new ArrayList<>(Arrays.asList(deBase64Urls.split("\\|")));
                                            Iterator<String> it = urls.iterator();
                                            // Links containing "sdk-bind-phone" set needBindPhone and
                                            // links containing "sdk-idcard" set needBindId. Both kinds
                                            // are dropped from the list; all others are kept.
                                            while (it.hasNext()) {
                                                String currentUrl = it.next();
                                                if (currentUrl.contains("sdk-bind-phone")) {
                                                    ReferResolver.needBindPhone = true;
                                                } else if (currentUrl.contains("sdk-idcard")) {
                                                    ReferResolver.needBindId = true;
                                                } else {
                                                    continue;
                                                }
                                                it.remove();
                                            }
                                            // If every decoded link was a bind link, no event
                                            // dialog is shown for this window entry; i is passed
                                            // on as its index.
                                            if (urls.size() > 0) {
                                                StringBuilder sb = new StringBuilder();
                                                for (String s : urls) {
                                                    sb.append(s).append("|");
                                                }
                                                // The kept links are joined with "|", the trailing
                                                // "|" is deleted ([a, b] gives "a|b|", then "a|b"),
                                                // re-encoded without line wraps, and swapped in for
                                                // the old token.
                                                url = url.replace(base64Urls, Base64.encodeToString(sb.deleteCharAt(sb.length() - 1).toString().getBytes(), Base64.NO_WRAP));
                                                EventDialogManager.getInstance().show(CoreData.getInstance().getContext(), EventDialogManager.DialogType.LOGIN, i, url);
                                            }
                                        }
                                    }
                                }
                                // The force flags are read after the window loop; a missing key
                                // counts as 0, which gives false.
                                ReferResolver.forceBindPhone = data.optInt("phone_force", 0) == 1;
                                ReferResolver.forceBindId = data.optInt("idcard_force", 0) == 1;
                                ReferResolver.forceChooseBind = data.optInt("choose", 0) == 1;

                                String tips = getContext().getResources().getString(ResourceUtil.getStringId(getContext(), "ls_fast_login_tips"), userName, string_loginSuccessful);
                                tipsText.setText(getHtmlText(tips));

                                // A reply 4000 ms after show() exceeds the threshold, so message 1
                                // is sent at once.
                                long useTime = System.currentTimeMillis() - popShowTime;
                                if (useTime < popDismissThreshold) {
                                    handler.sendEmptyMessageDelayed(1, popDismissThreshold - useTime);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                // On a non-zero code the server message is both tested for a wrong
                                // password and shown as a toast before returning to login.
                                forgotPwdToData(msg, context, userName);
                                CoreData.getInstance().setLogin(false);
                                ToastUtil.mctoast(context, msg, 0);
                                handler.sendEmptyMessageDelayed(0, 300);
                            }
                        } catch (Exception e) {
                            // Failures in JSON parsing, Base64 decoding or the string handling
                            // above all end here and take the same path as a failed login.
                            e.printStackTrace();

                            saveError(e);
                            CoreData.getInstance().setLogin(false);
                            ToastUtil.toast(context, "登录异常：" + e.getMessage());
                            handler.sendEmptyMessageDelayed(0, 300);
                        }
                    }
                });
            }
        }
    }


    /**
     * Reports the stack trace with an empty url and type "2" through ErrorReporter, using the
     * context held by CoreData.
     */
    private static void saveError(Throwable throwable) {
        // 扩展崩溃日志字段
        Properties property = new Properties();
        property.put("error", Log.getStackTraceString(throwable));
        property.put("url", "");
        property.put("type", "2");
        // 上报错误
        ErrorReporter.report(CoreData.getInstance().getContext(), property);
    }

    private void forgotPwdToData(String msg, Context context, String userName) {
        // Acts only when the server message equals this exact text; any other message leaves the
        // stored account untouched.
        if (msg.contentEquals("密码错误!")) {
            String phone = "";
            String nickName = "";
            String uid = "";
            AppPrefs.setLoginPwd(context, "");
            CoreData.getInstance().setLogin(false);
            // Each stored entry for this account is removed, and the phone, app name and uid of
            // the last match are kept for the new entry.
            List<LSUser> users = UserFileStore.loadUsers(context);
            if (users != null) {
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getAccount().equals(userName)) {
                        phone = users.get(i).getPhone();
                        nickName = users.get(i).getAppname();
                        uid = users.get(i).getUid();
                        UserFileStore.removeUser(context, userName);
                    }
                }
            }
            // The account is saved again with an empty password, so the next login cannot reuse
            // the old one; with no match, phone, app name and uid are saved as "".
            LSUser user = new LSUser();
            user.setAccount(userName);
            user.setPhone(phone);
            user.setAppname(nickName);
            user.setUid(uid);
            user.setPassword("");
            UserFileStore.saveUser(context, user);
            AppPrefs.setLoginUid(context, uid);
        }
    }

    /**
     * findviewbyid
     *
     * @param name id name
     * @return view
     */
    private View findView(String name) {
        return rootView.findViewById(ResourceUtil.getViewId(getContext(), name));
    }

    /**
     * 获取富文本
     */
    private Spanned getHtmlText(String text) {
        // Android N and later take the flag form; older versions use the one-argument form, which
        // parses the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        string_logging = ResourceUtil.getString(getContext(), "ls_logging");
        string_loginSuccessful = ResourceUtil.getString(getContext(), "ls_login_successful");

        setCanceledOnTouchOutside(false);
        // The layout is inflated without a parent; onCreate attaches it with its own size and top
        // margin.
        rootView = View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ls_view_fast_login"), null);
        tipsText = (TextView) findView("ls_text_fastlogin_tips");

        changeAccountBtn = findView("ls_btn_fastlogin_change_account");
        changeAccountBtn.setOnClickListener(this);

        // Read once, when onCreate runs on the first show; later show() calls reuse this account,
        // while the password is read again on every show.
        userName = AppPrefs.getLoginAccount(getContext());

        String tips = getContext().getResources().getString(ResourceUtil.getStringId(getContext(), "ls_fast_login_tips"), userName, string_logging);
        tipsText.setText(getHtmlText(tips));
    }

    /**
     * 销毁回调
     */
    private void pop() {
        if (dismissListn != null) {
            dismissListn.onDismiss();
        }
        // Runs the callback before dismiss(), so the listener sees the dialog still showing.
        dismiss();
    }

    /**
     * 退出点击事件
     */
    @Override
    public void onBackPressed() {
        // Back press takes the same path as the change-account button (switch flag, drop messages,
        // open login) and then cancels the dialog.
        if (changeAccountBtn != null) {
            changeAccountBtn.performClick();
        }
        super.onBackPressed();
    }

    /**
     * 点击事件
     *
     * @param v 点击的view
     */
    @Override
    public void onClick(View v) {
        if (v == changeAccountBtn) {
            // Drops any delayed message 0 or 1, and the reply still to come, so the auto-login
            // hand-off does not also run after the user switches account.
            switched = true;
            handler.removeCallbacksAndMessages(null);
            if (isShowing()) {
                dismiss();
            }
            // Opens login/register with the same argument that message 0 uses.
            Navigator.openLoginRegister(getContext(), 1);

        }
    }

    /**
     * 创建
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // At density 2 this gives a 700 x 88 px banner, 110 px below the window top.
        int dialogWidth = DimenUtil.dpToPx(getContext(), 350); //获取到的宽度
        int dialogHeight = DimenUtil.dpToPx(getContext(), 44);//获取到的高度
        int marginTop = DimenUtil.dpToPx(getContext(), 55);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(dialogWidth, dialogHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        flp.topMargin = marginTop;
        setContentView(rootView, flp);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // The window height adds the top margin, so the 55 dp gap lies inside the window (88 +
            // 110 = 198 px at density 2).
            getWindow().setLayout(dialogWidth, dialogHeight + marginTop);
        }
    }

    /**
     * 设置关闭回调
     *
     * @param listn event
     */
    public void setDismissListener(DialogDismissCallback listn) {
        dismissListn = listn;
    }

    /**
     * 显示弹窗
     */
    @Override
    public void show() {
        WindowUtil.prepareWindow(getWindow());
        super.show();
        WindowUtil.lockWindowFlags(getWindow());
        WindowUtil.applyWindowFlags(getWindow());
        // popShowTime and switched are reset before autoLogin starts, so a reply is timed and
        // checked against this show only.
        popShowTime = System.currentTimeMillis();
        switched = false;
        // super.show() runs onCreate on the first show, so userName, tipsText and changeAccountBtn
        // are set before autoLogin uses them.
        autoLogin(getContext(), userName, AppPrefs.getLoginPwd(getContext()));
    }
}
