/*
 * Checks a downloaded update file against the expected MD5 in UpdateHelper.fileMd5 and reports the
 * outcome to a Handler. A null file or a digest mismatch sends what=0 with a user-facing error
 * string in obj, and a mismatched file is deleted. A match sends what=1 with no obj.
 * InstallResultHandler reads these same two codes.
 */
package com.fenterex;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import com.fenterex.lib.dialog.startup.UpdateHelper;

public final class FileVerifyTask implements Runnable {
    public final File file;
    public final Handler handler;

    @Override
    public void run() {
        Message message = Message.obtain();
        if (file == null) {
            message.what = 0;
            message.obj = "\"安装失败：安装文件为空，请尝试重新下载\"";
        } else {
            String md5 = getFileMD5(file);
            // getFileMD5 returns null for a directory, a missing path or a read error, so none of
            // those can equal a non-null expected hash and each is treated as a mismatch.
            if (!UpdateHelper.fileMd5.equals(md5)) {
                message.what = 0;
                message.obj = "下载的文件异常，请尝试重启App后重新下载";
                file.delete();
            } else {
                message.what = 1;
            }
        }
        handler.sendMessage(message);
    }

    public FileVerifyTask(File file, Handler handler) {
        this.file = file;
        this.handler = handler;
    }


    /**
     * Streams the file through MD5 in 1024-byte chunks and returns 32 lowercase hex digits, or
     * null when the path is not a regular file or reading fails.
     */
    private String getFileMD5(File file) {
        String value = null;
        if (file.isFile()) {
            int len;
            byte[] buffer = new byte[1024];
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return value;
            }
            // The signum 1 makes the digest a positive number, so no minus sign appears in the
            // hex.
            BigInteger bi = new BigInteger(1, digest.digest());
            StringBuilder s = new StringBuilder(bi.toString(16));
            // BigInteger drops leading zeros. If the first digest byte is 0x0a, the hex starts
            // with "a" and is 31 characters long, so one "0" is inserted to make 32.
            while (s.length() < 32) {
                s.insert(0, "0");
            }
            value = s.toString();
        }
        return value;
    }
}
