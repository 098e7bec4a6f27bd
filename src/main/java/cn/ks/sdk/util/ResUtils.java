package cn.ks.sdk.util;

/**
 * The SDK's resource lookup; the shell's ResUtils holds the one implementation.
 */
public class ResUtils extends ks.sdk.common.utils.misc.ResUtils {
}
