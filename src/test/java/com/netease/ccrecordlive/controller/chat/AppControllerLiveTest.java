/*
 * Drives a whole screen broadcast under Robolectric against a local backend that HttpUtils reaches
 * through the URL in a system property. logIn starts the backend and signs an anchor account in
 * before each test. goLive opens the living room, answers the screen-capture consent with
 * RESULT_OK, starts the capture service by hand and waits until the backend records a live for the
 * channel. The tests then check the loopback sink's stream, the sound and video toggles, the stop,
 * and a restart after dropped connections, while tearDown resets AppController, RoomInfo and the
 * property so one test's live does not carry into the next.
 */
package com.netease.ccrecordlive.controller.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.view.View;

import com.netease.cc.newlive.utils.HttpUtils;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.Model2LivingRoom;
import com.netease.ccrecordlive.activity.choose.model.QualityItem;
import com.netease.ccrecordlive.activity.living.CaptureScreenService;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.login.MailLoginActivity;
import com.netease.cc.utils.StringUtils;
import com.netease.ccrecordlive.controller.enterroom.RoomInfo;
import com.netease.ccrecordlive.controller.liverole.LiveRoleController;
import com.netease.ccrecordlive.controller.uinfo.UInfoController;
import com.netease.ccrecordlive.BackendTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.Backend;
import standin.backend.ChooseApi;
import standin.newcclivevideo.LoopbackStreamSink;

/**
 * A screen broadcast started from the live room (AppController): screen-capture consent, the
 * capture service handing on the projection, the engine going live, the backend's StartLive, and
 * the stop.
 */
@RunWith(RobolectricTestRunner.class)
public class AppControllerLiveTest {
    /**
     * Default room and channel ids for goLive; the channel id is also the key under which the
     * backend's live table is checked.
     */
    private static final int ROOM = 361433;
    private static final int CHANNEL = 4812;

    private Context app;
    private Backend backend;
    private ActivityController<MailLoginActivity> login;
    private ActivityController<LivingRoomActivity> room;
    /**
     * The sink comes from getDefault, so its frame and closed-stream counters are read as a
     * baseline before each step and compared as differences.
     */
    private final LoopbackStreamSink sink = LoopbackStreamSink.getDefault();

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = BackendTestSupport.startBackend();
        // Set before logging in, so requests made from here on go to this backend's HTTP address.
        System.setProperty(HttpUtils.BASE_URL_PROPERTY, backend.httpBaseUrl());
        login = BackendTestSupport.logIn(backend.store.addAccount("anchor@example.com", "pw123456"), "pw123456");
    }

    @After
    public void tearDown() {
        // room stays null if a test fails before goLive builds it, so the null and isDestroyed
        // checks let teardown run whatever state the test left the activity in.
        if (room != null && !room.get().isDestroyed()) {
            room.pause().stop().destroy();
        }
        // finishLive and reset clear process-wide singletons that would otherwise keep this test's
        // live and entered room for the next test.
        AppController.getInstance().finishLive();
        RoomInfo.getInstance().reset();
        login.pause().stop().destroy();
        BackendTestSupport.stopBackend(backend);
        System.clearProperty(HttpUtils.BASE_URL_PROPERTY);
    }

    /** Opens the live room and grants the screen capture; returns once the backend has the live. */
    private LivingRoomActivity goLive() throws Exception {
        return goLive(ROOM, CHANNEL);
    }

    /**
     * Passes a Model2LivingRoom under "key_parameter_config_model" with the title, quality SD and
     * the given room and channel ids; setup() takes the activity through create, start and resume.
     */
    private LivingRoomActivity goLive(int roomId, int channelId) throws Exception {
        Intent intent = new Intent(app, LivingRoomActivity.class).putExtra("key_parameter_config_model",
                new Model2LivingRoom("我的直播", "65001", "", QualityItem.Quality.SD, roomId, channelId));
        room = Robolectric.buildActivity(LivingRoomActivity.class, intent).setup();
        LivingRoomActivity activity = room.get();

        // Two seconds after the room opens, the system's consent page is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(consent);
        MediaProjectionManager mpm = (MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The started intent must target the same component as the platform's own screen-capture
        // intent, which identifies it as the consent page.
        assertEquals(mpm.createScreenCaptureIntent().getComponent(), consent.intent.getComponent());
        // RESULT_OK with an empty data intent is delivered as if the user had granted capture.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());

        // The projection is taken in the capture service, which hands it to the controller.
        Intent service = shadowOf((Application) app).getNextStartedService();
        assertEquals(CaptureScreenService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(CaptureScreenService.class, service).create().startCommand(0, 1);
        // The live counts as started only once the backend holds an entry keyed by this channelId.
        waitFor(() -> backend.liveApi.lives.containsKey(channelId));
        return activity;
    }

    @Test
    public void grantedCaptureGoesLiveSwitchesReachTheStreamAndStopEndsIt() throws Exception {
        // Baseline frame count, since the shared sink may already hold frames from earlier tests.
        int frames = sink.getVideoFrames();
        LivingRoomActivity activity = goLive();
        // The address reported to the backend must equal the sink's URL for "live/" plus the
        // user's ccid, tying the reported live to the stream actually pushed.
        assertEquals(sink.url("live/" + UInfoController.getInstance().ccid), backend.liveApi.lives.get(CHANNEL).address);
        assertEquals("我的直播", backend.liveApi.lives.get(CHANNEL).title);
        waitFor(() -> activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertTrue(AppController.getInstance().isLiving());
        // At least 10 new frames show the stream is flowing, not only announced.
        waitFor(() -> sink.getVideoFrames() - frames >= 10);

        // In-live switches reach what viewers get.
        waitFor(() -> sink.getLastThumbnail() != null && centre() == 0xFF000000);
        // The first toggleSound must set the sink's muted flag and the second must clear it;
        // toggleVideo between them must make the centre no longer black.
        AppController.getInstance().toggleSound();
        waitFor(sink::isAudioMuted);
        AppController.getInstance().toggleVideo();
        waitFor(() -> centre() != 0xFF000000);
        AppController.getInstance().toggleSound();
        waitFor(() -> !sink.isAudioMuted());

        // The end page's figures come from the engine's final report.
        final boolean[] reported = new boolean[1];
        RedPointManager.RedPointListener statistics = () -> reported[0] = true;
        RedPointManager.getInstance().addListener(statistics);
        Thread.sleep(1100);
        // Closed-stream baseline; stopping the live must raise it by at least one.
        int closed = sink.getClosedStreams();
        activity.stopLive();
        // The stop must show on both sides: the backend drops the channel's entry and the sink
        // counts another closed stream.
        waitFor(() -> !backend.liveApi.lives.containsKey(CHANNEL));
        waitFor(() -> sink.getClosedStreams() > closed);
        assertFalse(AppController.getInstance().isLiving());
        waitFor(() -> reported[0]);
        assertTrue(RedPointManager.getInstance().getCount() >= 1);
        RedPointManager.getInstance().removeListener(statistics);
    }

    @Test
    public void aStreamRestartedAfterADropIsAnnouncedAgain() throws Exception {
        // The room is owned by the logged-in user (uid parsed with StringUtils.toInt), and the
        // channel is entered before goLive so the live runs in that room.
        ChooseApi.Room own = backend.chooseApi.addRoom(StringUtils.toInt(UInfoController.getInstance().uid), "星光房");
        ChooseApi.Channel channel = backend.chooseApi.addChannel(own, null, "排位频道");
        LiveRoleController.getInstance().initRoomController();
        LiveRoleController.getInstance().enterRoom(channel.cid, own.rid);
        waitFor(() -> RoomInfo.getInstance().isEntered());
        goLive(own.rid, channel.cid);
        // Removing the backend's entry and then dropping the sink's connections means the entry
        // can only reappear through a new StartLive.
        backend.liveApi.lives.remove(channel.cid);
        sink.dropConnections();
        // The engine restarts three seconds later and sends a new StartLive with its address.
        waitFor(() -> backend.liveApi.lives.containsKey(channel.cid));
        assertTrue(AppController.getInstance().isLiving());
    }

    /** The centre of the last picture viewers got (black: the screen, which draws nothing here). */
    private int centre() {
        // Reads index 3 * 8 + 3 = 27 of the last thumbnail's pixel array as its centre.
        return sink.getLastThumbnail()[3 * 8 + 3];
    }

    /**
     * Polls up to 15 s of real time, advancing the main looper by 33 ms of fake time and sleeping
     * 15 ms of real time between checks so background threads can progress; a timeout throws
     * AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(15);
        }
    }
}
