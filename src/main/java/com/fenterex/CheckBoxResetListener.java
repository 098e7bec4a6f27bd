/*
 * Unchecks the held check box each time the popup window this listener is attached to is
 * dismissed.
 */
package com.fenterex;

import android.widget.CheckBox;
import android.widget.PopupWindow;

public class CheckBoxResetListener implements PopupWindow.OnDismissListener {
    public final CheckBox checkBox;
    public CheckBoxResetListener(AccountListPopup accountListPopup, CheckBox checkBox) {
        this.checkBox = checkBox;
    }
    @Override
    public void onDismiss() {
        // A null box is allowed; dismissal then changes nothing.
        if (this.checkBox != null) {
            this.checkBox.setChecked(false);
        }
    }
}
