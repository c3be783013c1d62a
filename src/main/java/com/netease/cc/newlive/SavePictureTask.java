/*
 * Takes one screenshot bitmap on an AsyncTask background thread and writes it to outputFile as a
 * quality-100 JPEG. On the way, transform rotates and scales it and can crop it to a target
 * aspect, and mergeWithOverlay can place an overlay bitmap beside it. Every setter only stores a
 * field that doInBackground reads, so all of them must be called before execute. The path, or null
 * on any failure, goes to SaveCallback from onPostExecute, which AsyncTask runs on the main
 * thread. The input, the transformed bitmap and the overlay are recycled once the file is written.
 */
package com.netease.cc.newlive;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.cc.newlive.utils.RtmpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @desc 封面截屏后保存数据导出的异步任务
 */
public class SavePictureTask extends AsyncTask<Bitmap, Void, String> {
    private final String TAG = "SavePictureTask";
    /**
     * Degrees for Matrix.postRotate; transform applies the rotation first, then scaleX/scaleY,
     * then any crop scale.
     */
    private int rotation;
    private File outputFile;
    private SaveCallback callback;

    // 目标尺寸，默认0，即不裁剪
    private int targetWidth = 0;
    private int targetHeight = 0;
    // 叠加层图片
    private Bitmap overlay = null;
    // 图片混合模式
    private short mergeMode = 1;

    /**
     * Extra scale factors posted after the rotation; 1.0f leaves that axis unchanged.
     */
    private float scaleY = 1.0f;
    private float scaleX = 1.0f;

    /**
     * A null outputFile makes save return null without reading or recycling the input.
     */
    public SavePictureTask(File outputFile, int rotation, SaveCallback callback) {
        this.outputFile = outputFile;
        this.rotation = rotation;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Bitmap... inputs) {
        return save(inputs);
    }

    @Override
    protected void onPostExecute(String path) {
        // Runs on the main thread, so SaveCallback.onSaved always gets the path there, or null
        // when nothing was written.
        notifyResult(path);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    /**
     * 提交一个需要混合的图片，作为封面叠加
     */
    public void setOverlay(Bitmap bitmap, short mode) {
        overlay = bitmap;
        // A mode of 1 puts the screenshot on the left and the overlay on the right; any other
        // value swaps them. The overlay is recycled after a successful write, so it cannot be
        // reused by a second task.
        mergeMode = mode;
    }

    protected void notifyResult(String path) {
        if (callback != null) {
            callback.onSaved(path);
        }
    }

    /**
     * Returns null without touching the input when there is no output file; otherwise the input is
     * recycled, after the write when transform returned the input itself.
     */
    protected String save(Bitmap... bitmaps) {
        if (outputFile == null) return null;
        Bitmap input = bitmaps[0];
        // createBitmap can hand back its source when the matrix and region change nothing, so
        // transform may return the input itself; the identity check keeps that bitmap alive until
        // writeJpeg has written and recycled it. If transform throws it returns null, the input is
        // still recycled here and writeJpeg returns null.
        Bitmap transformed = transform(input);
        if(input != null && input != transformed && !input.isRecycled()){
            input.recycle();
        }
        return writeJpeg(transformed);
    }

    private String writeJpeg(Bitmap bitmap) {
        if (bitmap == null) return null;
        FileOutputStream fileOutputStream = null;
        try {
            if (outputFile.exists()) {
                outputFile.delete();
            }
            // merged is the same object as bitmap when there is no overlay or the merge fails; the
            // isRecycled checks below stop it from being recycled twice.
            Bitmap merged = mergeWithOverlay(bitmap);
            fileOutputStream = new FileOutputStream(outputFile);
            merged.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // Recycling happens only after a completed write; when an exception is thrown these
            // bitmaps are left as they are.
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
            if(overlay != null && !overlay.isRecycled()){
                overlay.recycle();
            }
            if(merged != null && !merged.isRecycled()){
                merged.recycle();
            }
            return outputFile.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 截屏数据按照旋转、缩放和目标尺寸进行变换
     */
    private Bitmap transform(Bitmap bitmap) {
        // Rotation and scale go into a single Matrix that createBitmap applies to the chosen
        // source region; any exception is logged and null is returned.
        Bitmap result = null;
        try {
            //rotate and zoom
            int width, height;
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            matrix.postScale(scaleX, scaleY);

            width = bitmap.getWidth();
            height = bitmap.getHeight();

            // 根据需求进行裁剪
            if (targetWidth > 0 && targetHeight > 0) {
                // 规定尺寸
                float targetWHRatio  = (float)targetWidth / targetHeight;
                float ratio = width / (float)height;
                // Example: a 1280x720 input with target 320x240 gives targetWHRatio 1.333 and
                // ratio 1.778, so the width branch is taken.
                if (ratio > targetWHRatio) {
                    // too wide: scale by height and crop the width
                    float scaleValue = (float)targetHeight / height;
                    matrix.postScale(scaleValue, scaleValue);
                    // Continuing the example: widthCut = 1280 - 1.333*720 = 320, so the region
                    // starts at x=320 and is 960x720, keeping the right-hand part; the scale
                    // 240/720 then gives 320x240 when rotation is 0 and both scale factors are 1.
                    int widthCut = (int) (width - targetWHRatio * height);
                    result = Bitmap.createBitmap(bitmap, widthCut, 0, (int)(targetWHRatio * height), height, matrix, false);
                } else {
                    // too tall: scale by width and crop the height
                    float scaleValue = (float)targetWidth / width;
                    matrix.postScale(scaleValue, scaleValue);
                    // Mirrors the width case: the kept region is width x (width/targetWHRatio) and
                    // starts at y=heightCut, so the top rows are dropped.
                    int heightCut = (int)(height - width / targetWHRatio);
                    result = Bitmap.createBitmap(bitmap, 0, heightCut, width, (int)(width / targetWHRatio), matrix, false);
                }
            } else {
                // 不规定尺寸，保留原图尺寸
                result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        return result;    }

    /**
     * Returns the input unchanged when there is no overlay or the merge returns null; otherwise it
     * returns the new merged bitmap.
     */
    private Bitmap mergeWithOverlay(Bitmap bitmap) {
        Bitmap mergeResult = null;

        if (overlay != null) {
            int overlayWidth = overlay.getWidth();
            int overlayHeight = overlay.getHeight();

            // 合并主要限制在宽度的一半，计算混合
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Example: a 240x320 screenshot gives a 480x320 canvas. A landscape screenshot with a
            // portrait 240x320 overlay gives 480x320 from the overlay's size. When both are
            // landscape, the screenshot's own size is used.
            if (height > width) {
                width *= 2;
            } else if(overlayHeight > overlayWidth) {
                width = overlayWidth * 2;
                height = overlayHeight;
            }

            // 宽度需要 x2，因为是左右合并
            Bitmap leftBitmap = mergeMode == 1 ? bitmap : overlay;
            Bitmap rightBitmap = mergeMode == 1 ? overlay : bitmap;
            mergeResult = RtmpUtils.mergeBitmaps(leftBitmap, rightBitmap, width, height);
            if (mergeResult == null) {
                Log.e(TAG, "merge bmp fail");
            } else {
                bitmap = mergeResult;
            }
        }
        return bitmap;
    }

    public interface SaveCallback {
        void onSaved(String path);
    }
}
