/*
 * Stores string values in a database table keyed by the MD5 hex of the caller's key, so the raw
 * key is not used as the row key. saveCache updates the first matching row or inserts a new one,
 * and getCache reads the first match. The encrypted variants wrap these with DesCipher, using the
 * same hashed key as the DES key, and print and swallow any failure. When the DAO is null, each
 * method does nothing or returns null or false.
 */
package com.netease.cc.utils;

import com.netease.cc.database.DbManager;

import greendao.common.Cache;
import greendao.common.CacheDao;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONObject;

public class CacheUtil {
    /**
     * 保存缓存，相同的key，会被value覆盖
     *
     * @param value 存储到db中的缓存
     * @param K     存数据的key ，不需要md5
     */
    public static void saveCache(String value, String K) {
        CacheDao dao = DbManager.getInstance().getCacheDao();
        if (dao != null) {
            // Only the first match is updated; both branches refresh the update time.
            final List<Cache> caches = dao.queryBuilder().where(CacheDao.Properties.Key.eq(md5Key(K))).build().list();
            Cache pm;
            if (caches != null && caches.size() > 0) {
                pm = caches.get(0);
                pm.setValue(value);
                pm.setUpdateTime(System.currentTimeMillis());
                dao.update(pm);
            } else {
                pm = new Cache();
                pm.setKey(md5Key(K));
                pm.setValue(value);
                pm.setUpdateTime(System.currentTimeMillis());
                dao.insert(pm);
            }
        }
    }

    /**
     * Encryption errors are printed and swallowed, so nothing is stored and the caller is not
     * told.
     */
    public static void saveEncrypted(String value, String K) {
        try {
            // DESKeySpec reads only the first 8 bytes of the key, here the first 8 hex characters
            // of the MD5 string. The row key is hashed again inside saveCache.
            saveCache(DesCipher.desEncrypt(value, md5Key(K)), K);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void saveJson(JSONObject jsonObject, String K) {
        String value = jsonObject.toString();
        saveEncrypted(value, K);
    }

    public static String getCache(String K) {
        CacheDao dao = DbManager.getInstance().getCacheDao();
        if (dao != null) {
            final List<Cache> caches = dao.queryBuilder().where(CacheDao.Properties.Key.eq(md5Key(K))).build().list();
            if (caches != null && caches.size() > 0) {
                Cache pm = caches.get(0);
                return pm.getValue();
            }
        }
        return null;
    }

    public static String getEncryptedCache(String K) {
        // Returns null for an empty key, a missing or empty stored value, or any decryption error.
        if (!StringUtils.isEmpty(K)) {
            try {
                if (!StringUtils.isEmpty(getCache(K))) {
                    return DesCipher.desDecrypt(getCache(K), md5Key(K));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean removeCache(String K) {
        CacheDao dao = DbManager.getInstance().getCacheDao();
        // True only if at least one row was deleted.
        return dao != null && dao.deleteWithWhere(CacheDao.Properties.Key.eq(md5Key(K))) > 0;
    }

    private static String md5Key(String K) {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(K.getBytes());
            result = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the key falls back to the decimal hashCode of K, so the same
            // K still maps to the same row.
            result = String.valueOf(K.hashCode());
        }
        return result;
    }

    private static String toHex(byte[] buffer) {
        StringBuilder builder = new StringBuilder();
        for (final byte b : buffer) {
            // Masking with 0xff stops sign extension: byte -1 gives "ff" rather than "ffffffff".
            // Byte 0x0a gives "a", which is padded to "0a", so every byte takes two characters and
            // an MD5 key is 32 characters long.
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
