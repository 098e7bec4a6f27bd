package cn.ks.sdk.util;

/**
 * The SDK's JSON helper; the shell's GsonUtil holds the one implementation.
 */
public class GsonUtil extends ks.sdk.common.utils.misc.GsonUtil {
}
