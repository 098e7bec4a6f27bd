package com.fenterex;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenterex.lib.utils.ZipString;
import com.fenterex.lib.utils.login.AppPrefs;

public class AccountStore extends AppPrefs {
    public static String getPassword(Context context) {
        return ZipString.zipString2Json(context.getSharedPreferences("link_prefs", 0).getString("login_pwd", ""));
    }

    public static String getAccount(Context context) {
        return context.getSharedPreferences("link_prefs", 0).getString("login_account", "");
    }

    public static String getToken(Context context) {
        return context.getSharedPreferences("link_prefs", 0).getString("login_token", "");
    }

    public static void saveUid(Context context, String str) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", 0).edit();
        edit.putString("login_uid", str);
        edit.commit();
    }

    public static void saveAccount(Context context, String str) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", 0).edit();
        edit.putString("login_account", str);
        edit.commit();
    }

    public static void saveToken(Context context, String str) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", 0).edit();
        edit.putString("login_token", str);
        edit.commit();
    }

    public static void saveLoginTime(Context context, String str, long j) {
        String key = "login_time_" + str;
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", 0).edit();
        edit.putLong(key, j);
        edit.commit();
    }

    public static void savePassword(Context context, String str) {
        String strJson2ZipString = ZipString.json2ZipString(str);
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", 0).edit();
        edit.putString("login_pwd", strJson2ZipString);
        edit.commit();
    }

    public static void saveFloatState(Context context, int i) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", 0).edit();
        edit.putInt("float_state", i);
        edit.commit();
    }

    public static void saveInt(Context context, String str, int i) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", 0).edit();
        edit.putInt(str, i);
        edit.commit();
    }

    public static boolean getFlag(Context context, String str, boolean z) {
        return context.getSharedPreferences("link_prefs", 0).getBoolean(str, z);
    }

    public static void saveFlag(Context context, String str, boolean z) {
        SharedPreferences.Editor edit = context.getSharedPreferences("link_prefs", 0).edit();
        edit.putBoolean(str, z);
        edit.commit();
    }
}
