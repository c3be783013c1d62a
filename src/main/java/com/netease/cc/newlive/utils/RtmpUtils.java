/*
 * Builds the local RTMP address, Base64-encodes text and joins two bitmaps side by side.
 */
package com.netease.cc.newlive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Locale;

public class RtmpUtils {
    private static final int BRIDGE_PORT = 1935;

    /**
     * 本机 RTMP 转发地址（message 501 开启）。
     */
    public static String getBridgeUrl(Context context) {
        return String.format(Locale.US, "rtmp://127.0.0.1:%d/live/%s", BRIDGE_PORT,
                context != null ? context.getPackageName() : "bridge");
    }

    /**
     * 用户数据文本在封包前做 Base64（UTF-8）编码，不含换行。
     */
    public static String encode(String msg) {
        // Null text encodes to an empty string.
        if (msg == null) {
            return "";
        }
        return Base64.encodeToString(msg.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 左右拼接两张图到 width x height，各占一半；任一为空返回 null。
     */
    public static Bitmap mergeBitmaps(Bitmap left, Bitmap right, int width, int height) {
        if (left == null || right == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap merged = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        // Each image is stretched into its half. With an odd width such as 1081, the left half
        // gets 540 px and the right 541.
        canvas.drawBitmap(left, null, new Rect(0, 0, width / 2, height), null);
        canvas.drawBitmap(right, null, new Rect(width / 2, 0, width, height), null);
        return merged;
    }
}
