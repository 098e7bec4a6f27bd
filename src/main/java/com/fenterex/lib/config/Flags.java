/*
 * portrait starts false as written, and any class may change either flag at any time.
 */
package com.fenterex.lib.config;

/**
 * Process-wide static switches. logEnabled starts false by Java's field default.
 */
public class Flags {

    public static boolean logEnabled;

    public static boolean portrait = false;

}
