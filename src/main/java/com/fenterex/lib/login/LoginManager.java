/*
 * Singleton that sends login and registration requests through UserApi and hands each raw response
 * string to LoginResultHandler. autoLogin picks a quick-login dialog or a login/register screen
 * from the stored credentials, the auto-login flag and the saved user list. phoneLogin checks an
 * SMS code first. It then logs in with the password the server returns for a registered phone, or
 * registers the phone with a random 6-digit password. Each listener argument receives the same raw
 * response after any handling.
 */
package com.fenterex.lib.login;

import android.content.Context;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.UserApi;
import com.fenterex.lib.account.login.LoginResultHandler;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.navigation.Navigator;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.weidgets.FastLogDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    private static LoginManager instance;
    /**
     * autoLogin reads the saved users through this field, not its context argument.
     */
    public Context appContext;

    private static LoginManager createInstance() {
        synchronized (LoginManager.class) {
            if (instance == null) {
                instance = new LoginManager();
            }
        }
        return instance;
    }

    /**
     * The unlocked null check is the fast path. createInstance checks again under the class lock,
     * so only one instance is created.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            return createInstance();
        }
        return instance;
    }

    public void autoLogin(final Context context) {
        String log = "LoginManager-->isUpdateGame=" + ReferResolver.isUpdateGame;
        // Nothing happens while ReferResolver.isUpdateGame is true.
        if (!ReferResolver.isUpdateGame) {
            String account = AppPrefs.getLoginAccount(context);
            String pwd = AppPrefs.getLoginPwd(context);
            // Entered when either stored credential is empty or auto-login is turned off.
            if ("".equals(account) || "".equals(pwd) || !AppPrefs.isLoginAutoLogin(context)) {
                List<LSUser> loginUsers = UserFileStore.loadUsers(appContext);
                // With no stored account but saved users, the last user in the list is copied into
                // the preferences before the quick-login dialog opens.
                if ("".equals(account) && loginUsers != null && loginUsers.size() > 0) {//已经登录
                    AppPrefs.setLoginAccount(context, loginUsers.get(loginUsers.size() - 1).getAccount());
                    AppPrefs.setLoginPwd(context, loginUsers.get(loginUsers.size() - 1).getPassword());
                    new FastLogDialog(context).show();
                } else if (loginUsers != null && loginUsers.size() != 0) {
                    Navigator.openLoginRegister(context, 1);
                } else {//第一次登陆
                    Navigator.openLoginRegister(context, 4);
                }
            } else {//自动登录
                // Reached only when both credentials are stored and auto-login is enabled.
                new FastLogDialog(context).show();
            }
        }
    }


    public void registerGuest(final Context context, final String password, final LoginRegisterActivity activity) {
        UserApi.getInstance().registerGuest(context, password, new Callback() {
            @Override
            public void callback(String str) {
                // The handler gets an empty account with the chosen password.
                LoginResultHandler.handleLoginResponse(context, str, "", password, activity, true);
            }
        });
    }

    public void loginByPassword(final Context context, final String account, String pwd) {

        UserApi.getInstance().platformLogin(context, account, pwd, new Callback() {
            @Override
            public void callback(String str) {
                // Account and password are passed to the handler as empty strings, with no
                // activity.
                LoginResultHandler.handleLoginResponse(context, str, "", "", null, true);
            }
        });

    }

    public void loginWithCallback(final Context context, final String account, String pwd,
                                  final Callback listener) {
        UserApi.getInstance().platformLogin(context, account, pwd, new Callback() {
            @Override
            public void callback(String str) {
                // The handler runs before the listener, and both receive the same raw response.
                LoginResultHandler.handleLoginResponse(context, str, "", "", null, true);
                if (listener != null) {
                    listener.callback(str);
                }
            }
        });
    }

    public void loginAccount(final Context context, final String account,
                                final String password,
                                final LoginRegisterActivity activity) {
        UserApi.getInstance().loginWithAccount(context, account, password, true, new Callback() {
            @Override
            public void callback(String str) {
                // Unlike the other logins, the entered account and password reach the handler,
                // with false as the last argument.
                LoginResultHandler.handleLoginResponse(context, str, account, password, activity, false);
            }
        });
    }

    public void sendVerifyCode(final LoginRegisterActivity activity, final String phone, final Callback listener) {
        // Only relays the raw response. Nothing is parsed here.
        UserApi.getInstance().quickRegister(activity, phone, new Callback() {
            @Override
            public void callback(String str) {
                if (listener != null) {
                    listener.callback(str);
                }
            }
        });
    }

    public void registerPhone(final LoginRegisterActivity activity, final String phone, final String password) {
        UserApi.getInstance().registerByPhone(activity, phone, password, new Callback() {
            @Override
            public void callback(String str) {
                LoginResultHandler.handleRegisterResponse(activity, str, phone, password);
            }
        });
    }

    public void phoneLogin(final LoginRegisterActivity activity, final String phone, final String smsCode, final Callback listener) {
        UserApi.getInstance().verifySmsCode(activity, phone, smsCode, new Callback() {
            @Override
            public void callback(String str) {
                try {
                    JSONObject reply = new JSONObject(str);
                    // A missing code reads as -1, and only code 0 is acted on.
                    int respCode = reply.optInt("code", -1);
                    switch (respCode) {
                        case 0: {

                            JSONObject objData = reply.optJSONObject("data");
                            // phone_reg 1 logs in with the server's "pwd". getString throws if
                            // that key is missing, and the catch below swallows it. Any other
                            // value registers the phone with a random 6-digit string.
                            if (objData != null && objData.optInt("phone_reg") == 1) {
                                loginAccount(activity, phone, objData.getString("pwd"), activity);
                            } else {
                                registerPhone(activity, phone, DeviceInfo.randomNumericString(activity, 6));
                            }
                        }
                        break;
                    }
                } catch (JSONException e) {

                }
                // Runs whether or not the response parsed, and after any login or register call
                // has started.
                if (listener != null) {
                    listener.callback(str);
                }
            }
        });
    }
}
