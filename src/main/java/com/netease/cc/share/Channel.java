/*
 * Share targets under which share results are reported back.
 */
package com.netease.cc.share;

public enum Channel {
    WEIXIN, WEIXINTL, QQ, QZONE, WEIBO, YIXIN, YIXINTL, CC, COPY_SHARE
}
