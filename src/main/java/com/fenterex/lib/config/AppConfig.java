/*
 * Static fields shared by the whole process and filled from the init response; the int switches
 * start at 0 by Java's default and the strings at null until they are set.
 */
package com.fenterex.lib.config;

/**
 * 初始化接口返回的开关（hide、red、update），0 为关闭，直到服务器打开
 */
public class AppConfig {
    /** hide.login：登录开关，0 时初始化走失败回调 */
    public static int loginEnabled;
    public static int giftEnabled;
    public static int rechargeEnabled;
    public static int ballEnabled;

    public static int giftSwitch;
    public static int moreSwitch;
    public static int mineSwitch;

    public static String updateMessage;
    public static String fileMd5;
    public static String downloadUrl;
    public static String updateType;
}
