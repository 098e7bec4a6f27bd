/*
 * Notice popup that shows a remote image with a close button. Tapping the image dismisses the
 * dialog, reports a notice log through ApiClient, then opens the notice URL from
 * QianxiService.initResult, either in an outside viewer or in WebviewPageActivity.
 */
package cn.ks.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.ks.sdk.QianxiService;
import cn.ks.sdk.WebviewPageActivity;
import cn.ks.sdk.api.ApiClient;

class NoticeAdDialog extends Dialog {

	/**
	 * imageUrl is the image to load. The click target comes from the notice in
	 * QianxiService.initResult, not from this parameter. title and content are not used here.
	 */
	public NoticeAdDialog(final Context context, String imageUrl, String title, String content) {
		super(context);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View root = LayoutInflater.from(context).inflate(ResIdManger.getResId(context, "layout", "qianxi_notice_ad"), null);
		
		
		ImageView close = (ImageView) root.findViewById(ResIdManger.getResId(context, "id", "qianxi_notice_ad_close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
			}
		});

		ImageView img = (ImageView) root.findViewById(ResIdManger.getResId(context, "id", "qianxi_notice_ad_img"));
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					dismiss();
				}
				// QianxiService.initResult and its notice must be set by the time the image is
				// tapped, or these calls throw.
				ApiClient.getInstance(context).sendNoticeLog(1, QianxiService.initResult.getInitNotice().getId(), 0);
				// urlType "1" hands the URL to any app that handles ACTION_VIEW; every other
				// value, including null, loads it in WebviewPageActivity with flag 1.
				if ("1".equals(QianxiService.initResult.getInitNotice().getUrlType())) {
					Uri uri = Uri.parse(QianxiService.initResult.getInitNotice().getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, WebviewPageActivity.class);
					intent.putExtra("webview_url", QianxiService.initResult.getInitNotice().getUrl());
					intent.putExtra("flag", 1);
					context.startActivity(intent);
				}

			}
		});
		// A failed image request is only printed, so the dialog is still built and can show
		// without its picture.
		try {
			ApiClient.getInstance(context).getNetBitmap(imageUrl, img);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setContentView(root);
	}

}
