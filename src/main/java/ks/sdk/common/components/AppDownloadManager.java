/*
 * Tracks one download: downloadApk enqueues it and keeps its id. While observing, each provider
 * change makes report() query that id and pass bytes done and total to the listener. onPause()
 * keeps the id, so a later resume() picks up the same download.
 */
package ks.sdk.common.components;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

/**
 * 用系统 DownloadManager 下载更新包，下载进度通过 OnUpdateListener 回报；
 * onPause() 停止、resume() 恢复进度回报，没有下载时两者都不做事
 */
public class AppDownloadManager {
    private static final Uri DOWNLOADS = Uri.parse("content://downloads/my_downloads");
    private final Activity activity;
    private final DownloadManager downloadManager;
    private OnUpdateListener updateListener;
    /**
     * -1 means nothing is enqueued; a second downloadApk overwrites it, so only the latest
     * download is reported.
     */
    private long downloadId = -1;
    private boolean observing = false;

    /**
     * Its main-looper handler runs report() and the listener on the main thread; every change
     * re-queries the tracked id.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            report();
        }
    };

    public AppDownloadManager(Activity activity) {
        this.activity = activity;
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setUpdateListener(OnUpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Enqueuing does not start observing, so progress reaches the listener only once resume()
     * runs. The file lands in this activity's app-specific external Downloads folder.
     */
    public void downloadApk(Activity activity, String url, String title, String desc, String apkName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(desc);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, apkName);
        request.setMimeType("application/vnd.android.package-archive");
        downloadId = downloadManager.enqueue(request);
    }

    private void report() {
        if (downloadId < 0 || updateListener == null) {
            return;
        }
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                int done = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int total = (int) cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Total is -1 until the size is known, so nothing is sent before then; e.g. 512 of
                // 2048 bytes gives update(512, 2048).
                if (total > 0) {
                    updateListener.update(done, total);
                }
            }
        }
    }

    public void resume() {
        // The flag prevents registering the observer twice on repeated calls; the immediate
        // report() sends current progress without waiting for the next change.
        if (downloadId >= 0 && !observing) {
            activity.getContentResolver().registerContentObserver(DOWNLOADS, true, observer);
            observing = true;
            report();
        }
    }

    public void onPause() {
        if (observing) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observing = false;
        }
    }

    public interface OnUpdateListener {
        void update(int downloadedSize, int totalSize);
    }
}
