/* Stand-in for Umeng's analytics agent (outside analytics SDK): records each page start; no analytics server. */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {
    public static void onResume(Context context) {
        UMConfigure.events.add("resume " + context.getClass().getSimpleName());
    }
}
