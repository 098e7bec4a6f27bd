/*
 * Builds and shows an AlertDialog in which the meaning of a, b and c depends on the type passed to
 * show. Button taps go to the listener's clickConfirm or clickCancel, and every close goes to
 * onDismiss. Each call to show builds a new dialog, so two calls stack two dialogs.
 */
package ks.sdk.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ks.sdk.common.abs.innercallbacks.IDialogListener;
import ks.sdk.common.utils.misc.ResUtils;

/**
 * 通用提示框。show(type)：
 * 1 公告（标题 a，内容 b，一个确定按钮）；
 * 3 退出（内容 a，b 为取消按钮 -> clickCancel，c 为确认按钮 -> clickConfirm）；
 * 4 更新（内容 a，b 为确认按钮 -> clickConfirm，c 为取消按钮 -> clickCancel，不可取消）。
 * 关闭时回调 onDismiss。
 */
public class NoticeDialog {
    private final Activity activity;
    private final String a;
    private final String b;
    private final String c;
    private final IDialogListener listener;

    public NoticeDialog(Activity activity, String a, String b, String c, IDialogListener listener) {
        this.activity = activity;
        this.a = a;
        this.b = b;
        this.c = c;
        this.listener = listener;
    }

    /**
     * Each call creates a new handler that forwards the tap to clickConfirm. With a null listener,
     * the tap only closes the dialog.
     */
    private DialogInterface.OnClickListener confirm() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) listener.clickConfirm();
            }
        };
    }

    private DialogInterface.OnClickListener cancel() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) listener.clickCancel();
            }
        };
    }

    /**
     * Any type other than 1 or 3 falls into the last branch, so type 4, and also 0 or 2, gives the
     * non-cancelable two-button layout.
     */
    public void show(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (type == 1) {
            // The button label comes from the string resource named ks_base_Confirm. ResUtils must
            // be initialised first, and if no resource has that name the id is 0 and getString
            // throws.
            builder.setTitle(a).setMessage(b)
                    .setPositiveButton(activity.getString(ResUtils.getInstance().getStringResByName("ks_base_Confirm")), confirm());
        } else if (type == 3) {
            // b labels the negative (cancel) button and c the positive (confirm) button, and the
            // back key can still close the dialog.
            builder.setMessage(a).setNegativeButton(b, cancel()).setPositiveButton(c, confirm());
        } else {
            // Here the roles are swapped: b confirms and c cancels. setCancelable(false) stops the
            // back key and outside touches from closing the dialog.
            builder.setMessage(a).setPositiveButton(b, confirm()).setNegativeButton(c, cancel()).setCancelable(false);
        }
        // Button taps also dismiss the dialog, so a confirm tap gives clickConfirm first and then
        // onDismiss.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onDismiss();
            }
        });
        builder.create().show();
    }
}
