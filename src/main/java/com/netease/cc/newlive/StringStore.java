/*
 * String key-value store contract: save a value, check whether a key exists.
 */
package com.netease.cc.newlive;

/**
 * 支持key-value的存储对象
 */
public interface StringStore {

    void putString(String key, String value);

    boolean containsKey(String key);

}
