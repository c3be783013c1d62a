/*
 * Static helpers for bitmaps and image files: scaling, drawing a Drawable into a Bitmap, writing a
 * Bitmap to a file, copying a file and then broadcasting a media scan request for it, detecting an
 * image type from its first bytes, and starting ImageZoomActivity. Type detection runs file to
 * stream to byte array, reads at most eight bytes and tests JPEG, GIF, PNG, then BMP in that
 * order. The zoom helpers pass the source position, size, URL and a GIF flag as intent extras.
 */
package com.netease.cc.utils.bitmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.netease.cc.fileshare.FileUriHelper;
import com.netease.cc.utils.io.IoUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static int scaleX = 1;
    public static int scaleY = 1;

    public BitmapUtils() {
    }

    /**
     * Each axis scales independently as target over source, so aspect ratio is not kept. Example:
     * 200x100 to 100x100 gives factors 0.5 and 1.0. Passing false turns off bilinear filtering.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) newWidth / (float) width;
        float scaleHeight = (float) newHeight / (float) height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
    }

    /**
     * Draws at the drawable's intrinsic size; a drawable reporting -1 for either side makes
     * createBitmap throw. Non-opaque drawables get ARGB_8888 to keep alpha, opaque ones RGB_565.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 :Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height,config);
        Canvas canvas = new Canvas(bitmap);
        // A drawable draws into its bounds, so they must match the bitmap before draw.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;

    }

    /**
     * PNG is lossless, so the quality value of 75 has no effect here.
     */
    public static void saveBitmap(Bitmap bm, String bitName) {
        BitmapUtils.saveBitmapAs(bm, bitName, Bitmap.CompressFormat.PNG, 75);
    }

    /**
     * Compresses into memory, then writes the bytes to the file in one write. Exceptions are
     * printed, not thrown. The finally block always recycles bm, even on failure, so the caller
     * must not use the bitmap afterwards.
     */
    public static void saveBitmapAs(Bitmap bm, String bitName, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        File file = new File(bitName);// 將要儲存圖片的路徑
        BufferedOutputStream bos = null;
        try {
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));

            bm.compress(format, quality, baos);
            bos.write(baos.toByteArray());
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(bos);
            if (null != bm) {
                bm.recycle();
            }
        }
    }

    /**
     * Scans the copy only when copyFile reports success.
     */
    public static boolean copyFileAndScan(Context context, String from, String to) {
        boolean result = BitmapUtils.copyFile(from, to);
        if(result) scanMediaFile(context, to);
        return result;
    }

    /**
     * Returns false when the source does not exist or any I/O step throws. The target is opened
     * with FileOutputStream, which replaces existing content. The copy moves at most 1024 bytes
     * per read.
     */
    private static boolean copyFile(String from, String to) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            File input = new File(from);
            boolean oldFileExist = input.exists();
            if (oldFileExist) {
                inStream = new FileInputStream(from);
                fs = new FileOutputStream(to);
                byte[] buffer = new byte[1024];
                int byteread;
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                fs.close();
                inStream.close();
                return true;
            }
        }
        catch (Exception e) {
            return false;
        }
        finally {
            IoUtils.closeQuietly(fs);
            IoUtils.closeQuietly(inStream);
        }
        return false;
    }

    private static void scanMediaFile(Context context, String fileName) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(fileName);
        // The file URI comes from FileUriHelper, and the broadcast asks the media scanner to index
        // that one file.
        Uri data = FileUriHelper.getFileUri(context, file);
        scanIntent.setData(data);
        context.sendBroadcast(scanIntent);
    }

    /**
     * 从文件中判读返回图片类型:jpg,gif,png,bmp
     */
   public static String getImageExtensionFromFile(File file) {

	// A null or missing file yields null rather than an exception.
	if (file == null || !file.exists())
	    return null;

	InputStream is = null;
	try {

	    is = new FileInputStream(file);
	    return getImageExtensionFromStream(is);

	} catch (IOException e) {
	    return null;
	} finally {
	    IoUtils.closeQuietly(is);
	}
    }

    /**
     * 从流中判读返回图片类型:jpg,gif,png,bmp
     */
    public static String getImageExtensionFromStream(InputStream is) {
	if (is == null)
	    return null;

	try {

	    // Reads up to eight bytes, enough for the longest signature tested, and does not reset the
	    // stream, so the caller's position moves forward. Bytes that are not filled stay zero.
	    byte[] buf = new byte[8];
	    is.read(buf);
	    return getImageExtensionFromBytes(buf);

	} catch (IOException e) {
	    return null;
	}

    }

    /**
     * 从byte数组判读返回图片类型:jpg,gif,png,bmp
     *
     * @return 如果无法判断返回null
     */
   public static String getImageExtensionFromBytes(byte[] buf) {
	// Returns null when no signature matches.
	if (BitmapUtils.isJpeg(buf)) {
	    return "jpg";
	} else if (BitmapUtils.isGif(buf)) {
	    return "gif";
	} else if (BitmapUtils.isPng(buf)) {
	    return "png";
	} else if (BitmapUtils.isBmp(buf)) {
	    return "bmp";
	} else {
	    return null;
	}
    }

    private static boolean isJpeg(byte[] buf) {
	// Length guards matter for arrays passed in directly; the stream path always passes eight
	// bytes.
	if (buf.length < 2)
	    return false;
	return (buf[0] == (byte) 0xFF && buf[1] == (byte) 0xD8);
    }

    private static boolean isGif(byte[] buf) {
	if (buf.length < 6)
	    return false;
	// Matches the text "GIF87a" or "GIF89a".
	return (buf[0] == 'G' && buf[1] == 'I' && buf[2] == 'F'
		&& buf[3] == '8' && (buf[4] == '7' || buf[4] == '9') && buf[5] == 'a');
    }

    private static boolean isPng(byte[] buf) {
	if (buf.length < 8)
	    return false;

	// Compares all eight leading bytes to a fixed signature.
	return (buf[0] == (byte) 0x89 && buf[1] == (byte) 0x50
		&& buf[2] == (byte) 0x4E && buf[3] == (byte) 0x47
		&& buf[4] == (byte) 0x0D && buf[5] == (byte) 0x0A
		&& buf[6] == (byte) 0x1A && buf[7] == (byte) 0x0A);
    }

    private static boolean isBmp(byte[] buf) {
	if (buf.length < 2)
	    return false;

	return (buf[0] == (byte) 0x42 && buf[1] == (byte) 0x4D);
    }

    /**
     * 点击后图片放大动画效果
     */
    public static void zoomImageFromView(Activity activity, String imgURL, ImageView image) {
        // Screen coordinates of the view's top-left corner, passed on with its current size.
        int[] location = new int[2];
        image.getLocationOnScreen(location);

        zoomImage(activity, imgURL, location[0], location[1],
                image.getWidth(), image.getHeight());
    }

    public static void zoomImage(Activity activity, String imgURL,
                                  int locationX, int locationY, int width, int height) {
        startImageZoom(activity, imgURL, locationX, locationY, width, height, false);
    }

    public static void startImageZoom(Activity activity, String imgURL,
                                      int locationX, int locationY, int width, int height, boolean isGif) {
        Intent intent = new Intent(activity, ImageZoomActivity.class);
        intent.putExtra("locationX", locationX);
        intent.putExtra("locationY", locationY);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("img_url", imgURL);
        intent.putExtra("is_gif", isGif);
        activity.startActivity(intent);
        // Passing 0 for both animations turns off the default activity transition.
        activity.overridePendingTransition(0, 0);
    }

}
