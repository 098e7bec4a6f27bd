package com.fenterex.lib.dialog.startup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.config.ChannelReader;
import com.fenterex.lib.config.Flags;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.SDKCommonParams;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.utils.DeviceInfo;
import com.fenterex.lib.utils.ZipString;
import com.fenterex.lib.utils.login.AppPrefs;

import java.util.Properties;

public class CoreInitializer {
	public Context context;
	public static GameData gameData;
	public static LSListener listener;
	public InitCallback callback;

	private void setDebugMode(boolean status) {
		Flags.logEnabled = status;
	}

	private void setPortrait(boolean status) {
		Flags.portrait = status;
	}

	public void init(Context context) {
		CoreData.getInstance().getUser();
		listener = CoreData.getInstance().getListener();
		CoreData.getInstance().setContext(context);

		if (context instanceof Activity) {
			CoreData.getInstance().setActivity((Activity) context);
		}

		Properties pro = DeviceInfo.loadProperties(context, "gamedata");
		gameData = GameData.inflactBean(context, pro);

		ApiUrls.init(pro.getProperty(ZipString.zipString2Json("UEsDBBQACAgIAAF7G1EAAAAAAAAAAAAAAAABAAAAMEvJKwYAUEsHCEHc7YIFAAAAAwAAAA=="),
				new String(Base64.decode("YmxpaWJsaWkuY29t", 0))).trim());

		if (gameData == null) {
			gameData = new GameData();
			gameData.setIsSplashShow(1);
			gameData.setUsePlatformExit(1);
		}

		// 为CoreData设置是否竖屏、debug
		if (gameData.getDebug() == 1) {
			setDebugMode(true);
		} else {
			setDebugMode(false);
		}
		if (gameData.getIsPortrait() == 1) {
			setPortrait(true);
		}

		CoreData.getInstance().setGameData(gameData);
		String refer = ChannelReader.readChannel(context);
		if (TextUtils.isEmpty(refer)) {
			refer = gameData.getRefer();
		}
        AppPrefs.setRefer(context, refer);
		// 初始化sdk
		GameCore.sdkCommonParams = new SDKCommonParams.Builder().setContext(context).setRefer(refer).build();
	}

	public void setCallback(InitCallback callback) {
		this.callback = callback;
	}

	public interface InitCallback {
		void onInitSuccess();
		void onInitFailure();
	}
}
