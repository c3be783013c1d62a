/*
 * Reports success when a TCP reply's "result" is 0; optInt also gives 0 when the key is absent,
 * while a null argument or body is logged and treated as failure.
 */
package com.netease.ccrecordlive.controller.result;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;

public class ResultChecker {

    public static boolean isSuccess(JsonData tcpjsonData) {
        boolean result = false;
        try {
            // 0 表示通过，其他数字表示其他错误
            result = (tcpjsonData.mJsonData.optInt("result") == 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug("TAG_CHOOSE_CHANNEL", "enterRoomSuccessful = err = " + e.toString(), true);
        }
        return result;
    }
}
