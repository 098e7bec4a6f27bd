/*
 * Resolves resources by name at run time through Resources.getIdentifier, in the app's own package
 * except for getIdInPackage. The paired methods are aliases that reach the same lookup with a
 * fixed resource type.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the app's resources by name; 0 (or "" for strings) when there is none.
 */
public class ResourceUtil {

    public static int getResourceId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers that
        // pass the id on must handle 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    /**
     * Same lookup as getId, but against the given package name instead of the app's own.
     */
    public static int getIdInPackage(Context context, String pkg, String name) {
        return context.getResources().getIdentifier(name, "id", pkg);
    }

    public static int getLayout(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return getLayout(context, name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, name, "string");
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // A zero id becomes an empty string, so an unknown name never reaches Context.getString.
        return id == 0 ? "" : context.getString(id);
    }

    public static String getStringByName(Context context, String name) {
        return getString(context, name);
    }

    public static int getStyle(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    public static int getStyleId(Context context, String name) {
        return getStyle(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getDrawableId(context, name), context.getTheme());
    }

    public static int getColor(Context context, String name) {
        // The color is resolved against the context's theme, so theme-dependent colors follow the
        // current theme.
        return context.getResources().getColor(getResourceId(context, name, "color"), context.getTheme());
    }

    public static int getAnimId(Context context, String name) {
        return getResourceId(context, name, "anim");
    }
}
