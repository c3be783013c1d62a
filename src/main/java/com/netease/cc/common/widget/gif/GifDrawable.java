/*
 * Drawable that decodes a GIF file into a Movie and animates it by redrawing itself. Each draw
 * picks the frame from the time since startTime and scales it to the bounds. It then calls
 * invalidateSelf to schedule the next draw while running is set, the drawable is visible and the
 * movie has a duration. start, stop and setVisible change what the next draw does.
 */
package com.netease.cc.common.widget.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * An animated GIF read from a file, drawn frame by frame while visible.
 */
public class GifDrawable extends Drawable implements Animatable {

    private final Movie movie;
    /**
     * Zero means not started yet; the first draw stamps the time.
     */
    private long startTime;
    private boolean running = true;

    public GifDrawable(File file) throws IOException {
        movie = Movie.decodeFile(file.getAbsolutePath());
        if (movie == null) {
            throw new IOException("not a gif: " + file);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        // The frame time loops over the duration: 2500 ms after start, a 1000 ms movie shows time
        // 500. A movie with no duration stays on its first frame.
        movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
        canvas.save();
        android.graphics.Rect bounds = getBounds();
        if (movie.width() > 0 && movie.height() > 0) {
            canvas.translate(bounds.left, bounds.top);
            // Stretches the movie to the bounds without keeping its aspect ratio: a 100x50 movie
            // in 200x200 bounds is scaled by 2 across and 4 down.
            canvas.scale((float) bounds.width() / movie.width(), (float) bounds.height() / movie.height());
        }
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // The redraw loop continues only from here, so stop or hiding ends it after the current
        // frame.
        if (running && isVisible() && duration > 0) {
            invalidateSelf();
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // A restart resets the clock so the next draw begins at the first frame.
        if (restart) {
            startTime = 0;
        }
        if (visible) {
            invalidateSelf();
        }
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void start() {
        running = true;
        // Starts the loop again, since draw stopped asking for frames while running was false.
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because GIF frames may have transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
