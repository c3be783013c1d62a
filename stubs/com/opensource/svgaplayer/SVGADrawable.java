/*
 * Draws only the bitmap sprites of the current frame, always scaled to fit and centered in the
 * bounds; this stub ignores the view's scaleType and draws no vector shapes, both of which the
 * SVGA library honours.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the SVGA player library (com.opensource.svgaplayer, not on Maven Central): draws
 * one frame of an animation, its view box scaled to fit the bounds.
 */
public class SVGADrawable extends Drawable {

    private final SVGAVideoEntity videoItem;
    private int currentFrame;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();

    public SVGADrawable(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public SVGAVideoEntity getVideoItem() {
        return videoItem;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(int frame) {
        if (currentFrame != frame) {
            currentFrame = frame;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        SVGARect box = videoItem.getVideoSize();
        if (box.getWidth() <= 0 || box.getHeight() <= 0 || bounds.isEmpty()) {
            return;
        }
        float scale = (float) Math.min(bounds.width() / box.getWidth(), bounds.height() / box.getHeight());
        canvas.save();
        canvas.translate(bounds.left + (float) (bounds.width() - box.getWidth() * scale) / 2,
                bounds.top + (float) (bounds.height() - box.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        for (SVGAVideoEntity.Sprite sprite : videoItem.sprites) {
            if (currentFrame >= sprite.frames.size()) {
                continue;
            }
            SVGAVideoEntity.Frame frame = sprite.frames.get(currentFrame);
            Bitmap bitmap = videoItem.images.get(sprite.imageKey);
            if (frame.alpha <= 0 || bitmap == null) {
                continue;
            }
            canvas.save();
            if (frame.transform != null) {
                canvas.concat(frame.transform);
            }
            paint.setAlpha((int) (frame.alpha * 255));
            dst.set(frame.x, frame.y, frame.x + frame.width, frame.y + frame.height);
            canvas.drawBitmap(bitmap, null, dst, paint);
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) videoItem.getVideoSize().getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) videoItem.getVideoSize().getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
