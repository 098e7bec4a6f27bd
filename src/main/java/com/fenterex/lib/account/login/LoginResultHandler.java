/*
 * Turns the server's JSON replies to login and registration into local state. A code of 0 stores
 * the user's fields in AppPrefs and the saved account list, and applies the notice and config
 * blocks from the "url" object. It then reopens each "window" popup link with its bind-phone and
 * ID-card entries taken out, and either starts the bind page or reports success to the CoreData
 * listener. The ReferResolver bind flags are static state shared between these handlers and the
 * bind page; each handler clears them before it sets them from the reply. Other codes show a
 * toast, and exceptions go through reportError.
 */
package com.fenterex.lib.account.login;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.dialog.EventDialogManager;
import com.fenterex.lib.dialog.EventDialogManager.DialogType;
import com.fenterex.lib.ad.gdt.GDTUtil;
import com.fenterex.lib.ad.tracking.AdTracker;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.model.login.LSUser;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.DialogLauncher;
import com.fenterex.lib.utils.ErrorReporter;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.utils.UserFileStore;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;
import com.fenterex.lib.views.weidgets.EventDialog;
import com.fenterex.lib.navigation.Navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录/注册类
 */
public class LoginResultHandler {

    /**
     * 解析并应用公告和配置信息
     */
    public static void applyAnnouncements(Context context, String response) throws JSONException {
        // Both callers default a missing "url" field to "", so an empty response is skipped here
        // rather than handed to JSONObject, which throws on empty text.
        if (!response.equals("")) {
            JSONObject print_object = new JSONObject(response);
            // isNull is true for a missing key and for a JSON null alike, so either one skips the
            // notice list.
            if (!print_object.isNull("notice")) {
                String notice = print_object.getString("notice");
                // The notice value is a JSON array kept as text; showNoticeList parses it and
                // shows one dialog per element.
                showNoticeList(notice);
            }
            if (!print_object.isNull("h5")) {
                // The h5 object goes to applyCommonConfig, which overwrites static ApiUrls fields
                // and may open the identity web view.
                applyCommonConfig(print_object.getString("h5"));
            }
        }
    }

    /**
     * 处理登录返回数据
     */
    public static void handleLoginResponse(@NonNull Context context, String result, String account, String password, LoginRegisterActivity activity, boolean isReg) {
        // Any failure below, such as a malformed reply or a missing "code" or "msg", lands in the
        // catch, which marks the session logged out and reports code -2 to the listener.
        try {
            // The bind flags are static and keep their values from earlier logins, so they are
            // reset first; a stale true would otherwise send this login to the bind page.
            ReferResolver.needBindPhone = false;
            ReferResolver.forceBindPhone = false;
            ReferResolver.needBindId = false;
            ReferResolver.forceBindId = false;
            ReferResolver.forceChooseBind = false;
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            String msg = object.getString("msg");
            if (code == 0) {
                // data arrives as a string that holds JSON, so it is parsed a second time; "user"
                // and "url" inside it are also kept as JSON text and parsed by the helpers.
                JSONObject data = new JSONObject(object.getString("data"));
                String userResult = "";
                String url = "";
                if (data.has("user")) {
                    userResult = data.getString("user");
                }
                if (data.has("url")) {
                    url = data.getString("url");
                }
                // applyUserInfo must run before the listener call at the end, because that call
                // reads the token this step saves into AppPrefs.
                applyUserInfo(context, userResult, account, password, isReg);
                applyAnnouncements(context, url);

                //展示登陆或注册弹窗
                DialogType dialogType;
                // A login closes the activity and uses the LOGIN dialog type. A registration with
                // an activity shows its page 3 and logs the register events. A registration with
                // no activity falls back to LOGIN, which also lets the bind or listener step below
                // run for it.
                if (!isReg) {
                    activity.finish();
                    dialogType = DialogType.LOGIN;
                } else if (activity != null) {
                    activity.showPage(3, 0);
                    //渠道统计
                    GDTUtil.getInstance().logRegister();
                    AdTracker.getInstance().reportRegister("zhanghao", true);
                    dialogType = DialogType.REGISTER;
                } else {
                    dialogType = DialogType.LOGIN;
                }

                // The url JSON is parsed again because applyAnnouncements returns nothing; empty
                // text becomes an empty object, so the window check finds nothing.
                JSONObject jsonObject = url.equals("") ? new JSONObject() : new JSONObject(url);
                JSONArray jsonArray = null;
                if (!jsonObject.isNull("window")) {
                    jsonArray = jsonObject.getJSONArray("window");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String urlItem = jsonArray.getString(i);
                            // Each window entry is a link whose query holds a Base64 "urls" value.
                            // For "p?a=1&urls=X&b=2" the text after "?" is "a=1&urls=X&b=2", the
                            // text after "urls=" is "X&b=2", and split("&")[0] keeps "X". A link
                            // without "?" gives indexOf -1, so the whole link is searched.
                            String uRLParam = urlItem.substring(urlItem.indexOf("?") + 1);
                            String xExternalUrl = uRLParam.substring(uRLParam.indexOf("urls=") + 5).split("&")[0];
                            byte[] decode = Base64.decode(xExternalUrl.getBytes(), Base64.DEFAULT);
                            // The decoded text is a "|"-separated list of page entries; split
                            // takes a regex, so the pipe has to be escaped.
                            String[] split = new String(decode).split("\\|");
                            // The list is copied into an ArrayList because the one from
                            // Arrays.asList has a fixed size, and iterator.remove would throw
                            // UnsupportedOperationException on it.
                            List<String> list = new ArrayList<>(Arrays.asList(split));
                            Iterator<String> iterator = list.iterator();
                            // 绑定手机和实名认证页面单独处理，从弹窗列表中移除
                            while (iterator.hasNext()) {
                                String item = iterator.next();
                                // An entry naming the bind-phone or ID-card page raises the
                                // matching flag and is removed, so the bind page shows it instead
                                // of a popup.
                                if (item.contains("sdk-bind-phone")) {
                                    ReferResolver.needBindPhone = true;
                                } else if (item.contains("sdk-idcard")) {
                                    ReferResolver.needBindId = true;
                                } else {
                                    // continue skips iterator.remove, so every entry of another
                                    // kind stays in the list.
                                    continue;
                                }
                                iterator.remove();
                            }
                            // When every entry was removed, no dialog is shown for this window.
                            // Otherwise the remaining entries are joined with "|" and the trailing
                            // pipe is dropped: entries A|B|C, with B naming the bind-phone page,
                            // are rebuilt as A|C.
                            if (list.size() > 0) {
                                StringBuilder sb = new StringBuilder();
                                for (String item : list) {
                                    sb.append(item).append("|");
                                }
                                // The rebuilt list is encoded with NO_WRAP so no line breaks enter
                                // the link, and the new text takes the place of the old Base64
                                // value.
                                String newUrl = urlItem.replace(xExternalUrl, Base64.encodeToString(sb.deleteCharAt(sb.length() - 1).toString().getBytes(), Base64.NO_WRAP));
                                // One dialog per remaining window, keyed by the dialog type and
                                // the window index i; for a registration the returned dialog, when
                                // there is one, gets setRegShow(false).
                                EventDialog eventDialog = EventDialogManager.getInstance().show(CoreData.getInstance().getContext(), dialogType, i, newUrl);
                                if (dialogType == DialogType.REGISTER && eventDialog != null) {
                                    eventDialog.setRegShow(false);
                                }
                            }
                        }
                    }
                }
                // The force flags come from data, not from url. optInt returns 0 for a missing or
                // non-numeric key, so only an explicit 1 sets them.
                ReferResolver.forceBindPhone = data.optInt("phone_force", 0) == 1;
                ReferResolver.forceBindId = data.optInt("idcard_force", 0) == 1;
                ReferResolver.forceChooseBind = data.optInt("choose", 0) == 1;

                // Only the LOGIN type finishes here: a bind need or forced choice opens the bind
                // page instead of reporting success; otherwise the listener gets code 0 and the
                // saved token. A registration with an activity ends at showPage and reports
                // nothing here.
                if (dialogType == DialogType.LOGIN) {
                    //手机绑定
                    if (ReferResolver.needBindPhone || ReferResolver.needBindId || ReferResolver.forceChooseBind) {
                        Intent bindInfoIntent = LSBindInfoActivity.createIntent(context, true);
                        context.startActivity(bindInfoIntent);
                    } else {
                        CoreData.getInstance().getListener().login(0, AppPrefs.getLoginToken(context));
                    }
                }
            } else {
                String msgs = "登录失败:" + msg;
                // A non-zero code clears the logged-in state and toasts the server's msg. The
                // listener hears -1 only for a registration without an activity; other failures do
                // not call it.
                CoreData.getInstance().setLogin(false);
                ToastUtil.mctoast(context, msg, 0);
                if (isReg && activity == null) {
                    CoreData.getInstance().getListener().login(-1, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportError(e);
            CoreData.getInstance().setLogin(false);
            // -2 sets an exception apart from a server rejection (-1) and from success (0).
            CoreData.getInstance().getListener().login(-2, "登录异常");
        }
    }

    /**
     * Packs the stack trace text into a Properties with an empty url and type "2", and hands it to
     * ErrorReporter with the CoreData context; both response handlers call it from their catch
     * blocks.
     */
    public static void reportError(Throwable throwable) {
        Properties properties = new Properties();
        properties.put("error", Log.getStackTraceString(throwable));
        properties.put("url", "");
        properties.put("type", "2");
        ErrorReporter.report(CoreData.getInstance().getContext(), properties);
    }

    /**
     * 解析并应用用户信息
     */
    public static void applyUserInfo(Context context, String response, String fromUID, String fromUpwd, boolean isReg) throws JSONException {
        // An empty response, meaning data had no "user", skips everything, so neither the login
        // flag nor the account record is touched.
        if (!response.equals("")) {
            JSONObject print_object = new JSONObject(response);
            String account = "";
            String uid = "";
            String password = "";
            String nickName = "";
            String token = "";
            String idCard = "";
            String money = "";
            // uid is read as an int and stored as text. A registration saves the server uid as the
            // account name; a login keeps the account the user typed. Without a uid the account
            // stays "", yet a record is still saved below.
            if (!print_object.isNull("uid")) {
                uid = print_object.getInt("uid") + "";
                if (isReg) {
                    AppPrefs.setLoginAccount(context, uid);
                    account = uid;
                } else {
                    AppPrefs.setLoginAccount(context, fromUID);
                    account = fromUID;
                }
            }

            if (!print_object.isNull("token")) {
                token = print_object.getString("token");
                AppPrefs.setLoginToken(context, print_object.getString("token"));
            }
            if (!print_object.isNull("nick_name")) {
                nickName = print_object.getString("nick_name");
                AppPrefs.setLoginNickname(context, print_object.getString("nick_name"));
            }
            if (!print_object.isNull("idcard")) {
                idCard = print_object.getString("idcard");
                AppPrefs.setUserIdcard(context, print_object.getString("idcard"));
            }
            if (!print_object.isNull("money")) {
                money = print_object.getInt("money") + "";
                AppPrefs.setUserMoney(context, print_object.getInt("money") + "");
            }

            // The three switch fields are inverted: "1" stores false and any other value, such as
            // "0", stores true. A missing or null field leaves the previous preference in place.
            if (!print_object.isNull("gm_switch")) {
                if ("1".equals(print_object.getString("gm_switch"))) {
                    AppPrefs.setGmSwitch(context, false);
                } else {
                    AppPrefs.setGmSwitch(context, true);
                }
            }

            if (!print_object.isNull("more_switch")) {
                if ("1".equals(print_object.getString("more_switch"))) {
                    AppPrefs.setMoreSwitch(context, false);
                } else {
                    AppPrefs.setMoreSwitch(context, true);
                }
            }

            if (!print_object.isNull("gift_switch")) {
                if ("1".equals(print_object.getString("gift_switch"))) {
                    AppPrefs.setGiftSwitch(context, false);
                } else {
                    AppPrefs.setGiftSwitch(context, true);
                }
            }
            // 未传入密码时使用服务端返回的密码
            if ("".equals(fromUpwd)) {
                ReferResolver.serverPwd = true;
                if (!print_object.isNull("pwd")) {
                    password = print_object.getString("pwd");
                }
            } else {
                password = fromUpwd;
            }
            AppPrefs.setLoginPwd(context, password);
            // The login flag is set before the record is saved. The phone argument is "" because
            // this reply carries no phone, so the record stores an empty phone.
            CoreData.getInstance().setLogin(true);
            saveAccountRecord(context, account, uid, password, token, nickName, "", idCard, money);
        }
    }

    /**
     * 保存账户到本地
     */
    public static void saveAccountLocal(Context context, String uid, String uName, String uPass, String phoneNum) {
        // Rebuilds the record for account uName. It carries over uid, token, nick, phone, ID card
        // and money from any stored record with that name, then saves it with the new password and
        // login time and makes it the current user.
        String userId = "";
        String password = "";
        String nick = "";
        String phoneSave = "";
        String idCard = "";
        String money = "";
        List<LSUser> allUser = UserFileStore.loadUsers(context);
        if (allUser != null) {
            for (int x = 0; x < allUser.size(); x++) {
                // Every matching record is read and passed to removeUser; if there are duplicates,
                // the values of the last one win.
                if (allUser.get(x).getAccount().equals(uName)) {
                    userId = allUser.get(x).getUid();
                    // The old token is held in the local named password and written back through
                    // setToken, so the token is kept while uPass replaces the stored password.
                    password = allUser.get(x).getToken();
                    nick = allUser.get(x).getNick();
                    phoneSave = allUser.get(x).getPhone();
                    idCard = allUser.get(x).getIdcard();
                    money = allUser.get(x).getMoney();
                    UserFileStore.removeUser(context, uName);
                }
            }
        }
        LSUser user = new LSUser();
        // An empty uid keeps the stored uid, and an empty phoneNum keeps the stored phone.
        if ("".equals(uid)) {
            user.setUid(userId);
        } else {
            user.setUid(uid);
        }
        user.setAccount(uName);
        user.setPassword(uPass);
        user.setToken(password);
        user.setNick(nick);
        // 优先保存新的手机号
        if (phoneNum.equals("")) {
            user.setPhone(phoneSave);
        } else {
            user.setPhone(phoneNum);
        }
        user.setIdcard(idCard);
        user.setMoney(money);
        user.setAppname(DeviceInfo.getAppName(context));
        user.setLoginTime(System.currentTimeMillis());
        UserFileStore.saveUser(context, user);
        CoreData.getInstance().setUser(user);
        // The uid pref is taken from the saved user, so it holds the stored uid when uid was
        // passed empty.
        AppPrefs.setLoginUid(context, user.getUid());
        AppPrefs.setLoginTime(context, uName, System.currentTimeMillis());
    }

    /**
     * 保存账户到记录
     */
    public static void saveAccountRecord(Context context, String account, String uid, String uPass, String token, String nick, String phone, String idCard, String money) {
        // Unlike saveAccountLocal, nothing is carried over from an old record: every field comes
        // from the arguments, and a stored record with the same account is passed to removeUser
        // before the new one is saved.
        List<LSUser> allUser = UserFileStore.loadUsers(context);
        if (allUser != null) {
            for (int x = 0; x < allUser.size(); x++) {
                // Records without an account are skipped, so a null account cannot throw in the
                // comparison.
                if (allUser.get(x).getAccount() != null && allUser.get(x).getAccount().equals(account)) {
                    UserFileStore.removeUser(context, account);
                }
            }
        }
        LSUser user = new LSUser();
        user.setAccount(account);
        user.setUid(uid);
        user.setPassword(uPass);
        user.setToken(token);
        user.setNick(nick);
        user.setPhone(phone);
        user.setIdcard(idCard);
        user.setMoney(money);
        user.setAppname(DeviceInfo.getAppName(context));
        user.setLoginTime(System.currentTimeMillis());
        UserFileStore.saveUser(context, user);
        // Saving the record, setting the CoreData user and writing the uid and the per-account
        // login time go together, so later reads treat this account as the current one.
        CoreData.getInstance().setUser(user);
        AppPrefs.setLoginUid(context, uid);
        AppPrefs.setLoginTime(context, account, System.currentTimeMillis());
    }

    /**
     * 处理注册返回数据
     */
    public static void handleRegisterResponse(LoginRegisterActivity activity, String result, String account, String password) {
        // Same parse as handleLoginResponse, but always as a registration: the user is applied
        // with isReg true, so the server uid becomes the account, and the register events are
        // logged before the window links are processed.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONObject data = new JSONObject(jsonObject.getString("data"));
                String userResult = "";
                String url = "";
                if (data.has("user")) {
                    userResult = data.getString("user");
                }
                if (data.has("url")) {
                    url = data.getString("url");
                }
                applyUserInfo(activity, userResult, account, password, true);
                applyAnnouncements(activity, url);
                //渠道统计
                GDTUtil.getInstance().logRegister();

                AdTracker.getInstance().reportRegister("zhanghao", true);

                // Here the bind flags are cleared after applyUserInfo and applyAnnouncements but
                // still before the window loop sets them, so values from an earlier login do not
                // carry over.
                ReferResolver.needBindPhone = false;
                ReferResolver.forceBindPhone = false;
                ReferResolver.needBindId = false;
                ReferResolver.forceBindId = false;
                ReferResolver.forceChooseBind = false;
                JSONObject urlJson = url.equals("") ? new JSONObject() : new JSONObject(url);
                JSONArray window = null;
                if (!urlJson.isNull("window")) {
                    window = urlJson.getJSONArray("window");
                    if (window != null) {
                        for (int i = 0; i < window.length(); i++) {
                            String urlItem = window.getString(i);
                            String uRLParam = urlItem.substring(urlItem.indexOf("?") + 1);
                            String xExternalUrl = uRLParam.substring(uRLParam.indexOf("urls=") + 5).split("&")[0];
                            byte[] decode = Base64.decode(xExternalUrl.getBytes(), Base64.DEFAULT);
                            String[] split = new String(decode).split("\\|");
                            List<String> list = new ArrayList<>(Arrays.asList(split));
                            Iterator<String> iterator = list.iterator();
                            // 绑定手机和实名认证页面单独处理，从弹窗列表中移除
                            while (iterator.hasNext()) {
                                String item = iterator.next();
                                if (item.contains("sdk-bind-phone")) {
                                    ReferResolver.needBindPhone = true;
                                } else if (item.contains("sdk-idcard")) {
                                    ReferResolver.needBindId = true;
                                } else {
                                    continue;
                                }
                                iterator.remove();
                            }
                            if (list.size() > 0) {
                                StringBuilder sb = new StringBuilder();
                                for (String item : list) {
                                    sb.append(item).append("|");
                                }
                                String newUrl = urlItem.replace(xExternalUrl, Base64.encodeToString(sb.deleteCharAt(sb.length() - 1).toString().getBytes(), Base64.NO_WRAP));
                                // Every remaining window is shown with the REGISTER type, and
                                // setRegShow is not called on the result.
                                EventDialogManager.getInstance().show(CoreData.getInstance().getContext(), DialogType.REGISTER, i, newUrl);
                            }
                        }
                    }
                }
                ReferResolver.forceBindPhone = data.optInt("phone_force", 0) == 1;
                ReferResolver.forceBindId = data.optInt("idcard_force", 0) == 1;
                ReferResolver.forceChooseBind = data.optInt("choose", 0) == 1;

                // Unlike the login path, the listener is null-checked here, and the activity is
                // finished on both branches, after the bind page starts or success is reported.
                if (ReferResolver.needBindPhone || ReferResolver.needBindId || ReferResolver.forceChooseBind) {
                    Intent bindInfoIntent = LSBindInfoActivity.createIntent(activity, true);
                    activity.startActivity(bindInfoIntent);
                } else {
                    if (CoreData.getInstance().getListener() != null) {
                        CoreData.getInstance().getListener().login(0, AppPrefs.getLoginToken(activity));
                    }
                }
                activity.finish();
            } else {
                // A failure only shows a toast with msg; the listener is not called and the
                // activity stays open.
                String msgs = "手机注册失败:" + msg;
                ToastUtil.mctoast(activity, msg, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception is only logged and reported; the listener is not told and the login
            // flag is left unchanged.
            reportError(e);
        }
    }

    /**
     * Copies h5 config values into static ApiUrls fields that other code reads; every key is
     * optional, and a missing one keeps the old value.
     */
    private static void applyCommonConfig(String response) throws JSONException {
        JSONObject print_object = new JSONObject(response);

        if (!print_object.isNull("id_card")) {
            // id_card is stored even when it is empty; only a non-empty value opens the identity
            // web view at once, with the URL built by ApiUrls.identity.
            ApiUrls.pathSuffix = print_object.getString("id_card");
            //自动弹出实名认证
            if (!print_object.getString("id_card").equals("")) {
                Navigator.openWebView(CoreData.getInstance().getContext(), "实名制认证", ApiUrls.identity(ApiUrls.pathSuffix));
            }
        }

        if (!print_object.isNull("gift_index")) {
            ApiUrls.giftIndexUrl = print_object.getString("gift_index");
        }

        if (!print_object.isNull("my_index")) {
            ApiUrls.myIndexUrl = print_object.getString("my_index");
        }

        if (!print_object.isNull("more_index")) {
            ApiUrls.moreIndexUrl = print_object.getString("more_index");
        }
    }

    /**
     * Each array element is read as a string and passed to DialogLauncher.showTransDialog in array
     * order, on the GameCore.sdkCommonParams.mContext context rather than a passed-in one.
     */
    private static void showNoticeList(String response) throws JSONException {
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            String result = jsonArray.getString(i);
            DialogLauncher.showTransDialog(GameCore.sdkCommonParams.mContext, result);
        }
    }
}
