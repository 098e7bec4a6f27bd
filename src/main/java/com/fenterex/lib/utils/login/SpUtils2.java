/*
 * Every accessor fetches the preferences file from the context again, so any context of the same
 * app sees the same values. Every put uses commit, which blocks the calling thread until the disk
 * write ends.
 */
package com.fenterex.lib.utils.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the SDK's SharedPreferences file "link_prefs"; every write is committed at once.
 */
public class SpUtils2 {
	private static final String FILE_NAME = "link_prefs";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// commit returns whether the write succeeded; that result is dropped here, so a failed
		// write goes unnoticed by callers.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		// The default comes back only when the key is missing; a key stored with another type
		// throws ClassCastException.
		return prefs(context).getString(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}
}
