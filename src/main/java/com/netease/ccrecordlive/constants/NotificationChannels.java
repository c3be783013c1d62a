/*
 * Registers the app's notification channel group and its two low-importance channels, playback
 * messages and file downloads, with the system notification manager. init does nothing below API
 * 26, where channels don't exist. Otherwise it creates the group first and then each channel
 * tagged with that group's id.
 */
package com.netease.ccrecordlive.constants;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.netease.ccrecordlive.application.AppContext;

/**
 * 使用NotificationChannel区分通知类型
 */

public class NotificationChannels {

    public static void init() {
        createDefaultChannels();
    }

    private static void createDefaultChannels() {
        // The early return keeps the API 26 calls in the @TargetApi helpers from running on older
        // systems.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        String liveRecordGroup = "com_netease_ccrecord_id";
        // The group is created before the channels that name it through setGroup.
        createChannelGroup(liveRecordGroup, "CC手游开播");

        String livePlayChannel = "ccrecord_live_play";
        // Both channels share this group id, so the system lists them together under the group
        // name.
        createChannel(livePlayChannel, liveRecordGroup, "播放消息", NotificationManager.IMPORTANCE_LOW);

        String downloadChannel = "ccrecord_download";
        createChannel(downloadChannel, liveRecordGroup, "文件下载", NotificationManager.IMPORTANCE_LOW);
    }

    @TargetApi(26)
    private static void createChannel(String id, String group, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setGroup(group);
        NotificationManager notificationManager = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // With no notification manager the channel is skipped silently and stays unregistered,
        // with no error raised.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    @TargetApi(26)
    private static void createChannelGroup(String groupId, String groupName) {
        NotificationChannelGroup group = new NotificationChannelGroup(groupId, groupName);
        NotificationManager notificationManager = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Same null guard as createChannel, so a missing manager leaves the group uncreated.
        if (notificationManager != null) {
            notificationManager.createNotificationChannelGroup(group);
        }
    }
}
