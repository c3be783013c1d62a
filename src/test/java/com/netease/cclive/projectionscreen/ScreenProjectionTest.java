/*
 * Tests LAN screen projection. ScanConnector turns scanned codes into ConnectInfo, checking them
 * against a Wi-Fi SSID that the test fakes. ScreenLiveService, started by intent, pushes the
 * screen to a local LoopbackStreamSink. The test also covers the confirm and loading dialogs, the
 * toast helper and the permission-settings jump. setUp fakes the Wi-Fi "CC-PC" and opens a
 * HostActivity that records the service's callbacks. A typical test scans a code, then calls
 * startProjection, then polls the sink and the recorded callbacks. tearDown destroys any started
 * service and stops ScanConnector, so each test starts without a running projection.
 */
package com.netease.cclive.projectionscreen;

import static com.netease.cc.newlive.LiveEngineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.netease.cclive.projectionscreen.model.ConnectInfo;
import com.netease.cclive.projectionscreen.service.ScreenLiveService;
import com.netease.cclive.projectionscreen.permission.PermissionJumper;
import com.netease.cclive.projectionscreen.ui.dialogfragment.CommonConfirmDialogFragment;
import com.netease.cclive.projectionscreen.ui.dialogfragment.LoadingDialogFragment;
import com.netease.cclive.projectionscreen.utils.ScanConnector;
import com.netease.cclive.projectionscreen.utils.TimeUtils;
import com.netease.ccrecordlive.activity.choose.ScanActivity;
import com.netease.cclive.projectionscreen.utils.ToastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.newcclivevideo.LoopbackStreamSink;

/**
 * LAN projection: a scanned code is parsed and checked against the phone's Wi-Fi, and the
 * projection service streams the screen to the address in it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenProjectionTest {

    /**
     * Set as the service's listener through its binder; it records every callback in a field that
     * the tests read.
     */
    public static class HostActivity extends FragmentActivity implements ScreenLiveService.ScreenLiveListener {
        /**
         * These lists are synchronized because waitFor reads them on the test thread while the
         * service may add from another thread; networkChanges is only read after the main looper
         * has been idled.
         */
        final List<Integer> liveEvents = Collections.synchronizedList(new ArrayList<Integer>());
        final List<Integer> liveErrors = Collections.synchronizedList(new ArrayList<Integer>());
        final List<String[]> networkChanges = new ArrayList<>();
        /**
         * Volatile because the test clears it and then reads it after looper time passes, to
         * detect any further timer tick.
         */
        volatile TimeUtils.TimeFormatResult lastTime;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, so the AppCompat dialog fragments shown on
            // this activity find an AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onLiveEvent(int code) {
            liveEvents.add(code);
        }

        @Override
        public void onNetworkChanged(String ccWifi, String selfWifi) {
            networkChanges.add(new String[]{ccWifi, selfWifi});
        }

        @Override
        public void onLiveError(int code) {
            liveErrors.add(code);
        }

        @Override
        public void onEventRunOnUiThread(Runnable runnable) {
            // Hands the service's runnables to the main thread.
            runOnUiThread(runnable);
        }

        @Override
        public void onTimeChanged(TimeUtils.TimeFormatResult result) {
            lastTime = result;
        }
    }

    private Application app;
    private HostActivity activity;
    private ServiceController<ScreenLiveService> service;
    private LoopbackStreamSink sink;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Codes carrying wifi=CC-PC pass the Wi-Fi check because of this join.
        joinWifi("CC-PC");
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        // The sink is shared across tests, so the checks compare its counters with a baseline
        // taken before the action.
        sink = LoopbackStreamSink.getDefault();
    }

    @After
    public void tearDown() {
        // The service is only set by startProjection; tests that never project skip the destroy.
        if (service != null) {
            service.destroy();
        }
        ScanConnector.stop();
    }

    private void joinWifi(String ssid) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Fakes the SSID on a WifiInfo and an active, connected Wi-Fi network, so both the Wi-Fi
        // and the connectivity lookups agree.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private ConnectInfo scan(String text) {
        final ConnectInfo[] result = new ConnectInfo[1];
        // Pairs with ScanConnector.stop in tearDown; the network callback does nothing here.
        ScanConnector.start(ssid -> { });
        // The method returns result[0] straight after this call, so only a success reported before
        // handleScanResult returns is seen; a refused code leaves null.
        ScanConnector.handleScanResult(new Result(text, null, null, BarcodeFormat.QR_CODE), false, activity, null,
                new ScanConnector.ScanResultListener() {
                    @Override
                    public void onScanSuccess(ConnectInfo info) {
                        result[0] = info;
                    }

                    @Override
                    public void onScanFailed() {
                    }
                });
        return result[0];
    }

    private void startProjection(ConnectInfo info) {
        // Calling create and then onBind directly gives the binder, so the listener is in place
        // before the start command arrives.
        service = Robolectric.buildService(ScreenLiveService.class).create();
        ScreenLiveService.ServiceBinder binder = (ScreenLiveService.ServiceBinder) service.get().onBind(new Intent());
        binder.setActivityListener(activity);
        Intent start = new Intent(app, ScreenLiveService.class);
        // The start intent carries a granted projection result, the source "game", the scanned
        // target and a zero broadcast time, and is delivered as start id 1.
        start.setAction("action_start");
        start.putExtra("projection_result_code", Activity.RESULT_OK);
        start.putExtra("from_where", "game");
        start.putExtra("connect_info", info);
        start.putExtra("live_time", new TimeUtils.TimeFormatResult("00", "00", "00"));
        service.withIntent(start).startCommand(0, 1);
    }

    @Test
    public void appStartSetsUpTheProjectionSdk() {
        // ProjectionSdk already holds the test's Application, showing it was set up at app start.
        assertSame(app, ProjectionSdk.getApplication());
        ToastUtils.showToast("请授予录屏权限");
        assertEquals("请授予录屏权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedCodeStartsAProjectionStream() throws Exception {
        // The code points at the sink's local port, names the SSID joined in setUp, and carries
        // ccid 555, which is later checked as the stream name.
        ConnectInfo info = scan("rtmp://127.0.0.1:" + sink.getPort() + "?wifi=CC-PC&bssid=00:11&ccid=555");
        assertNotNull(info);
        // This is the frame count before this projection; the check below needs at least 10 new
        // frames.
        int frames = sink.getVideoFrames();

        startProjection(info);
        // Event 1003 reaching the activity is what this test takes as the stream being up.
        assertTrue("stream up reaches the page", waitFor(() -> activity.liveEvents.contains(1003), 8000));
        assertTrue(waitFor(() -> sink.getVideoFrames() - frames >= 10, 8000));
        assertEquals("555", sink.getStreamName());
        assertTrue("muted as the service asked", sink.isAudioMuted());
        // The sink must receive this exact JSON user frame, with event id 101 and tool "game",
        // matching the from_where extra.
        assertTrue("the projection tells the PC it is a game",
                waitFor(() -> sink.getUserFrames().contains("{\"eventid\":101,\"msg\":{\"tool\":\"game\",\"from\":\"android\"}}"), 3000));
        // A timer state of 1 is expected while the stream runs.
        assertEquals(1, service.get().getTimerState());
        assertTrue(activity.liveErrors.isEmpty());

        // This is the closed-stream count before the stop, so that only this stop is measured.
        int closed = sink.getClosedStreams();
        service.withIntent(new Intent(app, ScreenLiveService.class).setAction("action_stop")).startCommand(0, 2);
        assertTrue("stop closes the stream", waitFor(() -> sink.getClosedStreams() > closed, 5000));
        // lastTime is cleared and three seconds of looper time pass; if it stays null, no
        // onTimeChanged fired, so the timer stopped with the stream.
        activity.lastTime = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("the broadcast timer stops with the stream", activity.lastTime);
    }

    @Test
    public void scanScreenReturnsTheCodeTheCameraSees() throws Exception {
        // Camera and fine location are granted and location is enabled before the screen opens, so
        // those conditions are already met when the scan starts.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scanActivity = controller.get();
        scanActivity.startToScan();
        android.view.SurfaceView preview = scanActivity.findViewById(com.netease.ccrecordlive.R.id.previewView);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // Iterates over a copy, because a callback may add or remove callbacks on the holder while
        // surfaceCreated runs.
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The expected result is the sink's URL with PC_CCID as the push key, tying the code that
        // is read to the sink.
        assertTrue("the code is read and the scan screen closes", waitFor(scanActivity::isFinishing, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(scanActivity).getResultCode());
        ConnectInfo info = shadowOf(scanActivity).getResultIntent().getParcelableExtra("connectInfo");
        assertEquals("rtmp://127.0.0.1:" + sink.getPort(), info.url);
        assertEquals(String.valueOf(LoopbackStreamSink.PC_CCID), info.pushKey);
        controller.pause().stop().destroy();
    }

    @Test
    public void wifiChangeDuringProjectionIsReported() throws Exception {
        ConnectInfo info = scan("rtmp://127.0.0.1:" + sink.getPort() + "?wifi=CC-PC&ccid=555");
        startProjection(info);
        // Switching the Wi-Fi to Cafe and then broadcasting the SDK's network-changed action
        // should give exactly one report of the code's SSID and the new one.
        joinWifi("Cafe");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ProjectionSdk.ACTION_NETWORK_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, activity.networkChanges.size());
        assertEquals("CC-PC", activity.networkChanges.get(0)[0]);
        assertEquals("Cafe", activity.networkChanges.get(0)[1]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void codeFromAnotherWifiIsRefusedWithADialog() {
        // This long SSID does not match CC-PC, so no ConnectInfo comes back and the refusal dialog
        // is shown; native graphics mode gives real text measurement for the height check below.
        ConnectInfo info = scan("rtmp://127.0.0.1:" + sink.getPort() + "?wifi=Office-Second-Floor-Meeting-Room-Guests-5G&ccid=555");
        assertNull(info);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CommonConfirmDialogFragment dialog = (CommonConfirmDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CommonConfirmDialogFragment.class.getSimpleName());
        assertNotNull(dialog);
        android.widget.TextView title = dialog.getDialog().findViewById(R.id.dialog_common_center_text);
        assertEquals(app.getString(R.string.text_wifi_not_the_same), title.getText().toString());
        // The window is as tall as the wrapped text needs, so the button stays inside it.
        android.view.View confirm = dialog.getDialog().findViewById(R.id.dialog_disc_match_tv_confirm);
        int[] place = new int[2];
        confirm.getLocationInWindow(place);
        // The confirm button's bottom edge must lie within the dialog window's decor view.
        assertTrue(place[1] + confirm.getHeight() <= dialog.getDialog().getWindow().getDecorView().getHeight());
    }

    @Test
    public void newStyleCodeForTheOtherAppIsRefused() {
        // A type=0 code is refused. A type=1 code is accepted without a wifi parameter, keeping
        // both ';'-separated addresses in one url string with multiUrl and skipWifiCheck set.
        assertNull(scan("https://pc.invalid/projection?pushurl=rtmp://127.0.0.1:1/a&ccid=5&version=2&type=0"));
        ConnectInfo ok = scan("https://pc.invalid/projection?pushurl=rtmp://127.0.0.1:1/a;rtmp://127.0.0.1:2/b&ccid=5&version=2&type=1");
        assertNotNull(ok);
        assertTrue(ok.multiUrl);
        assertTrue(ok.skipWifiCheck);
        assertEquals("rtmp://127.0.0.1:1/a;rtmp://127.0.0.1:2/b", ok.url);
    }

    @Test
    public void confirmDialogReportsTheButtonAndCloses() {
        final List<String> clicks = new ArrayList<>();
        // The sub text is empty, and the check below expects the sub-text view to be GONE.
        CommonConfirmDialogFragment dialog = CommonConfirmDialogFragment.newInstance(3, "进行本地局域网连接需打开位置权限和GPS开关",
                "", "取消", "前往开启", new CommonConfirmDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        clicks.add("confirm");
                    }

                    @Override
                    public void onCancel() {
                        clicks.add("cancel");
                    }
                }).show(activity.getSupportFragmentManager());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View sub = dialog.getDialog().findViewById(R.id.dialog_common_sub_text);
        assertEquals(android.view.View.GONE, sub.getVisibility());
        dialog.getDialog().findViewById(R.id.dialog_disc_match_tv_confirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the confirm callback ran, and the dialog removed itself.
        assertEquals(Collections.singletonList("confirm"), clicks);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void loadingDialogShowsTheHintThenCallsBack() {
        final boolean[] finished = new boolean[1];
        LoadingDialogFragment loading = LoadingDialogFragment.newInstance("连接中...");
        // After a plain idle the hint shows but the callback has not run; only after 500 ms more
        // has it run, with the dialog already removed.
        loading.showWithDelay(activity.getSupportFragmentManager(), 500L, () -> finished[0] = true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.TextView hint = loading.getDialog().findViewById(R.id.dlg_loading_tv_hint);
        assertEquals("连接中...", hint.getText().toString());
        assertFalse(finished[0]);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(finished[0]);
        assertFalse(loading.isAdded());
    }

    @Test
    public void permissionPageOpensTheAppSettings() {
        PermissionJumper.jumpToPermissionSettings(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings intent's data is the app's own package as a package: URI.
        assertEquals("package:" + app.getPackageName(), started.getData().toString());
    }

    @Test
    public void unreachableAddressFallsBackToTheNextOne() throws Exception {
        int deadPort;
        // Binding port 0 yields a free port, which is released when the block ends, so connecting
        // to it is expected to fail.
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            deadPort = probe.getLocalPort();
        }
        // The first address is dead and the second is the sink; ccid 556 tells this stream apart
        // from the other tests' 555.
        ConnectInfo info = scan("https://pc.invalid/projection?pushurl=rtmp://127.0.0.1:" + deadPort
                + ";rtmp://127.0.0.1:" + sink.getPort() + "&ccid=556&version=2&type=1");
        assertNotNull(info);
        startProjection(info);
        assertTrue("stream up on the second address", waitFor(() -> activity.liveEvents.contains(1003), 8000));
        // The failed first address must not reach the activity as a live error.
        assertTrue("the failed first try is not an error for the page", activity.liveErrors.isEmpty());
        assertEquals("556", sink.getStreamName());
    }
}
