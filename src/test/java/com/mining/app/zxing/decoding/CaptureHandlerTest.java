/*
 * Robolectric tests drive CaptureHandler with synthetic camera preview frames and check what it
 * reports to a stub CaptureHost. startScanning opens the shared CameraManager driver and builds
 * the handler. It then reads the private camera by reflection so frames can be pushed through the
 * camera shadow's preview callback. Results arrive in Host.onDecodeResult, and waitFor idles the
 * main looper until one shows up. tearDown quits the handler and closes the driver so that each
 * test starts with a closed camera.
 */
package com.mining.app.zxing.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.view.ViewfinderView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR scan: a camera preview frame holding a QR code is decoded and handed to the screen. */
@RunWith(RobolectricTestRunner.class)
public class CaptureHandlerTest {

    /**
     * The text encoded into the test frames. Each test expects the decoded text to equal it
     * exactly.
     */
    private static final String CODE = "http://192.168.1.5:8080/connect?pushurl=rtmp%3A%2F%2F192.168.1.5%2Flive&ccid=77&version=1&src=pc&type=1";

    private final Host host = new Host();
    private CaptureHandler handler;

    @After
    public void tearDown() {
        if (handler != null) {
            handler.quit();
        }
        CameraManager.get().closeDriver();
    }

    @Test
    public void aFrameWithAQrCodeIsDecoded() throws Exception {
        Camera camera = startScanning();
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frameWithCode(size.width, size.height));

        waitFor(() -> host.result != null);
        assertEquals(CODE, host.result.getText());
        assertEquals(BarcodeFormat.QR_CODE, host.result.getBarcodeFormat());
    }

    @Test
    public void aFrameWithoutACodeAsksForTheNextFrame() throws Exception {
        Camera camera = startScanning();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 buffer of the preview size, filled with one grey level so that it holds no code.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, (byte) 200);

        shadowOf(camera).invokePreviewCallback(blank);
        // The pause and the looper idle let the blank frame's decode finish, and let any message
        // it posted run, before the next frame is sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The next frame, now with the code, is decoded.
        shadowOf(camera).invokePreviewCallback(frameWithCode(size.width, size.height));

        waitFor(() -> host.result != null);
        assertEquals(CODE, host.result.getText());
        // Exactly one result shows that the blank frame produced none.
        assertEquals(1, host.results);
    }

    private Camera startScanning() throws Exception {
        CameraManager.get().openDriver(null);
        handler = new CaptureHandler(host);
        // The handler's constructor is expected to draw the viewfinder on the host.
        assertTrue(host.viewfinderDrawn);
        // CameraManager keeps its Camera in a private field. The test reads it by reflection
        // because only that shadowed camera can invoke the preview callback.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(CameraManager.get());
    }

    /** A landscape NV21 frame, white, with the code drawn black in the middle. */
    private static byte[] frameWithCode(int width, int height) throws Exception {
        // The code covers 60% of the shorter side and is centred. For a 640x480 preview, side is
        // 288, left is 176 and top is 96.
        int side = Math.min(width, height) * 6 / 10;
        BitMatrix matrix = new QRCodeWriter().encode(CODE, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width*height luma bytes followed by half as many chroma bytes. Only the luma
        // plane is drawn: dark modules are set to 0 on a 255 background.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls for up to five seconds and throws an AssertionError on timeout. Each round idles
        // the main looper so that messages posted to it run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static class Host implements CaptureHost {
        /**
         * Volatile, so the polling loop sees writes made from any thread.
         */
        volatile Result result;
        volatile int results;
        volatile boolean viewfinderDrawn;

        @Override
        public Handler getHandler() {
            return null;
        }

        @Override
        public ViewfinderView getViewFinderView() {
            return null;
        }

        @Override
        public void drawViewfinder() {
            viewfinderDrawn = true;
        }

        @Override
        public void onDecodeResult(Result result, Bitmap barcode) {
            this.result = result;
            results++;
        }
    }
}
