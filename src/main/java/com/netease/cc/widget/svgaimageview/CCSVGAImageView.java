/*
 * Plays an SVGA animation from an asset named by an attribute or a setter. Starting, or stepping
 * to a frame, reuses an SVGADrawable that is already set. Otherwise the asset is parsed through
 * one SVGAParser shared by all instances, and the result is installed as the drawable. The
 * animating flag, set by startSvgaAnimation and cleared by stopSvgaAnimation, decides whether a
 * parse that finishes later still starts playback. When the parsed video has a size, the view's
 * wrap_content dimension is resized to keep the video's aspect ratio.
 */
package com.netease.cc.widget.svgaimageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.netease.cc.common.log.Log;
import com.netease.ccrecordlive.R;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

public class CCSVGAImageView extends SVGAImageView {

    /**
     * Fetched once when the class loads and shared by every instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static SVGAParser parser = SvgaParserHolder.getParser();

    private String assetsName;
    /**
     * -1 is passed to setLoops when no attribute or setter gives a value; the three-argument
     * constructor does not read the attribute, so there it stays -1 until setRepeatLoops is
     * called.
     */
    private int loops = -1;
    private boolean animating = false;

    public CCSVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the styleable is read as the asset name and index 1 as the loop count.
        TypedArray a = context.getApplicationContext().obtainStyledAttributes(attrs, R.styleable.CCSVGAImageView);
        assetsName = a.getString(0);
        loops = a.getInt(1, -1);
        a.recycle();
    }

    public CCSVGAImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getApplicationContext().obtainStyledAttributes(attrs, R.styleable.CCSVGAImageView);
        assetsName = a.getString(0);
        a.recycle();
    }

    private void adjustLayoutSize(double videoWidth, double videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        int changeMode = 0;
        // Only a view with exactly one wrap_content dimension is resized; with both or neither,
        // changeMode stays 0 and nothing changes.
        if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            changeMode = 2;
        } else if (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            changeMode = 1;
        }

        switch (changeMode) {
            case 1:
                // Example: a width of 300 px and a 600 x 400 video give a height of 300 * 400 /
                // 600 = 200.
                lp.height = (int) (getWidth() * videoHeight / videoWidth);
                setLayoutParams(lp);
                break;
            case 2:
                // Example: a height of 200 px and a 600 x 400 video give a width of 200 * 600 /
                // 400 = 300.
                lp.width = (int) (getHeight() * videoWidth / videoHeight);
                setLayoutParams(lp);
                break;
            default:
                break;
        }
    }

    public void startSvgaAnimation() {
        // Set before the parse so its callback sees it; stopSvgaAnimation clears it, which makes a
        // pending parse skip playback.
        animating = true;
        Drawable drawable = getDrawable();
        // A drawable of type SVGADrawable that is already set is reused, and no parse starts.
        if (drawable != null && drawable instanceof SVGADrawable) {
            startAnimation();
        } else {
            if (TextUtils.isEmpty(assetsName)) {
                return;
            }
            parser.decodeFromAssets(assetsName, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    if (animating) {
                        if (svgaVideoEntity.getVideoSize() != null) {
                            adjustLayoutSize(svgaVideoEntity.getVideoSize().getWidth(), svgaVideoEntity.getVideoSize().getHeight());
                        }
                        setImageDrawable(new SVGADrawable(svgaVideoEntity));
                        // Loops are applied only here, to a freshly parsed drawable, so a
                        // setRepeatLoops call does not affect a drawable that is reused above.
                        setLoops(loops);
                        Log.debug("CCSVGAImageView", "startAnimation : " + svgaVideoEntity);
                        startAnimation();
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.error("CCSVGAImageView", e.toString(), true);
                    // Clears animating after a failed parse and stops playback if any is running.
                    stopSvgaAnimation();
                }
            });
        }
    }

    public void setAssetsName(String assetsName) {
        this.assetsName = assetsName;
    }

    public void setRepeatLoops(int loops) {
        this.loops = loops;
    }

    public void stopSvgaAnimation() {
        // The flag is cleared even when nothing is playing, which cancels a start whose parse has
        // not finished.
        animating = false;
        Log.debug("CCSVGAImageView", "stopSVGAAnimation");
        if (isAnimating()) {
            stopAnimation();
        }
    }

    /**
     * Shows a single frame without touching animating; like startSvgaAnimation, it parses and
     * installs the asset only when no SVGADrawable is set.
     */
    public void stepToFrameIndex(final int index) {
        Log.debug("CCSVGAImageView", "stepToFrame, index = " + index);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof SVGADrawable) {
            checkAndStepToFrame(((SVGADrawable) drawable).getVideoItem(), index);
        } else {
            if (TextUtils.isEmpty(assetsName)) {
                return;
            }
            parser.decodeFromAssets(assetsName, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    // Unlike the start path, this completion checks for a null entity and ignores
                    // the animating flag.
                    if (svgaVideoEntity != null) {
                        setImageDrawable(new SVGADrawable(svgaVideoEntity));
                        checkAndStepToFrame(svgaVideoEntity, index);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Log.error("CCSVGAImageView", e.toString(), true);
                }
            });
        }
    }

    private void checkAndStepToFrame(SVGAVideoEntity videoItem, int index) {
        // Indices at or above videoItem.getFrames() are rejected with a warning. Negative indices pass
        // this check.
        if (videoItem == null || index >= videoItem.getFrames()) {
            Log.warn("CCSVGAImageView", "checkAndStepToFrame, invalid index = " + index);
            return;
        }
        // Example: a 30-frame video accepts index 29, while index 30 was rejected above.
        stepToFrame(index, false);
    }

}
