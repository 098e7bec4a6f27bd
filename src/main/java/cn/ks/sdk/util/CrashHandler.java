/*
 * Appends each uncaught exception's time, thread name and stack trace to a log file in app
 * storage, then passes the exception on to the handler that was the default before, if there was
 * one. init must run first, because it sets the log file and installs the single shared instance.
 */
package cn.ks.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Records an uncaught exception in the app's files (qianxi_crash.log), then hands it to the handler that was there
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private File logFile;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        logFile = new File(context.getFilesDir(), "qianxi_crash.log");
        // A repeat init keeps the first predecessor instead of recording this instance as its own
        // predecessor.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Opening in append mode keeps earlier crashes, and a write failure is only logged, so the
        // predecessor still runs.
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
            writer.println(System.currentTimeMillis() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Logger.d("crash log: " + e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
