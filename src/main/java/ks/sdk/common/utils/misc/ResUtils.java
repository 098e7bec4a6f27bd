/*
 * Looks up resource ids by name, using the application context saved by init.
 */
package ks.sdk.common.utils.misc;

import android.content.Context;

/**
 * Looks up the app's resources by name. {@link #init(Context)} keeps the application context.
 */
public class ResUtils {
    private static final ResUtils instance = new ResUtils();
    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application context rather than the one passed in, so an activity is never
        // held here.
        context = ctx.getApplicationContext();
    }

    public static ResUtils getInstance() {
        return instance;
    }

    public int getStringResByName(String name) {
        // Requires init first. Returns 0 when no string resource has that name.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
