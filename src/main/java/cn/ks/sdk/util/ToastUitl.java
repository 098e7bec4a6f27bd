/*
 * Passes the message straight to the lib's ToastUtil.toast, which does all the showing.
 */
package cn.ks.sdk.util;

import android.content.Context;

import com.fenterex.lib.utils.ToastUtil;

/**
 * Short toasts, shown on the main thread.
 */
public class ToastUitl {
    public static void ToastMessage(Context context, String message) {
        ToastUtil.toast(context, message);
    }
}
