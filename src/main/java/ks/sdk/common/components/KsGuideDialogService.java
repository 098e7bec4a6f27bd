package ks.sdk.common.components;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 引导弹窗计时服务：绑定后 startTime() 开始计时，每隔 INTERVAL_MS 通知一次显示弹窗，解绑即停止
 */
public class KsGuideDialogService extends Service {
    public static final long INTERVAL_MS = 30 * 60 * 1000;
    private final KsGuideDialogBinder binder = new KsGuideDialogBinder();
    private onShowDialogListener listener;
    private Timer timer;

    public void setOnShowDialogListener(onShowDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        return super.onUnbind(intent);
    }

    public class KsGuideDialogBinder extends Binder {
        public KsGuideDialogService getService() {
            return KsGuideDialogService.this;
        }

        public void startTime() {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.show();
                    }
                }
            }, INTERVAL_MS, INTERVAL_MS);
        }
    }

    public interface onShowDialogListener {
        void show();
    }
}
