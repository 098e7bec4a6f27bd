/*
 * Wraps an UpdateDialog so that it can serve as both download host and tips listener.
 */
package com.fenterex;

public class UpdateCallbackHolder implements UpdateCallback, FileDownloader.DownloadHost, UpdateTipsDialog.TipsListener {
    public final UpdateDialog dialog;

    public UpdateCallbackHolder(UpdateDialog dialog) {
        this.dialog = dialog;
    }
}
