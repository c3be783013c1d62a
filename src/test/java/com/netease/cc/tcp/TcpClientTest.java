/*
 * Checks that the long connection recovers, against either a local Backend or a socket that never
 * replies. After a registered connection is dropped, the client connects and registers again. When
 * a register gets no reply, an AlarmManager alarm times it out and the client opens a new
 * connection. The HTTP reply and the reconnect check run on the main looper, so the helpers
 * alternate real sleeps with running or advancing that looper. tearDown closes the singleton
 * TcpClient and destroys ReconnectManager so neither carries state into the next test.
 */
package com.netease.cc.tcp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.Backend;

/** The long connection: register, and making the connection again when it is lost or unanswered. */
@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TcpClient.getInstance().close();
        ReconnectManager.destroy();
    }

    @Test
    public void droppedConnectionIsMadeAgainAndRegistered() throws Exception {
        Backend backend = Backend.start(0, 0);
        try {
            connect(backend.httpBaseUrl(), backend.tcpPort());
            // Registered on both ends: until the app has the reply, a connect within 2 s (of real
            // time, while the test moves the looper's clock on fast) counts as already under way.
            waitFor(() -> backend.sessions().size() == 1 && backend.sessions().get(0).device != null
                    && !(boolean) ReflectionHelpers.getStaticField(TcpConnectionController.class, "connecting"));

            // Kept so the later check can tell a new session apart from this first one.
            Backend.TcpSession first = backend.sessions().get(0);

            // The backend closes its end, so the client sees the connection lost.
            first.close();

            // The reconnect check waits TCP_RECONNECT_INTERVAL on the main looper.
            waitFor(() -> {
                // Each check advances the looper's clock by one second, so a delayed reconnect
                // check eventually comes due.
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                // Success needs a session other than the closed one that has also registered a
                // device.
                return backend.sessions().stream().anyMatch(session -> session != first && session.device != null);
            });
        } finally {
            backend.stop();
        }
    }

    @Test
    public void unansweredRegisterTimesOutAndTheClientConnectsAgain() throws Exception {
        // Accepts connections but never writes, so the register request is never answered.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            connect("http://127.0.0.1:9", silent.getLocalPort());
            try (Socket first = accept(silent)) {
                assertNotNull(first);
                ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
                waitFor(() -> findRegisterAlarm(alarms) != null);
                // A new connect within 2 s of the last one is dropped.
                Thread.sleep(2100);

                // Fires the timeout alarm's PendingIntent at once instead of waiting for the alarm
                // time.
                findRegisterAlarm(alarms).operation.send();

                first.setSoTimeout(5000);
                // Waits until the client drops the first socket, seen as end of stream or as a
                // read error, the 5-second read timeout included.
                waitFor(() -> {
                    try {
                        return first.getInputStream().read(new byte[4096]) < 0;
                    } catch (Exception e) {
                        return true;
                    }
                });
                try (Socket second = accept(silent)) {
                    assertNotNull("no new connection after the register timeout", second);
                }
            }
        }
    }

    /**
     * Points the client at the given endpoints and connects. The TCP host and port go into the
     * debug settings with commit(), which writes synchronously before connecting. Any open client
     * is closed and the connecting flag is reset, so the 2-second guard does not drop this
     * connect.
     */
    private void connect(String httpBaseUrl, int tcpPort) {
        ServerUrls.setBaseUrl(httpBaseUrl);
        AppSettings.getPrefs("com.netease.cc.app.setting").edit()
                .putString("debugTcpConnectIp", "127.0.0.1")
                .putInt("debugTcpConnectPort", tcpPort)
                .commit();
        TcpClient.getInstance().close();
        TcpConnectionController.resetConnecting();
        TcpConnectionController.getInstance().connect(app);
    }

    private static ShadowAlarmManager.ScheduledAlarm findRegisterAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Selects the alarm whose saved intent carries param_cid 105. Returns null if no
            // scheduled alarm has it.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("param_cid", 0) == 105) {
                return alarm;
            }
        }
        return null;
    }

    /** The HTTP reply and the reconnect check run on the main looper, so it runs while waiting. */
    private static Socket accept(ServerSocket server) throws Exception {
        // A short accept timeout lets each loop pass advance the looper by one second; after 15
        // seconds of real time the method returns null.
        server.setSoTimeout(50);
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            try {
                return server.accept();
            } catch (SocketTimeoutException e) {
                // keep waiting
            }
        }
        return null;
    }

    /**
     * Checks the condition first, then between checks idles the main looper and sleeps 20 ms. It
     * fails with "timed out" once 15 seconds of real time have passed.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
