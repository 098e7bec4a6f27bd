/*
 * Runs AsyncTask subclasses on one shared executor and reaches executeOnExecutor through
 * reflection. A static block looks that method up once. executeAsync marks the task and calls the
 * method with the executor from getExecutor. It falls back to plain execute() when the method is
 * absent or the reflective call throws. The executor is created lazily under LOCK: it prefers the
 * platform THREAD_POOL_EXECUTOR, or else builds a local pool. onPreExecute rejects any task that
 * was not started through executeAsync.
 */
package com.fenterex.lib.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi")
public abstract class AsyncTaskCompat extends AsyncTask<String, Integer, String> {

    private static final Object LOCK = new Object();
    private static volatile Executor sExecutor = null;
    /**
     * Holds at most 10 waiting tasks and is used only by the fallback pool built in getExecutor.
     */
    private static final BlockingQueue<Runnable> POOL_QUEUE = new LinkedBlockingQueue<Runnable>(10);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // The counter belongs to the factory, so threads are numbered 1, 2, 3 and so on in
        // creation order.
        private final AtomicInteger counter = new AtomicInteger(0);

        public Thread newThread(Runnable r) {
            return new Thread(r, "EFUN_THREAD #" + counter.incrementAndGet());
        }
    };
    /**
     * Stays null when no matching overload is found, and executeAsync then uses execute() instead.
     */
    private static Method executeOnExecutorMethod;

    /**
     * Set by executeAsync before the task starts and read by onPreExecute.
     */
    private boolean asyncCalled = false;

    static {
        // Matches on the (Executor, array) signature as well as the name because getMethods
        // returns every public overload. The first match wins.
        for (Method m : AsyncTask.class.getMethods()) {
            if ("executeOnExecutor".equals(m.getName())) {
                Class[] paramsType = m.getParameterTypes();
                if (paramsType.length == 2
                        && paramsType[0] == Executor.class
                        && paramsType[1].isArray()) {
                    executeOnExecutorMethod = m; // only care about this
                    // method
                    break;
                }
            }
        }
    }

    /**
     * Returns null when the field is missing, unreadable, null or not an Executor, which lets
     * getExecutor build its own pool.
     */
    private static Executor findDefaultExecutor() {
        Executor result = null;

        // should be AsyncTask.THREAD_POOL_EXECUTOR
        Field f;
        try {
            f = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
        } catch (NoSuchFieldException e) {
            // this is ok, will try other approach
            return result;
        }

        Object r = null;

        try {
            // A null receiver is correct because the field is static.
            r = f.get(null);
        } catch (IllegalAccessException e) {
            // this is ok, will try other approach
            return result;
        }

        if (r == null) {
            return null;
        }

        if (r instanceof Executor) {
            result = (Executor) r;
        }

        return result;
    }

    private static Executor getExecutor() {
        synchronized (LOCK) {
            // The check is repeated inside the lock so that concurrent first callers create only
            // one executor. sExecutor is volatile, so later unlocked reads see the stored value.
            if (sExecutor == null) {
                Executor def = findDefaultExecutor();
                // Fallback pool: 5 core threads and at most 128, with extra threads ending after 1
                // second idle. Threads beyond the core 5 are added only once the 10-slot queue is
                // full.
                sExecutor = (def != null ? def : new ThreadPoolExecutor(
                        5, 128, 1, TimeUnit.SECONDS, POOL_QUEUE, THREAD_FACTORY));
            }
        }

        return sExecutor;
    }

    /**
     * Compatible API for {@link AsyncTask#executeOnExecutor(Executor, Object...)}.
     */
    public AsyncTaskCompat executeAsync() {
        // Must be set before either start path, because onPreExecute runs during the start and
        // throws while this is still false.
        asyncCalled = true;
        try {
            if (executeOnExecutorMethod != null) {
                // The second invoke argument fills the varargs slot with null, so the task's
                // String parameter array is null.
                executeOnExecutorMethod.invoke(this, getExecutor(), null);
                return this;
            }
        } catch (InvocationTargetException e) {
            // After a reflective failure is printed, control falls through to execute().
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached when the method was not found or the reflective call threw; this path runs on
        // AsyncTask's default executor.
        execute();
        return this;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.d("AsyncTaskCompat", "onPostExecute");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d("AsyncTaskCompat", "onProgressUpdate");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("AsyncTaskCompat", "onPreExecute");
        // Subclasses must call super.onPreExecute() for this check to apply. It fires when the
        // task was started with execute() directly.
        if (!asyncCalled) {
            throw new RuntimeException("please use asyncExcute() instead of execute()");
        }
    }
}
