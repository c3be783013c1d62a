/*
 * Drives LoginManager without a TCP server by feeding replies straight into
 * TcpHelper.processTcpRecv, as the TCP client would. setUp points ServerUrls at a local port,
 * registers on EventBus, sets a resumed Activity as current, gives AppContext an account and calls
 * init. The tests follow the login reply (2/1), the user-data reply (6144/13) that completes
 * login, a uid mismatch, a kick-out (6144/20) and a logout, reading results from UInfoController,
 * UserSettings and the posted LoginEvent and LoginPromptEvent. tearDown logs out so no test starts
 * logged in.
 */
package com.netease.ccrecordlive.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrecordlive.activity.login.KickedOutActivity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.UserSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.login.event.LoginEvent;
import com.netease.ccrecordlive.controller.login.event.LoginPromptEvent;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The TCP login (2/1), the user data that completes it (6144/13), kick-out (6144/20) and logout,
 * with the server's replies fed in as the TCP client hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * The activity whose started activities the kick-out test inspects.
     */
    private Activity front;

    @Subscribe
    public void onEvent(LoginEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(LoginPromptEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Nothing the login sends after success may leave this machine.
        ServerUrls.setBaseUrl("http://127.0.0.1:9");
        EventBus.getDefault().register(this);
        front = Robolectric.buildActivity(Activity.class).create().resume().get();
        AppContext.getInstance().currentActivity = front;
        AppContext.getInstance().setAccount(7, "someone@example.com", "mail-token");
        LoginManager.getInstance().init();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        LoginManager.getInstance().logout();
    }

    @Test
    public void mailLoginReplyThenUserInfoLogsIn() throws Exception {
        LoginManager.getInstance().loginUniversal();
        // The login reply fills uid, eid, ccid (key "2") and urs (key "4") in UInfoController and
        // stores the user name, yet login is not complete until the user data arrives.
        reply(2, 1, "{\"result\":0,\"uid\":\"1024\",\"eid\":\"e-1024\",\"2\":\"ccid-1024\",\"4\":\"someone@example.com\"}");
        waitFor(() -> "1024".equals(UInfoController.getInstance().uid));
        assertEquals("e-1024", UInfoController.getInstance().eid);
        assertEquals("ccid-1024", UInfoController.getInstance().ccid);
        assertEquals("someone@example.com", UInfoController.getInstance().urs);
        assertEquals("someone@example.com", UserSettings.getUsername());
        assertFalse("logged in before the user data came", LoginManager.getInstance().isLoggedIn());

        // The user-data request is sent only after the login reply is handled on another thread,
        // so the reply is retried until a request is waiting for it.
        replyWhenAwaited(6144, 13, "{\"result\":0,\"uid\":\"1024\",\"nickname\":\"主播\"}");
        LoginEvent event = waitForEvent(LoginEvent.class);
        assertEquals(LoginEvent.Type.LOGIN_SUCCESS, event.type);
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals("主播", UInfoController.getInstance().userDetailInfo.nickname);
    }

    @Test
    public void refusedLoginReplyFailsWithTheServersResult() throws Exception {
        LoginManager.getInstance().loginUniversal();
        reply(2, 1, "{\"result\":1003}");
        LoginEvent event = waitForEvent(LoginEvent.class);
        assertEquals(LoginEvent.Type.LOGIN_FAILURE, event.type);
        assertEquals(1003, event.code);
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void userInfoOfAnotherUidFailsTheLogin() throws Exception {
        LoginManager.getInstance().loginUniversal();
        reply(2, 1, "{\"result\":0,\"uid\":\"2048\",\"eid\":\"e\",\"2\":\"c\",\"4\":\"u\"}");
        waitFor(() -> "2048".equals(UInfoController.getInstance().uid));
        // The user data names uid 4096 while the login reply gave 2048; that mismatch must fail
        // the login with code -1.
        replyWhenAwaited(6144, 13, "{\"result\":0,\"uid\":\"4096\",\"nickname\":\"x\"}");
        LoginEvent event = waitForEvent(LoginEvent.class);
        assertEquals(LoginEvent.Type.LOGIN_FAILURE, event.type);
        assertEquals(-1, event.code);
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void kickOutLogsOutAndOpensTheKickedOutScreen() throws Exception {
        // Sent with no login first; it must still post LOGOUT, with code -204596 rather than the
        // -204597 of a user logout.
        reply(6144, 20, "{\"code\":1542}");
        LoginEvent event = waitForEvent(LoginEvent.class);
        assertEquals(LoginEvent.Type.LOGOUT, event.type);
        assertEquals(-204596, event.code);
        // The screen is started right after the event is posted, on the same thread.
        waitFor(() -> shadowOf(front).peekNextStartedActivity() != null);
        Intent next = shadowOf(front).getNextStartedActivity();
        assertEquals(KickedOutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logoutPostsLogoutAndTheLoginPrompt() throws Exception {
        LoginManager.getInstance().loginUniversal();
        reply(2, 1, "{\"result\":0,\"uid\":\"8\",\"eid\":\"e\",\"2\":\"c\",\"4\":\"u\"}");
        waitFor(() -> "8".equals(UInfoController.getInstance().uid));
        replyWhenAwaited(6144, 13, "{\"result\":0,\"uid\":\"8\",\"nickname\":\"n\"}");
        waitForEvent(LoginEvent.class);
        // Clears the login events so the next LoginEvent found is the one from logout.
        events.clear();

        LoginManager.getInstance().logout();

        // isLoggedIn and the stored login state are already false when logout returns; the events
        // are only waited for afterwards.
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertFalse(UserSettings.isLoginState());
        LoginEvent event = waitForEvent(LoginEvent.class);
        assertEquals(LoginEvent.Type.LOGOUT, event.type);
        assertEquals(-204597, event.code);
        waitForEvent(LoginPromptEvent.class);
    }

    /**
     * Wraps the JSON in a JsonData and passes sid and cid as shorts; the boolean from
     * processTcpRecv is what replyWhenAwaited takes as whether a request awaited this reply.
     */
    private static boolean reply(int sid, int cid, String json) throws Exception {
        JsonData data = new JsonData();
        data.mJsonData = new JSONObject(json);
        return TcpHelper.getInstance().processTcpRecv((short) sid, (short) cid, data);
    }

    /** The user-data request goes out on the helper's thread after the login reply: answer it once sent. */
    private static void replyWhenAwaited(int sid, int cid, String json) throws Exception {
        // Retries every 10 ms for up to 5 s before failing.
        long end = System.currentTimeMillis() + 5000;
        while (!reply(sid, cid, json)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no request awaits " + sid + "/" + cid);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Waits until any event of the class is recorded, then returns the first such in arrival
     * order.
     */
    private <T> T waitForEvent(Class<T> type) throws InterruptedException {
        waitFor(() -> events.stream().anyMatch(type::isInstance));
        for (Object event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError();
    }

    /** The replies are handled on the TCP helper's background thread, then on the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // idle() runs only the main-looper tasks already due without moving fake time; each check
        // waits 10 ms of real time, for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
