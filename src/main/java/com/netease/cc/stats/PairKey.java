/*
 * Joins two keys with an underscore; join("a","b") gives "a_b", and a null argument appears as
 * "null".
 */
package com.netease.cc.stats;

/**
 * 描述：两个item组成key, 用下划线分隔
 */
public class PairKey {

    public static String join(String key1, String key2) {
        return key1 + "_" + key2;
    }
}
