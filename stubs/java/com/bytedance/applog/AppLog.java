/* Stand-in for ByteDance AppLog (outside ad-attribution SDK): records what it is sent; no ad server. */
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    static boolean logEnabled;
    static InitConfig config;
    static String userUniqueId;

    public static void setEnableLog(boolean enable) {
        logEnabled = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        events.add("init " + initConfig.appId + " " + initConfig.channel);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        events.add("user " + id);
    }
}
