/*
 * Lets the web view in a ProtocolDialog close it: closeWeb2 dismisses the dialog, while the title,
 * home and visibility callbacks do nothing.
 */
package com.fenterex;

import com.fenterex.lib.views.weidgets.ProgressWebView;

public class ProtocolCallback implements ProgressWebView.PageCallback {
    public final ProtocolDialog dialog;

    public ProtocolCallback(ProtocolDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void getWebTitle2(String title) {

    }

    @Override
    public void closeWeb2() {
        dialog.dismiss();
    }

    @Override
    public void backToHome2() {

    }

    @Override
    public void setVisible2() {

    }

    @Override
    public void setGone2() {

    }
}
