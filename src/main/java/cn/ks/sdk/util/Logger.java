/*
 * Debug printing helper that writes to the Android debug log only while the public static DEBUG
 * flag is true; the flag starts true and can be changed at run time. Both d overloads format
 * values the same way and differ only in the tag: the fixed "qianxi_sdk" or one the caller passes.
 * A null value prints as "null".
 */
package cn.ks.sdk.util;

import android.util.Log;

import java.lang.reflect.Array;

public class Logger {
	public static boolean DEBUG = true;
	private static final String TAG = "qianxi_sdk";
	
	public static void d(Object value) {
		if (DEBUG) {
			String str = "";

			if (value == null)
				str = "null";
			else {

				Class<?> clazz = value.getClass();
				if (clazz.isArray()) {
					StringBuilder sb = new StringBuilder(clazz.getSimpleName());
					sb.append(" [ ");
					// Reflection reads each element, so primitive arrays print their contents too,
					// e.g. int[]{1,2} gives "int[] [ 1, 2 ]".
					for (int i = 0, length = Array.getLength(value); i < length; i++) {
						if (i != 0) {
							sb.append(", ");
						}
						sb.append(Array.get(value, i));
					}
					sb.append(" ]");
					str = sb.toString();
				} else {
					str = "" + value;
				}

			}

			Log.d(TAG, str);
		}
	}
	
	public static void d(Object value, String TAG) {
		if (DEBUG) {
			String str = "";

			if (value == null)
				str = "null";
			else {

				Class<?> clazz = value.getClass();
				if (clazz.isArray()) {
					StringBuilder sb = new StringBuilder(clazz.getSimpleName());
					sb.append(" [ ");
					for (int i = 0, length = Array.getLength(value); i < length; i++) {
						if (i != 0) {
							sb.append(", ");
						}
						sb.append(Array.get(value, i));
					}
					sb.append(" ]");
					str = sb.toString();
				} else {
					str = "" + value;
				}

			}

			Log.d(TAG, str);
		}
	}
}
