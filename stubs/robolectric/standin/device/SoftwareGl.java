/*
 * Stand-in for the device's GPU (the state behind ShadowSoftwareGLES20 and ShadowSoftwareGLUtils):
 * textures, framebuffers and EGL window surfaces kept as ARGB pixel arrays, and textured quads
 * (GL_TRIANGLE_STRIP of 4 vertices, axis-aligned, as the engine draws them) rasterised with
 * nearest sampling, so what the engine draws is really in the pixels (privacy image, overlays,
 * snapshots and covers read back with glReadPixels, the frames handed to the encoder). Row 0 is
 * the bottom row (GL's order). External (OES) textures that no producer filled read as black.
 */
package standin.device;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

final class SoftwareGl {

    static final class Image {
        final int width;
        final int height;
        final int[] argb;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
            this.argb = new int[width * height];
        }
    }

    private static final class ThreadState {
        int boundTexture = 0;
        int boundFramebuffer = 0;
        int[] viewport = new int[4];
        int clearColor = 0;
        boolean blend = false;
        Object drawSurface = null;
        final Map<Integer, FloatBuffer> attribs = new HashMap<>();
    }

    private static final Map<Integer, Image> textures = new HashMap<>();
    private static final Map<Integer, Integer> framebuffers = new HashMap<>();
    private static final Map<Object, Image> windows = new IdentityHashMap<>();
    private static final ThreadLocal<ThreadState> state = new ThreadLocal<ThreadState>() {
        @Override
        protected ThreadState initialValue() {
            return new ThreadState();
        }
    };

    static void bindTexture(int texture) {
        state.get().boundTexture = texture;
    }

    static synchronized void setTexture(int texture, Image image) {
        textures.put(texture, image);
    }

    static synchronized void allocateBoundTexture(int width, int height) {
        textures.put(state.get().boundTexture, new Image(width, height));
    }

    static synchronized void uploadToBoundTexture(int[] argb, int width, int height, int xoff, int yoff) {
        Image img = textures.get(state.get().boundTexture);
        if (img == null || (xoff == 0 && yoff == 0 && (img.width != width || img.height != height) && img.width < width)) {
            img = new Image(width, height);
            textures.put(state.get().boundTexture, img);
        }
        for (int y = 0; y < height && y + yoff < img.height; y++) {
            for (int x = 0; x < width && x + xoff < img.width; x++) {
                img.argb[(y + yoff) * img.width + x + xoff] = argb[y * width + x];
            }
        }
    }

    static synchronized void deleteTexture(int texture) {
        textures.remove(texture);
    }

    static void bindFramebuffer(int fbo) {
        state.get().boundFramebuffer = fbo;
    }

    static synchronized void attachTexture(int texture) {
        framebuffers.put(state.get().boundFramebuffer, texture);
    }

    static synchronized void deleteFramebuffer(int fbo) {
        framebuffers.remove(fbo);
    }

    static void viewport(int x, int y, int w, int h) {
        int[] v = state.get().viewport;
        v[0] = x;
        v[1] = y;
        v[2] = w;
        v[3] = h;
    }

    /**
     * Components are not clamped to 0..1 here, unlike glClearColor, so out-of-range values spill
     * into neighbouring channels.
     */
    static void clearColor(float r, float g, float b, float a) {
        state.get().clearColor = (Math.round(a * 255) << 24) | (Math.round(r * 255) << 16)
                | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    static void setBlend(boolean enabled) {
        state.get().blend = enabled;
    }

    /**
     * No size or stride reaches here, so drawQuad reads each vertex as two packed floats; GL
     * follows the declared layout.
     */
    static void vertexAttribPointer(int index, Buffer buffer) {
        if (buffer instanceof FloatBuffer) {
            FloatBuffer fb = ((FloatBuffer) buffer).duplicate();
            state.get().attribs.put(index, fb);
        }
    }

    /** The EGL surface current on this thread: draws to framebuffer 0 land in its pixels. */
    static void makeCurrent(Object drawSurface) {
        state.get().drawSurface = drawSurface;
    }

    static synchronized void releaseWindow(Object surface) {
        windows.remove(surface);
    }

    static synchronized Image windowImage(Object surface) {
        return windows.get(surface);
    }

    private static Image target() {
        ThreadState st = state.get();
        if (st.boundFramebuffer != 0) {
            Integer tex = framebuffers.get(st.boundFramebuffer);
            return tex != null ? textures.get(tex) : null;
        }
        if (st.drawSurface == null) {
            return null;
        }
        Image img = windows.get(st.drawSurface);
        // The window's size comes from the viewport's far edges, not from the surface as in EGL,
        // and a viewport change reallocates it blank.
        int w = st.viewport[0] + st.viewport[2];
        int h = st.viewport[1] + st.viewport[3];
        if ((img == null || img.width != w || img.height != h) && w > 0 && h > 0) {
            img = new Image(w, h);
            windows.put(st.drawSurface, img);
        }
        return img;
    }

    /**
     * Scissor and colour mask are not applied, unlike GL's glClear.
     */
    static synchronized void clear(int mask) {
        if ((mask & GLES20.GL_COLOR_BUFFER_BIT) == 0) {
            return;
        }
        Image t = target();
        if (t != null) {
            java.util.Arrays.fill(t.argb, state.get().clearColor);
        }
    }

    /**
     * No shader runs: attribute 0 is taken as clip-space position and attribute 1 as texture
     * coordinates, and any other draw is dropped, whereas GL runs the bound program for any
     * primitive.
     */
    static synchronized void drawQuad(int mode, int first, int count) {
        ThreadState st = state.get();
        FloatBuffer pos = st.attribs.get(0);
        FloatBuffer tex = st.attribs.get(1);
        Image t = target();
        if (mode != GLES20.GL_TRIANGLE_STRIP || count != 4 || pos == null || tex == null || t == null) {
            return;
        }
        float[] vx = new float[4], vy = new float[4], ts = new float[4], tt = new float[4];
        for (int i = 0; i < 4; i++) {
            vx[i] = pos.get((first + i) * 2);
            vy[i] = pos.get((first + i) * 2 + 1);
            ts[i] = tex.get((first + i) * 2);
            tt[i] = tex.get((first + i) * 2 + 1);
        }
        float xmin = Math.min(Math.min(vx[0], vx[1]), Math.min(vx[2], vx[3]));
        float xmax = Math.max(Math.max(vx[0], vx[1]), Math.max(vx[2], vx[3]));
        float ymin = Math.min(Math.min(vy[0], vy[1]), Math.min(vy[2], vy[3]));
        float ymax = Math.max(Math.max(vy[0], vy[1]), Math.max(vy[2], vy[3]));
        if (xmax <= xmin || ymax <= ymin) {
            return;
        }
        // texture coordinates at the corners: [x side][y side], 0 = min, 1 = max
        float[][] cs = new float[2][2];
        float[][] ct = new float[2][2];
        for (int i = 0; i < 4; i++) {
            int cx = Math.abs(vx[i] - xmin) < Math.abs(vx[i] - xmax) ? 0 : 1;
            int cy = Math.abs(vy[i] - ymin) < Math.abs(vy[i] - ymax) ? 0 : 1;
            cs[cx][cy] = ts[i];
            ct[cx][cy] = tt[i];
        }
        int[] v = st.viewport;
        float px0 = v[0] + (xmin + 1) / 2 * v[2];
        float px1 = v[0] + (xmax + 1) / 2 * v[2];
        float py0 = v[1] + (ymin + 1) / 2 * v[3];
        float py1 = v[1] + (ymax + 1) / 2 * v[3];
        Image src = textures.get(st.boundTexture);
        int x0 = Math.max(0, (int) Math.floor(px0)), x1 = Math.min(t.width, (int) Math.ceil(px1));
        int y0 = Math.max(0, (int) Math.floor(py0)), y1 = Math.min(t.height, (int) Math.ceil(py1));
        for (int y = y0; y < y1; y++) {
            float fv = (y + 0.5f - py0) / (py1 - py0);
            if (fv < 0 || fv > 1) continue;
            for (int x = x0; x < x1; x++) {
                float fu = (x + 0.5f - px0) / (px1 - px0);
                if (fu < 0 || fu > 1) continue;
                int color;
                if (src == null) {
                    color = 0xFF000000;
                } else {
                    float s = lerp(lerp(cs[0][0], cs[1][0], fu), lerp(cs[0][1], cs[1][1], fu), fv);
                    float tv = lerp(lerp(ct[0][0], ct[1][0], fu), lerp(ct[0][1], ct[1][1], fu), fv);
                    // Nearest sampling is used whatever filter the texture parameters set.
                    int sx = clamp((int) (s * src.width), src.width);
                    int sy = clamp((int) (tv * src.height), src.height);
                    color = src.argb[sy * src.width + sx];
                }
                int idx = y * t.width + x;
                t.argb[idx] = st.blend ? over(color, t.argb[idx]) : color;
            }
        }
    }

    /**
     * Format and type are not passed, so four bytes per pixel come out in the order rgbaByteShifts
     * picks; rows or columns beyond the target give zero.
     */
    static synchronized void readPixels(int x, int y, int w, int h, Buffer out) {
        Image t = target();
        if (!(out instanceof ByteBuffer) || t == null) {
            return;
        }
        ByteBuffer bb = (ByteBuffer) out;
        int[] order = rgbaByteShifts();
        for (int row = y; row < y + h; row++) {
            for (int col = x; col < x + w; col++) {
                int c = (row < t.height && col < t.width) ? t.argb[row * t.width + col] : 0;
                bb.put((byte) (c >>> order[0])).put((byte) (c >>> order[1])).put((byte) (c >>> order[2])).put((byte) (c >>> order[3]));
            }
        }
    }

    private static int[] byteShifts = null;

    /**
     * On a device GL_RGBA bytes are exactly what an ARGB_8888 Bitmap keeps in memory, so
     * glReadPixels + Bitmap.copyPixelsFromBuffer gives the picture. The host's bitmaps may keep
     * another byte order; the order is read from one probe pixel so that the same holds here.
     */
    private static int[] rgbaByteShifts() {
        if (byteShifts == null) {
            int[] shifts = {16, 8, 0, 24};
            try {
                android.graphics.Bitmap probe = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
                probe.setPixel(0, 0, 0xFF112233);
                ByteBuffer b = ByteBuffer.allocate(4);
                probe.copyPixelsToBuffer(b);
                byte[] raw = b.array();
                int[] probeShifts = new int[4];
                for (int i = 0; i < 4; i++) {
                    int v = raw[i] & 0xff;
                    probeShifts[i] = v == 0x11 ? 16 : v == 0x22 ? 8 : v == 0x33 ? 0 : v == 0xFF ? 24 : -1;
                    if (probeShifts[i] < 0) {
                        probeShifts = null;
                        break;
                    }
                }
                if (probeShifts != null) {
                    shifts = probeShifts;
                }
            } catch (RuntimeException ignore) {
            }
            byteShifts = shifts;
        }
        return byteShifts;
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }

    private static int clamp(int v, int size) {
        return v < 0 ? 0 : (v >= size ? size - 1 : v);
    }

    /**
     * Blending is always source-over with source alpha; glBlendFunc settings have no effect here.
     */
    private static int over(int src, int dst) {
        int sa = src >>> 24;
        if (sa == 255) return src;
        if (sa == 0) return dst;
        int inv = 255 - sa;
        int r = (((src >> 16) & 0xff) * sa + ((dst >> 16) & 0xff) * inv) / 255;
        int g = (((src >> 8) & 0xff) * sa + ((dst >> 8) & 0xff) * inv) / 255;
        int b = ((src & 0xff) * sa + (dst & 0xff) * inv) / 255;
        int a = Math.min(255, sa + ((dst >>> 24) * inv) / 255);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private SoftwareGl() {
    }
}
