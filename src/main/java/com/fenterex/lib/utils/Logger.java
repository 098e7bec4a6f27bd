/*
 * Logging front end that writes everything under the tag "FenteRex". The public methods forward to
 * private ones. d, w and e print only while Flags.logEnabled is true, while i always prints.
 */
package com.fenterex.lib.utils;

import android.util.Log;

import com.fenterex.lib.config.Flags;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 管理Log打印的辅助类
 */
public class Logger {
    private static final String TAG = "FenteRex";

    public static void d(String msg) {
        privateD(msg);
    }

    public static void w(String msg) {
        privateW(msg);
    }

    public static void e(String msg) {
        privateE(msg);
    }

    public static void e(Throwable throwable) {
        privateE(throwable);
    }

    public static void i(String msg) {
        privateI(msg);
    }

    /**
     * Debug messages are written at info level, not at debug level.
     */
    private static void privateD(String msg) {
        if (Flags.logEnabled) {
            Log.i(TAG, msg);
        }
    }

    private static void privateW(String msg) {
        if (Flags.logEnabled) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Writes the trace of throwable and then the trace of each nested cause in turn into one
     * buffer. The joined text is sent as a single error entry.
     */
    private static void privateE(Throwable throwable) {
        if (Flags.logEnabled) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            Throwable cause = throwable.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            String msg = sw.toString();
            Log.e(TAG, msg);
        }
    }

    private static void privateE(String msg) {
        if (Flags.logEnabled) {
            Log.e(TAG, msg);
        }
    }

    /**
     * 无论如何，都会打印到Log当中
     */
    private static void privateI(String msg) {
        Log.i(TAG, msg);
    }


}
