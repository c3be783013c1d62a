/*
 * Stand-in for the device's bitmap-to-texture upload (android.opengl.GLUtils): the bitmap's pixels
 * become the bound texture's pixels in SoftwareGl.
 */
package standin.device;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowSoftwareGLUtils {

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        upload(bitmap, 0, 0, true);
    }

    @Implementation
    protected static void texSubImage2D(int target, int level, int xoffset, int yoffset, Bitmap bitmap) {
        upload(bitmap, xoffset, yoffset, false);
    }

    /**
     * Both entry points drop target and level; Android's GLUtils uploads to the given target at
     * the given mip level.
     */
    private static void upload(Bitmap bitmap, int x, int y, boolean allocate) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        if (allocate) {
            SoftwareGl.allocateBoundTexture(w, h);
        }
        SoftwareGl.uploadToBoundTexture(argb, w, h, x, y);
    }
}
