/*
 * Callback for a dialog's outcomes: confirm click, cancel click or dismissal.
 */
package ks.sdk.common.abs.innercallbacks;

public interface IDialogListener {
    void clickConfirm();

    void clickCancel();

    void onDismiss();
}
