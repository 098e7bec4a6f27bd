/*
 * Persists login, account, device-identifier and feature-switch values through static SpUtils2
 * helpers, one fixed key per value. Each getter must use the same key string as its setter. For
 * example, setLoginAutoLogin and isLoginAutoLogin both rely on "login_isauoto", so changing that
 * spelling in only one place makes the getter always return its default false. Getters supply the
 * defaults: an empty string for most text values, 1 for the float state and 0 for login times.
 * Some setters, such as setUserMoney and setGiftSwitch, have no matching getter in this class.
 */
package com.fenterex.lib.utils.login;

import android.content.Context;

import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.utils.ZipString;

public class AppPrefs extends SpUtils2 {
	public static void setLoginNickname(Context mContext, String str) {
		SpUtils2.putString(mContext, "login_nickname", str);
	}

	public static String getLoginNickname(Context mContext) {
		return SpUtils2.getString(mContext, "login_nickname", "");
	}

	public static void setLoginToken(Context mContext, String str) {
		SpUtils2.putString(mContext, "login_token", str);
	}

	public static String getLoginToken(Context mContext) {
		return SpUtils2.getString(mContext, "login_token", "");
	}

	public static void setLoginUid(Context mContext, String str) {
		SpUtils2.putString(mContext, "login_uid", str);
	}

	public static String getLoginUid(Context mContext) {
		return SpUtils2.getString(mContext, "login_uid", "");
	}

	public static void setLoginVeryoken(Context mContext, String str) {
		SpUtils2.putString(mContext, "login_veryoken", str);
	}

	public static String getLoginVeryoken(Context mContext) {
		// Unlike the other string getters, this falls back to ApiUrls.partnerLoginUrl rather than
		// an empty string when nothing has been stored.
		return SpUtils2.getString(mContext, "login_veryoken", ApiUrls.partnerLoginUrl);
	}

	/**
	 * The key is built from the caller's string, so each value of str has its own timestamp. For
	 * example, str "abc" stores under "login_time_abc", and getLoginTime(ctx, "abc") reads it
	 * back, returning 0 if it was never set.
	 */
	public static void setLoginTime(Context mContext, String str, long time) {
		SpUtils2.putLong(mContext, "login_time_" + str, time);
	}

	public static long getLoginTime(Context mContext, String str) {
		return SpUtils2.getLong(mContext, "login_time_" + str, 0L);
	}

	public static void setLoginGamename(Context mContext, String str) {
		SpUtils2.putString(mContext, "login_gamename", str);
	}

	public static void setUserMoney(Context mContext, String str) {
		SpUtils2.putString(mContext, "user_money", str);
	}

	public static void setUserIdcard(Context mContext, String str) {
		SpUtils2.putString(mContext, "user_idcard", str);
	}

	public static void setFloatState(Context mContext, int state) {
		SpUtils2.putInt(mContext, "float_state", state);
	}

	public static int getFloatState(Context mContext) {
		// Defaults to 1 when no state has been saved, so a fresh install reads 1 rather than 0.
		return SpUtils2.getInt(mContext, "float_state", 1);
	}

	public static void setLoginAccount(Context mContext, String str) {
		SpUtils2.putString(mContext, "login_account", str);
	}

	public static String getLoginAccount(Context mContext) {
		return SpUtils2.getString(mContext, "login_account", "");
	}

	/**
	 * The password is passed through ZipString.json2ZipString before storage, so the stored text
	 * is not the raw argument. getLoginPwd runs the stored value through zipString2Json, and with
	 * nothing stored it passes the empty default through that conversion.
	 */
	public static void setLoginPwd(Context mContext, String str) {
		SpUtils2.putString(mContext, "login_pwd", ZipString.json2ZipString(str));
	}

	public static String getLoginPwd(Context mContext) {
		return ZipString.zipString2Json(SpUtils2.getString(mContext, "login_pwd", ""));
	}

	public static void setLoginAutoLogin(Context mContext, boolean b) {
		SpUtils2.putBoolean(mContext, "login_isauoto", b);
	}

	public static boolean isLoginAutoLogin(Context mContext) {
		return SpUtils2.getBoolean(mContext, "login_isauoto", false);
	}

	public static void setDevImei(Context mContext, String str) {
		SpUtils2.putString(mContext, "dev_imei", str);
	}

	public static String getDevImei(Context mContext) {
		return SpUtils2.getString(mContext, "dev_imei", "");
	}

	public static void setDevImei2(Context mContext, String str) {
		SpUtils2.putString(mContext, "dev_imei2", str);
	}

	public static String getDevImei2(Context mContext) {
		return SpUtils2.getString(mContext, "dev_imei2", "");
	}

	public static void setDevMac(Context mContext, String str) {
		SpUtils2.putString(mContext, "dev_mac", str);
	}

	public static String getDevMac(Context mContext) {
		return SpUtils2.getString(mContext, "dev_mac", "");
	}

	public static void setDevOaid(Context mContext, String str) {
		SpUtils2.putString(mContext, "dev_oaid", str);
	}

	public static String getDevOaid(Context mContext) {
		return SpUtils2.getString(mContext, "dev_oaid", "");
	}

	public static void setMyOnline(Context mContext, String str) {
		SpUtils2.putString(mContext, "my_online", str);
	}

	public static String getMyOnline(Context mContext) {
		return SpUtils2.getString(mContext, "my_online", "");
	}

	public static void setRefer(Context mContext, String str) {
		SpUtils2.putString(mContext, "refer", str);
	}

	public static String getRefer(Context mContext) {
		return SpUtils2.getString(mContext, "refer", "");
	}

	public static void setAdLog(Context mContext, boolean b) {
		SpUtils2.putBoolean(mContext, "ad_log", b);
	}

	public static void setFileMd5(Context mContext, String str) {
		SpUtils2.putString(mContext, "file_md5", str);
	}

	public static void setMoreSwitch(Context mContext, boolean b) {
		SpUtils2.putBoolean(mContext, "more_switch", b);
	}

	public static void setGmSwitch(Context mContext, boolean b) {
		SpUtils2.putBoolean(mContext, "gm_switch", b);
	}

	public static void setGiftSwitch(Context mContext, boolean b) {
		SpUtils2.putBoolean(mContext, "gift_switch", b);
	}
}
