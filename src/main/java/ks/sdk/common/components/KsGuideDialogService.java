/*
 * Timer for a bound service: startTime() on the binder schedules a main-looper tick, each tick
 * notifies the listener and reschedules itself, and onUnbind cancels it. The listener is set on
 * the instance returned by getService().
 */
package ks.sdk.common.components;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * 引导弹窗计时服务：绑定后 startTime() 开始计时，每隔 INTERVAL_MS 通知一次显示弹窗，解绑即停止
 */
public class KsGuideDialogService extends Service {
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes.
     */
    public static final long INTERVAL_MS = 30 * 60 * 1000;
    private final KsGuideDialogBinder binder = new KsGuideDialogBinder();
    private onShowDialogListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.show();
            }
            // Rescheduled after the call even when no listener is set, so dialogs come one
            // interval after startTime() and then every interval.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public void setOnShowDialogListener(onShowDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        handler.removeCallbacks(tick);
        return super.onUnbind(intent);
    }

    public class KsGuideDialogBinder extends Binder {
        public KsGuideDialogService getService() {
            return KsGuideDialogService.this;
        }

        public void startTime() {
            // Removing first stops repeated startTime() calls from stacking ticks and restarts the
            // countdown.
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, INTERVAL_MS);
        }
    }

    public interface onShowDialogListener {
        void show();
    }
}
