/*
 * Robolectric tests for the application object the manifest creates. They check five things: what
 * startup sets up, that log lines reach files under the log directory, that the current-activity
 * field follows the screen in front, that reconnects are limited once every screen is in the
 * background, and that the back-press exit rule holds. They also check that heartbeat frames reach
 * a real loopback TCP peer on the main looper's timer. ReconnectManager and TcpClient are
 * process-wide singletons, so the tests that use them reset them before and after. Where output
 * may arrive on real time, helpers poll against a deadline.
 */
package com.netease.ccrecordlive.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.netease.cc.common.broadcast.PhoneNetworkReceiver;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.MessageHeader;
import com.netease.cc.common.tcp.TCPConstants;
import com.netease.cc.instrument.BehaviorLog;
import com.netease.cc.tcp.ReconnectManager;
import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.constants.CcDirectories;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    /**
     * Robolectric builds the application named in the manifest, so this cast fails if the manifest
     * names another class.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @Test
    public void manifestApplicationStartsItsParts() {
        // The static instance is the object Robolectric created, so startup registered itself.
        assertSame(app, AppContext.getInstance());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("ccrecord_live_play"));
        assertNotNull(notifications.getNotificationChannel("ccrecord_download"));
        // ORs over every registered receiver, so the flag is true if any one of them is a
        // PhoneNetworkReceiver.
        boolean networkReceiver = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            networkReceiver |= receiver.broadcastReceiver instanceof PhoneNetworkReceiver;
        }
        assertTrue(networkReceiver);
        assertTrue(BehaviorLog.isLogEnabled());
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void logLinesReachTheLogFile() throws Exception {
        // The nanoTime suffix makes the line unique, so a log file left by an earlier run cannot
        // satisfy the check.
        String line = "log sink on " + System.nanoTime();
        Log.info("AppContextTest", line, true);
        // Polls every 50 ms for up to five seconds; the assertion after the loop reads the files
        // once more, so a line that lands at the deadline still counts.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!logDirContains(line) && System.nanoTime() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(logDirContains(line));
    }

    private static boolean logDirContains(String text) throws Exception {
        // listFiles returns null when the directory does not exist, for example before any log was
        // written, and that case reads as not found.
        File[] files = new File(CcDirectories.logDir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are skipped, and each file is read whole into memory as UTF-8.
                if (file.isFile() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void currentActivityIsTheOneInFront() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // setup drives create, start and resume, so the built activity becomes the current one.
        assertSame(first.get(), app.currentActivity);
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), app.currentActivity);
        // Destroying another activity leaves the front one in place.
        first.pause().stop().destroy();
        assertSame(second.get(), app.currentActivity);
        second.pause().stop().destroy();
        // Once the last activity is destroyed, no activity is in front and the field is null.
        assertNull(app.currentActivity);
    }

    @Test
    public void reconnectsAreCappedOnceNoScreenIsVisible() {
        // Clears any reconnect count left by an earlier test in the same process.
        ReconnectManager.destroy();
        try {
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
            // While a screen is resumed, a reconnect is allowed.
            assertTrue(ReconnectManager.getInstance().shouldReconnect());

            // Pausing and stopping the only screen puts the app in the background.
            screen.pause().stop();
            // After the screen stops, exactly five calls are expected to return true and the sixth
            // false.
            for (int i = 0; i < 5; i++) {
                assertTrue(ReconnectManager.getInstance().shouldReconnect());
            }
            assertFalse(ReconnectManager.getInstance().shouldReconnect());
        } finally {
            ReconnectManager.destroy();
        }
    }

    @Test
    public void heartbeatGoesOutEveryIntervalUntilStopped() throws Exception {
        // The expected frame is the marshaled header with these fields and an empty JsonData, and
        // it is matched byte for byte against what the peer reads.
        byte[] heartbeat = new MessageHeader((short) 6144, (short) 5, 0, new JsonData()).marshal();
        // Port 0 lets the system pick a free port; the socket is bound to loopback with a backlog
        // of one.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Closes any connection the singleton client still holds from an earlier test.
            TcpClient.getInstance().close();
            TcpClient.getInstance().connect("127.0.0.1", server.getLocalPort(), 2);
            try (Socket peer = server.accept()) {
                app.startHeartbeat();
                // idleFor moves the main looper's clock forward by one interval and runs the
                // scheduled heartbeat without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(TCPConstants.HEARTBEAT_INTERVAL, TimeUnit.MILLISECONDS);
                // The socket bytes travel on real time, so the check waits up to five seconds.
                assertTrue(receives(peer, heartbeat, 5000));

                app.stopHeartbeat();
                shadowOf(Looper.getMainLooper()).idleFor(TCPConstants.HEARTBEAT_INTERVAL, TimeUnit.MILLISECONDS);
                // Bytes consumed by the first check are gone, so only a frame sent after
                // stopHeartbeat could match here; a half-second wait bounds this negative check.
                assertFalse(receives(peer, heartbeat, 500));
            } finally {
                // The finally block closes the client so later tests do not inherit a connected
                // singleton.
                TcpClient.getInstance().close();
            }
        }
    }

    /**
     * Reads what the peer gets within millis and looks for the frame in it.
     */
    private static boolean receives(Socket peer, byte[] frame, long millis) throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        while (System.nanoTime() < deadline) {
            // With a 50 ms timeout, read returns often enough to recheck the deadline.
            peer.setSoTimeout(50);
            try {
                int n = peer.getInputStream().read(buffer);
                // A negative count means the peer closed the stream, and nothing more can arrive.
                if (n < 0) {
                    break;
                }
                received.write(buffer, 0, n);
            } catch (SocketTimeoutException e) {
                // nothing more yet
            }
            // The whole accumulated buffer is searched each pass, so a frame split across two
            // reads still matches.
            if (indexOf(received.toByteArray(), frame) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first offset where part appears in data, or -1; for data {1,2,3} and part {2,3}
     * it returns 1, and an empty part returns 0.
     */
    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    @Test
    public void onlyASecondBackPressWithinTwoSecondsExits() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();

        // The first press only shows the toast.
        app.handleBackPress();
        assertEquals(app.getString(R.string.app_exit_press_again), ShadowToast.getTextOfLatestToast());
        // Three seconds is past the two-second window, so the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        app.handleBackPress();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(screen.get().isFinishing());

        // This press comes straight after the one before, inside the window, so the activity
        // finishes and the process is marked killed; ShadowProcess only records the kill.
        app.handleBackPress();
        assertTrue(screen.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
