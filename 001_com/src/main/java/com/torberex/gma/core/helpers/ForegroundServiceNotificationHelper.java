package com.torberex.gma.core.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torberex.gma.core.R;

/**
 * The notification a foreground service shows while it runs.
 */
public final class ForegroundServiceNotificationHelper {

    private ForegroundServiceNotificationHelper() {
    }

    /** The notification, on its channel, which is created when missing (API 26 and later). */
    public static Notification getForegroundNotification(Context context, String channelId, String channelName) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN));
        }
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(channelName)
                .setSmallIcon(R.drawable.deploy_package_status_icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }
}
