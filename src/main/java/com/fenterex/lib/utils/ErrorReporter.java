/*
 * Writes each report as a Java properties file in the app's private files directory, named by the
 * current millisecond time. A null context writes nothing, and any write failure is only printed.
 */
package com.fenterex.lib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 保存错误报告（error、url、type）到 filesDir 下的 时间戳.properties，
 * 由 CrashHandler 在下次初始化时上传，服务器返回 0 后删除
 */
public class ErrorReporter {

    public static void report(Context context, Properties report) {
        if (context == null) {
            return;
        }
        // Two reports made in the same millisecond get the same name, so the later file replaces
        // the earlier one.
        File file = new File(context.getFilesDir(), System.currentTimeMillis() + ".properties");
        try (OutputStream out = new FileOutputStream(file)) {
            report.store(out, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
