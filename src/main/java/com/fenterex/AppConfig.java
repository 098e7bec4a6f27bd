/*
 * Static holder for app-wide strings: a translations map, a fallback key/value pair that starts as
 * empty strings, and a run of plain uiText slots that any class in the package can read or write.
 * Because every member is static and public, all callers share one copy of this state.
 */
package com.fenterex;

import java.util.HashMap;

public class AppConfig {

    /**
     * A single shared map, so every caller sees the same entries whatever order they write them
     * in.
     */
    public static HashMap<String, String> translations = new HashMap<>();

    public static String fallbackKey = "";
    public static String fallbackValue = "";
    public static String uiText01;
    public static String uiText02;
    public static String uiText03;
    public static String uiText04;
    public static String uiText05;
    public static String uiText06;
    public static String uiText07;
    public static String uiText08;
    public static String uiText09;
    public static String uiText10;
    public static String uiText11;
    public static String uiText12;
    public static String uiText13;
    public static String uiText14;
    public static String uiText15;
    public static String uiText16;
    public static String uiText17;
    public static String uiText18;
    public static String uiText19;
    public static String uiText20;
    public static String uiText21;
    public static String uiText22;
    public static String uiText23;
    public static String uiText24;
    public static String uiText25;
    public static String uiText26;
    public static String uiText27;
    public static String uiText28;
    public static String uiText29;
    public static String uiText30;
    public static String uiText31;
    public static String uiText32;

    /**
     * Returns its argument unchanged, including null.
     */
    public static String identity(String value) {
        return value;
    }
}
