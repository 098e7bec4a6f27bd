/*
 * Static dispatch helpers: one queues work on the main looper, the other hands it to a shared
 * cached pool; neither waits for the task to run.
 */
package ks.sdk.common.api_new.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    /** 投递到主线程执行 */
    public static void runInUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** 在后台线程执行（网络请求） */
    public static void runInBackground(Runnable runnable) {
        pool.execute(runnable);
    }
}
