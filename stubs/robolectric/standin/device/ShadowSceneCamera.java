/*
 * Stand-in for the device's back camera (android.hardware.Camera), as a Robolectric shadow: a
 * one-shot preview callback gets, one frame period later, an NV21 frame of the preview size that
 * shows what is in front of the camera. That is a QR code of the text in the system property
 * standin.camera.scene, else the projection code the PC client on this machine shows
 * (LoopbackStreamSink.projectionCode) for the Wi-Fi network the phone is on. Until the app holds
 * the CAMERA permission no frame comes (the frame is held back, frame period by frame period).
 */
package standin.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import standin.newcclivevideo.LoopbackStreamSink;

@Implements(Camera.class)
public class ShadowSceneCamera extends ShadowCamera {
    public static final String SCENE_PROPERTY = "standin.camera.scene";
    private static final long FRAME_MS = 66;
    private static final byte WHITE = (byte) 235;
    private static final byte BLACK = (byte) 16;

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        super.setOneShotPreviewCallback(cb);
        if (cb == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPreviewing() || isReleased()) {
                    return;
                }
                if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    handler.postDelayed(this, FRAME_MS);
                    return;
                }
                invokePreviewCallback(frame());
            }
        }, FRAME_MS);
    }

    private byte[] frame() {
        Camera.Size size = getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, WHITE);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        int side = Math.min(width, height) * 3 / 5;
        BitMatrix code;
        try {
            code = new QRCodeWriter().encode(scene(), BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException e) {
            return nv21;
        }
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    nv21[(top + y) * width + left + x] = BLACK;
                }
            }
        }
        return nv21;
    }

    private static String scene() {
        String scene = System.getProperty(SCENE_PROPERTY);
        if (scene != null && !scene.isEmpty()) {
            return scene;
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        return LoopbackStreamSink.getDefault().projectionCode(ssid);
    }
}
