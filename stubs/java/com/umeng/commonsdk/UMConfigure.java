/* Stand-in for Umeng's common SDK init (outside analytics SDK): records the init; no analytics server. */
package com.umeng.commonsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        events.add("init " + appKey + " " + channel);
    }
}
