package com.fenterex.lib.config;

/**
 * Process-wide static switches. enabled starts false by Java's field default.
 */
public class Flags {

    public static boolean enabled;

    public static boolean debug = false;

}
