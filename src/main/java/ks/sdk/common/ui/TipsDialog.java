/*
 * Collects a title, up to three content parts, button texts and a confirm listener through
 * setters. show then joins the non-empty parts into one message, builds the AlertDialog and keeps
 * it so dismiss can close it later. The setters must be called before show, because later changes
 * do not reach a dialog that is already shown. cancelable and showCancel are fixed at
 * construction.
 */
package ks.sdk.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 提示框：标题、三段内容、一个操作按钮，可选取消按钮
 */
public class TipsDialog {
    private final Activity activity;
    private final boolean cancelable;
    private final boolean showCancel;
    private String title;
    private String content;
    private String content1;
    private String content2;
    private String actionText;
    private String cancelText;
    private TipsActionListener listener;
    /**
     * Holds the dialog built by the latest show and stays null until show runs. A second show
     * replaces it, so dismiss only reaches the newest dialog.
     */
    private AlertDialog dialog;

    /**
     * @param cancelable 能否点外部或返回键关闭
     * @param showCancel 是否显示取消按钮
     */
    public TipsDialog(Activity activity, boolean cancelable, boolean showCancel) {
        this.activity = activity;
        this.cancelable = cancelable;
        this.showCancel = showCancel;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setContentText(String content) {
        this.content = content;
    }

    public void setContent1Text(String content1) {
        this.content1 = content1;
    }

    public void setContent2Text(String content2) {
        this.content2 = content2;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOnConfirmListener(TipsActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        StringBuilder message = new StringBuilder();
        // Joins the parts with newlines and skips null or empty ones. For example, content "A",
        // content1 "" and content2 "C" give "A\nC".
        for (String part : new String[]{content, content1, content2}) {
            if (!TextUtils.isEmpty(part)) {
                message.append(message.length() > 0 ? "\n" : "").append(part);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message.toString())
                .setCancelable(cancelable)
                .setPositiveButton(actionText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Without a listener, the action button only closes the dialog.
                        if (listener != null) listener.onConfirm();
                    }
                });
        if (showCancel) {
            // The cancel button has no click handler, so the listener is never told about a
            // cancel; it just closes the dialog.
            builder.setNegativeButton(cancelText, null);
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Does nothing when show has not run yet.
     */
    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public interface TipsActionListener {
        void onConfirm();
    }
}
