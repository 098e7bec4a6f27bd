/*
 * Starts the MSA identifier lookup. Any throwable from it becomes one fixed error code, so callers
 * always get an int back.
 */
package ks.sdk.common.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;

/**
 * 调用 MSA SDK 获取 OAID。返回 0 表示结果会通过 OnSupport 回调；否则返回 MSA 的错误码（1008610~1008615）。
 */
public class MiitHelper {
    /** 反射调用出错 */
    private static final int REFLECT_CALL_ERROR = 1008615;

    public static int CallFromReflect(Context context, IIdentifierListener listener) {
        try {
            return MdidSdkHelper.InitSdk(context, true, listener);
        } catch (Throwable e) {
            // Catches Throwable, not just Exception, so a NoClassDefFoundError from an absent MSA
            // library also maps to this code.
            return REFLECT_CALL_ERROR;
        }
    }
}
