/*
 * Reloads a ProgressWebView's current URL on every finger-down touch, passing 200 and false to
 * setWebViewLoadUrl, then forwards the event to the web view.
 */
package com.fenterex;

import android.view.MotionEvent;
import android.view.View;

import com.fenterex.lib.views.weidgets.ProgressWebView;

public class TouchRetryListener implements View.OnTouchListener {
    public final ProgressWebView webView;

    public TouchRetryListener(ProgressWebView progressWebView) {
        this.webView = progressWebView;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.webView.setWebViewLoadUrl(this.webView.webViewUrl, 200, false);
        }
        // The web view's own handling result decides whether the touch counts as consumed.
        return this.webView.onTouchEvent(motionEvent);
    }
}
