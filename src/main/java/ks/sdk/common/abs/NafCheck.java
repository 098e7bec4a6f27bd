/*
 * Integration checklist: every public static boolean starts false and is expected to be set true
 * by callers as the matching entry point runs. check() then reads all of them reflectively and
 * warns about each one still false, so its report reflects only the calls made before it runs.
 */
package ks.sdk.common.abs;

import java.lang.reflect.Field;

import ks.sdk.common.utils.misc.FLogger;

/**
 * 接入检查：NafCommonSdk 每个接入方法被调用时置位，check() 列出游戏没有调用的方法
 */
public class NafCheck {
    public static boolean NAF_INIT_CHECK = false;
    public static boolean NAF_EXIT_CHECK = false;
    public static boolean NAF_LOGIN_CHECK = false;
    public static boolean NAF_LOGOUT_CHECK = false;
    public static boolean NAF_SUBMIT_DATA_CHECK = false;
    public static boolean NAF_PAY_CHECK = false;
    public static boolean NAF_APPLICATION_ATTACH_CHECK = false;
    public static boolean NAF_APPLICATION_CREATE_CHECK = false;
    public static boolean NAF_APPLICATION_CONFIGURATION_CHANGED_CHECK = false;
    public static boolean NAF_APPLICATION_TERMINATE_CHECK = false;
    public static boolean NAF_ON_ACTIVITY_RESULT_CHECK = false;
    public static boolean NAF_ON_BACK_PRESSED_CHECK = false;
    public static boolean NAF_ON_CONFIGURATION_CHANGED_CHECK = false;
    public static boolean NAF_ON_START_CHECK = false;
    public static boolean NAF_ON_PAUSE_CHECK = false;
    public static boolean NAF_ON_RESUME_CHECK = false;
    public static boolean NAF_ON_NEWINTENT_CHECK = false;
    public static boolean NAF_ON_REQUEST_PERMISSIONS_RESULT_CHECK = false;
    public static boolean NAF_ON_STOP_CHECK = false;
    public static boolean NAF_ON_DESTROY_CHECK = false;
    public static boolean NAF_ON_RESTART_CHECK = false;
    public static boolean NAF_ON_WINDOW_FOCUS_CHANGED_CHECK = false;

    public static void check() {
        // getFields returns public fields only, in no guaranteed order; because of the boolean
        // type test, a new public boolean flag is reported without changing check().
        for (Field field : NafCheck.class.getFields()) {
            try {
                if (field.getType() == boolean.class && !field.getBoolean(null)) {
                    FLogger.w("naf_sdk", "NafCheck: 未调用 " + field.getName());
                }
            } catch (IllegalAccessException e) {
                // Logged and skipped, so one unreadable field does not stop the remaining checks.
                FLogger.Ex("naf_sdk", e);
            }
        }
    }
}
