/*
 * Resolves the promotion source (refer) and holds process-wide static state: the SDK start time
 * and flags that other screens set and read. refer is looked up first in GameCore's
 * SDKCommonParams, then in AppPrefs, then in the game data in CoreData. It ends as "" when there
 * is no game data.
 */
package com.fenterex.lib.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.utils.login.AppPrefs;

public class ReferResolver {

    /**
     * Epoch seconds fixed when the class loads; integer division drops the milliseconds, e.g.
     * 123456 ms gives "123". SDKCommonParams uses this as its default init time.
     */
    public static final String START_TIME = System.currentTimeMillis() / 1000 + "";

    /**
     * These flags are static, so they are shared by the whole process and kept until it ends;
     * those without an initializer start false.
     */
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

    /*
     * One field per flag; the code that sets a flag and the code that reads it use these names.
     */
    /** Ad-log switch of the init reply (tj.ad_log "2" turns it off); read by the ad trackers. */
    public static boolean adLogEnabled = true;
    /** Bind requests of the last login reply, read by the bind page. */
    public static boolean needBindPhone;
    public static boolean forceBindPhone;
    public static boolean needBindId;
    public static boolean forceBindId;
    public static boolean forceChooseBind;
    /** Set after a password reset in the web page: the login page refills the account. */
    public static boolean needRefillAccount;
    /** The init reply carries an update: login waits for it. */
    public static boolean isUpdateGame;
    /** The order reply asks for the plug-in pay flow. */
    public static boolean isPlug;
    public static boolean payShow;
    /** The last login took the password from the reply. */
    public static boolean serverPwd;
    /** Raised while a full-screen web dialog shows. */
    public static boolean dialogShowing;
    /** Raised while the notice (pay) page is open. */
    public static boolean noticeShowing;
    /** Raised while the float menu page is open. */
    public static boolean floatMenuShowing;
    /** An order event dialog opened the pay page. */
    public static boolean isPayOpened;

    public static String resolveRefer(@NonNull Context context) {
        SDKCommonParams sdkCommonParams = GameCore.sdkCommonParams;
        String refer;
        if (sdkCommonParams == null) {
            refer = AppPrefs.getRefer(context);
        } else {
            refer = sdkCommonParams.refer;
            // Only null falls back to AppPrefs; an empty refer in the params skips AppPrefs and
            // goes straight to the game data below.
            if (refer == null) {
                refer = AppPrefs.getRefer(context);
            }
        }
        // isEmpty treats null and "" alike, so either one leads to the game data.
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
