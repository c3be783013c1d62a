/*
 * Holds the user's settings: a dev-mode flag and three int ids. They are set through public fields
 * or setters and start as false and 0.
 */
package com.netease.cc.mlive.utils;

/**
 * 用户设置相关
 */
public class UserConfig {
    public boolean mDevMode = false;
    public int mUid = 0;
    public int mEid = 0;
    public int mCCid = 0;

    boolean isDevMode() {
        return mDevMode;
    }

    public void setCCid(int ccid) {
        this.mCCid = ccid;
    }

    public void setDevMode(boolean devMode) {
        this.mDevMode = devMode;
    }

    public void setEid(int eid) {
        this.mEid = eid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public UserConfig() {
    }
}
