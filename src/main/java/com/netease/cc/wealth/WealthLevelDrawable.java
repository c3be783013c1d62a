/*
 * Draws a wealth badge: a rounded rectangle coloured by level band with the level number centred
 * in white. Its size comes from the system display density, and it sets its own bounds.
 */
package com.netease.cc.wealth;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 财富等级徽章：按等级段着色的圆角底，上写等级数字。创建时即带有固有尺寸的 bounds
 */
public class WealthLevelDrawable extends Drawable {

    /** 每 10 级一种底色 */
    private static final int[] LEVEL_COLORS = {0xFF6FB65A, 0xFF3A9AD9, 0xFF8E5AD9, 0xFFE08A1E, 0xFFD9423A};

    private final int level;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;

    public WealthLevelDrawable(int level) {
        // Clamps to 0..50, so for example 99 shows as 50 and -3 as 0.
        this.level = Math.max(0, Math.min(level, WealthConfig.MAX_WEALTH_LEVEL));
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Fixed dp sizes scaled by density; at density 2 the badge is 56×28 px.
        width = (int) (28 * density);
        height = (int) (14 * density);
        // (level-1)/10 picks the band: levels 1–10 → 0, 11 → 1, 50 → 49/10 = 4; level 0 becomes 0
        // through max(-1, 0). The outer min keeps the index inside the five colours.
        int tier = Math.min(Math.max(this.level - 1, 0) / 10, LEVEL_COLORS.length - 1);
        bgPaint.setColor(LEVEL_COLORS[tier]);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Bounds are set at creation, so the badge can be drawn without an outside setBounds call.
        setBounds(0, 0, width, height);
    }


    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // A radius of half the height gives round ends.
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs sit centred on centerY.
        float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(String.valueOf(level), rect.centerX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        bgPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The rounded corners leave transparent pixels, and alpha can be lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
