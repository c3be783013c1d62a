/*
 * Gives Robolectric's YuvImage a working compressToJpeg for NV21 frames, so captured frames
 * produce real JPEG bytes. Each pixel inside the requested rectangle is turned from YUV into RGB,
 * placed at its offset from the rectangle's top left corner, and written out with ImageIO.
 */
package com.netease.glfacedetect;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * The device's JPEG encoder for camera frames, which Robolectric lacks (its YuvImage writes
 * nothing): encodes the NV21 image to JPEG with the JDK's ImageIO.
 */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {

    /**
     * The YuvImage being shadowed, which supplies the NV21 bytes and the frame size.
     */
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] nv21 = real.getYuvData();
        int width = real.getWidth();
        int height = real.getHeight();
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = nv21[y * width + x] & 0xff;
                // NV21 stores the full-size Y plane first, then V,U pairs, one pair per 2x2 block.
                // For a frame 4 wide and 2 high, pixel (3,1) reads Y at index 7, V at 8 + 0 + 2 =
                // 10 and U at 11.
                int chroma = width * height + (y / 2) * width + (x / 2) * 2;
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                // These are the BT.601 YUV-to-RGB factors. Results can leave the 0 to 255 range,
                // so each one is clamped.
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                image.setRGB(x - rectangle.left, y - rectangle.top, r << 16 | g << 8 | b);
            }
        }
        try {
            // ImageIO returns false when no JPEG writer is found. A write error also becomes false
            // instead of an exception, matching the boolean contract of compressToJpeg.
            return ImageIO.write(image, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(float value) {
        // The value is rounded first and then limited to 0 to 255, so for example 300.4 becomes
        // 255 and -3.2 becomes 0.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
