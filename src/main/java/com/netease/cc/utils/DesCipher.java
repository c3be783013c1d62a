package com.netease.cc.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts a string with DES into an upper-case hex string and decrypts such a string back. Both
 * directions build the key from the key string's bytes, and both encode text with the platform
 * default charset. A value therefore reads back correctly with the same key under the same
 * charset.
 */
public class DesCipher {

    public static String desEncrypt(String data, String key) throws InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        StringBuffer des_sb = new StringBuffer();
        byte[] des_byte;

        Cipher cipher = null;
        // DESKeySpec reads the first 8 bytes of the key and throws InvalidKeyException if there
        // are fewer.
        DESKeySpec des = new DESKeySpec(key.getBytes());
        SecretKeyFactory key_factory = null;
        try {
            key_factory = SecretKeyFactory.getInstance("DES");
            // Asking for plain "DES" leaves the mode and padding to the provider default, which
            // both methods share.
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        cipher.init(Cipher.ENCRYPT_MODE, key_factory.generateSecret(des));
        des_byte = cipher.doFinal(data.getBytes());

        // Each byte becomes two hex digits, zero-padded, so the output is twice the ciphertext
        // length. For example, byte 0x0a becomes "0A" after upper-casing.
        for (int i = 0; i < des_byte.length; i++) {
            String des_hex = Integer.toHexString(des_byte[i] & 0xFF);
            if (des_hex.length() == 1) {
                des_sb.append("0" + des_hex);
            } else {
                des_sb.append(des_hex);
            }
        }

        return des_sb.toString().toUpperCase();

    }

    public static String desDecrypt(String data, String key) throws InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        String des = "";
        byte[] des_byte;
        Cipher cipher = null;
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes());
        SecretKeyFactory key_factory = null;
        try {
            key_factory = SecretKeyFactory.getInstance("DES");
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        cipher.init(Cipher.DECRYPT_MODE, key_factory.generateSecret(desKeySpec));//init for password and algorithm.
        // Each pair of hex characters gives one byte, so "0AFF" becomes {0x0a, 0xff}. parseInt
        // accepts the upper-case digits that desEncrypt writes.
        des_byte = new byte[data.length() / 2];

        for (int j = 0; j < data.length(); j += 2) {
            des_byte[j / 2] = (byte) Integer.parseInt(
                    data.substring(j, j + 2), 16);
        }
        byte[] desdata = cipher.doFinal(des_byte);
        des = new String(desdata);
        return des;
    }
}
