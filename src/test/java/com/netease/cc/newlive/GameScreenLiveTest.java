/*
 * Each test builds a screen-capture CCLiveEngine in startEngine, goes live through startLive, then
 * drives the engine and checks both the listener's events and what the LoopbackStreamSink
 * received. The sink is the shared default instance, so its counters carry over between tests and
 * are read against snapshots. Background work only advances while waitFor steps Robolectric's
 * clock, so every asynchronous effect has to be polled through waitFor. The HTTP base URL comes
 * from a system property that is set per test and cleared in releaseEngine.
 */
package com.netease.cc.newlive;

import static com.netease.cc.newlive.LiveEngineTestSupport.grantedProjection;
import static com.netease.cc.newlive.LiveEngineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.cc.newlive.encoder.VbrController;
import com.netease.cc.newlive.utils.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.newcclivevideo.LoopbackStreamSink;

/**
 * A game-screen broadcast (URL_TYPE.CC) driven the way AppController drives the engine, with the
 * native library and the device parts replaced by the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenLiveTest {
    /**
     * An opaque ARGB colour that fills the privacy bitmap. Thumbnail and snapshot pixels are
     * compared with it to tell the privacy image apart from the screen.
     */
    private static final int PRIVACY = 0xFF3366CC;
    private CCLiveEngine engine;
    private LiveEngineTestSupport.RecordingListener listener;
    private LoopbackStreamSink sink;
    /**
     * The sink's frame count when this test began. The sink outlives each test, so only the
     * difference is meaningful.
     */
    private int framesBefore;

    @Before
    public void startEngine() throws Exception {
        // Covers go to a loopback port nothing listens on, unless a test serves them.
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            System.setProperty(HttpUtils.BASE_URL_PROPERTY, "http://127.0.0.1:" + probe.getLocalPort());
        }
        sink = LoopbackStreamSink.getDefault();
        framesBefore = sink.getVideoFrames();
        listener = new LiveEngineTestSupport.RecordingListener();
        engine = new CCLiveEngine(RuntimeEnvironment.getApplication(), new LiveConfig.Builder()
                .setUrlType(CCLiveConstants.URL_TYPE.CC)
                .setCaptureMode(CCLiveConstants.CAPTURE_MODE.SCREEN_LIVE)
                .build());
        Bitmap privacy = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        privacy.eraseColor(PRIVACY);
        engine.setPrivacyBitmap(privacy);
        engine.setMLiveCCListener(listener);
        engine.setWaterMark(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), 23, 20, 2);
        // These fields feed later assertions: ccid 4321 becomes the stream name and the live/4321
        // path, and eid 7 and uid 99 show up as 7-99 in the cover upload.
        JSONObject user = new JSONObject();
        user.put("ccid", 4321);
        user.put("uid", 99);
        user.put("eid", 7);
        user.put("title", "我的直播");
        user.put("capture_type", 6);
        user.put("client_type", "android");
        user.put("src", "ccrecord-android");
        engine.setUserInfo(user);
    }

    @After
    public void releaseEngine() {
        // Stays null when startEngine failed before construction, in which case release is
        // skipped.
        if (engine != null) {
            engine.release();
        }
        System.clearProperty(HttpUtils.BASE_URL_PROPERTY);
    }

    /**
     * Scales a 1280x720, 320 dpi input to a 640x360 output at 30 fps and bitrate 1200, then waits
     * up to eight seconds for event 1003.
     */
    private void startLive() throws Exception {
        LiveConfig2 cfg = new LiveConfig2.LiveConfigBuilder()
                .setOrientation(1)
                .setInputSizeAndDpi(1280, 720, 320)
                .setMaxRetries(1)
                .setMediaProjection(grantedProjection())
                .build();
        // The getStreamFps, getStreamVbr and snapshot-size assertions expect exactly these values.
        cfg.setVideoSize(640, 360);
        cfg.setFps(30);
        cfg.setVideoBitrate(1200);
        engine.startLive(cfg);
        assertTrue("stream up (1003) reaches the listener", waitFor(() -> listener.has(1003), 8000));
    }

    @Test
    public void screenBroadcastGoesLiveAndStops() throws Exception {
        startLive();
        assertTrue(listener.has(1002));
        // Event 1002 carries the publish URL, which must equal the sink's URL for live/4321, built
        // from the ccid set in startEngine.
        assertEquals(sink.url("live/4321"), listener.payloadOf(1002));
        assertFalse("no failure on a healthy stream", listener.has(-4004) || listener.has(-4009) || listener.has(-4016));
        assertTrue(engine.isLiveStreaming());
        assertEquals("frame rate of the stream", 30, engine.getStreamFps());
        assertEquals("bitrate of the stream", 1200, engine.getStreamVbr());
        // Ten frames is about a third of a second at 30 fps; waitFor keeps stepping the clock
        // until they arrive.
        assertTrue("publisher received frames", waitFor(() -> sink.getVideoFrames() - framesBefore >= 10, 8000));
        assertTrue(sink.getCodecConfigs() >= 1);
        assertTrue(sink.getKeyFrames() >= 1);
        assertEquals("4321", sink.getStreamName());

        engine.stopLive();
        assertTrue("final report (1011)", waitFor(() -> listener.has(1011), 8000));
        JSONObject report = (JSONObject) listener.payloadOf(1011);
        assertTrue(report.has("localduration"));
        assertFalse(engine.isLiveStreaming());
        int after = sink.getVideoFrames();
        // A condition that never holds simply runs the clock for 300 ms, giving any leftover work
        // the chance to push more frames.
        waitFor(() -> false, 300);
        assertEquals("no frames after stop", after, sink.getVideoFrames());
    }

    @Test
    public void muteAndUnmuteReachThePublisher() throws Exception {
        startLive();
        engine.muteAudio(true);
        assertTrue(waitFor(() -> sink.isAudioMuted(), 3000));
        engine.muteAudio(false);
        assertTrue(waitFor(() -> !sink.isAudioMuted(), 3000));
    }

    @Test
    public void pausedVideoShowsThePrivacyImage() throws Exception {
        startLive();
        // The centre pixel reads opaque black while the screen is being streamed, and PRIVACY once
        // capture is turned off.
        assertTrue("the screen is streamed", waitFor(() -> centre(sink.getLastThumbnail()) == 0xFF000000, 5000));
        engine.enableCaptureScreen(false);
        assertTrue("viewers see the privacy image", waitFor(() -> centre(sink.getLastThumbnail()) == PRIVACY, 5000));
        assertTrue(engine.isLiveStreaming());
        engine.enableCaptureScreen(true);
        assertTrue("and the screen again", waitFor(() -> centre(sink.getLastThumbnail()) == 0xFF000000, 5000));
    }

    /**
     * Returns index 27, which is row 3, column 3 when rows are 8 pixels wide. A null thumbnail
     * yields 0, which matches neither colour, so waitFor keeps polling.
     */
    private static int centre(int[] thumb) {
        return thumb == null ? 0 : thumb[3 * 8 + 3];
    }

    @Test
    public void userFrameFollowsTheVideo() throws Exception {
        startLive();
        engine.sendUserFrame("{\"eventid\":101}");
        assertTrue(waitFor(() -> sink.getUserFrames().contains("{\"eventid\":101}"), 3000));
    }

    @Test
    public void uploadSpeedAndLatencyComeFromThePublisher() throws Exception {
        // Before startLive nothing has been polled, so the speed still reads 0.
        assertEquals(0, engine.getUploadSpeed());
        startLive();
        assertTrue("upload speed polled while streaming", waitFor(() -> engine.getUploadSpeed() > 0, 8000));
        assertTrue(engine.getUploadLatency() >= 0);
    }

    @Test
    public void uploadSpeedTestReportsAMeasuredSpeed() throws Exception {
        // uploadTest runs without a live stream. The sink's byte counter rising shows the test
        // data actually reached it.
        long before = sink.getSpeedTestBytes();
        engine.uploadTest(0);
        assertTrue(waitFor(() -> !listener.speedReports.isEmpty(), 8000));
        // The indices follow RecordingListener.onEncoderConfigChanged: 0 is the code, 2 the speed
        // and 5 the suggested vbr.
        int[] report = listener.speedReports.get(0);
        assertEquals("code", 0, report[0]);
        assertTrue("speed", report[2] > 0);
        assertTrue("suggested vbr", report[5] > 0);
        assertTrue(sink.getSpeedTestBytes() > before);
        assertFalse(listener.speedProgress.isEmpty());
    }

    @Test
    public void anOverloadedBufferNeverRaisesTheBitrate() {
        List<Integer> changes = new ArrayList<>();
        VbrController vbr = new VbrController(null);
        // changes::add records each new bitrate the controller picks, starting from 2000.
        vbr.configure(changes::add, 2000, true);
        vbr.onBufferLevel(10000);
        vbr.onBufferLevel(11000);
        // The hold after that change (1.5 times the level, in ms) is over.
        ReflectionHelpers.setField(vbr, "holdUntil", 0L);
        // With holdUntil at 0, this reading is acted on at once; the three high readings must
        // yield exactly two decreases, 1800 then 1750, and no increase.
        vbr.onBufferLevel(11010);
        assertEquals(Arrays.asList(1800, 1750), changes);
    }

    @Test
    public void droppedIngestIsAFailureThatStopsTheStream() throws Exception {
        startLive();
        // Closing the sink's connections mid-stream must surface as -4004 and end the stream.
        sink.dropConnections();
        assertTrue("-4004 reaches the listener", waitFor(() -> listener.has(-4004), 8000));
        assertTrue("and the stream is stopped", waitFor(() -> !engine.isLiveStreaming(), 3000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotSavesWhatIsStreamed() throws Exception {
        startLive();
        // The snapshot is only taken once the privacy image is on the stream, so its centre should
        // match PRIVACY.
        engine.enableCaptureScreen(false);
        assertTrue(waitFor(() -> centre(sink.getLastThumbnail()) == PRIVACY, 5000));
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snapshot.jpg");
        final String[] saved = new String[1];
        // A lambda can only capture effectively final locals, so the saved path goes into a
        // one-element array that waitFor polls.
        engine.savePicture(out, null, (short) 1, path -> saved[0] = path);
        assertTrue(waitFor(() -> saved[0] != null, 5000));
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(saved[0]).toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The picture has the 640x360 output size rather than the 1280x720 input, and (320, 180)
        // is its centre.
        assertEquals(640, picture.getWidth());
        assertEquals(360, picture.getHeight());
        assertColorNear(PRIVACY, picture.getPixel(320, 180));
    }

    @Test
    public void coverIsCapturedAndUploaded() throws Exception {
        // Port 0 on the loopback address picks a free port. The handler keeps each /updatecover
        // body and answers 200 with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<byte[]>());
        server.createContext("/updatecover", exchange -> {
            uploads.add(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Overrides the unused port set in startEngine so that cover uploads reach this server.
        System.setProperty(HttpUtils.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            engine.enableCaptureScreen(false);
            startLive();
            assertTrue("cover uploaded", waitFor(() -> !uploads.isEmpty(), 8000));
            // ISO-8859-1 maps each byte to exactly one char, so the multipart body survives intact
            // for substring checks, including the JPEG start bytes FF D8 FF.
            String body = new String(uploads.get(0), StandardCharsets.ISO_8859_1);
            assertTrue(body.contains("name=\"auth\""));
            // The eid 7 and uid 99 from startEngine, joined by a dash.
            assertTrue(body.contains("7-99"));
            assertTrue("a JPEG", body.contains("\u00ff\u00d8\u00ff"));
        } finally {
            System.clearProperty(HttpUtils.BASE_URL_PROPERTY);
            server.stop(0);
        }
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16), each within 12, and ignores
     * alpha. JPEG compression shifts colours slightly, so an exact match would fail.
     */
    private static void assertColorNear(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = (expected >> shift) & 0xff;
            int a = (actual >> shift) & 0xff;
            assertTrue(String.format("colour %08x vs %08x", expected, actual), Math.abs(e - a) <= 12);
        }
    }

    @Test
    public void restartPublishesAgain() throws Exception {
        startLive();
        int connections = sink.getConnections();
        // Clearing events makes the next has(1003) see only the restart's event, not the one from
        // the first start.
        listener.events.clear();
        engine.restart();
        assertTrue("stream up again after the restart", waitFor(() -> listener.has(1003), 8000));
        // A higher connection count shows that the restart opened a fresh publish connection.
        assertTrue(sink.getConnections() > connections);
        assertTrue(engine.isLiveStreaming());
    }

    @Test
    public void orientationChangeTurnsTheCapture() throws Exception {
        startLive();
        android.graphics.Rect r = new android.graphics.Rect();
        // Orientation 1 from startLive gives the 1280x720 landscape size.
        engine.getStreamResolution(r);
        assertEquals(1280, r.width());
        assertEquals(720, r.height());
        // Orientation 0 swaps the size to 720x1280. The change lands asynchronously, so the size
        // is read again inside the poll.
        engine.setLiveOrientation(0);
        assertTrue(waitFor(() -> {
            engine.getStreamResolution(r);
            return r.width() == 720 && r.height() == 1280;
        }, 3000));
    }
}
