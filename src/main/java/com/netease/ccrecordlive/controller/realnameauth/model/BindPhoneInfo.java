/*
 * Serializable holder for an integer result code and a mobile number, with a toString that prints
 * both fields.
 */
package com.netease.ccrecordlive.controller.realnameauth.model;

import java.io.Serializable;

public class BindPhoneInfo implements Serializable {

    public int rcode;
    public String mobile;



    @Override
    public String toString() {
        return "BindPhoneInfo{" +
                "rcode=" + rcode +
                ", mobile='" + mobile + '\'' +
                '}';
    }
}
