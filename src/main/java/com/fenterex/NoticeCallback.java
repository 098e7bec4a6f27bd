package com.fenterex;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.config.ApiUrls;

/**
 * Lets web page script control a NoticeDialog3: its cancelability, showing it, and dismissing it,
 * with a pending payment page opened on dismiss.
 */
public class NoticeCallback implements WebJsBridge.ContentViewCallback {
    public final NoticeDialog3 dialog;

    public NoticeCallback(NoticeDialog3 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void setCancelable(int canCancel) {
        // Only the value 1 makes the dialog non-cancelable. Any other value allows cancelling.
        dialog.setCancelable(canCancel != 1);
    }


    @Override
    public void show() {
        // A registration dialog that has not yet been shown is only flagged as shown here instead
        // of being displayed.
        if (dialog.isRegDialog && !dialog.isRegShow) {
            NoticeDialog3.setRegShow(dialog, true);
        }else {
            dialog.show();
        }

    }

    @Override
    public void dismiss() {
        // The order-go flag is cleared before the payment notice opens, so a second dismiss does
        // not open it again.
        if (dialog.isOrderDialog && dialog.isOrderGo) {
            NoticeDialog3.setOrderGo(dialog, false);
            DialogHelper2.openNotice(CoreData.getInstance().getContext(), ApiUrls.payUrl);
            ReferResolver.isPayOpened = true;
        }

        dialog.dismiss();

    }

}
