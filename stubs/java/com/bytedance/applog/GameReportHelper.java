/* Stand-in for ByteDance AppLog's game event helper (outside ad-attribution SDK): records each event. */
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AppLog.events.add("register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        AppLog.events.add("purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }
}
