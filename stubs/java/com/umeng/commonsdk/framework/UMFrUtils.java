/* Stand-in for Umeng's common SDK helper (outside analytics SDK): the process name from ActivityManager. */
package com.umeng.commonsdk.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class UMFrUtils {
    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
