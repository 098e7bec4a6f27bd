/*
 * Forwards ProgressWebView page callbacks to a FloatMenuActivity: the page title fills a title
 * TextView, the back image is shown or hidden, and going home sets the activity's home flag. Views
 * are looked up by resource name on each call, and closeWeb2 does nothing.
 */
package com.fenterex;

import android.view.View;
import android.widget.TextView;

import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;
import com.fenterex.lib.views.weidgets.ProgressWebView;
import com.fenterex.lib.utils.ResourceUtil;

public class WebProgressListener implements ProgressWebView.PageCallback {
    public final FloatMenuActivity activity;

    @Override
    public void getWebTitle2(final String title) {
        // Only the title view is null-checked; the back-image methods assume ls_img_webview_back
        // exists in the layout.
        TextView titleView = (TextView) activity.findViewById(ResourceUtil.getId(activity, "ls_text_webview_title"));
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void backToHome2() {
        FloatMenuActivity.setOnHome(activity, true);
    }

    @Override
    public void closeWeb2() {
    }

    @Override
    public void setVisible2() {
        activity.findViewById(ResourceUtil.getId(activity, "ls_img_webview_back")).setVisibility(View.VISIBLE);
    }

    @Override
    public void setGone2() {
        activity.findViewById(ResourceUtil.getId(activity, "ls_img_webview_back")).setVisibility(View.GONE);
    }

    public WebProgressListener(FloatMenuActivity activity) {
        this.activity = activity;
    }
}
