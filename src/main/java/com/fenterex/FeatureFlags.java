/*
 * Holds two process-wide static boolean flags, false until some code sets them.
 */
package com.fenterex;

public class FeatureFlags {
    public static boolean logEnabled;
    public static boolean debugEnabled;
}
