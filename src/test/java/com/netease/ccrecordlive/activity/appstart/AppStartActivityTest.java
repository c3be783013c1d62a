/*
 * Starts the program the way a launcher does: it resolves the package's single MAIN/LAUNCHER
 * activity, builds it with FLAG_ACTIVITY_NEW_TASK and follows the screens it opens. Before each
 * test a loopback HTTP server answers paths ending in /getmoblink with a JSON list naming a local
 * ServerSocket, and ServerUrls is pointed at that server, so the TCP connect after the permission
 * step lands on the test's socket. Time moves by idling the main looper for given simulated
 * seconds; dialogs are driven by clicking their views, and activities started along the way are
 * built from the intents recorded on the application's shadow. EventBus subscribers a test
 * registers are kept in a list and unregistered afterwards.
 */
package com.netease.ccrecordlive.activity.appstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.cc.common.dialog.UserPrivacyDialogFragment;
import com.netease.cc.cui.dialog.AlertDialog2;
import com.netease.cc.permission.PermissionActivity;
import com.netease.cc.permission.PermissionChecker;
import com.netease.cc.permission.PermissionEvent;
import com.netease.cc.tcp.TcpClient;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.login.LoginActivity;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.constants.ServerUrls;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The program's start as a phone runs it: the manifest's Application and its MAIN/LAUNCHER
 * activity, the privacy gate, the permission request, the TCP connect and the route.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class AppStartActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSocket tcp;
    private HttpServer http;
    private final List<Object> subscribers = new ArrayList<>();

    @Before
    public void pointAtThisMachine() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 picks a free port and backlog is 5; the HTTP handler writes this port into the
        // /getmoblink reply, so the socket must exist before any request arrives.
        tcp = new ServerSocket(0, 5, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("/getmoblink")
                    ? ("{\"code\":0,\"data\":[\"127.0.0.1:" + tcp.getLocalPort() + "\"],\"ipinfo\":\"\"}").getBytes(StandardCharsets.UTF_8)
                    : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        // The base URL, the TcpClient and the connecting flag of TcpConnectionController are
        // process-wide, so each test resets them before it launches anything.
        ServerUrls.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort());
        TcpClient.getInstance().close();
        TcpConnectionController.resetConnecting();
    }

    @After
    public void tearDown() throws Exception {
        // Unregisters the collectors from collectPermissionEvents so events of a later test do not
        // reach an old list.
        for (Object subscriber : subscribers) {
            EventBus.getDefault().unregister(subscriber);
        }
        TcpClient.getInstance().close();
        http.stop(0);
        tcp.close();
    }

    @Test
    public void firstStartShowsOnlyThePrivacyDialog() {
        ActivityController<? extends Activity> start = launch();

        UserPrivacyDialogFragment privacy = privacyDialog(start);
        assertNotNull(privacy);
        assertTrue(privacy.getDialog().isShowing());
        // Nothing goes on behind it: no switch after the splash time.
        idle(5);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(start.get().isFinishing());
    }

    @Test
    public void agreeingLeadsThroughThePermissionRequestToTheLoginScreen() throws Exception {
        ActivityController<? extends Activity> start = launch();
        click(privacyDialog(start).getDialog(), R.id.agree_and_go_on_tv);
        // idle(0) runs only work that is already due, without moving the clock.
        idle(0);
        assertTrue(AppSettings.isUserAgreeAgreementInAppStart());

        PermissionActivity permissions = confirmTipAndOpenPermissions();
        answer(permissions, true);
        assertTrue(permissions.isFinishing());
        assertFalse(PermissionChecker.needRequestPermission());

        // Waits for the program's TCP connect to the address from /getmoblink while the main
        // looper keeps being run; a null socket fails assertNotNull, and try-with-resources skips
        // closing a null.
        try (Socket connected = acceptWhileLooping(tcp)) {
            assertNotNull(connected);
        }
        // After the connect, three simulated seconds let the scheduled switch to the login screen
        // run.
        idle(3);
        assertStarted(LoginActivity.class);
        assertTrue(start.get().isFinishing());
    }

    @Test
    public void decliningTwiceEndsTheProgram() {
        ActivityController<? extends Activity> start = launch();
        click(privacyDialog(start).getDialog(), R.id.no_use_tv);
        idle(0);

        // Declining opens a second dialog, an AlertDialog2; its negative button kills the process,
        // seen through ShadowProcess, and finishes the start screen without storing consent.
        AlertDialog2 second = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        click(second, com.netease.cc.cui.R.id.actionNegative);

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(start.get().isFinishing());
        assertFalse(AppSettings.isUserAgreeAgreementInAppStart());
    }

    @Test
    public void agreeingInTheSecondDialogGoesOn() {
        ActivityController<? extends Activity> start = launch();
        click(privacyDialog(start).getDialog(), R.id.no_use_tv);
        idle(0);
        // The positive button of the second dialog stores consent and leads to the same permission
        // tip as agreeing at once.
        click(ShadowDialog.getLatestDialog(), com.netease.cc.cui.R.id.actionPositive);
        idle(0);

        assertTrue(AppSettings.isUserAgreeAgreementInAppStart());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertNotNull(confirmTipAndOpenPermissions());
    }

    @Test
    public void secondStartWithConsentStoredGoesStraightOn() {
        // Consent stored and both permissions granted before launch: no privacy dialog, and after
        // 3 s the login screen starts.
        AppSettings.setUserAgreeAgreementInAppStart(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        ActivityController<? extends Activity> start = launch();
        assertNull(privacyDialog(start));
        idle(3);
        assertStarted(LoginActivity.class);
    }

    @Test
    public void refusedPermissionsStillLeadToLoginOnce() {
        ActivityController<? extends Activity> start = launch();
        click(privacyDialog(start).getDialog(), R.id.agree_and_go_on_tv);
        idle(0);
        PermissionActivity permissions = confirmTipAndOpenPermissions();
        // Registered before the answer so the PermissionEvent posted for it is captured.
        List<PermissionEvent> events = collectPermissionEvents();

        // The start screen is paused while the permission screen is answered and resumed after, as
        // when coming back from another activity; the end of the test checks that this resume
        // schedules no second switch.
        start.pause();
        answer(permissions, false);
        start.resume();
        idle(3);

        assertEquals(1, events.size());
        assertFalse(events.get(0).granted);
        assertStarted(LoginActivity.class);
        // Coming back from the permission screen schedules no second switch.
        idle(3);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRelaunchIntoTheRunningTaskEndsAtOnce() {
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a launch into a task already running; the start
        // screen must finish during setup and show no privacy dialog.
        ActivityController<? extends Activity> start = launch(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        assertTrue(start.get().isFinishing());
        assertNull(privacyDialog(start));
    }

    /**
     * The launcher activity as the manifest names it, with the manifest's Application.
     */
    private ActivityController<? extends Activity> launch() {
        return launch(0);
    }

    /**
     * Resolves the launcher activity from the manifest instead of naming a class, and requires
     * exactly one match; extraFlags is OR-ed with FLAG_ACTIVITY_NEW_TASK, 0 when there are none.
     */
    private ActivityController<? extends Activity> launch(int extraFlags) {
        // The Application the manifest names is the one running.
        assertEquals(app.getApplicationInfo().className, app.getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        launcher.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | extraFlags);
        try {
            // The resolved name is loaded by reflection; a class that cannot be found becomes an
            // AssertionError and fails the test.
            Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher).setup();
            idle(0);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns null when no fragment is attached under the class's simple name as tag, which is how
     * the tests see that no privacy dialog was shown.
     */
    private static UserPrivacyDialogFragment privacyDialog(ActivityController<? extends Activity> start) {
        return (UserPrivacyDialogFragment) ((FragmentActivity) start.get()).getSupportFragmentManager()
                .findFragmentByTag(UserPrivacyDialogFragment.class.getSimpleName());
    }

    /**
     * Taps the tip's button and builds the permission screen it started.
     */
    private PermissionActivity confirmTipAndOpenPermissions() {
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The latest dialog must be the tip with the storage and phone-state start text from the
        // string resource.
        assertEquals(app.getString(R.string.txt_storgae_phonestate_for_app_start),
                ((TextView) tip.findViewById(com.netease.cc.cui.R.id.message)).getText().toString());
        click(tip, com.netease.cc.cui.R.id.actionPositive);
        // The tip's positive button starts PermissionActivity, which is built here from the
        // recorded intent.
        return startNext(PermissionActivity.class);
    }

    /**
     * Takes the next intent the application recorded, checks its target class, then builds, sets
     * up and returns that activity after running due looper work.
     */
    private <T extends Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle(0);
        return activity;
    }

    /**
     * Answers the system's permission dialog that the activity opened.
     */
    private void answer(Activity activity, boolean allow) {
        // The permission request is recorded as an ACTION_REQUEST_PERMISSIONS intent started for
        // result; the same intent is also the application's next started activity, and reading it
        // here takes it out of that queue so a later assertStarted sees the screen that follows.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertEquals(asked, shadowOf(app).getNextStartedActivity());
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every requested name gets the same answer, for example two names with allow false give
        // {PERMISSION_DENIED, PERMISSION_DENIED}.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Granting on the application shadow as well lets later checks such as
        // PermissionChecker.needRequestPermission see the grant; on refusal nothing is granted.
        if (allow) {
            shadowOf(app).grantPermissions(names);
        }
        // The reply uses the platform's extras for a permission result: the names and a results
        // array of the same length.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle(0);
    }

    private void assertStarted(Class<? extends Activity> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    private static void click(Dialog dialog, int id) {
        // performClick returns true only when a click listener handled the click, so a button with
        // none fails here.
        assertTrue(dialog.findViewById(id).performClick());
        idle(0);
    }

    private static void idle(int seconds) {
        // idleFor moves the looper clock by the given seconds and runs the tasks that fall due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /**
     * Hands back the subscriber's own list, which keeps filling as events arrive after this call.
     */
    private List<PermissionEvent> collectPermissionEvents() {
        PermissionEvents subscriber = new PermissionEvents();
        EventBus.getDefault().register(subscriber);
        subscribers.add(subscriber);
        return subscriber.events;
    }

    /**
     * Collects each PermissionEvent posted on the default EventBus while registered.
     */
    public static class PermissionEvents {
        final List<PermissionEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(PermissionEvent event) {
            events.add(event);
        }
    }

    /**
     * Each accept waits at most 50 ms; between attempts the main looper is idled so posted work
     * can run. After 30 s of real time it gives up and returns null.
     */
    private static Socket acceptWhileLooping(ServerSocket server) throws Exception {
        server.setSoTimeout(50);
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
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
