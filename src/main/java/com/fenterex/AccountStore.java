/*
 * Reads and writes login data as static helpers over the private SharedPreferences file
 * "link_prefs", which ApiInstance and SdkSettings also read directly. Every save opens an editor,
 * puts one value and calls commit(), which writes synchronously on the calling thread; the boolean
 * result is ignored. Only the password passes through ZipString on the way in and out, so a value
 * written with savePassword should be read back only with getPassword.
 */
package com.fenterex;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenterex.lib.utils.ZipString;
import com.fenterex.lib.utils.login.AppPrefs;

public class AccountStore extends AppPrefs {
    public static String getPassword(Context context) {
        // A missing key yields an empty string, which is handed to ZipString.zipString2Json rather
        // than returned directly.
        return ZipString.zipString2Json(context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).getString("login_pwd", ""));
    }

    public static String getAccount(Context context) {
        // Returns an empty string when no account was saved; getToken behaves the same for the
        // token.
        return context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).getString("login_account", "");
    }

    public static String getToken(Context context) {
        return context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).getString("login_token", "");
    }

    public static void saveUid(Context context, String uid) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("login_uid", uid);
        edit.commit();
    }

    public static void saveAccount(Context context, String account) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("login_account", account);
        edit.commit();
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("login_token", token);
        edit.commit();
    }

    public static void saveLoginTime(Context context, String account, long loginTime) {
        // Each account gets its own entry: account "abc" is stored under "login_time_abc", so
        // saving for another account never overwrites it.
        String key = "login_time_" + account;
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
        edit.putLong(key, loginTime);
        edit.commit();
    }

    public static void savePassword(Context context, String password) {
        String strJson2ZipString = ZipString.json2ZipString(password);
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
        edit.putString("login_pwd", strJson2ZipString);
        edit.commit();
    }

    public static void saveFloatState(Context context, int state) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
        edit.putInt("float_state", state);
        edit.commit();
    }

    /**
     * Here the caller chooses the key, so this can overwrite any int entry in the file, including
     * "float_state".
     */
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * defaultValue is returned when the key is absent; a key holding a non-boolean value makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getFlag(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void saveFlag(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }
}
