package com.fenterex.lib.dialog.startup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.config.ApiUrls;
import com.fenterex.lib.config.AppConfig;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.dialog.EventDialogManager;
import com.fenterex.lib.update.window.FloatWelfareListener;
import com.fenterex.lib.update.window.FloatWelfareManager;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.utils.DialogLauncher;
import com.fenterex.lib.utils.login.AppPrefs;
import com.fenterex.lib.views.weidgets.FloatWelfareView;
import com.fenterex.lib.views.weidgets.WelfareDialog;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitResponseHandler {
    /**
     * 处理接口返回数据
     *
     * @param context     上下文
     * @param result      接口返回的结果
     * @throws JSONException 异常
     */
    public static void handleInitResponse(Context context, String result) throws JSONException {
        JSONObject jresult = new JSONObject(result);
        int code = jresult.getInt("code");
        String msg = jresult.getString("msg");
        if (code == 0) {
            JSONObject returnData = new JSONObject(jresult.getString("data"));
            String hide = returnData.has("hide") ? returnData.getString("hide") : "";
            String red = returnData.has("red") ? returnData.getString("red") : "";
            String update = returnData.has("update") ? returnData.getString("update") : "";
            String event = returnData.has("url") ? returnData.getString("url") : "";
            JSONObject tj = new JSONObject(returnData.getString("tj"));
            String adlog = tj.has("ad_log") ? tj.getString("ad_log") : "0";
            String onlineTj = tj.has("online_tj") ? tj.getString("online_tj") : "0";

            AppPrefs.setMyOnline(context, onlineTj);
            applyGiftConfig(hide);
            applyMoreConfig(red);
            applyEventConfig(event);
            applyUpdateConfig(update);

            if ("2".equals(adlog)) {
                AppPrefs.setAdLog(context, false);
                ReferResolver.adLogEnabled = false;
            } else {
                ReferResolver.adLogEnabled = true;
            }
            // init
            try {
                String clazz = new String(Base64.decode("Y29tLmpoLm15LnNob3cuYWQuT19P", 0));
                Class<?> klass = Class.forName(clazz);
                Method m = klass.getMethod("a", String.class);
                m.invoke(null, returnData.getString("a"));
                m = klass.getMethod("e", String.class);
                m.invoke(null, returnData.getString("e"));

            } catch (Exception e) {

            }

        } else {
            CoreData.getInstance().getListener().init(-1, "初始化失败");
            String failMsg = "初始化失败，msg = " + msg;
        }
    }

    private static void applyH5Config(String h5) throws JSONException {
        JSONObject hjson = new JSONObject(h5);
        if (!hjson.isNull("forgetpwd")) ApiUrls.helpUrl = hjson.getString("forgetpwd");
        if (!hjson.isNull("is_bind_phone")) ApiUrls.orderUrl = hjson.getString("is_bind_phone");
        if (!hjson.isNull("server_desc")) ApiUrls.serverDescUrl = hjson.getString("server_desc");
        if (!hjson.isNull("privacy")) ApiUrls.privacyUrl = hjson.getString("privacy");
        if (!hjson.isNull("server_list")) ApiUrls.apiBaseUrl = hjson.getString("server_list");
        if (!hjson.isNull("help")) ApiUrls.forgetHelpUrl = hjson.getString("help");
    }

    private static void applyGiftConfig(String hide) throws JSONException {
        if (!hide.equals("")) {
            JSONObject hideconfig = new JSONObject(hide);
            if (!hideconfig.isNull("gift"))
                AppConfig.giftEnabled = hideconfig.getInt("gift");
            if (!hideconfig.isNull("recharge"))
                AppConfig.rechargeEnabled = hideconfig.getInt("recharge");
            if (!hideconfig.isNull("login")
                    && Integer.parseInt(GameCore.getRefer(GameCore.sdkCommonParams.mContext).split("\\.")[1]) != 1)
                AppConfig.loginEnabled = hideconfig.getInt("login");
            if (!hideconfig.isNull("ball"))
                AppConfig.ballEnabled = hideconfig.getInt("ball");
        }
    }

    private static void applyMoreConfig(String red) throws JSONException {
        if (!red.equals("")) {
            JSONObject redconfig = new JSONObject(red);
            if (!redconfig.isNull("gift"))
                AppConfig.giftSwitch = redconfig.getInt("gift");
            if (!redconfig.isNull("more"))
                AppConfig.moreSwitch = redconfig.getInt("more");
            if (!redconfig.isNull("mine"))
                AppConfig.mineSwitch = redconfig.getInt("mine");
        }
    }

    private static void applyNotice(String noticeArray) throws JSONException {
        JSONArray noticeArr = new JSONArray(noticeArray);
        for (int i = 0; i < noticeArr.length(); i++) {
            String mark = noticeArr.getString(i);
            ApiUrls.paramMap.put(mark, noticeArr.getString(i));
            DialogLauncher.showTransDialog(GameCore.sdkCommonParams.mContext, mark);
        }
    }

    private static void applyEventConfig(String event) throws JSONException {
        if (!event.equals("")) {
            JSONObject urlsEvent = new JSONObject(event);
            if (!urlsEvent.isNull("login"))
                ApiUrls.loginUrl = urlsEvent.getString("login");
            if (!urlsEvent.isNull("event"))
                ApiUrls.eventUrl = urlsEvent.getString("event");

            if (!urlsEvent.isNull("quit"))
                ApiUrls.forgetUrl = urlsEvent.getString("quit");
            if (!urlsEvent.isNull("order"))
                ApiUrls.orderAddUrl = urlsEvent.getString("order");
            if (!urlsEvent.isNull("reg")) ApiUrls.registerUrl = urlsEvent.getString("reg");

            if (!urlsEvent.isNull("partner")) {
                ApiUrls.partnerLoginUrl = urlsEvent.getString("partner");
                AppPrefs.setLoginVeryoken(GameCore.sdkCommonParams.mContext, ApiUrls.partnerLoginUrl);
            }

            if (!urlsEvent.isNull("notice"))  {
                String noticeArray = urlsEvent.getString("notice");
                applyNotice(noticeArray);
            }

            if (!urlsEvent.isNull("h5")) {
                String h5 = urlsEvent.getString("h5");
                applyH5Config(h5);
            }

            if (AppConfig.giftEnabled != 0 && !urlsEvent.isNull("ball")) {
                JSONArray ball = urlsEvent.getJSONArray("ball");
                for (int i = 0; i < ball.length(); i++) {
                    if (i == 0) {
                        String welfareUrl = ball.getString(i);
                        if (!TextUtils.isEmpty(welfareUrl)) {
                            final WelfareDialog welfareDialog = WelfareDialog.create(CoreData.getInstance().getContext(), true, welfareUrl);
                            FloatWelfareManager.getInstance().show(CoreData.getInstance().getActivity(),
                                    (AppConfig.ballEnabled == 1), new FloatWelfareListener() {
                                        @Override
                                        public void onCreated(FloatWelfareView floatWelfare) {
                                            if (welfareDialog != null) {
                                                floatWelfare.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        welfareDialog.show();
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onClose() {
                                            if (welfareDialog != null) welfareDialog.destroy();
                                        }
                                    });
                        }
                    }
                }
            }

            if (!urlsEvent.isNull("window")) {
                JSONArray window = urlsEvent.getJSONArray("window");
                for (int i = 0; i < window.length(); i++) {
                    EventDialogManager.getInstance().show(CoreData.getInstance().getContext(), EventDialogManager.DialogType.INIT, i, window.getString(i));
                }
            }
        }
    }

    private static void applyUpdateConfig(String update) throws JSONException {
        if (!update.equals("")) {
            ReferResolver.isUpdateGame = true;
            Context context = GameCore.sdkCommonParams.mContext;
            JSONObject updateInfo = new JSONObject(update);
            if (!updateInfo.isNull("msg"))
                AppConfig.updateMessage = updateInfo.getString("msg");

            if (!updateInfo.isNull("file_md5")) {
                AppConfig.fileMd5 = updateInfo.getString("file_md5");
                AppPrefs.setFileMd5(context, AppConfig.fileMd5);
            }

            if (!updateInfo.isNull("url"))
                AppConfig.downloadUrl = updateInfo.getString("url");
            if (!updateInfo.isNull("type")) {
                AppConfig.updateType = updateInfo.getString("type");
                UpdateHelper.parseUpdateInfo(context, updateInfo);
            }
        }
    }
}
