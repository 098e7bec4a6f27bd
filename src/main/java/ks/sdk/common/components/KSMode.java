/*
 * Global mutable switches, defaulting to logs off and online mode on.
 */
package ks.sdk.common.components;

/**
 * 运行模式：SHOW_LOG 打开渠道 sdk 日志，ON_LINE 为正式环境
 */
public class KSMode {
    public static boolean SHOW_LOG = false;
    public static boolean ON_LINE = true;
}
