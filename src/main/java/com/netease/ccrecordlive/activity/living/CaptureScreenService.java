/*
 * Foreground service that turns the user's screen-capture consent into a MediaProjection. The
 * consent result code and data arrive as "code" and "data" extras on the start intent. Each start
 * command goes foreground, builds the projection through MediaProjectionManager and hands it to
 * AppController. The service is started only, never bound, and stopping it removes its
 * notification.
 */
package com.netease.ccrecordlive.activity.living;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.netease.ccrecordlive.controller.chat.AppController;

import java.util.Objects;

public class CaptureScreenService extends Service {

    /**
     * Rebuilt on every start command from the current extras and passed straight to AppController.
     */
    private MediaProjection          mediaProjection;
    private MediaProjectionManager   projectionManager;
    private int                      resultCode;
    private Intent                   resultData;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Goes foreground before requesting the projection, since recent Android versions refuse a
        // media projection unless a foreground service is running.
        startForegroundNotification();
        // A missing "code" extra falls back to -1.
        resultCode = intent.getIntExtra("code", -1);
        resultData = intent.getParcelableExtra("data");
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // requireNonNull throws a NullPointerException here when the intent carries no "data"
        // extra, so no projection is built without consent data.
        mediaProjection = projectionManager.getMediaProjection(resultCode, Objects.requireNonNull(resultData));
        AppController.getInstance().onMediaProjectionReady(mediaProjection);

        // Redelivered after a process kill, so the restart has the consent extras again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Creates, or re-registers, a silent channel (IMPORTANCE_NONE, private on the lock screen) and
     * posts an empty notification on it to satisfy startForeground.
     */
    private void startForegroundNotification(){
        // 创建NotificationChannel
        String CHANNEL_ONE_ID = "com.netease.ccrecordlive.CaptureScreenService.NotificationChannel";
        String CHANNEL_ONE_NAME = "CC手游开播-屏幕录制";
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,CHANNEL_ONE_ID);

        notification = builder.build();
        // Notification id 2; startForeground needs a non-zero id.
        startForeground(2,notification);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }
}
