/*
 * Reports whether guide info has been saved.
 */
package ks.sdk.common.utils.misc;

import android.app.Activity;

import ks.sdk.common.abs.AbsChannelPersenterImpl;

/**
 * 引导弹窗工具：个人中心的礼包按钮通过反射询问是否有可显示的引导信息
 */
public class GuideDialogUtils {

    /** 保存过引导信息（公众号、QQ 群、QQ 客服）时为 true，此时可打开 GuideDialog */
    public static boolean toGuideDialog(Activity activity) {
        // Only checks for null. Saved info with all three values empty still returns true, and
        // GuideDialog then shows an empty message.
        return AbsChannelPersenterImpl.readGuideInfo(activity) != null;
    }
}
