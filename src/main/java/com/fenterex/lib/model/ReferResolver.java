package com.fenterex.lib.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.utils.login.AppPrefs;

public class ReferResolver {

    public static final String START_TIME = System.currentTimeMillis() / 1000 + "";

    public static boolean flagEnabled = true;
    public static boolean flagPending = false;
    public static boolean flagActive = false;
    public static boolean flagReady = false;
    public static boolean flagVisible = true;
    public static boolean flagLocked = false;
    public static boolean flagShown;
    public static boolean flagChecked;
    public static boolean flagLoaded;
    public static boolean flagSynced;
    public static boolean flagReported;
    public static boolean flagHandled;

    public static String resolveRefer(@NonNull Context context) {
        SDKCommonParams sdkCommonParams = GameCore.sdkCommonParams;
        String refer;
        if (sdkCommonParams == null) {
            refer = AppPrefs.getRefer(context);
        } else {
            refer = sdkCommonParams.refer;
            if (refer == null) {
                refer = AppPrefs.getRefer(context);
            }
        }
        if (TextUtils.isEmpty(refer)) {
            if (CoreData.getInstance().getGameData() == null) {
                refer = "";
            } else {
                refer = CoreData.getInstance().getGameData().getRefer();
            }
        }
        return refer;
    }
}
