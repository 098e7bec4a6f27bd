package com.fenterex.lib.dialog.startup;

import android.content.Context;
import android.util.Log;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.config.AppConfig;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.UserApi;
import com.fenterex.lib.utils.ErrorReporter;
import com.fenterex.lib.utils.login.AppPrefs;

import java.util.Properties;

import org.json.JSONObject;

public class SdkInitializer extends CoreInitializer {
	private static SdkInitializer instance;
	/** Set when a startup request starts; GameCore clears it before each init and runs init once. */
	public Boolean initResult;

	private static SdkInitializer ensureInstance() {
		synchronized (SdkInitializer.class) {
			if (instance == null) {
				instance = new SdkInitializer();
			}
		}
		return instance;
	}

	private synchronized void notifyInitResult(LSListener listener) {
		// 登录关闭时回调失败
		if (AppConfig.loginEnabled == 0) {
			callback.onInitFailure();
		} else {
			callback.onInitSuccess();
		}
	}

	public static SdkInitializer getInstance() {
		return instance == null ? ensureInstance() : instance;
	}

	private static void reportError(Throwable error) {
		Properties error_output = new Properties();
		String info = Log.getStackTraceString(error);
		error_output.put("error", info);
		error_output.put("url", "");
		error_output.put("type", "2");
		ErrorReporter.report(CoreData.getInstance().getContext(), error_output);
	}

	private void showSplashThenNotify() {
		if (AppConfig.loginEnabled != 0 && gameData != null && gameData.getIsSplashShow() == 1) {
			SplashDialog splashDialog = new SplashDialog(context, 3);
			splashDialog.setOnFinishListener(new SplashDialog.OnFinishListener() {
				@Override
				public void onFinish() {
					notifyInitResult(listener);
				}
			});
			splashDialog.show();
		} else {
			notifyInitResult(listener);
		}
	}

	private void requestInit(final Context context) {
		UserApi.getInstance().reportDeviceInfo(context, new Callback() {
			@Override
			public void callback(String result) {
				String printable = "result " + result;
				try {
					InitResponseHandler.handleInitResponse(context, result);
					JSONObject rootObject = new JSONObject(result);
					int code = rootObject.getInt("code");
					if (code == 0) {
						showSplashThenNotify();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CoreData.getInstance().getListener().init(-1, "初始化请求异常");
					reportError(e);
				}
			}
		});
	}

	public void start(Context context) {
		AppPrefs.setFloatState(context, 1);

		this.context = context;
		initResult = Boolean.TRUE;
		super.init(context);
		requestInit(context);
	}
}
