/* Stand-in for Tencent's GDT user-action SDK (outside ad-attribution SDK): records each action; no ad server. */
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
    static String actionSetId;

    public static void init(Context context, String userActionSetId, String secretKey) {
        actionSetId = userActionSetId;
        actions.add("init " + userActionSetId);
    }

    public static void logAction(String action) {
        logAction(action, null);
    }

    public static void logAction(String action, JSONObject extra) {
        actions.add(extra == null ? action : action + " " + extra);
    }
}
