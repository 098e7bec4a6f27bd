/*
 * Opens a full-screen web view that loads ApiUrls.forgetHelpUrl with a timestamp parameter added.
 * It registers a JsBridge under the name "mengyou" so page scripts can dismiss the dialog, show it
 * or change whether it is cancelable. The back key steps back through the page history before it
 * closes the dialog.
 */
package com.fenterex.lib.views.weidgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.utils.JsBridge;
import com.fenterex.lib.utils.ToastUtil;

/**
 * 功能描述：联系客服对话框
 */
public class QaDialog extends Dialog {

	private ProgressWebView webView;
	private Activity activity;



	public QaDialog(Activity activity) {
		super(activity, android.R.style.Animation_Dialog);
		this.activity = activity;
	}

	/**
	 * 跳转微信
	 */
	private void goWeixin() {
		try{
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.setComponent(cmp);
			getContext().startActivity(intent);
			dismiss();
		}catch (Exception e){
			ToastUtil.toast(getContext(),"跳转微信失败，或未安装微信，请手动安装/打开微信");
		}
	}

	@Override
	public void onBackPressed() {
		if(webView!=null){
			if(webView.canGoBack()){
				webView.goBack();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new ProgressWebView(getContext(), null);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(webView, params);
		if(getWindow()!=null){
			// The window is also stretched to the full screen, since the content view's
			// match-parent params only fill the window it sits in.
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		}
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.addJavascriptInterface(new JsBridge(webView,new JsBridge.ContentViewCallback() {
			@Override
			public void dismiss() {
				QaDialog.this.dismiss();
			}

			@Override
			public void setCancelable(int state) {
				// State 1 makes the dialog non-cancelable; any other value makes it cancelable.
				QaDialog.this.setCancelable(state == 1 ? false : true);
			}

			@Override
			public void show() {
				QaDialog.this.show();
			}
		}), "mengyou");

		webView.setViewVisibilty(new ProgressWebView.ViewVisibilityCallback() {
			@Override
			public void setVisible() {

			}

			@Override
			public void setGone() {

			}

			@Override
			public void backToHome() {

			}

			@Override
			public void getWebTitle(String str) {

			}

			@Override
			public void closeWeb() {
				// Only page closing through the web view's callback acts, by dismissing the
				// dialog; the other callbacks do nothing.
				QaDialog.this.dismiss();
			}
		});


		String backUrl;
		// Only the part after the first "?" is checked. "a/b" becomes "a/b?lstime=<ms>" and
		// "a/b?x=1" becomes "a/b?x=1&lstime=<ms>". A query that already holds lstime= gets a
		// differently named timestamp parameter, so each opening uses a distinct URL.
		if (ApiUrls.forgetHelpUrl.split("\\?").length > 1) {
			if (!ApiUrls.forgetHelpUrl.split("\\?")[1].contains("lstime=")) {
				backUrl = ApiUrls.forgetHelpUrl + "&lstime=" + System.currentTimeMillis();
			} else {
				backUrl = ApiUrls.forgetHelpUrl + "&lstimelstime=" + System.currentTimeMillis();
			}
		} else {
			backUrl = ApiUrls.forgetHelpUrl + "?lstime=" + System.currentTimeMillis();
		}

		webView.setWebViewLoadUrl(backUrl,50,false);
	}
}
