/*
 * Writes one bitmap to a file as a JPEG, off the UI thread. The bitmap is rotated, scaled by the h
 * and v factors, and optionally centre-cropped to a target ratio. The setters are read by
 * doInBackground, so they must be called before execute. On success the listener receives the file
 * path on the UI thread; on failure it is not called.
 */
package com.netease.cc.mlive.render.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// 保存图片到本地的任务
public class SavePictureTask extends AsyncTask<Bitmap, Integer, String> {
    private File file;
    private OnPictureSaveListener onPictureSaveListener;
    private int rotate;
    /**
     * Scale factors applied after rotation; a negative value mirrors along that axis.
     */
    private float vScale = 1f;
    private float hScale = 1f;

    /**
     * Zero or negative targets turn cropping off.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;

    public int getRotate() {
        return rotate;
    }

    //接口回调实现异步返回图片保存的信息
    public interface OnPictureSaveListener {
        public void onSaved(String result);
    }

    public SavePictureTask(File file, int rotate, OnPictureSaveListener pictureSaveListener) {
        this.file = file;
        this.rotate = rotate;
        this.onPictureSaveListener = pictureSaveListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private String saveBitmap(Bitmap bmp) {
        // Any existing file is removed first, so a failed write leaves no file behind.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            // Rotation comes first, then the h/v scale, then any target scale, because each is
            // post-concatenated.
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            matrix.postScale(hScale, vScale);
            Bitmap resized = null;

            int srcWidth = bmp.getWidth();
            int srcHeight = bmp.getHeight();
            // The crop ratio is measured on the input bitmap's own width and height, before
            // rotation.
            if (targetWidth > 0 && targetHeight > 0)
            {
                float tScale = (float) targetWidth / (float) targetHeight;
                float sScale = (float) srcWidth / (float) srcHeight;

                if (sScale > tScale)
                {
                    // 放大高
                    float sHScale = (float) targetHeight / (float) srcHeight;
                    matrix.postScale(sHScale, sHScale);
                    // The x offset is half the surplus, so the kept region is centred. For
                    // 1920x1080 into a 1:1 target, it keeps 1080 columns starting at
                    // 420.
                    resized = Bitmap.createBitmap(bmp, (int) ((srcWidth - srcHeight * tScale) / 2), 0,
                            (int) (srcHeight * tScale), srcHeight, matrix, false);
                }
                else
                {
                    // 放大宽
                    float sVScale = (float) targetWidth / (float) srcWidth;
                    matrix.postScale(sVScale, sVScale);
                    // Likewise, the kept region is centred vertically.
                    resized = Bitmap.createBitmap(bmp, 0, (int) ((srcHeight - srcWidth / tScale) / 2), srcWidth,
                          (int) (srcWidth / tScale), matrix, false);
                }
            }
            else
            {
                resized = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),bmp.getHeight(), matrix,false);
            }

            // The input is recycled once a new bitmap exists, so callers must not use it after
            // execute.
            if (resized != bmp) {
                bmp.recycle();
            }
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality.
            resized.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            resized.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream again if writing stopped part way; a second close after success is
            // harmless.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Only reached after a successful write; the caller gets the file's path string.
        return file.toString();
    }

    @Override
    protected String doInBackground(Bitmap... params) {
        //只压缩并保存第一张图片
        if (this.file == null) {
            // Without a file the result is null, so onPostExecute skips the listener.
            return null;
        }
        return saveBitmap(params[0]);

    }

    @Override
    protected void onPostExecute(String result) {
        // A null result means the save failed, and the listener is then not told.
        if (result!=null&&this.onPictureSaveListener != null) {
            this.onPictureSaveListener.onSaved(result);
        }
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public float getvScale() {
        return vScale;
    }

    public float gethScale() {
        return hScale;
    }

    public void setvScale(float vScale) {
        this.vScale = vScale;
    }

    public void sethScale(float hScale) {
        this.hScale = hScale;
    }

    public void setTargetImageSize(int _targetWidth, int _targetHeight)
    {
        targetWidth = _targetWidth;
        targetHeight = _targetHeight;
    }
}
