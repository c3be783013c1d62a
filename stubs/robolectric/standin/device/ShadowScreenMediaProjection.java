/*
 * Stand-in for the device's screen capture session (android.media.projection.MediaProjection), as a
 * Robolectric shadow: createVirtualDisplay makes a real virtual display (Robolectric's display
 * manager) on the given Surface, and, as on Android 14, only after a callback was registered;
 * stop() releases its displays (each on the handler it was made with, the thread on which its owner
 * may release it too) and tells the callbacks.
 */
package standin.device;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(MediaProjection.class)
public class ShadowScreenMediaProjection {
    private final Map<MediaProjection.Callback, Handler> callbacks = new LinkedHashMap<>();
    private final Map<VirtualDisplay, Handler> displays = new LinkedHashMap<>();
    private boolean stopped = false;

    /**
     * Both constructors do nothing and ignore their arguments, whereas the platform constructor
     * keeps the context and IMediaProjection and starts the projection through the latter.
     */
    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl) {
    }

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
    }

    @Implementation
    protected synchronized void registerCallback(MediaProjection.Callback callback, Handler handler) {
        // A null callback is stored here, whereas the platform's registerCallback throws
        // IllegalArgumentException for it.
        callbacks.put(callback, handler);
    }

    @Implementation
    protected synchronized void unregisterCallback(MediaProjection.Callback callback) {
        callbacks.remove(callback);
    }

    @Implementation
    protected synchronized VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                               Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        if (stopped) {
            throw new SecurityException("media projection stopped");
        }
        if (callbacks.isEmpty()) {
            throw new IllegalStateException("Must register a callback before starting capture");
        }
        DisplayManager dm = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        VirtualDisplay display = dm.createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        displays.put(display, handler);
        return display;
    }

    @Implementation
    protected void stop() {
        List<Map.Entry<MediaProjection.Callback, Handler>> toNotify;
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
            for (Map.Entry<VirtualDisplay, Handler> d : displays.entrySet()) {
                if (d.getValue() != null) {
                    d.getValue().post(d.getKey()::release);
                } else {
                    d.getKey().release();
                }
            }
            displays.clear();
            toNotify = new ArrayList<>(callbacks.entrySet());
        }
        for (final Map.Entry<MediaProjection.Callback, Handler> e : toNotify) {
            if (e.getValue() != null) {
                e.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        e.getKey().onStop();
                    }
                });
            } else {
                e.getKey().onStop();
            }
        }
    }

    /**
     * This and isStopped are test hooks of the shadow, not methods of MediaProjection.
     */
    public synchronized int getVirtualDisplayCount() {
        return displays.size();
    }

    public synchronized boolean isStopped() {
        return stopped;
    }
}
