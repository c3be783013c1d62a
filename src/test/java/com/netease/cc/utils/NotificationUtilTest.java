/*
 * Posts the download-progress and live notifications through NotificationUtil and reads them back
 * from the shadowed NotificationManager by id. For the download notification it checks the channel
 * and the text. For the live notification it checks the broadcast that a tap sends.
 */
package com.netease.cc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void downloadProgressShowsThePercentOnTheDownloadChannel() {
        NotificationUtil.showDownloadProgress(0.42f);
        // showDownloadProgress takes no Context, yet its notification must appear under id 1010 on
        // the application's manager.
        Notification notification = shadowOf(manager()).getNotification(1010);
        assertNotNull(notification);
        assertEquals("ccrecord_download", notification.getChannelId());
        // The fraction 0.42 is expected to appear as the whole percent 42 in the body text.
        assertEquals("已下载42%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void liveNotificationTapBroadcastsToTheApp() {
        NotificationUtil.showNotification(RuntimeEnvironment.getApplication(), "开播助手", "直播进行中");
        Notification notification = shadowOf(manager()).getNotification(1000);
        assertNotNull(notification);
        // The content intent must be a broadcast rather than an activity start. Because
        // getIntExtra defaults to 0, a missing from_notification extra fails the check for 100.
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertEquals(true, tap.isBroadcast());
        Intent intent = tap.getSavedIntent();
        assertEquals("com.netease.ccrecordlive.notification.intent", intent.getAction());
        assertEquals(100, intent.getIntExtra("from_notification", 0));
    }
}
