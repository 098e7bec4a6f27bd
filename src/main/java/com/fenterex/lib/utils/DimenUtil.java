/*
 * Reads screen metrics and configuration from the context's resources. It converts dp to pixels,
 * sizes dialogs as fractions of the screen, and reports orientation, tablet size and split screen.
 * Every method except getScreenWidth is static; getInstance lazily creates one shared object just
 * for that method.
 */
package com.fenterex.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * Screen sizes, dp conversion and orientation checks.
 */
public class DimenUtil {
    private static DimenUtil instance;

    public static DimenUtil getInstance() {
        if (instance == null) {
            instance = new DimenUtil();
        }
        return instance;
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Height in px of the account list once it holds 3 or more rows. */
    public static int getPopupHeight(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /**
     * Dialog size as fractions of the screen: width = screen width * widthPart / widthOf, height =
     * screen height * heightPart / heightOf, as Integer values under "width" and "height".
     */
    public static HashMap<String, Object> getDialogSize(Context context, int widthOf, int widthPart, int heightOf,
                                                        int heightPart, String tag) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        HashMap<String, Object> size = new HashMap<>();
        // Multiplying before dividing keeps integer division precise: a width of 1080 with
        // widthPart 4 and widthOf 5 gives 864. A widthOf or heightOf of 0 throws
        // ArithmeticException.
        size.put("width", metrics.widthPixels * widthPart / widthOf);
        size.put("height", metrics.heightPixels * heightPart / heightOf);
        Logger.i(tag + " size " + size);
        return size;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits and compares them: large and xlarge count as tablets, normal and
        // small do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSplitScreen(Context context) {
        // isInMultiWindowMode exists from API 24 (N) on, so earlier versions and contexts that are
        // not activities report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context instanceof Activity
                && ((Activity) context).isInMultiWindowMode();
    }
}
