/*
 * json2ZipString deflates the UTF-8 bytes into a single ZIP entry and Base64-encodes the archive
 * without line breaks. zipString2Json reverses both steps, reading only the first entry. Both
 * methods catch every exception.
 */
package com.fenterex.lib.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Storage format of saved passwords, account and device files: the UTF-8 text as the only entry of a
 * ZIP archive, Base64-encoded on one line. "" stands for empty or unreadable input.
 */
public class ZipString {

    public static String json2ZipString(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            // The entry name is fixed; the reader never checks it.
            zip.putNextEntry(new ZipEntry("0"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            // close finishes the archive and writes its central directory, so the bytes are taken
            // only after it.
            zip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String zipString2Json(String zipped) {
        if (TextUtils.isEmpty(zipped)) {
            return "";
        }
        try {
            // Base64.DEFAULT also accepts input with line breaks, so both the NO_WRAP output and
            // wrapped strings decode.
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.decode(zipped, Base64.DEFAULT)));
            if (zip.getNextEntry() == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads the first entry until it ends; a stored text larger than the buffer takes
            // several passes.
            while ((n = zip.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            zip.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
