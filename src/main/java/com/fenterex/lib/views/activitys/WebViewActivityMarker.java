/*
 * Immutable pair of a WebViewActivity and a url, exposed as a BaseCommonWebView.Marker.
 */
package com.fenterex.lib.views.activitys;

import com.fenterex.lib.views.weidgets.BaseCommonWebView;

public class WebViewActivityMarker implements BaseCommonWebView.Marker {
    public final WebViewActivity activity;
    public final String url;

    public WebViewActivityMarker(WebViewActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
}
