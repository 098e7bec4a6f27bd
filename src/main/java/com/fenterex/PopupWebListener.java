/*
 * Connects a NoticeDialog3 to its web view's page callbacks: a close request from the page
 * dismisses the dialog, and every other callback is ignored.
 */
package com.fenterex;

import com.fenterex.lib.views.weidgets.ProgressWebView;

public class PopupWebListener implements ProgressWebView.PageCallback {
    public final NoticeDialog3 popup;

    public PopupWebListener(NoticeDialog3 popup) {
        this.popup = popup;
    }

    @Override
    public void backToHome2() {
    }

    @Override
    public void closeWeb2() {
        popup.dismiss();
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
}
