package com.netease.cc.share;

import java.io.Serializable;

/**
 * The codes match those the entry activities pass to ShareHelper.sendShareCallback.
 */
public class ShareCallBack implements Serializable {
    /**
     * 分享结果
     * 1 取消 0 成功 2 失败
     */
    public int resultCode;
    /**
     *  分享渠道
     */
    public Channel resultChannel;
}
