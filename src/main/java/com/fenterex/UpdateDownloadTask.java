/*
 * Works out the local file name for an update from UpdateHelper's download URL, checks whether a
 * complete copy already exists, and opens an UpdateDialog with that result. Update type "1" marks
 * a forced update.
 */
package com.fenterex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenterex.lib.utils.fileprovider.LSUpdateProvider;

import java.io.File;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.dialog.startup.UpdateHelper;

public final class UpdateDownloadTask implements Runnable {
    public final Context context;

    public UpdateDownloadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        final Context context = this.context;
        String fileName = null;
        boolean isHasNewFile = false;
        final boolean isForce = "1".equals(UpdateHelper.updateType);
        final String updateMessage =  UpdateHelper.updateMessage;
        String url = UpdateHelper.downloadUrl;
        if (!TextUtils.isEmpty("url")) {
            // The name is the last path segment. "…/dl/game" becomes "game.apk". A name that
            // already contains ".apk" is kept as it is.
            fileName = url.substring(url.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(fileName)) {
                if (!fileName.contains(".apk")) {
                    fileName = fileName + ".apk";
                }
            } else {
                // A URL ending in "/" gives an empty segment, so the name falls back to the
                // referral string from ReferResolver plus ".apk".
                fileName = ReferResolver.resolveRefer(context) + ".apk";
            }
            System.out.println("下载的文件名：" + fileName);
        }
        final File file = new File(LSUpdateProvider.getDownloadDir(context), fileName);
        // 先检测文件是否存在并且是否完整

        if (file.exists()) {
            SharedPreferences preferences = context.getSharedPreferences(
                    "update_pref", Context.MODE_PRIVATE);
            // The file counts as complete only when its current length equals the length stored in
            // "update_pref" under the same file name. The stored value defaults to 0 when no entry
            // exists.
            long oldLength = preferences.getLong(fileName, 0);
            if (oldLength == file.length()) {
                isHasNewFile = true;
            }
        }
        new UpdateDialog(context, isForce, updateMessage, url, isHasNewFile, file).show();
    }
}
