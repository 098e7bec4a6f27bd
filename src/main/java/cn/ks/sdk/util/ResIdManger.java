/*
 * Resolves resource ids at run time from a type and a name in the app's own package, through
 * getIdentifier; a name that is not found yields 0.
 */
package cn.ks.sdk.util;

import android.content.Context;

/**
 * Looks up the app's resources by type and name.
 */
public class ResIdManger {
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutResByName(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getStringResByName(Context context, String name) {
        return getResId(context, "string", name);
    }
}
