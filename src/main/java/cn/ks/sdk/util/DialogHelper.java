/*
 * Builds and shows the SDK's own dialogs, and returns the progress dialog so the caller can
 * dismiss it later.
 */
package cn.ks.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows the package's own dialogs: the progress dialog and the init notice.
 */
public class DialogHelper {
    public static Dialog showProgress(Context context, String message, boolean cancelable) {
        final MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Any dismissal, by the caller or by cancelling, stops the animation, so the caller never
        // needs a separate stop call.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog.stopAnimation();
            }
        });
        dialog.show();
        // The animation starts only after show has been called.
        dialog.startAnimation();
        return dialog;
    }

    public static void showNoticeAd(Context context, String imageUrl, String title, String content) {
        new NoticeAdDialog(context, imageUrl, title, content).show();
    }
}
