package com.fenterex.lib.views.weidgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenterex.lib.utils.ResourceUtil;
import com.fenterex.lib.utils.WindowUtil;

public class ProgressDialog extends Dialog {
	private CharSequence mMessage;
	TextView textView;
	private Context context;
	public ProgressDialog(Context context) {
		// The public constructor always applies the LSDialogStyle.Progress style.
		this(context, ResourceUtil.getStyle(context,"LSDialogStyle.Progress"));
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setAttributes(params);
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(ResourceUtil.getLayout(context,"ls_progress_dialog"), null);
		// textView stays null until onCreate runs.
		textView=(TextView) view.findViewById(ResourceUtil.getId(context,"ls_tv_msg"));
		// A message set before creation, as the show helpers do, is applied now.
		setMessage(mMessage);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(view, layoutParams);
	}
	ProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	ProgressDialog(Context context, boolean cancelable,
                   DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context=context;
	}
	/**
	 * Helper method to create and display a progress dialog.
	 *
	 * @param context
	 *            the parent context
	 * @param resId
	 *            the string resource of the message that the progress dialog will display
	 * @return a ProgressDialog instance
	 */
	public static ProgressDialog show(Context context, int resId){
		// The message is resolved from the resource id, and the dialog is not cancelable.
		String message=context.getResources().getString(resId);
		return show(context, message, false);
	}
	/**
	 * Helper method to create and display a progress dialog.
	 *
	 * @param context
	 *            the parent context
	 * @param message
	 *            the message that the progress dialog will display
	 * @return a ProgressDialog instance
	 */
	public static ProgressDialog show(Context context, CharSequence message){
		return show(context, message,false);
	}
	/**
	 * Helper method to create and display a progress dialog.
	 *
	 * @param context
	 *            the parent context
	 * @param message
	 *            the message that the progress dialog will display
	 * @param cancelable
	 *            whether or not the dialog will be cancelable.
	 * @return a ProgressDialog instance
	 */
	public static ProgressDialog show(Context context, CharSequence message,
									  boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
	/**
	 * The message is always stored. It reaches the view only when it is non-empty and textView
	 * already exists, so an empty message leaves the current text as it is; onCreate applies the
	 * stored one.
	 */
	public void setMessage(CharSequence message) {
		mMessage = message;
		if(!TextUtils.isEmpty(message)&&textView!=null){
			textView.setText(mMessage);
		}
	}
	@Override
	public void show() {
		// WindowUtil steps bracket super.show(): prepare runs before the window is shown, adjust
		// and finish run after it.
		WindowUtil.prepareWindow(getWindow());
		super.show();
		WindowUtil.adjustWindow(getWindow());
		WindowUtil.finishWindow(getWindow());
	}
}
