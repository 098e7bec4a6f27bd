/*
 * Builds the content URI for the update APK and picks the folder it is downloaded into. The file
 * must lie under a path the provider declares, otherwise FileProvider.getUriForFile throws
 * IllegalArgumentException.
 */
package com.fenterex.lib.utils.fileprovider;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares the downloaded update APK with the package installer (manifest provider with authority
 * "&lt;package&gt;.ls.updateprovider"; res/xml/ls_update_paths.xml covers {@link #getDownloadDir}).
 */
public class LSUpdateProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".ls.updateprovider", file);
    }

    public static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // External storage may be unavailable, so the app-private files directory is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir;
    }
}
