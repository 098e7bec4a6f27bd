/*
 * Handles the reply to the startup request: the raw text goes to InitResponseHandler, and a code
 * of 0 either opens a splash dialog or goes straight on to launcher.initSdk(). When login is
 * enabled and the game data marks the splash as shown, the dialog's finish listener takes over and
 * initSdk is not called here. Any other code does nothing in this callback.
 */
package com.fenterex;

import android.content.Context;
import android.util.Log;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.model.init.GameData;

import java.util.Properties;

import org.json.JSONObject;
import com.fenterex.lib.dialog.startup.InitResponseHandler;
import com.fenterex.lib.utils.ErrorReporter;
import com.fenterex.lib.dialog.startup.SplashDialog;

public class InitCallback implements Callback {
    public final ActivityHolder launcher;
    public final Context context;

    public InitCallback(ActivityHolder launcher, Context context) {
        this.launcher = launcher;
        this.context = context;
    }

    @Override
    public void callback(String result) {
        try {

            InitResponseHandler.handleInitResponse(context, result);
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            if (code == 0) {
                ActivityHolder launcher = this.launcher;
                // Show the splash dialog instead when it is enabled
                if (com.fenterex.lib.config.AppConfig.loginEnabled != 0) {
                    GameData gameData = SdkState.gameData;
                    if (gameData != null && gameData.getIsSplashShow() == 1) {
                        SplashDialog splashDialog = new SplashDialog(launcher.context, 3);
                        splashDialog.setOnFinishListener(new PresenterHolder(launcher));
                        splashDialog.show();
                        return;
                    }
                }
                launcher.initSdk();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CoreData.getInstance().getListener().init(-1, "初始化请求异常");
            Properties properties = new Properties();
            properties.put("error", Log.getStackTraceString(e));
            properties.put("url", "");
            properties.put("type", "2");
            ErrorReporter.report(CoreData.getInstance().getContext(), properties);
        }
    }
}
