/*
 * Holds the verification data: biz_no, url and appid. toString prints only url and appid.
 */
package com.netease.cc.zhimaauth.model;

import java.io.Serializable;

public class ZhimaVerifyInfo implements Serializable{
    public String biz_no;
    public String url;
    public String appid;

    @Override
    public String toString() {
        return "ZhimaVerifyInfo{" +
                "url='" + url + '\'' +
                ", appid='" + appid + '\'' +
                '}';
    }
}
