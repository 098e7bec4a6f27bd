/*
 * Returns true only for a positive apiLevel that is at or below the device's running SDK level.
 */
package com.fenterex.lib.utils;

import android.os.Build;

/**
 * 版本号相关的辅助工具方法
 */
public class VersionUtils {

    public static boolean isUpOrEqualVersion(int apiLevel){
        return apiLevel > 0 && Build.VERSION.SDK_INT >= apiLevel;
    }
}
