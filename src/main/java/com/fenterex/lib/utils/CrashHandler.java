/*
 * Installs a default handler for uncaught exceptions. It puts the stack trace into a Properties
 * set and hands that to ErrorReporter, then gathers every .properties file in the app's files
 * directory into one JSON array for a caller-supplied ReportSender. The files are deleted when the
 * sender reports success. install also sends any files left from earlier runs right away, and
 * after reporting, the exception goes to the handler that was the default at construction.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理闪退引起的崩溃，记录并上报异常信息
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{

    /** 保存错误信息 */
    private Properties properties = new Properties();

    /**
     * A null exception returns false with no action; otherwise the error is recorded, reported and
     * sent, and the method returns true.
     */
    private boolean handleException(Throwable ex)
    {
        if (ex == null)
        {
            return false;
        }

        ex.printStackTrace();
        recordError(ex);

        ErrorReporter.report(context,properties);
        sendReports(context, callback);
        ex.getMessage();

        return true;
    }
    
    /**
     * 记录错误信息
     */
    private void recordError(Throwable ex)
    {
        // Each crash overwrites the same three keys, so the properties hold only the latest error,
        // always with an empty url and type "2".
        properties.put("error", Log.getStackTraceString(ex));
        properties.put("url", "");
        properties.put("type", "2");
    }

    private static String[] listPropertyFiles(Context context)
    {
        // list returns null when the directory can't be read, and sendReports treats that as
        // having no reports.
        String[] filePaths = context.getFilesDir().list(new FilenameFilter()
        {

            @Override
            public boolean accept(File dir, String name)
            {
                // 只取扩展名为 ".properties" 的文件
                return name.endsWith(".properties");
            }
        });
        return filePaths;
    }
    /**
     * Static, so after the first successful send in the process, no later callback deletes files,
     * even one from another handler.
     */
    private static boolean enabled = true;
    private ReportSender callback;

    private static void sendReports(Context context, ReportSender callback)
    {
        String[] reportFiles = listPropertyFiles(context);
        if (reportFiles == null || reportFiles.length < 1)
            return;
        // Sorting by file name puts a.properties before b.properties in the array.
        final TreeSet<String> sortedFiles = new TreeSet<String>();
        sortedFiles.addAll(Arrays.asList(reportFiles));
        JSONArray jsonArray = new JSONArray();
        try
        {
            for (String jsonFile : sortedFiles)
            {
                JSONObject json = new JSONObject();
                File file = new File(context.getFilesDir(), jsonFile);
                // A file that can't be read is left out of the array, but it stays in sortedFiles
                // and is deleted after a successful send.
                try
                {
                    Properties properties = new Properties();
                    FileInputStream in = new FileInputStream(file.getAbsolutePath());
                    properties.load(in);
                    in.close();
                    Enumeration<?> names = properties.propertyNames();
                    while (names.hasMoreElements())
                    {
                        String key = (String) names.nextElement();
                        json.put(key, properties.getProperty(key));
                    }
                    jsonArray.put(json);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            callback.sendReport(jsonArray.toString(), new ResultCallback()
            {

                @Override
                public void onResult(boolean success)
                {
                    // Files are deleted only on success; after a failure they stay for the next
                    // install or crash.
                    if (success && enabled)
                    {
                        enabled = false;
                        for (String sortedFile : sortedFiles)
                        {
                            File file = new File(context.getFilesDir(),
                                    sortedFile);
                            if (file.exists())
                            {
                                file.delete();
                            }
                        }
                    }
                }
            });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    public interface ResultCallback
    {
        /**
         * @param success
         *            true is send report successed
         */
        public void onResult(boolean success);
    }

    public interface ReportSender
    {
        /**
         * 发送数据的接口
         */
        public void sendReport(String content, ResultCallback result);
    }

    /**
     * The handler is installed first, and then pending reports from earlier runs are sent at once
     * with the same sender.
     */
    public static void install(Context context, ReportSender callback)
    {
        CrashHandler handler = new CrashHandler(context, callback);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        sendReports(context, callback);
    }

    // 应用上下文，用于保存和发送错误报告
    private Context context;
    // 之前的默认处理器，记录完异常后交给它结束进程
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context, ReportSender callback)
    {
        // Captured at construction, and install sets the new default only afterwards, so this
        // never captures the handler itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        Log.d("sss","发生异常日志");
        handleException(ex);
        // Reporting finishes before the previous handler receives the exception.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
