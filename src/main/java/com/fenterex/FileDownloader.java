/*
 * Downloads one URL into a file on a thread pool, either from scratch or resuming from the bytes
 * already on disk with an HTTP Range request. start, resume and stop run on the caller's thread
 * and only change the shared flags and futures or post messages. downloadTask does the network and
 * file work and never touches views; instead it posts numbered messages to a main-looper Handler
 * that drives the host's UpdateDialog. The codes are 0 for progress, 1 for a finished file, 2 for
 * an error, 3 when data starts with sizes, and 4 for a stop. Stopping is cooperative through
 * stopRequested.
 */
package com.fenterex;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.fenterex.lib.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import com.fenterex.lib.dialog.startup.UpdateHelper;

public class FileDownloader {

    /**
     * Runs both the download and the waiter task that start may submit; a cached pool adds threads
     * as needed, so the waiter never occupies the thread the download needs.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Current or last download; null or done means no worker is running, which is the test start,
     * resume and stop all make.
     */
    public Future<?> downloadFuture;
    /**
     * Waiter that lets a stopping download end and then calls start again; while one is pending,
     * further start calls only report an error.
     */
    public Future<?> waitFuture;
    public String url;
    public String filePath;
    public DownloadHost host;

    /**
     * Written by stop on the caller's thread and read by the worker after every buffer, hence
     * volatile.
     */
    public volatile boolean stopRequested;//停止标志
    /**
     * True makes the worker ignore existing file bytes and send no Range header; false resumes
     * from the current file length.
     */
    public boolean restart;//是否重新下载标志

    /**
     * Progress messages go out only when more than updateInterval milliseconds have passed since
     * lastUpdateTime, or when the byte count reaches the total.
     */
    public long lastUpdateTime = 0;
    public int updateInterval = 888;

    /**
     * The handler casts host to UpdateCallbackHolder to reach its dialog, so host must be of that
     * type or handling any message throws ClassCastException.
     */
    public FileDownloader(Context ctx, String url, String filePath, DownloadHost hostActivity) {
        this.url = url;
        this.filePath = filePath;
        this.host = hostActivity;
    }

    /**
     * 重新开始下载；如果正在下载，则先停止并等待其结束后再重新开始
     */
    public void start() {
        // If no worker runs, stop posts message 4 now; the new worker's message 3 is queued later,
        // so the dialog ends in the downloading state.
        stop();
        if (downloadFuture == null || downloadFuture.isDone()) {
            stopRequested = false;
            restart = true;
            downloadFuture = executor.submit(downloadTask);
        } else {
            // A worker is still finishing after the stop request: the waiter polls until it is
            // done, then re-enters start, which now takes the branch above.
            if (waitFuture == null || waitFuture.isDone()) {
                waitFuture = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        while (!downloadFuture.isDone()) {
                        }
                        FileDownloader.this.start();
                    }
                });
            } else {
                // A waiter is already pending; a RuntimeException is not a network type, so case 2
                // shows restartLabel.
                Message msg = Message.obtain(handler);
                msg.what = 2;
                msg.obj = new RuntimeException("in progress");
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Continues from the file's current length; unlike start it never stops a running worker and
     * just reports an error if one is active.
     */
    public void resume() {
        if (downloadFuture == null || downloadFuture.isDone()) {
            stopRequested = false;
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
     * Only asks the worker to end at its next read and returns at once; with no worker it posts
     * message 4 so the dialog resets.
     */
    public void stop() {
        if (downloadFuture != null && !downloadFuture.isDone()) {
            stopRequested = true;
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Bound to the main looper, so every dialog and notification update below runs on the UI
     * thread, whichever thread sent the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Progress: arg1 holds the percent and obj the boxed byte count; totalSizeText was
                // set earlier by case 3.
                case 0: {
                    UpdateDialog dialog = ((UpdateCallbackHolder) host).dialog;
                    int progress = msg.arg1;
                    long currentSize = (Long) msg.obj;
                    dialog.notifier.showProgressNotification(String.format(dialog.newVersionPrefix, UpdateHelper.packageVersion),
                            String.format(dialog.progressPrefix, progress + "%"), progress, null);
                    dialog.speedText.setText(progress + "%");
                    dialog.progressBar.setProgress(progress);
                    dialog.sizeText.setText(dialog.formatSize(currentSize) + "/" + dialog.totalSizeText);
                    break;
                }
                // Finished: a null or empty file counts as failure and offers restartLabel;
                // otherwise the dialog takes the file, switches to the install state and its
                // length is saved under the file name.
                case 1: {
                    UpdateDialog dialog = ((UpdateCallbackHolder) host).dialog;
                    File f = (File) msg.obj;
                    if (f != null && f.length() > 0) {
                        dialog.apkFile = f;
                        UpdateDialog.setAutoDownload(dialog, true);
                        dialog.contentView.setVisibility(View.INVISIBLE);
                        dialog.setButtonState(dialog.installLabel, true);
                        // 记录已下载文件的大小
                        dialog.context.getSharedPreferences("update_pref", Context.MODE_PRIVATE).edit()
                                .putLong(f.getName(), f.length()).apply();
                        dialog.notifier.showProgressNotification(String.format(dialog.newVersionPrefix, UpdateHelper.packageVersion),
                                dialog.finishedLabel + "\uff0c" + dialog.installHint, 100,
                                UpdateHelper.buildInstallIntent(dialog.getContext().getApplicationContext(), dialog.apkFile));
                        // The update button is clicked in code right after being switched to
                        // installLabel, so the dialog's own click handling runs for the completed
                        // file.
                        dialog.updateButton.performClick();
                        ToastUtil.toast(dialog.context, "");
                    } else {
                        dialog.setButtonState(dialog.restartLabel, true);
                        dialog.notifier.showProgressNotification(String.format(dialog.newVersionPrefix, UpdateHelper.packageVersion),
                                dialog.failedLabel, 0, null);
                        ToastUtil.toast(dialog.context, dialog.failedLabel);
                    }
                    break;
                }
                // Error: shows the exception message; SocketTimeoutException is listed beside
                // SocketException because it derives from InterruptedIOException instead.
                case 2: {
                    UpdateDialog dialog = ((UpdateCallbackHolder) host).dialog;
                    Exception e = (Exception) msg.obj;
                    ToastUtil.toast(dialog.context, dialog.failedLabel + "\uff1a" + e.getMessage());
                    dialog.notifier.showProgressNotification(String.format(dialog.newVersionPrefix, UpdateHelper.packageVersion),
                            dialog.failedLabel, 0, null);
                    // 网络问题可以继续下载，其它错误需要重新下载
                    if (e instanceof SocketTimeoutException || e instanceof UnknownHostException
                            || e instanceof SocketException) {
                        dialog.setButtonState(dialog.startLabel, true);
                    } else {
                        // Any other exception lands here, such as the size-mismatch or HTTP status
                        // errors from the worker, or the in-progress errors from start and resume.
                        dialog.setButtonState(dialog.restartLabel, true);
                    }
                    break;
                }
                // Data has started: sizes arrive in the Bundle, and totalSizeText is computed once
                // here for every later progress message.
                case 3: {
                    Bundle bundle = msg.getData();

                    long fileLength = bundle.getLong("fileLength");
                    long currentSize = bundle.getLong("currentSize");
                    UpdateDialog dialog = ((UpdateCallbackHolder) host).dialog;
                    dialog.contentView.setVisibility(View.VISIBLE);
                    dialog.setButtonState(dialog.stopLabel, false);
                    dialog.totalSizeText = dialog.formatSize(fileLength);
                    dialog.sizeText.setText(dialog.formatSize(currentSize) + "/" + dialog.totalSizeText);
                    break;
                }

                // Stopped: hides the progress area and offers startLabel again, since the partial
                // file remains on disk for resume.
                case 4: {
                    UpdateDialog dialog = ((UpdateCallbackHolder) host).dialog;
                    dialog.contentView.setVisibility(View.INVISIBLE);
                    dialog.setButtonState(dialog.startLabel, true);
                    dialog.notifier.showProgressNotification(String.format(dialog.newVersionPrefix, UpdateHelper.packageVersion),
                            dialog.stopLabel, 0, null);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the executor; it reads url, filePath and restart once at the start and stopRequested
     * on every buffer.
     */
    public Runnable downloadTask = new Runnable() {


        public void run() {
            File file = new File(filePath);
            long currentSize = 0;
            // Resume offset: the existing file's length, or 0 when restarting or when no file
            // exists.
            if (!restart && file.exists()) {
                currentSize = file.length();
            }
            // Kept for message 3 so the dialog shows where this run began while currentSize keeps
            // growing.
            long startCurrentSize = currentSize;

            HttpURLConnection urlConnection = null;
            InputStream in = null;
            FileOutputStream out = null;
            try {
                URL u = new URL(url);
                urlConnection = (HttpURLConnection) u.openConnection();

                urlConnection.setRequestMethod("GET");
                // Ten-second timeouts; exceeding either throws SocketTimeoutException, which case
                // 2 treats as resumable.
                urlConnection.setReadTimeout(10 * 1000);
                urlConnection.setConnectTimeout(10 * 1000);
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                // For example, 5000 bytes already on disk give the header bytes=5000-.
                if (currentSize > 0 && !restart) {
                    urlConnection.setRequestProperty("Range", "bytes=" + currentSize + "-");
                }

                File dir = file.getParentFile();
                // Directories and the target file are created before the response is read, so an
                // empty file exists even if the server sends nothing.
                if (!dir.isDirectory())
                    dir.mkdirs();
                if (!file.exists())
                    file.createNewFile();
                // getContentLengthLong needs API 24 and avoids the int limit; both return -1 when
                // the length is unknown.
                long contentLength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? urlConnection.getContentLengthLong() : urlConnection.getContentLength();
                // A zero length is reported as finished without opening the output, so the file
                // keeps whatever it held and case 1 judges it by that.
                if (contentLength == 0) {
                    urlConnection.disconnect();
                    Message m = Message.obtain(handler);
                    m.what = 1;
                    m.obj = file;
                    handler.sendMessage(m);
                    return;
                }
                // 服务器忽略Range、返回200时是整个文件，从头写；长度未知(-1)时读到流结束即完成
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    currentSize = startCurrentSize = 0;
                // A 206 reply gives only the remaining bytes, so the offset is added: 5000 on disk
                // plus 3000 sent makes 8000; an unknown length stays -1.
                if (contentLength > 0)
                    contentLength += currentSize;
                // Appends when resuming, otherwise truncates, so a restart or a full 200 reply
                // overwrites the old contents.
                out = new FileOutputStream(file, currentSize > 0);
                // Only 200 and 206 are read; any other status becomes an error carrying the code
                // as its message.
                if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode() || HttpURLConnection.HTTP_PARTIAL == urlConnection.getResponseCode()) {
                    Message msg = Message.obtain(handler);
                    msg.what = 3;
                    Bundle bundle = new Bundle();
                    bundle.putLong("fileLength", contentLength);
                    bundle.putLong("currentSize", startCurrentSize);
                    msg.setData(bundle);
                    handler.sendMessage(msg);

                    in = urlConnection.getInputStream();
                    // 1 KB reads, so a stop request takes effect after at most one more read.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        // Bytes written so far stay in the file, so a later resume continues from
                        // them.
                        if (stopRequested) {
                            in.close();
                            out.close();
                            urlConnection.disconnect();
                            handler.sendEmptyMessage(4);
                            return;
                        } else {
                            out.write(buffer, 0, len);
                            currentSize += len;
                            // The second condition forces an update at the total so the bar
                            // reaches 100 percent however recent the last update was.
                            if (System.currentTimeMillis() - lastUpdateTime > updateInterval || currentSize == contentLength) {
                                Message m = Message.obtain(handler);
                                m.what = 0;
                                // The product is a long before dividing: 4000 of 8000 bytes gives
                                // 50; an unknown length shows 0.
                                m.arg1 = contentLength > 0 ? (int) (currentSize * 100 / contentLength) : 0;
                                m.obj = currentSize;
                                handler.sendMessage(m);
                                lastUpdateTime = System.currentTimeMillis();
                            }
                        }
                    }
                    in.close();
                    out.close();

                    // With a known length the count must match exactly; a stream ending at 6000 of
                    // 8000 is reported as an error, not a finished file.
                    if (currentSize == contentLength || contentLength < 0) {
                        Message m = Message.obtain(handler);
                        m.what = 1;
                        m.obj = file;
                        handler.sendMessage(m);
                    } else {
                        Message m = Message.obtain(handler);
                        m.what = 2;
                        m.obj = new Exception("currentSize != contentLength");
                        handler.sendMessage(m);
                    }
                } else {
                    Message msg = Message.obtain(handler);
                    msg.what = 2;
                    msg.obj = new Exception("" + urlConnection.getResponseCode());
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any failure, from a malformed URL to an I/O error mid-copy, reaches the handler
                // as message 2 with the exception itself.
                e.printStackTrace();
                Message msg = Message.obtain(handler);
                msg.what = 2;
                msg.obj = e;
                handler.sendMessage(msg);
            } finally {
                // Runs on every exit path, including the early returns for zero length and for a
                // stop.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
    };

    /**
     * Marker type with no methods; the handler reaches the dialog by casting the host to
     * UpdateCallbackHolder instead.
     */
    public interface DownloadHost {
    }
}
