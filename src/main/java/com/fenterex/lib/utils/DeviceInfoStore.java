/*
 * Keeps one device record in a compressed JSON file on external storage. getSdCardPath finds the
 * storage root, getDataDir creates the systemgameinfo folder under it, and getDeviceFile creates
 * devinfo.txt inside that folder. loadDevices and saveDevice read and write that file. On write
 * the list is turned into JSON by JsonUtils and then encoded by ZipString, and reading undoes both
 * steps in reverse order. saveDevice always loads first and writes only when nothing usable is
 * stored, so the first saved device stays.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenterex.lib.bean.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储设备信息相关的类
 */
public class DeviceInfoStore {
    /**
     * Creates the file empty when it is absent, so that later reads find it. On any exception it
     * returns a File with an empty path, and later reads and writes on that File fail and are only
     * logged.
     */
    public static File getDeviceFile(Context context) {
        File lkFile;
        try {
            String path = getDataDir(context);
            lkFile = new File(path+"/devinfo.txt");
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
     * Writes only if the stored list is null or empty, or its first entry has an empty dev value.
     * For example, once a device with dev "a" is stored, a second call finds "a" and writes
     * nothing. A write replaces the whole file, because append is false, with a one-element list.
     */
    public static void saveDevice(Context context,DeviceInfo device){
        List<DeviceInfo> deviceInfos = loadDevices(context);
        File file = getDeviceFile(context);
        if (deviceInfos == null || deviceInfos.isEmpty() || TextUtils.isEmpty(deviceInfos.get(0).getDev())){
            List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
            devices.add(device);
            try {
                String json = JsonUtils.listToJson(devices);
                FileWriter fw = new FileWriter(file.getAbsolutePath(), false);
                fw.write(ZipString.json2ZipString(json));
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    public static List<DeviceInfo> loadDevices(Context context){
        File file = getDeviceFile(context);
        StringBuffer readBuf = new StringBuffer();
        BufferedReader reader = null;
        List<DeviceInfo> list = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                readBuf.append(line);
            }
            reader.close();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                // This close also runs after the close above, and when reader is still null; both
                // cases throw, and the exception is swallowed here.
                reader.close();
            } catch (Exception e) {
            }
        }

        // A freshly created empty file gives null rather than an empty list. If decoding fails,
        // the empty list assigned just before is returned.
        if (!readBuf.toString().equals("")){
            list = new ArrayList<>();
            try {
                list = JsonUtils.jsonToList(ZipString.zipString2Json(readBuf.toString()),DeviceInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static String getDataDir(Context context){
        File fl = new File(getSdCardPath(context) + "/systemgameinfo");
        if (!fl.exists()){
            fl.mkdir();
        }
        return getSdCardPath(context) + "/systemgameinfo/";
    }

    public static String getSdCardPath(Context context){
        File dir;
        String sdStatus = Environment.getExternalStorageState();
        // Only mounted external storage yields a path; any other state returns null.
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
