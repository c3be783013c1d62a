/*
 * Stand-in for the upload SDK (NOS): the upload settings handed to h.a(a_2). The callers set one
 * switch, a(true), whose meaning they do not show; the stand-in keeps it and needs nothing from it.
 */
package com.netease.cloud.nos.android.task;

public class a_2 {

    private boolean flag;

    public a_2() {
    }

    public void a(boolean flag) {
        this.flag = flag;
    }
}
