/*
 * Builds a one-button alert that lists the guide contacts saved through AbsChannelPersenterImpl,
 * with one labelled line for each non-empty value. It shows the alert through a fragment
 * transaction that tolerates state loss. The saved info is read again each time the dialog is
 * created, so the text always matches what was saved last.
 */
package ks.sdk.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;

import ks.sdk.common.abs.AbsChannelPersenterImpl;
import ks.sdk.common.bean.GuideInfo;

/**
 * 引导弹窗：微信公众号、QQ 群、QQ 客服（读取 persenter 保存的引导信息）
 */
public class GuideDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When nothing has been saved, info is null and the alert shows an empty message with only
        // the OK button.
        GuideInfo info = AbsChannelPersenterImpl.readGuideInfo(getActivity());
        StringBuilder text = new StringBuilder();
        if (info != null) {
            line(text, "微信公众号：", info.getWechat_official_account());
            line(text, "QQ群：", info.getQq_group_account());
            line(text, "QQ客服：", info.getQq_customer_account());
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Appends "label + value" only when the value is non-empty, and puts a newline before every
     * line but the first. With only a QQ group set, the result is the single line "QQ群：" plus that
     * value, with no leading newline.
     */
    private static void line(StringBuilder text, String label, String value) {
        if (!TextUtils.isEmpty(value)) {
            text.append(text.length() > 0 ? "\n" : "").append(label).append(value);
        }
    }

    /**
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state,
     * but the dialog may then be missing when the activity is restored.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
