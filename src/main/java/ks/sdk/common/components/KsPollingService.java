/*
 * Sends an online heartbeat: onStartCommand builds a request body from intent extras, and a
 * main-thread Runnable posts it to URL_ONLINE at once and then every minute until onDestroy
 * removes it. A new start replaces the body and restarts the cycle.
 */
package ks.sdk.common.components;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ks.sdk.common.abs.AbsChannelPersenterImpl;
import ks.sdk.common.abs.CommonParams;
import ks.sdk.common.api.CommonApis;
import ks.sdk.common.utils.misc.FLogger;

/**
 * 进入游戏后定时上报在线（心跳），停止服务即停止上报
 */
public class KsPollingService extends Service {
    public static final long INTERVAL_MS = 60 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on each start; every beat sends whichever body is current.
     */
    private JsonObject body;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            AbsChannelPersenterImpl.post(CommonApis.URL_ONLINE, body, new AbsChannelPersenterImpl.Callback() {
                @Override
                public void onSuccess(JsonElement data) {
                }

                @Override
                public void onFail(int code, String msg) {
                    FLogger.e("naf_sdk", "在线上报失败 " + msg);
                }
            });
            // Rescheduled whatever the request's result; failures are only logged.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            body = new JsonObject();
            body.addProperty("package_id", CommonParams.getInstance().getNafPackageId());
            body.addProperty("user_id", intent.getStringExtra("userId"));
            // 0 when the extra is missing.
            body.addProperty("channel_id", intent.getIntExtra("channelId", 0));
            body.addProperty("channel_name", intent.getStringExtra("channelName"));
            body.addProperty("channel_version", intent.getStringExtra("channelVersion"));
            // The extra must hold JSON text; Gson throws on malformed input.
            body.add("role", JsonParser.parseString(intent.getStringExtra("NafUserExtraData")));
            // Removing before posting keeps a repeated start from running two heartbeat chains.
            handler.removeCallbacks(beat);
            handler.post(beat);
        }
        // If the process is killed, the system does not recreate the service, so heartbeats stop
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(beat);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
