/*
 * Reports how long the player stays online to the server at a fixed interval. onCreate derives
 * that interval from a stored preference and registers a receiver for three actions.
 * onStartCommand reads game info JSON from the intent extras. When the event is entering role
 * info, it records the start time, reports once and schedules reportTask, which repeats every
 * delayMillis. The receiver toggles running or cancels the task. onDestroy unregisters the
 * receiver and drops pending ticks.
 */
package com.fenterex.lib.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fenterex.lib.http.Callback;
import com.fenterex.lib.http.UserApi;
import com.fenterex.lib.model.LSEventData;
import com.fenterex.lib.utils.Logger;
import com.fenterex.lib.utils.login.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现上报在线时长的服务
 */
public class OnlineService extends Service {
    /**
     * While this stays 0, onStartCommand starts nothing and reportTask never reschedules itself.
     */
    private long delayMillis = 0;
    public boolean running = false;

    private String gameInfoString = "";//游戏示例信息
    private JSONObject gameInfo;
    private StatusReceiver receiver = null;

    private long startTime = 0; //开始计时时间
    private long lastReportTime = 0; //上次上报时间
    private long currentTime = 0; //当前计时
    /**
     * handleMessage compares this value against the difference of two currentTime readings, and
     * those are in seconds.
     */
    private long maxIntervalSeconds = 60000; //最大的上报间隔秒数

    /**
     * The default of 5 is not above 40, so without a stored preference delayMillis stays 0.
     */
    private int configValue = 5;

    private int delayMinutes;

    private Handler handler;


    /**
     * Periodic tick that reschedules itself every delayMillis and reports while running is true.
     * While running is false (after STOP) it only keeps its schedule, so START resumes the reports.
     */
    private Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // Times are whole seconds. reportOnlineTime sends this value and startTime as
                // strings.
                currentTime = System.currentTimeMillis() / 1000;
                reportOnlineTime();
            }
            if (delayMillis > 0) {
                // The chain continues only through this repost. Removing reportTask's callbacks
                // ends it.
                getHandler().postDelayed(reportTask, delayMillis);
            }
        }
    };

    private void reportOnlineTime() {
        // gameInfo stays null until a valid start arrives, so nothing is sent before that.
        if (gameInfo != null) {
            UserApi.getInstance().reportOnlineTime(this, gameInfo, currentTime + "", startTime + "", new Callback() {
                @Override
                public void callback(String result) {
                    Logger.i("Onlineon：在线时长请求提交成功");
                }
            });
        }
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The previous reading becomes lastReportTime, and a report is sent only when
                    // the gap exceeds maxIntervalSeconds. Returning false lets the Handler go on
                    // to its own handleMessage.
                    lastReportTime = currentTime;
                    currentTime = System.currentTimeMillis() / 1000;
                    if (currentTime - lastReportTime > maxIntervalSeconds) {
                        reportOnlineTime();
                    }
                    return false;
                }
            });
        }
        return handler;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String online = AppPrefs.getMyOnline(this);
        if (!"".equals(online)) {
            // For example, 41 gives 5 minutes (300000 ms) and 43 gives 15 minutes (900000 ms).
            // Values of 40 or less leave delayMillis at 0. parseInt throws NumberFormatException
            // on a non-numeric value, and nothing here catches it.
            configValue = Integer.parseInt(online);
            if (configValue > 40) {
                delayMinutes = 5 + (configValue - 41) * 5;
                delayMillis = delayMinutes * 60 * 1000;
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ONLINE.SERVICE.BROADCAST");
        intentFilter.addAction("ONLINE.SERVICE.STOP");
        intentFilter.addAction("ONLINE.SERVICE.START");
        receiver = new StatusReceiver();
        // The receiver is registered once here, and onDestroy unregisters it.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // This removes any pending tick so no report runs after the service is gone.
        getHandler().removeCallbacks(reportTask);
    }

    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // STOP only clears running, so the pending ticks keep their schedule and report nothing.
            // BROADCAST also cancels that tick. In both cases the empty message runs the final
            // interval check.
            if ("ONLINE.SERVICE.BROADCAST".equals(intent.getAction()) || "ONLINE.SERVICE.STOP".equals(intent.getAction())) {
                running = false;
                if ("ONLINE.SERVICE.BROADCAST".equals(intent.getAction())) {
                    getHandler().removeCallbacks(reportTask);
                }
                getHandler().sendEmptyMessage(0);
            } else if ("ONLINE.SERVICE.START".equals(intent.getAction())) {
                // START only sets the flag; the next pending tick reports again. After BROADCAST no
                // tick is pending, so reporting stays off.
                running = true;
            }
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // If the intent or its extras are null, the outer catch swallows the exception and the
            // start is ignored.
            Bundle bundle = intent.getExtras();
            gameInfoString = bundle.getString("gameInfo", "");
            // running becomes true here even when eid turns out not to be the enter-role event.
            if (gameInfoString != null && !"".equals(gameInfoString) && delayMillis > 0) {
                running = true;
                try {
                    gameInfo = new JSONObject(gameInfoString);
                    // getInt throws JSONException if eid is missing, which is caught below.
                    // gameInfo has already been replaced by then.
                    if (LSEventData.EVENT_ENTER_ROLEINFO == gameInfo.getInt("eid")) {
                        startTime = System.currentTimeMillis() / 1000;
                        reportOnlineTime();
                        // A later eid 32 start replaces the pending tick instead of adding a chain.
                        getHandler().removeCallbacks(reportTask);
                        getHandler().postDelayed(reportTask, delayMillis);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * This class repeats StatusReceiver's logic, but onCreate registers only a StatusReceiver.
     */
    public class DuplicateStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ONLINE.SERVICE.BROADCAST".equals(intent.getAction()) || "ONLINE.SERVICE.STOP".equals(intent.getAction())) {
                running = false;
                if ("ONLINE.SERVICE.BROADCAST".equals(intent.getAction())) {
                    getHandler().removeCallbacks(reportTask);

                }
                getHandler().sendEmptyMessage(0);
            } else if ("ONLINE.SERVICE.START".equals(intent.getAction())) {
                running = true;
            }
        }
    }
}
