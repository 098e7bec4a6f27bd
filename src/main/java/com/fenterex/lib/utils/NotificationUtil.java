/*
 * Exposes NotificationHelper's progress notification under the name showNotification. Each call
 * passes the title, content, progress and intent straight to showProgressNotification.
 */
package com.fenterex.lib.utils;

import android.content.Context;
import android.content.Intent;

import com.fenterex.NotificationHelper;

/**
 * The update download's progress notification (NotificationHelper).
 */
public class NotificationUtil extends NotificationHelper {

    public NotificationUtil(Context base) {
        super(base);
    }

    public void showNotification(String title, String content, int progress, Intent intent) {
        showProgressNotification(title, content, progress, intent);
    }
}
