/*
 * Shows a notice whose title and content come from the fragment arguments, then tells an optional
 * listener each time the dialog goes away.
 */
package ks.sdk.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import ks.sdk.common.bean.InitNoticeInfo;

/**
 * 登录公告，参数 LoginNoticeInfo；关闭时回调 onCancelListener
 */
public class LoginNoticeDialog extends DialogFragment {
    private onCancelListener cancelListener;

    public void setOnCancelListener(onCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold an InitNoticeInfo under "LoginNoticeInfo". With no arguments, or
        // no such entry, this line throws NullPointerException.
        InitNoticeInfo info = (InitNoticeInfo) getArguments().getSerializable("LoginNoticeInfo");
        return new AlertDialog.Builder(getActivity())
                .setTitle(info.getTitle())
                .setMessage(info.getContent())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * onDismiss runs for the OK button, the back key and outside touches alike, so the listener
     * fires on every close, not only on a cancel.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * Adds the fragment even after state has been saved, at the cost of possibly losing it on
     * restore.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    public interface onCancelListener {
        void onCancel();
    }
}
