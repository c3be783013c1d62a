/*
 * Crops a bitmap to the centre of the target aspect ratio and scales it to the target size. The
 * result is null for a null source or when Bitmap creation throws.
 */
package com.netease.cc.mlive.render.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片处理工具类
 */
public class ImageHelper
{
    /**
     * 按目标长宽比裁剪
     */
    public static Bitmap createCaptureBitmap ( final Bitmap src, int targetWidth, int targetHeight )
    {
        Bitmap captureBmp = null;
        try
        {
            if (src != null)
            {
                // 保持比例
                Matrix matrix = new Matrix();

                int iWidth = src.getWidth();
                int iHeight = src.getHeight();

                // When either target size is not positive, no crop is done and the whole source is
                // passed with an identity matrix.
                if (targetWidth > 0 && targetHeight > 0)
                {
                    float tScale = (float) targetWidth / (float) targetHeight;
                    float sScale = (float) iWidth / (float) iHeight;

                    int x = 0;
                    int y = 0;
                    // The source is wider than the target, so the height is kept. Example:
                    // 1920x1080 into 720x720 gives tScale 1, a 1080-wide slice starting at column
                    // 420, scaled by 720/1080 to 720x720.
                    if (sScale > tScale)
                    {
                        // 放大高
                        float sHScale = (float) targetHeight / (float) iHeight;
                        matrix.postScale(sHScale, sHScale);
                        x = (int) (iHeight * tScale);
                        captureBmp = Bitmap.createBitmap(src, (iWidth - x) / 2, 0, x, iHeight, matrix, false);
                    }
                    else
                    {
                        // 放大宽
                        float sVScale = (float) targetWidth / (float) iWidth;
                        matrix.postScale(sVScale, sVScale);
                        // The source is narrower or equal in ratio, so the width is kept and a
                        // centred band of iWidth / tScale rows is cut.
                        y = (int) (iWidth / tScale);
                        captureBmp = Bitmap.createBitmap(src, 0, (iHeight - y) / 2, iWidth, y, matrix, false);
                    }
                }
                else
                {
                    captureBmp = Bitmap.createBitmap(src, 0, 0, iWidth, iHeight, matrix, false);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including an out-of-range region or running out of memory, becomes a
            // null result.
            e.printStackTrace();
            captureBmp = null;
        }
        return captureBmp;
    }
}
