/*
 * Shows the remembered account with a loading animation and, after a 2000 ms delay, logs in again
 * in the background with the session's stored name and password. The isSwitched flag is shared by
 * the delayed start, switchAccount and cancelTask. Once set, the pending auto-login never starts
 * and a running one is cancelled. A failed or empty result makes the view switch accounts: it
 * clears the session and sends a synthetic tag-11 click to the shared listener.
 */
package cn.ks.sdk.ui.stackview;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ks.sdk.QianxiService;
import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.util.ResIdManger;

import java.util.concurrent.Executors;

public class AutoLoginView extends BaseStackView {

	private AsyncTask<Integer, Void, String> autoLoginTask;
	private Activity mContext;
	private View.OnClickListener listener;
	/**
	 * Set by switchAccount and cancelTask, and never cleared. Once true, autoLogin does nothing
	 * for the rest of this view's life.
	 */
	private boolean isSwitched;

	public AutoLoginView(final Activity context, View.OnClickListener listener) {
		super(context, "qianxi_login_auto");
		this.listener = listener;
		this.mContext = context;
		initView(context,listener);

		// The 2000 ms delay gives the user time to tap the switch-account link, which sets
		// isSwitched and stops the login from starting.
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				autoLogin(context);
			}
		}, 2000);

	}

	private void initView(Activity context, View.OnClickListener listener) {
		TextView userName = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_auto_username"));
		if(QianxiService.mSession != null){
			// Names longer than 12 characters are cut to the first 12 plus "...", so a
			// 15-character name shows as 12 characters and an ellipsis.
			userName.setText(QianxiService.mSession.userName.length() > 12 ? (QianxiService.mSession.userName.substring(0, 12) + "...") : QianxiService.mSession.userName);
		}
		ImageView loading = (ImageView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_loading_img"));
		// The cast requires the image in the layout to be an AnimationDrawable; otherwise
		// construction throws a ClassCastException.
		AnimationDrawable drawable = (AnimationDrawable) loading.getDrawable();
		drawable.start();
		TextView switchAccountView = (TextView) contentView.findViewById(ResIdManger.getResId(context, "id", "qianxi_login_auto_change_account"));

		switchAccountView.setTag(1);
		switchAccountView.setOnClickListener(listener);
	}

	public void autoLogin(Activity context) {
		if (!isSwitched) {
			autoLoginTask = new AutoLogin();
			// Each call creates a new cached thread pool just for this task, instead of using
			// AsyncTask's default serial executor.
			autoLoginTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}

	class AutoLogin extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// With no session it returns an empty string, which onPostExecute then passes to
			// dealLoginOrRegisterResult like any other response.
			if (QianxiService.mSession == null) return "";
			String result = ApiClient.getInstance(mContext).login(QianxiService.mSession.userName,QianxiService.mSession.password);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Code 6 marks this as auto-login. A false return, such as a failed login, moves the
			// user to the account switch flow.
			if(!dealLoginOrRegisterResult(6, mContext, result, listener)){
				switchAccount(mContext);
			}
		}
	}

	public void switchAccount(Activity context) {
		isSwitched = true;
		if (autoLoginTask != null)
			autoLoginTask.cancel(true);
		QianxiService.isLogin = false;
		// The session is cleared before autoLoadUser is called.
		QianxiService.mSession = null;
		QianxiService.autoLoadUser(context);
		// A detached View with tag 11 is clicked by code so that navigation goes through the same
		// listener branch as the login buttons tagged 11 in the register views.
		View view = new View(context);
		view.setTag(11);
		view.setOnClickListener(listener);
		view.performClick();
	}

	/**
	 * Stops any auto-login, pending or running, without the session reset or navigation that
	 * switchAccount performs.
	 */
	public void cancelTask() {
		isSwitched = true;
		if (autoLoginTask != null)
			autoLoginTask.cancel(true);
	}

}
