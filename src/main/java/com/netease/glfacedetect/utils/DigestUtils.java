/*
 * Computes MD5 digests of strings and of file contents and renders them as uppercase hexadecimal
 * through bytesToHex. Both hash methods report failure by returning null instead of throwing. A
 * 16-byte digest becomes a 32-character string.
 */
package com.netease.glfacedetect.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class DigestUtils {
    private static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final char[] EMPTY_CHARS = {};
    private static final int[] Fields = {};

    public static String hashString(String s) {

        try {
            // Any failure returns null, including a null s, whose NullPointerException is caught
            // below.
            MessageDigest msg = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text hashes alike only where
            // that charset matches.
            msg.update(s.getBytes());
            byte[] bb = msg.digest();
            return bytesToHex(bb);
        } catch (Exception e) {
            return null;
        }
    }

    private static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // Each byte becomes two characters, high nibble first. For example, byte 0xAB gives
            // (0xAB & 0xF0) >>> 4 = 10, which is 'A', then 0xB, which is 'B'. The mask keeps sign
            // extension of negative bytes out of the index.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[(b[i] & 0x0f)]);
        }
        return sb.toString();
    }

    public static String hashFile(String fileName) {
        String resultString = null;
        BufferedInputStream in = null;
        byte[] buffer = new byte[4096];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new BufferedInputStream(new FileInputStream(fileName));
            // The file is read in 4096-byte chunks, so large files are never held in memory at
            // once.
            while (true) {
                int len = in.read(buffer);
                // read returns -1 at end of file; with a non-empty buffer it does not return 0.
                if (len <= 0) {
                    break;
                }
                digest.update(buffer, 0, len);
            }
            in.close();
            resultString = bytesToHex(digest.digest());
        } catch (Exception e) {
            // On any error, such as a missing file, the error is logged and resultString stays
            // null.
            Log.e(DigestUtils.class.getSimpleName(), "getStreamMD5", e);
        } finally {
            if (in != null) {
                try {
                    // The stream may already have been closed in the try; closing it again here
                    // has no further effect.
                    in.close();
                } catch (Exception e2) {
                }
            }
        }
        return resultString;
    }

    public static String toHex(byte[] bytes, int off, int len) {
        StringBuilder sb = new StringBuilder();
        int end = off + len;
        for (int i = off; i < end; i++) {
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    public static String byteToHex(byte n) {
        return longToHex((long) n, 2);
    }

    private static String longToHex(long l, int digits) {
        StringBuilder sb = new StringBuilder(digits);
        for (int i = 0; i < digits; i++) {
            int r = (int) ((l >> Fields[(16 - digits) + i]) & 15);
            sb.append(EMPTY_CHARS[r]);
        }
        return sb.toString();
    }

    public static String toHex(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }
}
