/* Stand-in for the MSA device-id SDK's native loader (outside SDK): there is no native part to load here. */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static Context context;

    public static void InitEntry(Context appContext) {
        context = appContext;
    }
}
