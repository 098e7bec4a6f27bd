/*
 * Downloads a URL into a local file on a pooled background thread and reports start, progress,
 * completion, stop and errors to a DownloadListener on the main thread through a Handler. start()
 * stops any running download and then fetches the whole file again, truncating it, while resume()
 * continues from the file's current length with an HTTP Range request. Callers and the worker
 * share the cancelled and restart flags, which are set before the task is submitted. The worker
 * checks cancelled once per buffer read. lastUpdateTime and updateInterval limit how often
 * progress messages are sent.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FileDownloader {
    private String url;
    private String filePath;
    private DownloadListener listener;
    /**
     * A cached pool gives the worker and any waiting restart task their own threads, so a helper
     * that waits for the worker cannot block it.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private Future<?> downloadFuture;
    /**
     * The helper queued by start() while a worker is still running; only one such helper is
     * allowed at a time.
     */
    private Future<?> pendingFuture;
    private boolean cancelled;
    private boolean restart;
    /**
     * Time of the last progress message. Starting at 0 makes the first chunk always report,
     * because the current time minus 0 exceeds the interval.
     */
    private long lastUpdateTime = 0;
    /**
     * Minimum milliseconds between progress messages; the chunk that reaches a known full length
     * is reported regardless.
     */
    public int updateInterval = 888;

    /**
     * Only stores the arguments; no network work happens until start() or resume().
     */
    public FileDownloader(Context context, String url, String filePath, DownloadListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    // what: 0 progress, 1 complete, 2 error, 3 start, 4 stop
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so every listener callback runs on the UI thread whatever
            // thread posted the message. Case 3 reads two longs from a Bundle because arg1 and
            // arg2 hold only ints.
            switch (msg.what) {
                case 0:
                    listener.onProgress(msg.arg1, (Long) msg.obj);
                    break;
                case 1:
                    listener.onComplete((File) msg.obj);
                    break;
                case 2:
                    listener.onError((Exception) msg.obj);
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    listener.onStart(bundle.getLong("fileLength"), bundle.getLong("currentSize"));
                    break;
                case 4:
                    listener.onStop();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The single worker body shared by start() and resume(); the restart flag alone decides
     * whether it truncates or resumes.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            HttpURLConnection connection = null;
            FileOutputStream fos = null;
            InputStream inputStream = null;
            File file = new File(filePath);
            long currentSize = 0;
            // The resume offset is the length already on disk; when restarting it stays 0.
            if (!restart && file.exists()) currentSize = file.length();

            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setReadTimeout(10 * 1000);
                connection.setConnectTimeout(10 * 1000);
                connection.setRequestProperty("Connection", "Keep-Alive");
                if (currentSize > 0 && !restart) {
                    connection.setRequestProperty("Range", "bytes=" + currentSize + "-");
                }
                // Parent directories and an empty file are created so the output stream can open
                // even before any byte arrives.
                if (!file.getParentFile().isDirectory()) file.getParentFile().mkdirs();
                if (!file.exists()) file.createNewFile();
                long contentLength = 0;
                // getContentLengthLong exists only from API 24; older devices use the int version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentLength = connection.getContentLengthLong();
                } else contentLength = connection.getContentLength();
                // A zero-length reply is taken as done: the file as it stands is reported complete
                // and the worker returns, with the finally block still releasing the connection.
                if (contentLength == 0) {
                    connection.disconnect();
                    Message msg = Message.obtain(handler);
                    msg.what = 1;
                    msg.obj = file;
                    handler.sendMessage(msg);
                    return;
                }
                // A server that ignores the range answers 200 with the whole file, which then
                // replaces the partial one.
                if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) currentSize = 0;
                // The server length covers only the requested range, so adding currentSize gives
                // the whole file size. For example, 6000 remaining plus 4000 on disk gives 10000.
                // An unknown length (-1, e.g. a chunked reply) stays unknown.
                if (contentLength > 0) contentLength += currentSize;
                // The file is appended to when resuming and truncated when restarting or when the
                // whole file comes.
                fos = new FileOutputStream(file, currentSize > 0);
                // Only 200 and 206 lead to reading. Any other code is reported as an error whose
                // message is the code, e.g. "404".
                if (HttpURLConnection.HTTP_OK == connection.getResponseCode() || HttpURLConnection.HTTP_PARTIAL == connection.getResponseCode()) {
                    // onStart gets the full length (or -1) and the bytes already on disk before
                    // any data is read.
                    Message msg = Message.obtain(handler);
                    msg.what = 3;
                    Bundle bundle = new Bundle();
                    bundle.putLong("fileLength", contentLength);
                    bundle.putLong("currentSize", currentSize);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    inputStream = connection.getInputStream();
                    // Because cancellation is checked only after each read returns, a stop takes
                    // effect within one 1024-byte read.
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buff)) != -1) {
                        // On cancel the streams are closed and onStop is posted. The partial file
                        // stays, so resume() can continue from it.
                        if (cancelled) {
                            inputStream.close();
                            fos.close();
                            connection.disconnect();
                            handler.sendEmptyMessage(4);
                            return;
                        }
                        fos.write(buff, 0, len);
                        currentSize += len;
                        long delay = System.currentTimeMillis() - lastUpdateTime;
                        if (delay > updateInterval || currentSize == contentLength) {
                            msg = Message.obtain(handler);
                            msg.what = 0;
                            // Percentage of the full file. With 5000 of 10000 bytes, arg1 is 50; 0
                            // while the length is unknown.
                            msg.arg1 = contentLength > 0 ? (int) (currentSize * 100 / contentLength) : 0;
                            msg.obj = currentSize;
                            handler.sendMessage(msg);
                            lastUpdateTime = System.currentTimeMillis();
                        }
                    }
                    // Closing before posting onComplete means every byte is written and the handle
                    // released before the listener touches the file.
                    inputStream.close();
                    fos.close();
                    // A stream that ends early is reported as an error, not as completion, and the
                    // partial file stays on disk for resume(). Without a length the end of the
                    // stream is the end of the file.
                    if (currentSize == contentLength || contentLength < 0) {
                        msg = Message.obtain(handler);
                        msg.what = 1;
                        msg.obj = file;
                        handler.sendMessage(msg);
                    } else {
                        msg = Message.obtain(handler);
                        msg.what = 2;
                        msg.obj = new Exception("currentSize != contentLength");
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain(handler);
                    msg.what = 2;
                    msg.obj = new Exception("" + connection.getResponseCode());
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = Message.obtain(handler);
                msg.what = 2;
                msg.obj = e;
                handler.sendMessage(msg);
            } finally {
                // Releases resources on every exit path, including errors and early returns;
                // closeQuietly accepts streams still null.
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(fos);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    };

    /**
     * cancel() runs first. When nothing is running, that posts onStop. Otherwise it sets cancelled
     * so the worker stops at its next read, and a helper is queued to call start() again once the
     * worker ends. That second call finds no worker and submits a fresh task with restart true. A
     * further start() while a helper waits is rejected with "in progress".
     */
    public void start() {
        cancel();
        if (downloadFuture != null && !downloadFuture.isDone()) {
            if (pendingFuture != null && !pendingFuture.isDone()) {
                Message msg = Message.obtain(handler);
                msg.what = 2;
                msg.obj = new RuntimeException("in progress");
                handler.sendMessage(msg);
            } else {
                // wait for the running download to stop, then start again
                pendingFuture = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        while (!downloadFuture.isDone()) ;
                        start();
                    }
                });
            }
        } else {
            // Flags are set before submitting, so the new task reads the new values.
            cancelled = false;
            restart = true;
            downloadFuture = executor.submit(downloadTask);
        }
    }

    /**
     * Allowed only when no worker is running; restart false makes the worker continue from the
     * current file length. Otherwise a "be downloading" error is posted.
     */
    public void resume() {
        if (downloadFuture == null || downloadFuture.isDone()) {
            cancelled = false;
            restart = false;
            downloadFuture = executor.submit(downloadTask);
        } else {
            Message msg = Message.obtain(handler);
            msg.what = 2;
            msg.obj = new RuntimeException("be downloading");
            handler.sendMessage(msg);
        }
    }

    /**
     * With no worker running, onStop is posted at once. Otherwise only the flag is set, and onStop
     * comes from the worker when it notices the flag.
     */
    public void cancel() {
        if (downloadFuture == null || downloadFuture.isDone()) {
            handler.sendEmptyMessage(4);
        } else {
            cancelled = true;
        }
    }

    /**
     * All callbacks arrive on the main thread. fileLength is -1 when the server gives no length,
     * and progress runs 0 to 100, staying 0 without a length.
     */
    public interface DownloadListener {
        void onStart(long fileLength, long currentSize);
        void onProgress(int progress, long currentSize);
        void onComplete(File file);
        void onStop();
        void onError(Exception e);
    }
}
