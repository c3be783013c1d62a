/*
 * Holds a server JSON event: two short ids, an int result, a reason and typed data.
 */
package com.netease.cc.utils.rx;

import com.netease.cc.utils.JsonModel;

/**
 * 服务端返回的json事件
 * */
public class ServerEvent<T> extends JsonModel{
    public short cid;
    public short sid;
    public int result;
    public String reason;
    public T data;



}
