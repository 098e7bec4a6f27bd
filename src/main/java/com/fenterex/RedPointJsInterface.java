/*
 * JavaScript bridge method that lets a web page show or hide the red point on the floating welfare
 * view: 1 requests VISIBLE, 0 requests GONE, and any other value does nothing.
 */
package com.fenterex;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class RedPointJsInterface extends WebJsBridge {
    public RedPointJsInterface(NoticeDialog4 dialog, WebView mWebView, WebJsBridge.ContentViewCallback callback) {
        super(mWebView, callback);
    }

    @JavascriptInterface
    public void redPointImageIsIcon(int state){
        if(state==1){
            //显示
            FloatingWindowManager instance = FloatingWindowManager.getInstance();
            FloatWelfareView2 floatingView = instance.floatingView;
            if(floatingView!=null){
                View view = floatingView.redPoint;
                if (view != null) {
                    // Bridge calls arrive off the UI thread, so the change is posted to the red
                    // point's message queue; a missing floating view or red point skips it.
                    view.post(new VisibilityRunnable(floatingView,View.VISIBLE));
                }
            }
        }else if(state==0){
            //隐藏
            FloatingWindowManager instance = FloatingWindowManager.getInstance();
            FloatWelfareView2 floatingView = instance.floatingView;
            if(floatingView!=null){
                View view = floatingView.redPoint;
                if (view != null) {
                    view.post(new VisibilityRunnable(floatingView,View.GONE));
                }
            }
        }
    }
}
