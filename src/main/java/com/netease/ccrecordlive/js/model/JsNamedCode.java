/*
 * Mutable holder pairing a public string name with a public integer code.
 */
package com.netease.ccrecordlive.js.model;

public class JsNamedCode {
    public String name;
    public int code;

    public JsNamedCode(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
