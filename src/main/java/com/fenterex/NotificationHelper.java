/*
 * Posts the download-progress notification for an update package. The NotificationManager is
 * looked up once and cached, and on Android O and above the update channel is created before the
 * first notification is built. Every call reuses the same notification id, so each call replaces
 * the current notification instead of adding a new one. Passing an Intent makes the notification
 * tappable and self-dismissing.
 */
package com.fenterex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

public class NotificationHelper extends ContextWrapper {

    /**
     * Filled lazily by getNotificationManager. Read this field only through that method, because
     * it stays null until the first call.
     */
    public NotificationManager notificationManager;

    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public NotificationHelper(Context base) {
        super(base);
    }

    /**
     * 显示进度通知
     */
    public void showProgressNotification(String title, String content, int progress, Intent intent) {
        Notification.Builder builder;
        // From O onward a notification must name an existing channel, so the channel is looked up
        // and created only if it is missing. Repeat calls therefore keep any settings the user
        // changed on the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_ls_update";
            NotificationChannel defaultChannel = getNotificationManager().getNotificationChannel(channelId);
            if (defaultChannel == null) {
                String defaultChannelName = "更新包下载进度";
                // IMPORTANCE_LOW shows the notification without sound, so frequent progress
                // updates stay quiet.
                NotificationChannel channel = new NotificationChannel(channelId, defaultChannelName,
                        NotificationManager.IMPORTANCE_LOW);
                getNotificationManager().createNotificationChannel(channel);
            }
            // The maximum is 100, so progress is a percentage. For example, 45 fills the bar to
            // 45%, and the autoDownload path passes 100 for a completed download.
            builder = new Notification.Builder(this, channelId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), getApplicationInfo().icon))
                    .setProgress(100, progress, false)
                    .setNumber(1)
                    .setAutoCancel(intent != null);
            if (intent != null) {
                // Request code 0 with FLAG_UPDATE_CURRENT makes later calls update the extras of
                // the same PendingIntent instead of creating another one.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
            }
        } else {
            builder = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), getApplicationInfo().icon))
                    .setProgress(100, progress, false)
                    .setAutoCancel(intent != null);
            if (intent != null) {
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
            }
        }
        Notification notification = builder.build();
        // The fixed id 2 is what makes each call overwrite the previous progress notification.
        getNotificationManager().notify(2, notification);
    }
}
