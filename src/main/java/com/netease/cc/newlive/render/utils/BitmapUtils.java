/*
 * Produces a bitmap of the requested size by centre-cropping the source to the target aspect ratio
 * and scaling the crop.
 */
package com.netease.cc.newlive.render.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {
    /**
     * 按目标长宽比居中裁剪后缩放到 width x height。
     */
    public static Bitmap resize(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        try {
            int srcW = src.getWidth();
            int srcH = src.getHeight();
            // A non-positive target size returns Bitmap.createBitmap(src), with no crop or scale.
            if (width <= 0 || height <= 0) {
                return Bitmap.createBitmap(src);
            }
            float targetRatio = (float) width / (float) height;
            float srcRatio = (float) srcW / (float) srcH;
            Matrix matrix = new Matrix();
            // Wider source: scale by height and crop the width around the centre. Example:
            // 1920x1080 to 720x720 gives cropW 1080, x offset 420, scale 0.667.
            if (srcRatio > targetRatio) {
                float scale = (float) height / (float) srcH;
                matrix.postScale(scale, scale);
                int cropW = (int) (srcH * targetRatio);
                return Bitmap.createBitmap(src, (srcW - cropW) / 2, 0, cropW, srcH, matrix, true);
            } else {
                float scale = (float) width / (float) srcW;
                matrix.postScale(scale, scale);
                int cropH = (int) (srcW / targetRatio);
                return Bitmap.createBitmap(src, 0, (srcH - cropH) / 2, srcW, cropH, matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
