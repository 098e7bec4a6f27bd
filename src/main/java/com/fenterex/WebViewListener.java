/*
 * Page callback for a NoticeDialog4's web view that ignores every event except a close request,
 * which dismisses the dialog.
 */
package com.fenterex;

import com.fenterex.lib.views.weidgets.ProgressWebView;

public class WebViewListener implements ProgressWebView.PageCallback {
    public final NoticeDialog4 dialog;
    public WebViewListener(NoticeDialog4 dialog) {
        this.dialog = dialog;
    }
    @Override
    public void setVisible2() {
    }
    @Override
    public void setGone2() {
    }
    @Override
    public void getWebTitle2(String title) {
    }
    @Override
    public void backToHome2() {
    }
    /**
     * Visibility, title and home events leave the dialog untouched; only this one acts.
     */
    @Override
    public void closeWeb2() {
        this.dialog.dismiss();
    }
}
