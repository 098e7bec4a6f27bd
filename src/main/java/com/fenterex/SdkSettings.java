/*
 * Keeps process-wide SDK switches with their defaults and resolves the referral value from
 * whichever source has one.
 */
package com.fenterex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.SDKCommonParams;

public class SdkSettings {
    /**
     * Computed once when the class loads, in whole seconds: 123456789 ms becomes "123456".
     */
    public static final String sessionKey = System.currentTimeMillis() / 1000 + "";
    public static boolean testMode = false;
    public static boolean sandbox = false;
    public static boolean debugMode = false;
    public static boolean loginEnabled = true;
    public static boolean payEnabled = false;
    public static boolean exitEnabled = false;
    public static boolean updateForced = false;
    public static boolean realNameEnabled = false;
    public static boolean shakeEnabled = false;
    public static boolean backEnabled = true;
    public static boolean autoLogin = false;
    public static boolean verbose = false;

    public static String getRefer (@NonNull Context context) {
        SDKCommonParams sdkCommonParams = GameCore.sdkCommonParams;
        // A refer from GameCore.sdkCommonParams wins when both the params and their refer are
        // non-null; otherwise the stored "refer" preference is used, which is empty if absent.
        String refer = sdkCommonParams == null
                ? context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).getString("refer", "")
                : sdkCommonParams.refer == null
                    ? context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).getString("refer", "")
                    : sdkCommonParams.refer;
        // An empty result from either source, including an empty refer in the params, falls back
        // to the game data's refer, or to an empty string when there is no game data.
        if (TextUtils.isEmpty(refer)) {
            refer = CoreData.getInstance().getGameData() == null ? "" : CoreData.getInstance().getGameData().getRefer();
        }
        return refer;
    }
}
