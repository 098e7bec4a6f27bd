/*
 * Draws the view into a bitmap of its current size and writes it as a PNG through MediaStore into
 * the shared Pictures collection. Every error propagates to the caller.
 */
package com.fenterex.lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;

/**
 * Saves what a view shows (the account page after registration, a web page) as a PNG in the
 * gallery's Pictures folder.
 */
public class ContentImageSaver {

    public static void save(Context context, View view) throws Exception {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ContentValues values = new ContentValues();
        // The name carries the current milliseconds, so saves made in different milliseconds get
        // distinct names.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "ls_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH is a MediaStore column that exists from Android 10 on.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Same as save, under a second name.
     */
    public static void saveAsImage(Context context, View view) throws Exception {
        save(context, view);
    }
}
