/*
 * Stream helpers built around copy, which moves bytes through a 4 KB buffer and returns the count.
 * copyAndClose closes both streams even when copying throws, and readStreamToString and
 * readFileToString build on it to return UTF-8 text. closeQuietly, which FileDownloader also uses,
 * only prints close failures.
 */
package com.fenterex.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    public static long copyAndClose(InputStream in, OutputStream out) throws IOException {
        try {
            return copy(in, out);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static String readFileToString(File file) throws IOException {
        return readStreamToString(new FileInputStream(file));
    }

    public static String readStreamToString(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copyAndClose(input, output);
        return new String(output.toByteArray(), "UTF-8");
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Reads until end of stream and flushes once at the end. For example, 10000 bytes take three
     * 4096-byte reads and return 10000.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        long total = 0;
        int c;
        while ((c = in.read(buf)) != -1) {
            out.write(buf, 0, c);
            total += c;
        }
        out.flush();
        return total;
    }
}
