/*
 * Keeps two lists of RenderRect layers, one drawn onto the preview surface and one composited into
 * an off-screen frame buffer for the outgoing stream, each in ascending weight order. Layers go
 * into one list or both, shared or copied, and are keyed by id, so adding an id already present
 * replaces the old entry. The size setters push the preview surface size and the video size into
 * the matching list, and the stream frame buffer takes the video size. The shared TextureRender
 * and the stream frame buffer are created lazily on the first draw, and drawStreamRenderRect draws
 * only once a positive video size is set.
 */
package com.netease.cc.mlive.render;

import android.graphics.Bitmap;

import com.netease.cc.mlive.RenderRect;
import com.netease.cc.mlive.opengl.OpenGlUtils;
import com.netease.cc.mlive.opengl.TextureRender;
import com.netease.cc.mlive.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理预览和推流使用OpenGL操作
 *
 */
public class RenderRectMgr implements RenderRectListener {

    /**
     * Every list walk below holds mLocker. It also guards lazy creation of
     * the shared renderer and the stream FBO.
     */
    private final String TAG = "RenderRectMgr";

    private final Object mLocker = new Object();

    /**
     * Preview layers in ascending weight order, each sized to the preview surface.
     */
    private List<RenderRect> mPreviewRenderRects;

    /**
     * Stream layers in ascending weight order, each sized to the video size.
     */
    private List<RenderRect> mStreamRenderRects;

    private TextureRender textureRender = null;

    private OffScreenFBO mStreamFBO = null;

    private int mVideoWidth = 0;

    private int mVideoHeight = 0;

    private int mPreviewSurfaceWidth = 0;

    private int mPreviewSurfaceHeight = 0;

    /**
     * The initial layer goes only into the stream list, uncopied. It gets the 0 x 0 video size
     * held at construction until setVideoSize runs.
     */
    public RenderRectMgr(RenderRect rect) {
        mStreamRenderRects = new ArrayList<>();
        mPreviewRenderRects = new ArrayList<>();
        addRenderRect(rect, false, false);

    }

    /**
     * 同时加入预览和推流列表，bcopy 为 true 时各自复制一份，否则直接引用
     *
     * @param rect  渲染对象
     * @param bcopy 是否复制
     */
    public void addRenderRect(RenderRect rect, boolean bcopy) {

        // Type 1 layers are refused here. They can still enter a single list through the
        // three-argument overload, as the constructor does.
        if (rect == null || rect.getType() == 1)
            return;

        // The preview list is filled first. With bcopy false the same object lands in both lists,
        // so the second call leaves it sized to the video rather than the preview surface.
        addRenderRect(rect, bcopy, true);
        addRenderRect(rect, bcopy, false);
    }

    public void addRenderRect(RenderRect rect, boolean bcopy, boolean bpreview) {
        synchronized (mLocker) {
            List<RenderRect> tmp = bpreview ? mPreviewRenderRects : mStreamRenderRects;
            RenderRect rr = rect;
            if (bcopy) {
                // A copy is tagged render type 1 for preview or 2 for stream, so each list owns
                // its own instance.
                rr = new RenderRect.Builder().withType(rect.getType()).build();
                rr.setRenderType(bpreview ? 1 : 2);
                rr.copy(rect);
            }

            rr.setVideoSize(bpreview ? mPreviewSurfaceWidth : mVideoWidth, bpreview ? mPreviewSurfaceHeight : mVideoHeight);
            // 按权重排序插入，同 id 的旧对象被替换
            int index = 0;
            int match = -1;
            for (int i = 0; i < tmp.size(); ++i) {
                if (rr.getWeight() >= tmp.get(i).getWeight()) {
                    index = i + 1;
                }

                if (tmp.get(i).getId() == rr.getId()) {
                    match = i;
                }
            }

            if (match == -1) {
                tmp.add(index, rr);
            } else {
                // Removing the old entry shifts later ones left, so an insertion point after it
                // moves back by one. For A(1),B(3),C(5) with A re-added at weight 4, index is 2
                // and match is 0, giving B,A,C.
                tmp.remove(match);
                if (index > match) {
                    index -= 1;
                    tmp.add(index, rr);
                } else {
                    tmp.add(index, rr);
                }
            }
            LogUtil.LOGI(TAG, "add " + rr.getId() + " type:" + rr.getType());
        }
    }

    /**
     * 抓取当前帧
     */
    public Bitmap captureFrame() {
        // Returns null until a stream draw has created the frame buffer, which needs a positive
        // video size.
        if (mStreamFBO != null) {
            return mStreamFBO.captureFrame();
        }
        return null;
    }

    @Override
    public void drawPreviewRenderRect() {

        synchronized (mLocker) {

            if (textureRender == null) {
                textureRender = new TextureRender();
            }

            // Draws straight into whatever frame buffer the caller has bound. Disabled layers are
            // skipped, and so is a layer whose texture id is still -1 after updateFB.
            for (RenderRect rect : mPreviewRenderRects) {
                if (!rect.isEnable()) continue;

                rect.updateFB();
                if (rect.getTextureId() != -1) {
                    // get advances each buffer by 8 floats, so both buffers are rewound before and
                    // after the read to leave position 0 for renderToTexture. A buffer with fewer
                    // than 8 floats remaining would make get throw.
                    rect.getFBVertex().position(0);
                    rect.getFBTexture().position(0);
                    float[] v = new float[8];
                    float[] t = new float[8];
                    rect.getFBVertex().get(v);
                    rect.getFBTexture().get(t);
                    rect.getFBVertex().position(0);
                    rect.getFBTexture().position(0);
                    textureRender.renderToTexture(rect.getTextureId(), rect.getFBVertex(), rect.getFBTexture());
                }
            }
        }

    }

    public int drawStreamRenderRect() {
        int textureID = -1;
        // Without a positive video size nothing is drawn and -1 is returned, as after
        // resetStreamRect.
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            synchronized (mLocker) {
                if (textureRender == null) {
                    textureRender = new TextureRender();
                }

                if (mStreamFBO == null) {
                    // The frame buffer takes the video size here on creation. Later changes reach
                    // it through setVideoSize.
                    mStreamFBO = new OffScreenFBO();
                    mStreamFBO.setOutputSize(mVideoWidth, mVideoHeight);
                }

                // Enabled stream layers are drawn into this frame buffer in ascending weight
                // order.
                mStreamFBO.bindFrameBuffer(true);

                for (RenderRect rect : mStreamRenderRects) {
                    if (!rect.isEnable()) continue;

                    rect.updateFB();
                    if (rect.getTextureId() != -1) {
                        rect.getFBVertex().position(0);
                        rect.getFBTexture().position(0);
                        float[] v = new float[8];
                        float[] t = new float[8];
                        rect.getFBVertex().get(v);
                        rect.getFBTexture().get(t);
                        rect.getFBVertex().position(0);
                        rect.getFBTexture().position(0);
                        textureRender.renderToTexture(rect.getTextureId(), rect.getFBVertex(), rect.getFBTexture());
                    }
                }

                //render to texture end
                OpenGlUtils.BindFrameBuffer0();
            }

            // The composited frame is returned as the frame buffer's texture id, read after the
            // lock is released.
            textureID = mStreamFBO.getTextureId();
        }

        return textureID;
    }

    /**
     * Draws into the caller's bound frame buffer with the caller's renderer. Unlike the other
     * stream draw, it does not check isEnable and calls updateFB only on layers that already have
     * a texture.
     */
    public void drawStreamRenderRect(TextureRender render) {
        synchronized (mLocker) {
            for (RenderRect rect : mStreamRenderRects) {
                if (rect.getTextureId() != -1) {
                    rect.updateFB();
                    render.renderToTexture(rect.getTextureId(), rect.getFBVertex(), rect.getFBTexture());
                }
            }
        }
    }

    /**
     * True while the stream list holds any layer, and false once release has dropped the list.
     */
    public boolean isMultiRects() {
        return mStreamRenderRects != null && !mStreamRenderRects.isEmpty();
    }

    /**
     * Drops the stream list and frees the renderer and frame buffer, which a later draw recreates.
     * The preview list is kept.
     */
    public void release() {
        if (mStreamRenderRects != null) {
            mStreamRenderRects.clear();
            mStreamRenderRects = null;
        }
        if (textureRender != null) {
            textureRender.release();
            textureRender = null;
        }
        if (mStreamFBO != null) {
            mStreamFBO.release();
            mStreamFBO = null;
        }
    }

    /**
     * Removes the matching layer from both lists. The return value is always 0.
     */
    public int removeRenderRect(RenderRect rect) {
        removeRenderRect(rect, true);
        removeRenderRect(rect, false);
        return 0;
    }

    /**
     * Matches on both id and type, unlike add and update, which match on id only. Returns the
     * removed id, or 0 if nothing matched.
     */
    public int removeRenderRect(RenderRect rect, boolean bpreview) {
        int id = 0;
        synchronized (mLocker) {
            List<RenderRect> rects = bpreview ? mPreviewRenderRects : mStreamRenderRects;
            RenderRect rr = null;
            for (int i = 0; i < rects.size(); i++) {
                RenderRect cur = rects.get(i);
                if (cur.getId() == rect.getId() && cur.getType() == rect.getType()) {
                    rr = cur;
                    break;
                }
            }

            if (rr != null) {
                // When one object sits in both lists, its bitmap is recycled on the first removal,
                // and the isRecycled check stops a second recycle on the next.
                if (rr.getBitmap() != null && !rr.getBitmap().isRecycled()) {
                    rr.getBitmap().recycle();
                }
                rects.remove(rr);
                LogUtil.LOGI(TAG, "remove " + rr.getId() + " type:" + rr.getType());
                id = rr.getId();
            }
        }
        return id;
    }

    /**
     * Zeroes the video size in the fields and the stream layers, so drawStreamRenderRect returns
     * -1 until setVideoSize gets a positive size.
     */
    public void resetStreamRect() {
        setVideoSize(0, 0);
        if (mStreamFBO != null) {
            mStreamFBO.resetOpenGLData();
        }
    }

    public void setPreviewSurfaceSize(int width, int height) {
        // The size is stored before the loop so that layers added later also receive it.
        mPreviewSurfaceWidth = width;
        mPreviewSurfaceHeight = height;
        synchronized (mLocker) {
            for (RenderRect renderRect : mPreviewRenderRects) {
                renderRect.setVideoSize(mPreviewSurfaceWidth, mPreviewSurfaceHeight);
            }
        }
    }

    /**
     * Only type 2 layers, in either list, receive the input size. Other types are left alone.
     */
    public void setRtmpBridgeInputSize(int width, int height) {
        synchronized (mLocker) {
            for (RenderRect renderRect : mPreviewRenderRects) {
                if (renderRect.getType() == 2) {
                    renderRect.setInputSize(width, height);
                }
            }

            for (RenderRect renderRect : mStreamRenderRects) {
                if (renderRect.getType() == 2) {
                    renderRect.setInputSize(width, height);
                }
            }
        }
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        synchronized (mLocker) {
            for (RenderRect renderRect : mStreamRenderRects) {
                renderRect.setVideoSize(width, height);
            }
        }
        // The frame buffer is resized only if a draw has already created it. Otherwise it picks up
        // these values on creation.
        if (mStreamFBO != null)
            mStreamFBO.setOutputSize(width, height);
    }

    public void updateRect(RenderRect rect, int flag) {
        // Bit 1 selects the preview list and bit 2 the stream list, so a flag of 3 updates both
        // and 0 updates neither.
        if ((flag & 1) != 0)
            updateRect(rect, true);
        if ((flag & 2) != 0)
            updateRect(rect, false);
    }

    /**
     * Copies the given values into the first layer with the same id, then calls updateRenderRect
     * on it. A layer shared by both lists is one object, so either call updates it. A miss is only
     * logged.
     */
    public void updateRect(RenderRect rect, boolean bpreview) {
        boolean ret = false;

        synchronized (mLocker) {
            List<RenderRect> rects = bpreview ? mPreviewRenderRects : mStreamRenderRects;
            for (RenderRect rr : rects) {
                if (rect.getId() == rr.getId()) {
                    rr.copy(rect);
                    rr.updateRenderRect();
                    ret = true;
                    break;
                }
            }
        }

        if (!ret) {
            LogUtil.LOGE(TAG, "not foued update rect id:" + rect.getId() + " type:" + rect.getType());
        }
    }
}
