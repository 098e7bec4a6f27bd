/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into "null", so Log
 * never receives null.
 */
package ks.sdk.common.utils.misc;

import android.util.Log;

/**
 * The shell's log: every line goes to logcat under the given tag.
 */
public class FLogger {
    private static final String TAG = "naf_sdk";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void Ex(String tag, Exception e) {
        // The exception's text becomes the message, and the exception itself is passed too, so
        // logcat also prints its stack trace.
        Log.e(tag, String.valueOf(e), e);
    }
}
