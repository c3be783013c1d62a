/*
 * Encrypts and decrypts text with AES in ECB mode and PKCS5 padding. Both the key and the
 * ciphertext travel as hexadecimal strings: hexToBytes turns the key and incoming ciphertext into
 * bytes, and bytesToHex turns the encrypted bytes back into text.
 */
package com.netease.cc.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static String encrypt(String text, String pwd) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The hex key must decode to 16, 24 or 32 bytes to be a valid AES key. Any failure
            // here or in doFinal is printed, and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(pwd), "AES"));
            return bytesToHex(cipher.doFinal(text.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String text, String pwd) {
        try {
            byte[] b = hexToBytes(text);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hexToBytes(pwd), "AES"));
            return new String(cipher.doFinal(b), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] hexToBytes(String hexString) {
        // Each pair of hex digits makes one byte, so an odd trailing character is dropped; for
        // example, "0aFF" gives the bytes 0x0A and 0xFF.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return bytes;
    }


    public static String bytesToHex(byte[] bts) {
        if (bts == null)
            return "";
        StringBuilder sb = new StringBuilder(bts.length * 2);
        //把密文转换成十六进制的字符串形式
        for (byte b : bts) {
            // Masking with 0x0f after the shift keeps the high nibble in 0..15 even for negative
            // bytes, so 0xA3 becomes "A3".
            sb.append("0123456789ABCDEF".charAt(b >> 4 & 0x0f)).append(
                    "0123456789ABCDEF".charAt(b & 0x0f));
        }
        return sb.toString();

    }
}
