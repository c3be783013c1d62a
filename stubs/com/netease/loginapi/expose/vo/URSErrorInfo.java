/*
 * Stand-in for the login SDK (URS): the detail of an error the login server answered with, taken
 * from its reply (msg, and an optional page url with its button text btn).
 */
package com.netease.loginapi.expose.vo;

public class URSErrorInfo {

    private final String url;
    private final String btn;
    private final String cnMsg;

    public URSErrorInfo(String url, String btn, String cnMsg) {
        this.url = url;
        this.btn = btn;
        this.cnMsg = cnMsg;
    }

    public String getUrl() {
        return url;
    }

    public String getBtn() {
        return btn;
    }

    public String getCnMsg() {
        return cnMsg;
    }

    @Override
    public String toString() {
        return "URSErrorInfo{msg=" + cnMsg + ", url=" + url + ", btn=" + btn + "}";
    }
}
