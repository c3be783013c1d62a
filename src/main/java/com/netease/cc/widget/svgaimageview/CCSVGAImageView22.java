/*
 * Plays an SVGA animation whose source is either an asset name or a URL; each setter clears the
 * other source. Loading goes through the process-wide SvgaCache. A cached entry is delivered on
 * the main thread. A load already running for the same source is joined through its observer list.
 * Otherwise a new load from the shared SvgaLoader stores its result and notifies the waiting
 * observers. svgaChanged makes startSvgaAnimation reload after the source changes instead of
 * replaying the current drawable, and animating decides whether a finished load still starts
 * playback.
 */
package com.netease.cc.widget.svgaimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.netease.cc.common.log.Logger;
import com.netease.cc.common.thread.MainThreadHandler;
import com.netease.cc.rx.NoErrorObserver;
import com.netease.cc.svgaplayer.DynamicItem;
import com.netease.cc.svgaplayer.SVGAImageView;
import com.netease.cc.svgaplayer.SvgaParser;
import com.netease.cc.svgaplayer.SvgaStaticDrawable;
import com.netease.cc.svgaplayer.VideoItem;
import com.netease.cc.svgaplayer.loader.SvgaLoader;
import com.netease.cc.utils.StringUtils;
import com.netease.cc.widget.svgaimageview.cache.SvgaCache;
import com.netease.ccrecordlive.R;

import io.reactivex.i;

import java.util.HashMap;

/**
 * @Description: svga 动画
 */
public class CCSVGAImageView22 extends SVGAImageView {

    /**
     * The shared SvgaLoader from SvgaCacheHolder; it is left null in edit mode, when the view is
     * shown in a layout preview.
     */
    private SvgaLoader svgaCache;
    private SvgaParser.ParseCompletion parseCompletion;

    private boolean animating = false;
    /**
     * Set by setAssetsName or setSvgaUrl when the value differs, and cleared only when a loaded
     * animation is installed in startSvgaAnimation.
     */
    private boolean svgaChanged = false;
    private String svgaUrl;
    private String assetsName;

    /**
     * Non-null bitmaps here are attached under their keys to a DynamicItem each time
     * setSvgaDrawable runs.
     */
    private final HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    public CCSVGAImageView22(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            svgaCache = SvgaCacheHolder.getSvgaCache();
        }

        // Index 0 is the asset name; index 1, the loop count with a default of -1, goes straight
        // to setLoops. The three-argument constructor reads only the asset name.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CCSVGAImageView);
        assetsName = a.getString(0);
        setLoops(a.getInt(1, -1));
        a.recycle();
    }

    public CCSVGAImageView22(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            svgaCache = SvgaCacheHolder.getSvgaCache();
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CCSVGAImageView);
        assetsName = a.getString(0);
        a.recycle();
    }

    private void adjustLayoutSize(double videoWidth, double videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        int changeMode = 0;
        if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            changeMode = 2;
        } else if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            changeMode = 1;
        }

        switch (changeMode) {
            case 1:
                lp.height = (int) (getWidth() * videoHeight / videoWidth);
                setLayoutParams(lp);
                break;
            case 2:
                lp.width = (int) (getHeight() * videoWidth / videoHeight);
                setLayoutParams(lp);
                break;
            default:
                break;
        }
    }

    public void startSvgaAnimation() {
        animating = true;
        // The current SvgaStaticDrawable is replayed only while the source is unchanged.
        if (isSvgaDrawableReusable()) {
            startAnimation();
        } else {
            // A non-empty asset name or URL is required.
            if (!hasSvgaSource()) {
                return;
            }
            loadSvga(new SvgaParser.ParseCompletion() {
                @Override
                public void onComplete(VideoItem svgaVideoEntity) {
                    if (animating) {
                        // Resizes the wrap_content dimension to the video's aspect ratio before
                        // the drawable is installed.
                        adjustLayoutSize(svgaVideoEntity.getVideoSize().getWidth(), svgaVideoEntity.getVideoSize().getHeight());
                        // Cleared before installing, so the next start replays this drawable
                        // unless the source changes again.
                        svgaChanged = false;
                        setSvgaDrawable(svgaVideoEntity);
                        startAnimation();
                        Logger.debug("CCSVGAImageView22", "startAnimation : " + hashCode() + "  --  " + svgaVideoEntity);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Logger.error("CCSVGAImageView22", e.toString());
                    // A failed load clears animating and stops any playback.
                    stopSvgaAnimation();
                }
            });
        }
    }

    /**
     * Public, so a caller with its own VideoItem can install it; bitmaps in bitmapCache are added
     * as dynamic items, and otherwise the plain drawable is used.
     */
    public void setSvgaDrawable(VideoItem videoItem) {
        Logger.debug("DynamicBitmap", "setSvgaDrawable %s", hashCode());
        if (bitmapCache.size() > 0) {
            DynamicItem dynamicItem = new DynamicItem();
            for (String key : bitmapCache.keySet()) {
                Bitmap bitmap = bitmapCache.get(key);
                if (bitmap != null) {
                    dynamicItem.putBitmap(bitmap, key);
                }
            }
            setImageDrawable(new SvgaStaticDrawable(videoItem, dynamicItem));
        } else {
            setImageDrawable(new SvgaStaticDrawable(videoItem));
        }
    }

    private boolean isSvgaDrawableReusable() {
        Drawable drawable = getDrawable();
        return !svgaChanged && drawable instanceof SvgaStaticDrawable;
    }

    private void loadSvga(final SvgaParser.ParseCompletion callback) {
        try {
            final String source;
            // An asset name takes priority over a URL; the setters leave only one of them set, and
            // with neither set the callback is never called.
            if (assetsName != null) {
                source = assetsName;
            } else if (svgaUrl != null) {
                source = svgaUrl;
            } else {
                return;
            }
            Logger.debug("CCSVGAImageView22", "开始加载 svga ：" + source);

            VideoItem entity = SvgaCache.getInstance().get(source);
            if (null != entity) {
                // A cache hit is still posted to the main thread, so the callback runs after
                // loadSvga returns rather than inside it.
                MainThreadHandler.post(() -> deliverCached(callback, entity, source));
                return;
            }

            // true when a load for this source is already running; the observer is then notified with it
            if (SvgaCache.getInstance().addLoadingObserver(source, new NoErrorObserver<VideoItem>() {
                @Override
                public void onNext(VideoItem entity) {
                    callback.onComplete(entity);
                    Logger.info("CCSVGAImageView22", "加载完成 svga ：" + source);
                }

                @Override
                public void onError(Throwable e) {
                    Logger.warn("CCSVGAImageView22", "加载失败 svga ：" + source);
                    // Throwables that are not Exceptions are wrapped, since
                    // ParseCompletion.onError takes an Exception.
                    if (e instanceof Exception) {
                        callback.onError((Exception) e);
                    } else {
                        callback.onError(new Exception(e));
                    }
                }
            })) {
                Logger.debug("CCSVGAImageView22", "已经在加载 svga ：" + source);
                return;
            }

            i<VideoItem> observable;
            // Re-checks which source is set to choose the loader method, in the same order as the
            // choice of source above.
            if (assetsName != null) {
                observable = svgaCache.loadFromAssets(source);
            } else if (svgaUrl != null) {
                observable = svgaCache.loadFromUrl(source);
            } else {
                return;
            }
            // On success the result is stored in SvgaCache under source before the waiting
            // observers are notified; a failure is only broadcast to them.
            observable.a(io.reactivex.a.b.a_2.a())
                    .a(new NoErrorObserver<VideoItem>() {
                        @Override
                        public void onNext(VideoItem videoItem) {
                            SvgaCache.getInstance().put(source, videoItem);
                            SvgaCache.getInstance().notifyLoaded(source, videoItem);
                        }

                        @Override
                        public void onError(Throwable e) {
                            SvgaCache.getInstance().notifyError(source, e);
                        }
                    });
        } catch (Exception e) {
            // An exception thrown while setting up the load is only logged; the callback is not
            // called in that case.
            Logger.error("CCSVGAImageView22", e);
        }
    }

    private static void deliverCached(SvgaParser.ParseCompletion callback, VideoItem entity, String source) {
        callback.onComplete(entity);
        Logger.info("CCSVGAImageView22", "获取缓存 svga ：" + source);
    }

    private boolean hasSvgaSource() {
        // A null or empty name and URL both mean there is nothing to load.
        return !TextUtils.isEmpty(assetsName) || !TextUtils.isEmpty(svgaUrl);
    }

    public void setAssetsName(String assetsName) {
        // Setting the name already held leaves svgaChanged as it was; a different name sets it,
        // and it stays set until a load is installed. The URL is cleared either way, so the asset
        // name becomes the only source.
        if (!StringUtils.isEqual(this.assetsName, assetsName)) {
            svgaChanged = true;
        }
        this.assetsName = assetsName;

        svgaUrl = null;
    }

    public void setSvgaUrl(String url) {
        // Mirrors setAssetsName: a different URL marks a change, and the asset name is cleared.
        if (!StringUtils.isEqual(this.svgaUrl, url)) {
            svgaChanged = true;
        }
        svgaUrl = url;

        assetsName = null;
    }

    public String getAssetsName() {
        return assetsName;
    }

    public String getSvgaUrl() {
        return svgaUrl;
    }

    public void stopSvgaAnimation() {
        // Clearing the flag even when nothing plays makes a load still in flight skip installing
        // its result.
        animating = false;
        Logger.debug("CCSVGAImageView22", "stopSVGAAnimation " + hashCode());
        if (isAnimating()) {
            stopAnimation();
        }
    }

    public void setParseCompletion(SvgaParser.ParseCompletion parseCompletionBlock) {
        parseCompletion = parseCompletionBlock;
    }
}
