package com.netease.ccrecordlive.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ccrecordlive.activity.login.credential.CredentialStore;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the user typed is kept, encrypted with the key the login server hands out at start
 * (UrsUtils.initUrsInfo), and put back into the login forms.
 */
@RunWith(RobolectricTestRunner.class)
public class RememberedCredentialsTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.start();
        ServerUrls.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        server.createContext(URI.create(ServerUrls.initMobAppUrl).getPath(), exchange -> {
            byte[] body = "201\nid=urs-id-7&key=00112233445566778899aabbccddeeff".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void typedCredentialsAreSavedWithTheKeyFromStartAndRestored() throws Exception {
        UrsUtils.initUrsInfo();
        long end = System.currentTimeMillis() + 5000;
        while (AppSettings.getUrsPrivateKey().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("urs-id-7", AppSettings.getUrsId());
        assertEquals("00112233445566778899aabbccddeeff", AppSettings.getUrsPrivateKey());

        CredentialStore.save("13800000000", "secret");
        CredentialStore.saveCredentials();
        String stored = UserSettings.getUsernameByUserInput();
        assertNotEquals("", stored);
        assertNotEquals("13800000000", stored);

        CredentialStore.save("", "");
        CredentialStore.loadCredentials();
        assertEquals("13800000000", CredentialStore.username);
        assertEquals("secret", CredentialStore.password);
    }

    @Test
    public void withoutAKeyNothingIsSaved() {
        CredentialStore.save("13800000000", "secret");
        CredentialStore.saveCredentials();
        assertEquals("", UserSettings.getUsernameByUserInput());

        CredentialStore.loadCredentials();
        assertEquals("", CredentialStore.username);
    }
}
