/*
 * Runs FaceDetectActivity through a whole capture under Robolectric: a front camera registered
 * with ShadowCamera, NV21 preview frames pushed by hand, a video encoder that copies its input to
 * its output, and a local verify server that supplies the colour steps. setUp registers the
 * server, the camera and the encoder before startCapture builds the activity. startCapture reads
 * private fields by reflection to get the open camera and to wait for state 1. The test checks the
 * hints for a flat frame and a face frame, steps through four background colours, and then
 * inspects the upload intent's video file and its zipped report.
 */
package com.netease.glfacedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import com.netease.glfacedetect.activity.FaceDetectActivity;
import com.netease.glfacedetect.activity.LoopUploadActivity;
import com.netease.glfacedetect.model.SdkInitParam;
import com.netease.glfacedetect.thread.BackgroundThread;
import com.netease.glfacedetect.utils.GlobalConfig;
import com.netease.glfacedetect.video.cameraview.Camera2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.faceverify.FaceVerifyServer;

/**
 * Face capture (FaceDetectActivity) with the device stand-ins: a front camera given to
 * Robolectric's ShadowCamera, fed NV21 frames made here (a striped "face", a flat grey "no face"),
 * a pass-through H.264 encoder for ShadowMediaCodec, and ImageIO for the frames' JPEGs.
 */
@RunWith(RobolectricTestRunner.class)
// Robolectric's own buffer-fed MediaCodec, in place of the live engine's surface-fed stand-in.
@Config(shadows = {ShadowJpegYuvImage.class, org.robolectric.shadows.ShadowMediaCodec.class})
public class FaceCaptureTest {

    private final FaceVerifyServer server = new FaceVerifyServer();
    private FaceDetectActivity activity;
    private Camera camera;
    private int width;
    private int height;

    @Before
    public void setUp() throws Exception {
        FaceDetectEntry.init(RuntimeEnvironment.getApplication());
        GlobalConfig.setConfig(new SdkInitParam.Builder().setToken("token-1").build());
        // Maps the configured token to an account, so the server answers the capture started with
        // that token.
        server.accounts.put("token-1", new FaceVerifyServer.Account("张三", "110101199001011234"));
        // Each step's first three values are the red, green and blue of a background colour; the
        // test expects red, green, blue and yellow in that order.
        server.colourSteps = new JSONArray()
                .put(FaceVerifyServer.step(255, 0, 0, 400, 100))
                .put(FaceVerifyServer.step(0, 255, 0, 400, 100))
                .put(FaceVerifyServer.step(0, 0, 255, 400, 100))
                .put(FaceVerifyServer.step(255, 255, 0, 400, 0));
        server.start();
        // Colour changes and the progress ring end at once, so only the hold times take time.
        ValueAnimator.setDurationScale(0f);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // Input and output buffers are 640 * 480 * 3 / 2 = 460800 bytes, the size of one 640x480
        // NV21 frame; the codec copies each input buffer to its output unchanged.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 640 * 480 * 3 / 2,
                (in, out) -> out.put(in)));
    }

    @After
    public void tearDown() {
        // activity stays null if the test failed before startCapture built it.
        if (activity != null) {
            activity.finish();
        }
        server.stop();
        ValueAnimator.setDurationScale(1f);
        // Clearing the camera and codec registrations keeps them from leaking into later tests.
        ShadowCamera.clearCameraInfo();
        ShadowMediaCodec.clearCodecs();
    }

    private void startCapture() {
        activity = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
        // The camera manager and its camera are private, so they are reached by reflection.
        Object preview = ReflectionHelpers.getField(activity, "cameraManager");
        Camera2 device = ReflectionHelpers.getField(preview, "camera");
        FaceTests.waitFor("camera open", device::isOpen);
        camera = ReflectionHelpers.getField(device, "camera");
        width = device.getWidth();
        height = device.getHeight();
        // Capture only goes on once the activity's state field holds 1.
        FaceTests.waitFor("capture config", () -> ReflectionHelpers.getField(activity, "state").equals(1));
    }

    private String hint() {
        return ((TextView) activity.findViewById(R.id.tv_hint_light)).getText().toString();
    }

    private int background() {
        return ((ColorDrawable) activity.findViewById(R.id.view_bg).getBackground()).getColor();
    }

    /** Runs the work due on the main looper, the camera thread and the file thread over ms. */
    private void advance(long ms) {
        // Moves the main looper's clock on by ms, drains the camera and background thread loopers,
        // and then idles the main looper again to run anything those threads posted back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        HandlerThread cameraThread = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraManager"), "thread");
        shadowOf(cameraThread.getLooper()).idle();
        shadowOf(BackgroundThread.getInstance().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void capturesTheColourStepsRecordsAndHandsVideoAndReportToUpload() throws Exception {
        startCapture();

        // An NV21 frame needs width * height * 3 / 2 bytes, so 640x480 gives 460800; filling it
        // with 128 makes a flat grey frame, which brings up the no-face hint.
        byte[] flat = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(flat, (byte) 128);
        shadowOf(camera).invokePreviewCallback(flat);
        assertEquals(activity.getString(R.string.gl_facedetect_serviceshortvideo_face_detect_activity_tips_1), hint());

        shadowOf(camera).invokePreviewCallback(FaceTests.face(width, height, 0));
        assertEquals(activity.getString(R.string.gl_facedetect_serviceshortvideo_face_detect_light_soon), hint());
        advance(1000);
        assertEquals("请保持姿势不变", hint());

        // Each colour is held for its configured time while frames come in.
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        // Every face frame is shifted by a further 5, starting at 5 and ending at 60 after twelve
        // frames, so no two frames are alike.
        int shift = 1;
        for (int step = 0; step < colours.length; step++) {
            assertEquals("step " + step, colours[step], background());
            // Short real sleeps space the frames out in wall-clock time between the callbacks.
            Thread.sleep(20);
            for (int i = 0; i < 3; i++) {
                shadowOf(camera).invokePreviewCallback(FaceTests.face(width, height, shift++ * 5));
                Thread.sleep(3);
            }
            // 450 ms of looper time is enough to move past each step's hold time.
            advance(450);
        }
        // Extra time lets recording finish and the upload activity start.
        advance(600);
        FaceTests.waitFor("upload started", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoopUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        // Upload is started for a result with request code 100.
        assertEquals(100, upload.requestCode);
        File video = new File(upload.intent.getStringExtra("videoPath"));
        assertTrue(video.length() > 0);
        File zip = new File(upload.intent.getStringExtra("zipPath"));
        // The report is parsed from the zip that is passed to the upload activity.
        JSONObject report = FaceVerifyServer.report(Files.readAllBytes(zip.toPath()));
        assertNotNull(report);
        // Distinct frames from several colour windows are kept, not only the first one.
        assertTrue(report.toString(), report.getJSONArray("optimal_frame_num").length() >= 3);
        assertTrue(zip.getParentFile().getAbsolutePath().contains("gl_facedetect"));
    }
}
