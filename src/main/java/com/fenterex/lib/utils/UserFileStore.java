/*
 * Stores a list of accounts and passwords in a compressed JSON file, LKSY/lkfile.lk, on external
 * storage. getSdCardPath and getDataDir find and create the folder, getUserFile creates the file,
 * and loadUsers decodes it with ZipString and JsonUtils. saveUser and removeUser each load the
 * whole list, change it in memory and write the full list back. Every failure is printed and
 * swallowed, so callers get no error signal.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Environment;

import com.fenterex.lib.model.login.LSUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储用户账号密码相关的工具类
 */
public class UserFileStore {
    /**
     * On any exception this returns a File with an empty path; reads and writes on it then fail
     * and are only logged.
     */
    private static File getUserFile(Context context) {
        File lkFile;
        try {
            String path = getDataDir(context);
            lkFile = new File(path+"/lkfile.lk");
            if (!lkFile.exists()){
                lkFile.createNewFile();
            }
        } catch (Exception e) {
            System.err.println("无SDCard，获取AF失败");
            e.printStackTrace();
            lkFile = new File("");
        }
        return lkFile;
    }
    /**
     * Adds a new account, or updates the password of every entry whose account matches. Other
     * fields of a matched entry are kept.
     */
    public static void saveUser(Context context,LSUser user){
        try {
            List<LSUser> users = loadUsers(context);
            File file = getUserFile(context);
            // loadUsers gives null for an empty or unread file, so the list then starts with just
            // this user.
            if (users == null){
                users = new ArrayList<>();
                users.add(user);
            }else {
                boolean found = false;
                for (int i = 0;i<users.size();i++){
                    // A null user, a user without an account, or a stored entry without an account
                    // never matches, so such a user ends up appended as a new entry.
                    if (user == null || user.getAccount() == null || users.get(i).getAccount() == null)
                        continue;
                    if (users.get(i).getAccount().equals(user.getAccount())){
                        found = true;
                        users.get(i).setPassword(user.getPassword());
                    }
                }
                // For example, with [a, b] stored, saving a with a new password still leaves two
                // entries, while saving c gives [a, b, c].
                if(!found) {
                    users.add(user);
                }
            }
            String json = JsonUtils.listToJson(users);
            // Because append is false the file is overwritten, so it always holds exactly one
            // encoded list.
            FileWriter fw = new FileWriter(file.getAbsolutePath(), false);
            fw.write(ZipString.json2ZipString(json));
            fw.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps every entry whose account differs from the given one and rewrites the file, so
     * removing "a" from [a, b, a] leaves [b]. If loading returned null, nothing is written.
     */
    public static void removeUser(Context context,String account){
        List<LSUser> users = loadUsers(context);
        File file = getUserFile(context);
        if (users != null) {
            List<LSUser> userList = new ArrayList<>();
            for (LSUser user:users) {
                if(!user.getAccount().equals(account)){
                    userList.add(user);
                }
            }
            try {
                String json = JsonUtils.listToJson(userList);
                FileWriter fw = new FileWriter(file.getAbsolutePath(), false);
                fw.write(ZipString.json2ZipString(json));
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for an empty file, and an empty list when decoding fails.
     */
    public static List<LSUser> loadUsers(Context context){
        File file = getUserFile(context);
        StringBuffer readBuf = new StringBuffer();
        BufferedReader reader = null;
        List<LSUser> list = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            // Lines are joined without separators before decoding.
            while ((line = reader.readLine()) != null) {
                readBuf.append(line);
            }
            reader.close();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }
        }

        if (!readBuf.toString().equals("")){
            list = new ArrayList<>();
            try {
                list = JsonUtils.jsonToList(ZipString.zipString2Json(readBuf.toString()),LSUser.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The folder is created only one level deep with mkdir, under the root returned by
     * getSdCardPath.
     */
    private static String getDataDir(Context context){
        File fl = new File(getSdCardPath(context) + "/LKSY");
        if (!fl.exists()){
            fl.mkdir();
        }
        return getSdCardPath(context) + "/LKSY/";
    }

    public static String getSdCardPath(Context context){
        File dir;
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(android.os.Environment.MEDIA_MOUNTED)){
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
            try{
                if(!dir.exists() || dir.isDirectory()){
                    dir.mkdirs();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return dir.getAbsolutePath();
        }else{
            return null;
        }
    }
}
