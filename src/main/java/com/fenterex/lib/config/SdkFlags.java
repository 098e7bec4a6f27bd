package com.fenterex.lib.config;

/**
 * Process-wide static switches. enabled starts false by Java's field default.
 */
public class SdkFlags {

    public static boolean enabled;

    public static boolean debug = false;

}
