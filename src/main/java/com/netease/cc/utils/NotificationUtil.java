/*
 * Posts, replaces and cancels status bar notifications through the system NotificationManager.
 * Each show method passes its texts, icon and accent colour to buildNotification, then posts the
 * result under an id. The general and download notifications use fixed ids, so repeated calls
 * replace them; chat messages use an id given by the caller.
 */
package com.netease.cc.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.netease.cc.utils.chat.ChatTextParser;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.application.AppContext;

public class NotificationUtil {
    /**
     * 显示通知栏
     */
    public static void showNotification(Context context, String text, String dsc) {
        Intent intent = new Intent("com.netease.ccrecordlive.notification.intent");
        intent.putExtra("from_notification", 100);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent and refreshes
        // its extras. FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later
        // require.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = buildNotification("ccrecord_live_play",
                text, dsc, pendingIntent,
                R.drawable.notify_logo, null, 0xFF0093F7);
        // AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1000 means each call replaces the previous notification of this kind.
        notificationManager.notify(1000, notification);
    }

    /**
     * 显示通知栏
     */
    public static void showMessageNotification(String title, String content, int notificationId) {
        // The content is converted by ChatTextParser.toPlainText before display, and no
        // PendingIntent is attached.
        Notification notification = buildNotification("ccrecord_live_play",
                title, ChatTextParser.toPlainText(content, true), null,
                R.drawable.default_icon, null, AppResHelper.getColor(R.color.color_ff5b7e));
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        getNotificationManager().notify(notificationId, notification);
    }

    public static void showDownloadProgress(float progress) {
        Notification notification = buildNotification("ccrecord_download", AppResHelper.getString(R.string.text_notice_cc_is_updating),
                AppResHelper.getString(R.string.text_update_apk_download_percent, (int) (progress * 100)) + "%",
                null, R.drawable.notify_logo, null, AppResHelper.getColor(R.color.color_ff5b7e));
        // The fixed id 1010 lets each progress call update the same notification in place.
        getNotificationManager().notify(1010, notification);
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void cancelAllNotifications() {
        getNotificationManager().cancelAll();
    }

    public static void cancelNotification(int notificationId) {
        getNotificationManager().cancel(notificationId);
    }

    public static Notification buildNotification(String channelId, String cticker, String ctitle,
                                                PendingIntent pendingIntent, int drawable, Bitmap bitmap, int color
    ) {
        // The second argument becomes the title, and the third is used as both the ticker and the
        // content text. The timestamp is set to the current time.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getInstance(), channelId)
                .setSmallIcon(drawable)
                .setTicker(ctitle)
                .setContentTitle(cticker)
                .setContentText(ctitle)
                .setWhen(System.currentTimeMillis())
                .setColor(color);
        // The large icon and the tap intent are set only when they are given.
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        return builder.build();
    }
}
