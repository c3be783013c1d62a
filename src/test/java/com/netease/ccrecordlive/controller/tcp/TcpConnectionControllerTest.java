/*
 * Tests which address TcpConnectionController connects to, using real loopback sockets and a JDK
 * HttpServer. setUp opens two listening sockets, listed and debug, serves /mlbs/getmoblink with a
 * list holding only listed's address, points ServerUrls at that server and resets the TCP client
 * and the controller's connecting state. One test expects a connection to listed and the list
 * saved in preferences, another writes a debug IP and port and expects a connection to debug
 * instead, and the last checks which debug settings count as valid.
 */
package com.netease.ccrecordlive.controller.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TcpConnectionControllerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ServerSocket listed;
    private ServerSocket debug;
    private HttpServer lbs;

    @Before
    public void setUp() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 lets the system pick a free port; both sockets bind to loopback with a backlog of
        // 5.
        listed = new ServerSocket(0, 5, loopback);
        debug = new ServerSocket(0, 5, loopback);
        // The address list the app asks for before connecting.
        lbs = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        lbs.createContext("/mlbs/getmoblink", exchange -> {
            byte[] body = ("{\"code\":0,\"data\":[\"127.0.0.1:" + listed.getLocalPort() + "\"],\"ipinfo\":\"\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        lbs.start();
        ServerUrls.setBaseUrl("http://127.0.0.1:" + lbs.getAddress().getPort());
        // TcpClient and the controller are process-wide, so any connection or connecting state
        // left by an earlier test is dropped before each test.
        TcpClient.getInstance().close();
        TcpConnectionController.resetConnecting();
    }

    @After
    public void tearDown() throws Exception {
        TcpClient.getInstance().close();
        lbs.stop(0);
        listed.close();
        debug.close();
    }

    @Test
    public void connectsToAnAddressFromTheServerList() throws Exception {
        TcpConnectionController.getInstance().connect(app);

        try (Socket accepted = acceptWhileLooping(listed)) {
            assertNotNull(accepted);
        }
        // The controller's port field must hold listed's port after connecting.
        assertEquals(listed.getLocalPort(), TcpConnectionController.getInstance().port);
        SharedPreferences stored = AppSettings.getPrefs("com.netease.cc.lbsconfig");
        // The list is saved under "com.netease.cc.lbsconfig", with "result" set to 1 and key "0"
        // holding the single address.
        assertEquals(1, stored.getInt("result", 0));
        assertEquals("127.0.0.1:" + listed.getLocalPort(), stored.getString("0", ""));
    }

    @Test
    public void debugSettingOverridesTheServerList() throws Exception {
        // Written before connect so the debug address is used instead of the served list.
        debugSetting("127.0.0.1", debug.getLocalPort());

        TcpConnectionController.getInstance().connect(app);

        try (Socket accepted = acceptWhileLooping(debug)) {
            assertNotNull(accepted);
        }
        assertEquals("127.0.0.1", TcpConnectionController.getInstance().host);
        assertEquals(debug.getLocalPort(), TcpConnectionController.getInstance().port);
    }

    @Test
    public void debugSettingNeedsAnIpAddressAndAPort() {
        debugSetting("127.0.0.1", 0);
        assertFalse(AppSettings.isDebugTcpConnectConfigValid());
        debugSetting("localhost", 9000);
        assertFalse(AppSettings.isDebugTcpConnectConfigValid());
        debugSetting("127.0.0.1", 9000);
        assertTrue(AppSettings.isDebugTcpConnectConfigValid());
    }

    private static void debugSetting(String ip, int port) {
        // commit() writes synchronously, so the setting is in place before connect or
        // isDebugTcpConnectConfigValid reads it.
        AppSettings.getPrefs("com.netease.cc.app.setting").edit()
                .putString("debugTcpConnectIp", ip)
                .putInt("debugTcpConnectPort", port)
                .commit();
    }

    /**
     * The HTTP reply is handed to the main thread, so the main looper runs while waiting.
     */
    private static Socket acceptWhileLooping(ServerSocket server) throws Exception {
        // A 50 ms accept timeout lets the loop alternate between idling the main looper and
        // accepting until the 10 s deadline; on timeout it returns null, which the callers'
        // assertNotNull reports.
        server.setSoTimeout(50);
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                return server.accept();
            } catch (SocketTimeoutException e) {
                // keep waiting
            }
        }
        return null;
    }
}
