/*
 * Runs on the decode thread's looper. Each DECODE message carries one frame, which is rotated,
 * cropped to the scan box and decoded with the given hints. It is answered with DECODE_SUCCEEDED
 * (the result plus a thumbnail) or with DECODE_FAILED, and QUIT ends the looper.
 */
package com.mining.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;

import java.util.Map;

/**
 * Decodes preview frames on the decode thread and reports each outcome to the CaptureHandler.
 */
final class DecodeHandler extends Handler {

    private final CaptureHandler captureHandler;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(CaptureHandler captureHandler, Map<DecodeHintType, Object> hints) {
        // Must be constructed on the thread whose looper it should serve, as DecodeThread.run does
        // after Looper.prepare.
        super(Looper.myLooper());
        this.captureHandler = captureHandler;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case CaptureHandler.DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case CaptureHandler.QUIT:
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    // Ending the loop lets DecodeThread.run return, which is what
                    // CaptureHandler.quit joins on.
                    looper.quit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the landscape camera frame (width x height) upright, as the preview is shown in
     * portrait, and decodes the scan box.
     */
    private void decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the Y plane, are copied. The rotation turns them a
        // quarter clockwise, so source pixel (x, y) lands in row x, column height-1-y of an image
        // that is height wide; with width 4 and height 3, pixel (0, 0) goes to index 0*3+3-0-1 =
        // 2, the top-right.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[y * width + x];
            }
        }
        // Width and height are swapped because the rotated image is height wide and width tall.
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, height, width);
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Reset after every attempt, whether a code was found or not.
            multiFormatReader.reset();
        }
        if (rawResult != null) {
            Message message = Message.obtain(captureHandler, CaptureHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            int[] pixels = source.renderThumbnail();
            bundle.putParcelable(CaptureHandler.BARCODE_BITMAP, Bitmap.createBitmap(pixels,
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // The failure makes CaptureHandler ask the camera for the next frame.
            Message.obtain(captureHandler, CaptureHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
