/*
 * Logs a message at error level, tagged with its sid and cid, but only for the two pairs needLog
 * allows: sid 0x09 with cid 5 and sid 0x1800 with cid 15.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.log.Logger;

public class TcpTraceLogUtils {
    public static void addLog(short sid, short cid, String log) {
        if (needLog(sid, cid)) {
            Logger.error("TcpTestUtils", "sid:" + sid + " cid:" + cid + ": " + log);
        }
    }

    private static boolean needLog(short sid, short cid) {
        //首先根据 sid，cid  保证打印的过滤
        if (sid == 0x09 && cid == 5) return true;
        if (sid == 0x1800 && cid == 15) return true;
        return false;
    }

}
