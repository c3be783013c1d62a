/*
 * Tests the live preparation screen of a freshly made, logged-in mail user against the backend.
 * Before the activity is built, setup grants the audio permission and the overlay permission,
 * reports a connected Wi-Fi network and gives the projection service a binder. ObjectIntHolder
 * events posted on the default EventBus are gathered into steps so a test can check which stages
 * ran. Tests type a title and tap start through startWithTitle, then poll toasts, dialogs, backend
 * room state or started-activity intents through waitFor, which idles the main looper between
 * checks. The face-check test builds each of its screens from the intent the previous one started,
 * and afterwards feeds their results back in reverse order. tearDown destroys every activity
 * controller and stops both servers.
 */
package com.netease.ccrecordlive.activity.choose;

import static com.netease.ccrecordlive.BackendTestSupport.withText;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.login;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.newUser;
import static com.netease.ccrecordlive.activity.choose.ChooseTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.cc.widget.VerTxtLoopView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.netease.cclive.projectionscreen.service.ScreenLiveService;
import com.netease.ccrecordlive.R;
import com.netease.ccrecordlive.activity.choose.model.Model2LivingRoom;
import com.netease.ccrecordlive.activity.facedetect.CCFaceDetectActivity;
import com.netease.ccrecordlive.activity.facedetect.prompt.FaceDetectController;
import com.netease.ccrecordlive.activity.living.LivingRoomActivity;
import com.netease.ccrecordlive.activity.choose.tips.ChooseSessionHolder;
import com.netease.ccrecordlive.activity.choose.tips.ChooseTipsDialog;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.config.AppSettings;
import com.netease.ccrecordlive.holder.ObjectIntHolder;
import com.netease.glfacedetect.FaceTests;
import com.netease.glfacedetect.ShadowJpegYuvImage;
import com.netease.glfacedetect.activity.FaceDetectActivity;
import com.netease.glfacedetect.activity.FaceDetectResultActivity;
import com.netease.glfacedetect.activity.LoopUploadActivity;
import com.netease.glfacedetect.activity.SDKEntryActivity;
import com.netease.glfacedetect.thread.BackgroundThread;
import com.netease.glfacedetect.video.cameraview.Camera2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.AuthApi;
import standin.backend.Backend;
import standin.backend.ChooseApi;
import standin.backend.Store;
import standin.faceverify.FaceVerifyServer;

/**
 * The live preparation screen of a new user against the backend stand-in: the start tap checks
 * the title with the word filter, creates the user's room, enters it and hands off to the live
 * room; the start of a user who owes the face check: its reminder, the check in front of the
 * camera and the start going on once it passed; the hot categories and their news; the scan icon.
 */
@RunWith(RobolectricTestRunner.class)
public class ParameterConfigActivityTest {

    /**
     * Events may be posted from threads other than the test's, so a copy-on-write list lets the
     * test thread scan it while another thread appends.
     */
    private final List<ObjectIntHolder> steps = new CopyOnWriteArrayList<>();
    private Backend backend;
    private Store.User user;
    private ActivityController<ParameterConfigActivity> controller;
    /**
     * Only the face-check test configures and starts this server, but tearDown stops it after
     * every test.
     */
    private final FaceVerifyServer faces = new FaceVerifyServer();
    /** The screens of the face check, each opened by the one before. */
    private final List<ActivityController<?>> faceScreens = new ArrayList<>();

    /**
     * Receives every ObjectIntHolder posted on the default bus while this instance is registered,
     * from setUp until tearDown.
     */
    @Subscribe
    public void onEvent(ObjectIntHolder holder) {
        steps.add(holder);
    }

    @Before
    public void setUp() throws Exception {
        // Order matters here: the user exists and is logged in, and only then is the screen built
        // at the end of setUp.
        backend = ChooseTestSupport.startBackend();
        user = newUser(backend, "anchor@example.com");
        login(user);
        AppSettings.setKeyFlagEnabled(true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The screen binds the projection service; the host hands it the service's own binder.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), ScreenLiveService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                bind.getComponent(), Robolectric.setupService(ScreenLiveService.class).onBind(bind));
        // Registering before the activity is built catches events that the screen posts during its
        // own setup.
        EventBus.getDefault().register(this);
        // The free-mic confirmation shows at most once in 1.5 s of the wall clock, process-wide: an
        // earlier test's (the face check's ends with it) would hide this test's.
        ReflectionHelpers.setStaticField(ChooseTipsDialog.class, "lastDialogTime", 0L);
        controller = Robolectric.buildActivity(ParameterConfigActivity.class).setup();
        AppContext.getInstance().currentActivity = controller.get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // ChooseSessionHolder is a process-wide singleton. Clearing channelHistory stops a later
        // test's wait for a non-zero room id from passing on this test's room.
        ChooseSessionHolder.getInstance().channelHistory = null;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Face-check screens built by open are destroyed as well, last of all the controllers.
        for (ActivityController<?> screen : faceScreens) {
            screen.pause().stop().destroy();
        }
        faces.stop();
        ChooseTestSupport.stop(backend);
    }

    @Test
    public void aTitleTheFilterRejectsIsRefused() throws Exception {
        startWithTitle("赌博大赛");

        waitFor(() -> AppContext.getInstance().getString(R.string.title_un_validate).equals(ShadowToast.getTextOfLatestToast()));
        // The step numbered 7 never posts and no room exists on the backend, so the refusal
        // happens before any room is created.
        assertFalse(steps.stream().anyMatch(h -> h.number == 7));
        assertTrue(backend.chooseApi.rooms.isEmpty());
    }

    @Test
    public void aNewUsersStartCreatesTheRoomEntersItAndHandsOffToTheLiveRoom() throws Exception {
        // Waits until the screen has picked a category from the server, so the start runs with
        // one.
        waitFor(() -> ChooseSessionHolder.getInstance().selectedCategory != null);

        startWithTitle("今晚上分");

        // The free-mic confirmation ("放麦" state) asks before going live.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder()).indexOf("放麦") >= 0);
        // Only this user starts a live stream, so the backend's room map holds a single room.
        ChooseApi.Room room = backend.chooseApi.rooms.values().iterator().next();
        assertEquals(user.uid, room.owner);
        assertEquals(room.rid, AppContext.getInstance().currentRoomId);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开播").performClick();

        // started keeps draining the started-activity queue until it finds a LivingRoomActivity
        // intent, skipping screens opened earlier, such as the login's.
        Intent live = started(LivingRoomActivity.class);
        Model2LivingRoom model = (Model2LivingRoom) live.getSerializableExtra("key_parameter_config_model");
        assertEquals("今晚上分", model.title);
        assertEquals(room.rid, model.roomId);
        // The live room receives the cid of the room's root channel in the model's channalId
        // field.
        assertEquals(room.root.cid, model.channalId);
        assertEquals(ChooseSessionHolder.getInstance().quality, model.quality);
    }

    @Test
    @Config(shadows = ShadowJpegYuvImage.class)
    public void aStartThatOwesTheFaceCheckRemindsAndGoesOnOnceTheFaceBeforeTheCameraPassed() throws Exception {
        // Maps a face token to the real-name identity the auth API recorded for it, or to null
        // when it has none.
        faces.accountSource = token -> {
            AuthApi.Identity identity = backend.authApi.faceIdentity(token);
            return identity == null ? null : new FaceVerifyServer.Account(identity.name, identity.idNumber);
        };
        // The capture screen will show two colour steps, red then blue, each given as an RGB
        // triple with two further values.
        faces.colourSteps = new JSONArray().put(FaceVerifyServer.step(255, 0, 0, 400, 100)).put(FaceVerifyServer.step(0, 0, 255, 400, 0));
        faces.start();
        // Registers a front camera at id 0 with orientation 270, so the capture screen finds a
        // front-facing camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Reaches the screen's face detector through two private fields, liveStartUi and then
        // faceDetector.
        FaceDetectController check = ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "liveStartUi"), "faceDetector");
        // Once a real name is recorded, the detector's isVerified becomes true. At the end of the
        // test it must turn false again, together with the backend no longer requiring a face
        // check.
        backend.authApi.recordRealName(user.uid, "张三丰", "11010519491231002X");
        waitFor(check::isVerified);
        waitFor(() -> ChooseSessionHolder.getInstance().selectedCategory != null);
        // The dialogs' buttons ignore a tap within 600 ms of the last one (and of the clock's start).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        startWithTitle("今晚上分");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The reminder's "点击验证" button starts the face check.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "点击验证").performClick();
        controller.pause().stop();
        open(CCFaceDetectActivity.class);
        // Advancing the clock by one second gets past the 600 ms tap guard before "同意" is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意").performClick();
        SDKEntryActivity entry = open(SDKEntryActivity.class);
        entry.findViewById(com.netease.glfacedetect.R.id.iv_check).performClick();
        entry.findViewById(com.netease.glfacedetect.R.id.tv_identify).performClick();

        // The front camera sees a face (stripes that move a little each frame), while the capture
        // screen's colour steps keep to the clock, as on a phone.
        FaceDetectActivity capture = open(FaceDetectActivity.class);
        // With the choreographer paused, frame callbacks run only as the main looper's clock
        // advances, 10 ms per poll below, instead of all at once.
        ShadowChoreographer.setPaused(true);
        Object preview = ReflectionHelpers.getField(capture, "cameraManager");
        int[] shift = {0};
        // Each poll idles the preview's handler thread and the shared background thread. If the
        // camera has opened, it feeds one preview frame whose stripes are shifted 5 more than the
        // last, then advances the main clock 10 ms. Polling ends when the capture screen starts
        // its next activity.
        waitFor(() -> {
            shadowOf(((HandlerThread) ReflectionHelpers.getField(preview, "thread")).getLooper()).idle();
            shadowOf(BackgroundThread.getInstance().getLooper()).idle();
            Camera2 device = ReflectionHelpers.getField(preview, "camera");
            Camera camera = ReflectionHelpers.getField(device, "camera");
            if (camera != null) {
                shadowOf(camera).invokePreviewCallback(FaceTests.face(device.getWidth(), device.getHeight(), shift[0] += 5));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        // Restores normal frame timing for the screens opened after this point.
        ShadowChoreographer.setPaused(false);
        open(LoopUploadActivity.class);
        open(FaceDetectResultActivity.class);
        // The result page closes by itself; each screen's result goes back to the one that opened it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Five screens were opened, CCFaceDetect, SDKEntry, FaceDetect, LoopUpload and
        // FaceDetectResult, so i runs from 4 down to 1. Each screen must finish first, then its
        // result code and intent go to the screen before it, ending at index 0.
        for (int i = faceScreens.size() - 1; i > 0; i--) {
            Activity done = faceScreens.get(i).get();
            waitFor(done::isFinishing);
            shadowOf(faceScreens.get(i - 1).get()).receiveResult(faceScreens.get(i).getIntent(),
                    shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        // Restarting and resuming lets the preparation screen act on the check's outcome.
        controller.restart().resume();

        waitFor(() -> !backend.authApi.identity(user.uid).faceRequired() && !check.isVerified());
        // The first face-check screen closed itself once it received its result.
        assertTrue(faceScreens.get(0).get().isFinishing());
        // The start goes on: the free-mic confirmation asks before going live.
        controller.get().findViewById(R.id.btn_start).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder()).indexOf("放麦") >= 0);
    }

    @Test
    public void aFailedRoomCreationOffersARetry() throws Exception {
        // While this flag is set, the backend fails room creation.
        backend.chooseApi.roomServiceDown = true;
        ParameterConfigActivity activity = controller.get();
        View retryPanel = activity.findViewById(R.id.layout_room_err);

        startWithTitle("今晚上分");

        waitFor(retryPanel::isShown);
        // While the retry panel shows, the screen's main layout is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_root).getVisibility());

        backend.chooseApi.roomServiceDown = false;
        activity.findViewById(R.id.btn_retry_create).performClick();

        // channelHistory with a non-zero room id marks the retried creation as done; tearDown
        // clears it again.
        waitFor(() -> ChooseSessionHolder.getInstance().channelHistory != null
                && ChooseSessionHolder.getInstance().channelHistory.roomId != 0);
        ChooseApi.Room room = backend.chooseApi.rooms.values().iterator().next();
        assertEquals(room.rid, ChooseSessionHolder.getInstance().channelHistory.roomId);
        assertFalse(retryPanel.isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_root).getVisibility());
    }

    @Test
    public void theHotCategoriesComeFromTheServerAndAPickFetchesItsNews() throws Exception {
        ParameterConfigActivity activity = controller.get();
        RecyclerView categories = activity.findViewById(R.id.ry_hot_category);
        VerTxtLoopView news = activity.findViewById(R.id.news_view);

        // Four categories and the "more" cell; the first is chosen and its news is shown.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 5);
        assertEquals("1001", ChooseSessionHolder.getInstance().selectedCategory.gametype);
        waitFor(() -> "新赛季开播指南".contentEquals(news.getText()));

        categories.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1080, 600);
        // Child 1 is the second category; laying out at 1080 by 600 makes the child views exist.
        categories.getChildAt(1).performClick();

        // The second game has no news: the ticker is hidden.
        assertEquals("1002", ChooseSessionHolder.getInstance().selectedCategory.gametype);
        // Any visibility other than VISIBLE passes, so the news panel may be either hidden or
        // gone.
        waitFor(() -> activity.findViewById(R.id.layout_news).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theScanIconOpensTheScanner() throws Exception {
        controller.get().findViewById(R.id.ic_scan).performClick();

        assertEquals(ScanActivity.class.getName(), started(ScanActivity.class).getComponent().getClassName());
    }

    @Test
    public void aDeniedScreenCaptureIsNotAskedForAgain() {
        ParameterConfigActivity activity = controller.get();
        // The consent intent is built here only so that later started intents can be compared with
        // it through filterEquals.
        Intent consent = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        // Drains every activity started so far, so that the check below sees only those started
        // after the denial.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Delivers a cancelled result under request code 101 straight to the screen, with no data
        // intent.
        activity.onActivityResult(101, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请授予录屏权限", ShadowToast.getTextOfLatestToast());
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse("the consent is asked for again", consent.filterEquals(next));
        }
    }

    /**
     * The last started activity of that class, once started (the login also starts screens); the
     * clock keeps pace meanwhile.
     */
    private static Intent started(Class<?> type) throws InterruptedException {
        // A one-element array carries the match out of the lambda. Each poll scans the whole queue
        // and keeps the last intent of the requested class; other classes are dropped.
        Intent[] found = {null};
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the face check's screen of that class that the one before started. */
    private <T extends Activity> T open(Class<T> type) throws InterruptedException {
        // Builds and sets up the screen from the very intent its predecessor started, so any
        // extras it carries arrive. The controller is kept so tearDown can destroy it.
        ActivityController<T> screen = Robolectric.buildActivity(type, started(type)).setup();
        faceScreens.add(screen);
        return screen.get();
    }

    /**
     * Gathers every TextView's text, buttons included, depth-first, with a '|' after each, so a
     * test can search for a word anywhere in a dialog.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private void startWithTitle(String title) throws InterruptedException {
        // Once login's contract check is back, the user is one who has signed the anchor contract
        // (the agreement dialog is the real-name tests' part).
        waitFor(() -> !AppSettings.isSignedSignAgreement());
        AppSettings.setSignedSignAgreement(true);
        ParameterConfigActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_room_title)).setText(title);
        // Tapping start runs the whole path under test: the word filter, then room creation, then
        // the dialogs.
        activity.findViewById(R.id.btn_start).performClick();
    }
}
