/*
 * Runnable that dismisses one NoticeDialog4 when run.
 */
package com.fenterex;

public final class DismissRunnable implements Runnable {
    public final NoticeDialog4 dialog;
    public DismissRunnable(NoticeDialog4 dialog) {
        this.dialog = dialog;
    }
    @Override
    public void run() {
        this.dialog.dismiss();
    }
}
