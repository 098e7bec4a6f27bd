/*
 * Parses the server's update JSON into static fields, shows the update dialog on the main thread,
 * and checks and installs the downloaded APK. parseUpdateInfo must run first, because
 * verifyApkAsync compares the file's hash with the fileMd5 it stores. showUpdateDialog treats the
 * file as downloaded only when its length equals the long saved under its file name in the
 * "update_pref" preferences. verifyApkAsync hashes the file on a worker thread, then posts the
 * result to the main looper, which either shows a toast or launches the install intent.
 */
package com.fenterex.lib.dialog.startup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.fileprovider.LSUpdateProvider;
import com.fenterex.lib.views.weidgets.LSUpdateDialog;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;

public class UpdateHelper {

    /**
     * Static state shared by every caller: parseUpdateInfo fills these fields, the dialog runnable
     * reads the message and URL, and verifyApkAsync reads fileMd5.
     */
    public static String packageVersion;
    public static String updateMessage;
    public static String downloadUrl;
    public static String fileMd5;
    public static String updateType;

    /**
     * onBack is called on the main thread: true after the hash matched and installation was
     * started, false otherwise.
     */
    public interface UpdateCallback {
        void onBack(boolean isSuccess);
    }

    /**
     * 通过下载的URL来获取后面的文件名称
     *
     * @param url 下载的路径
     * @return 下载的文件名前面部分+”.apk“
     */
    public static String fileNameFromUrl(Context context, String url) {
        String fileName = null;
        if (!TextUtils.isEmpty("url")) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
            if (TextUtils.isEmpty(fileName)) {
                fileName = ReferResolver.resolveRefer(context) + ".apk";
            } else {
                // This is a substring test, so a name such as "a.apk.tmp" is kept unchanged.
                if (!fileName.contains(".apk")) {
                    fileName += ".apk";
                }
            }
            System.out.println("下载的文件名：" + fileName);
        }
        return fileName;
    }

    /**
     * 获取文件的MD5，用来验证安装包
     *
     * @param file 安装包
     * @return 安装包的MD5
     */
    public static String md5Of(File file) {
        // Returns null for a missing file, a directory or any read error.
        if (file.isFile()) {
            MessageDigest digest = null;
            FileInputStream in;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                // Only the bytes actually read in each chunk of up to 1024 are fed to the digest.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Signum 1 keeps the value positive, and toString(16) drops leading zeros. A digest
            // whose first byte is 0x0a prints as 31 hex digits, and the loop prepends one "0" to
            // make 32.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            StringBuilder md5 = new StringBuilder(bigInt.toString(16));
            while (md5.length() < 32) {
                md5.insert(0, "0");
            }
            return md5.toString();
        }
        return null;
    }

    /**
     * 安装apk
     *
     * @param fileSavePath 下载的文件路径 + 名称
     */

    public static void installApk(Context context, File fileSavePath) {
        // buildInstallIntent adds FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can start it.
        context.startActivity(buildInstallIntent(context, fileSavePath));
    }

    /**
     * 检验安装包文件的正确性
     *
     * @param context            当前上下文
     * @param file               校验的文件
     * @param updateCallbackIml 校验回调
     */
    public static void verifyApkAsync(final Context context, final File file, final UpdateCallback updateCallbackIml) {
        // Runs on the main looper, so the toast, the install and the callback run on the UI
        // thread. what 0 means failure, with the text in obj; what 1 means the hash matched.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                } else {
                    // 校验正确，开始安装
                    installApk(context, file);
                }
                if(updateCallbackIml!=null){
                    updateCallbackIml.onBack(msg.what !=0);
                }
            }
        };
        // Hashing runs off the main thread, since md5Of reads the whole file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                if (file != null) {
                    String md5 = UpdateHelper.md5Of(file);
                    // Compares with fileMd5 from the last parseUpdateInfo. On a mismatch the file
                    // is deleted, so the next attempt cannot reuse it.
                    if (!fileMd5.equals(md5)) {
                        msg.what = 0;
                        msg.obj = "下载的文件异常，请尝试重启App后重新下载";
                        // 删除
                        file.delete();
                    } else { //校验md5一致
                        msg.what = 1;
                    }
                } else {
                    msg.what = 0;
                    msg.obj = "\"安装失败：安装文件为空，请尝试重新下载\"";
                }
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * 将Long型的数值字符串保存起来
     *
     * @param context 当前的上下文
     * @param key     需要保存的key
     * @param value   需要保存的value(长整型数据)
     */
    public static void saveLongPref(Context context, String key, long value) {
        // Uses the same private "update_pref" file as getLongPref.
        SharedPreferences prefs = context.getSharedPreferences("update_pref", Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * 解析服务器端发送过来的更新内容
     *
     * @param context 当前上下文
     * @param data    JSONObject
     */
    public static void parseUpdateInfo(final Context context, JSONObject data) {
        if (data != null) {
            // optString gives "" for missing keys, so after a non-null parse these fields are
            // empty rather than null.
            updateMessage = data.optString("msg");
            fileMd5 = data.optString("file_md5");
            downloadUrl = data.optString("url");
            updateType = data.optString("type", "");
            // An empty or missing type shows no dialog. Otherwise the dialog is posted to the main
            // thread, and "1" makes it a forced update.
            if (!updateType.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // type 为 "1" 时强制更新
                        showUpdateDialog(context, "1".equals(updateType), updateMessage, downloadUrl);
                    }
                });
            }
            packageVersion = data.optString("pver");
        }
    }

    /**
     * 获取过去下载文件的大小，比较是否相同，来判断文件下载是否完成
     *
     * @param context 当前上下文
     * @param key     需要的查找的key
     * @return 如果有对应的key，则取出存储的数值，如果没有，则返回 0
     */
    public static long getLongPref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("update_pref", Context.MODE_PRIVATE);
        // Returns 0 when nothing was saved, so an existing non-empty file with no saved length
        // never counts as downloaded.
        return prefs.getLong(key, 0L);
    }

    /**
     * 获取安装页
     *
     * @param context 当前Activity上下文
     * @param file    下载的文件
     * @return 跳转安装的Intent
     */
    public static Intent buildInstallIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = LSUpdateProvider.getUriForFile(context, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        // The APK MIME type routes the intent to the package installer.
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        return intent;
    }


    /**
     * 更新弹窗
     *
     * @param isUpdate 是否强制更新
     */
    private static void showUpdateDialog(Context context, boolean isUpdate, String content, String url) {
        String fileName = fileNameFromUrl(context, url);
        File file = new File(LSUpdateProvider.getDownloadDir(context), fileName);
        String pathLog = "文件的路径：" + file;

        // True only when the file exists and its length matches the saved one. A saved 1048576
        // against a partial file of 524288 gives false, and the dialog is told the file is not
        // downloaded.
        boolean isDownloaded = file.exists() && getLongPref(context, fileName) == file.length();
        LSUpdateDialog dialog = new LSUpdateDialog(context, isUpdate, content, url, isDownloaded, file);
        dialog.show();
    }

}
