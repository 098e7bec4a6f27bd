/*
 * Shows a payment page in a ProgressWebView and reports the outcome to the listener held by
 * CoreData. The url comes from the "url_web_pay" extra. The static ReferResolver.noticeShowing
 * flag is true from onCreate until onDestroy. Back presses first walk web history and only then
 * close the screen with a payment status.
 */
package com.fenterex.lib.views.activitys;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.config.Flags;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.WindowUtil;
import com.fenterex.lib.views.weidgets.ProgressWebView;

public class NoticeActivity extends Activity implements ProgressWebView.ViewVisibilityCallback {
	private String url;
	private ProgressWebView webView;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		WindowUtil.setupWindow(getWindow());
		setContentView(ResourceUtil.getLayoutId(this, "ls_notice_tp_dialog"));
		ReferResolver.noticeShowing = true;

		if (Flags.portrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		this.url = getIntent().getStringExtra("url_web_pay");
		this.webView = (ProgressWebView) this.findViewById(ResourceUtil.getId(this, "ls_notice_webview"));
		if (!TextUtils.isEmpty(this.url)) {
			this.webView.setActivity(this);
			this.loadUrl(this.url);
		} else {
			// With no url nothing is loaded, so the activity reports code -1 to the listener and
			// finishes. finish does not return from onCreate, so the line after the if still runs.
			ToastUtil.toast(this, "订单异常");
			CoreData.getInstance().getListener().paySuccess(-1, "Payment information is empty");
			this.finish();
		}
		this.webView.setViewVisibilty(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (this.webView != null) {
			this.webView.destroy();
		}
		ReferResolver.noticeShowing = false;
	}

	protected void onPause() {
		super.onPause();
		// Passing 0 for both animations suppresses the transition when the activity leaves the
		// foreground.
		this.overridePendingTransition(0, 0);
	}

	public void setVisible() {

	}

	public void setGone() {

	}

	public void getWebTitle(String title) {

	}

	public void backToHome() {

	}

	public void closeWeb() {
		this.finish();
	}

	public void loadUrl(String url) {
		if (this.webView != null) {
			this.webView.setWebViewLoadUrl(url);
		}
	}

	public void onBackPressed() {
		String currentUrl = this.webView.getUrl();
		// The local error page is never navigated back from; leaving it counts as a cancelled payment.
		// Before any page has loaded there is no url yet, and leaving reports -2.
		if (this.webView == null || !this.webView.canGoBack() || "file:///android_asset/link_net/networkError.html".equals(currentUrl)) {
			if (this.webView != null && !"file:///android_asset/link_net/networkError.html".equals(currentUrl)) {
				CoreData.getInstance().getListener().paySuccess(-2, "Unknown pay status");
			} else {
				CoreData.getInstance().getListener().payCancel();
			}
		} else {
			// Returning here keeps the activity open. Only with no history, or on the error page,
			// does control reach super.onBackPressed and close it. For example, after one link
			// click the first back returns to the previous page, and the second reports -2 and
			// closes.
			this.webView.goBack();
			return;
		}
		super.onBackPressed();
	}
}
