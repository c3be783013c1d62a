/*
 * Mutable holder pairing a public string key with a public string value.
 */
package com.netease.ccrecordlive.js.model;

public class JsKeyValue {
    public String key;
    public String value;

    public JsKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
