/*
 * Handles the server's reply to a fast-login request from FastLoginDialog2. It first clears the
 * shared ReferResolver bind flags and then parses the JSON reply. On code 0 it stores the user,
 * queues announcement pop-ups per login window, sets the bind flags and shows the success tip. On
 * any other code, or on any exception, it marks the user logged out and shows a toast. It always
 * ends by messaging the dialog's handler: 1 on success and 0 on failure.
 */
package com.fenterex;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.util.Log;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.account.login.LoginResultHandler;
import com.fenterex.lib.utils.ErrorReporter;

public class LoginCallback implements Callback {
    public final Context context;
    public final String password;
    public final String account;
    public final FastLoginDialog2 loginDialog;
    public LoginCallback(FastLoginDialog2 loginDialog, Context context, String account, String password) {
        this.loginDialog = loginDialog;
        this.context = context;
        this.account = account;
        this.password = password;
    }
    @Override
    public void callback(String data) {
        try {

            // These are cleared first so flags from an earlier login never carry into this one;
            // this reply alone sets them again.
            ReferResolver.needBindPhone = false;
            ReferResolver.forceBindPhone = false;
            ReferResolver.needBindId = false;
            ReferResolver.forceBindId = false;
            ReferResolver.forceChooseBind = false;

            JSONObject object = new JSONObject(data);
            int code = object.getInt("code");
            String msg = object.getString("msg");
            if (code == 0) {
                // The data field is read as a string and parsed a second time, so it may arrive as
                // a nested object or as JSON-encoded text. A missing user or url leaves an empty
                // string.
                JSONObject dataJson = new JSONObject(object.getString("data"));
                String uid = "";
                if (dataJson.has("user")) {
                    uid = dataJson.getString("user");
                }
                // From here on, data is reused to hold the text of the url object.
                data = "";
                if (dataJson.has("url")) {
                    data = dataJson.getString("url");
                }

                LoginResultHandler.applyUserInfo(this.context, uid, this.account, this.password, false);

                LoginResultHandler.applyAnnouncements(this.context, data);

                // A reply without "url" has no windows to show.
                JSONObject urlsObj = data.equals("") ? new JSONObject() : new JSONObject(data);

                if (!urlsObj.isNull("window")) {
                    JSONArray windowArr = urlsObj.getJSONArray("window");
                    if (windowArr != null) {
                        for (int i = 0, len = windowArr.length(); i < len; i++) {

                            String windowUrlStr = windowArr.getString(i);

                            // Takes the text after the first '?' (the whole string if there is
                            // none), then the value after 'urls=' up to the next '&'. For example,
                            // ...?a=1&urls=X&b=2 gives X.
                            String urlsParams = windowUrlStr.substring(windowUrlStr.indexOf("?")+1);
                            String urlsStr = urlsParams.substring(urlsParams.indexOf("urls=") + 5).split("&")[0];

                            String key = new String(Base64.decode(urlsStr.getBytes(), Base64.DEFAULT));
                            // The decoded value is a '|'-separated list of page addresses.
                            ArrayList<String> urlsList = new ArrayList<>(Arrays.asList(key.split("\\|")));

                            // bind-phone and id-card pages are only flagged, not shown as popups
                            Iterator<String> iterator = urlsList.iterator();
                            while (iterator.hasNext()) {
                                String tmp = iterator.next();
                                if (tmp.contains("sdk-bind-phone")) {
                                    ReferResolver.needBindPhone = true;
                                    iterator.remove();
                                } else if (tmp.contains("sdk-idcard")) {
                                    ReferResolver.needBindId = true;
                                    iterator.remove();
                                }
                            }

                            // If every address was a bind page, no pop-up is queued for this
                            // window.
                            if (urlsList.size() > 0) {
                                StringBuilder stringBuilder = new StringBuilder();
                                for (String url : urlsList) {
                                    stringBuilder.append(url).append("|");
                                }

                                // Drops the trailing '|' so the list rejoins as a|b rather than
                                // a|b|.
                                StringBuilder append = stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                String base64 = Base64.encodeToString(append.toString().getBytes(), Base64.NO_WRAP);

                                // replace swaps every occurrence of the old encoded value for the
                                // filtered list and keeps the rest of the address.
                                String url = windowUrlStr.replace(urlsStr, base64);

                                // i is the position in the window array, so an emptied entry
                                // leaves a gap. A later login that uses the same position reloads
                                // that slot's existing dialog instead of creating a new one.
                                DialogManager.getInstance().obtainDialog(CoreData.getInstance().getContext(), DialogManager.DialogType.LOGIN, i, url);

                            }
                        }
                    }
                }
                // A missing key counts as 0, meaning not forced.
                ReferResolver.forceBindPhone = dataJson.optInt("phone_force", 0) == 1;
                ReferResolver.forceBindId = dataJson.optInt("idcard_force", 0) == 1;
                ReferResolver.forceChooseBind = dataJson.optInt("choose", 0) == 1;



                String tips = this.loginDialog.getContext().getResources().getString(ResourceUtil.getStringId(this.loginDialog.getContext(), "ls_fast_login_tips"), new Object[] { this.loginDialog.account, this.loginDialog.successMessage });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.loginDialog.tipsText.setText(Html.fromHtml(tips, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    this.loginDialog.tipsText.setText(Html.fromHtml(tips));
                }

                long currentTimeMillis = System.currentTimeMillis();
                long elapsed = currentTimeMillis - this.loginDialog.showStartTime;
                // Message 1 is never sent before delayMillis has passed since the dialog appeared.
                // For example, with delayMillis 2000 and 500 ms elapsed, it is sent after 1500 ms;
                // once the delay has passed, it is sent at once.
                if (elapsed < this.loginDialog.delayMillis) {
                    this.loginDialog.handler.sendEmptyMessageDelayed(1, this.loginDialog.delayMillis - elapsed);
                } else {
                    this.loginDialog.handler.sendEmptyMessage(1);
                }


            } else {

                // handlePasswordError sees the server message before the login flag is cleared and
                // the message is toasted.
                FastLoginDialog2.handlePasswordError(this.loginDialog, msg, context, this.account);

                CoreData.getInstance().setLogin(false);
                ToastUtil.mctoast(this.context, msg, 0L);
                this.loginDialog.handler.sendEmptyMessageDelayed(0, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any parse or UI failure is reported with type "2" and an empty url before the user
            // is marked logged out.
            Properties properties = new Properties();
            properties.put("error", Log.getStackTraceString(e));
            properties.put("url", "");
            properties.put("type", "2");
            ErrorReporter.report(CoreData.getInstance().getContext(), properties);

            CoreData.getInstance().setLogin(false);

            ToastUtil.toast(this.context, "登录异常：" + e.getMessage());
            this.loginDialog.handler.sendEmptyMessageDelayed(0, 300);
        }
    }
}
