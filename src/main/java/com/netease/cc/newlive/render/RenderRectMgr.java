/*
 * Keeps a list of RenderLayer objects sorted by zOrder ascending, guarded by one lock, so setters
 * on any thread and draw on the GL thread never see the list mid-change. The top and bottom
 * overlays are created lazily on first use and reused afterwards. Their zOrders are
 * Integer.MAX_VALUE and one below, so they sort after layers with lower zOrder. The last known
 * video size is stored and applied to layers added later.
 */
package com.netease.cc.newlive.render;

import android.graphics.Bitmap;

import com.netease.cc.newlive.RenderLayer;
import com.netease.cc.newlive.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 叠加在推流画面上的图层：水印（底层叠加）、logo（顶层叠加）以及 210-212 增删改的图层。
 * 增删改可在任意线程调用；绘制在采集的 GL 线程进行。
 */
public class RenderRectMgr {
    private static final String TAG = "RenderRectMgr";
    private static final int TYPE_BOTTOM_OVERLAY = 4;
    private static final int TYPE_TOP_OVERLAY = 5;

    private final Object lock = new Object();
    private final List<RenderLayer> layers = new ArrayList<>();
    private RenderLayer bottomOverlay = null;
    private RenderLayer topOverlay = null;
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * The first call builds and adds the layer; later calls only replace its bitmap and position,
     * so the layer count does not grow.
     */
    public void setTopOverlay(Bitmap bitmap, int x, int y, int corner) {
        synchronized (lock) {
            if (topOverlay == null) {
                topOverlay = new RenderLayer.RenderLayerBuilder().setType(TYPE_TOP_OVERLAY).setZOrder(Integer.MAX_VALUE).build();
                addLocked(topOverlay);
            }
            topOverlay.setBitmap(bitmap, x, y, corner);
        }
    }

    public void setBottomOverlay(Bitmap bitmap, int x, int y, int corner) {
        synchronized (lock) {
            if (bottomOverlay == null) {
                bottomOverlay = new RenderLayer.RenderLayerBuilder().setType(TYPE_BOTTOM_OVERLAY).setZOrder(Integer.MAX_VALUE - 1).build();
                addLocked(bottomOverlay);
            }
            bottomOverlay.setBitmap(bitmap, x, y, corner);
        }
    }

    public void addLayer(RenderLayer layer) {
        if (layer == null) {
            return;
        }
        synchronized (lock) {
            // An entry with the same id is removed first, so ids stay unique and the new object
            // replaces the old one.
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i).getId() == layer.getId()) {
                    layers.remove(i);
                    break;
                }
            }
            addLocked(layer);
        }
    }

    public void removeLayer(RenderLayer layer) {
        if (layer == null) {
            return;
        }
        synchronized (lock) {
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i).getId() == layer.getId()) {
                    layers.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 按 id 找到图层后复制新参数（同类型才生效）。
     */
    public void updateLayer(RenderLayer layer, int layerType) {
        if (layer == null) {
            return;
        }
        synchronized (lock) {
            for (RenderLayer l : layers) {
                // The stored layer, the argument and layerType must all share one type. A mismatch
                // counts as not found and only logs.
                if (l.getId() == layer.getId() && l.getType() == layerType && layerType == layer.getType()) {
                    l.copyFrom(layer);
                    // Re-sorting after the copy keeps the list ordered by zOrder, whatever values
                    // were copied.
                    sortLocked();
                    return;
                }
            }
        }
        Logger.info(TAG, "update layer not found " + layer);
    }

    /**
     * The size is kept for layers added later and is pushed to every layer present now.
     */
    public void setVideoSize(int width, int height) {
        synchronized (lock) {
            videoWidth = width;
            videoHeight = height;
            for (RenderLayer l : layers) {
                l.setVideoSize(width, height);
            }
        }
    }

    /**
     * 在当前 GL 上下文按 zOrder 依次绘制已启用的图层。
     */
    public void draw(GlDrawer drawer, ShaderProgram program) {
        // The lock is held for the whole pass, so add and remove calls from other threads wait
        // until this frame's layers are drawn.
        synchronized (lock) {
            for (RenderLayer l : layers) {
                if (!l.isEnabled()) {
                    continue;
                }
                l.uploadBuffers();
                // A layer whose texture id is still 0 or below after uploading is skipped.
                if (l.getTextureId() > 0) {
                    drawer.draw(l.getTextureId(), null, program, l.getVertexBuffer(), l.getTextureBuffer());
                }
            }
        }
    }

    public int getLayerCount() {
        synchronized (lock) {
            return layers.size();
        }
    }

    private void addLocked(RenderLayer layer) {
        // The size is forwarded only once a positive size is known; before that, the layer keeps
        // its own.
        if (videoWidth > 0 && videoHeight > 0) {
            layer.setVideoSize(videoWidth, videoHeight);
        }
        layers.add(layer);
        sortLocked();
    }

    private void sortLocked() {
        // Collections.sort is stable, so layers with equal zOrder keep their insertion order.
        Collections.sort(layers, new Comparator<RenderLayer>() {
            @Override
            public int compare(RenderLayer a, RenderLayer b) {
                return Integer.compare(a.getZOrder(), b.getZOrder());
            }
        });
    }
}
