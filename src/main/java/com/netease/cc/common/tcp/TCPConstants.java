/*
 * Shared constants for the TCP layer: twelve HEADER_ index values 0 to 11 plus HEADER_DWORDMASK,
 * string keys for sid, cid, data and request-code parameters, and timing values in milliseconds.
 * TCPTIMEOUT and TCP_RECONNECT_INTERVAL are not final, so any code can change them for every user
 * of this class.
 */
package com.netease.cc.common.tcp;

public class TCPConstants {
    public static final int HEADER_DWORDMASK = 12;

    public static final int HEADER_WORDLSB = 0;

    public static final int HEADER_WORDMSB = 1;

    public static final int HEADER_DWORDLSB = 2;

    public static final int HEADER_DWORDMSB = 3;

    public static final int HEADER_BYTELSB = 4;

    public static final int HEADER_BYTEMSB = 5;

    public static final int HEADER_EWORDLSB = 6;

    public static final int HEADER_EWORDMSB = 7;

    public static final int HEADER_EDWORDLSB = 8;

    public static final int HEADER_EDWORDMSB = 9;

    public static final int HEADER_EBYTELSB = 10;

    public static final int HEADER_EBYTEMSB = 11;
    
    public static final String PARAM_SID = "param_sid";
    public static final String PARAM_CID = "param_cid";
    public static final String PARAM_DATA = "param_data";
    public static final String PARAM_REQUESTCODE = "param_requestCode";
    
    /** 心跳发送时间间隔, ms */
    public static final int HEARTBEAT_INTERVAL = 40 * 1000;
    /** TCP应答超时等待时间, ms */
    public static long TCPTIMEOUT = 10000;
    
    /** TCP 重连间隔**/
    public static long TCP_RECONNECT_INTERVAL = 5000;
    
    /**
     * Holds a single underscore.
     */
    public static final String SP = "_";
}
