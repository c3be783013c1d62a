/*
 * Maps a face-verification return code to a user-facing message. Any unlisted code, including 0,
 * falls through to the generic server-error text.
 */
package com.netease.ccrecordlive.activity.facedetect

// 人脸认证返回码对应的提示文案
fun describeResult(ret: Int) : String {
    var reason = ""
    when (ret) {
        1 -> reason = "验证成功"
        1100 -> reason = "认证不一致"
        1301 -> reason = "信息已失效，请重试"
        1302 -> reason = "已达到验证次数上限"
        1303 -> reason = "服务器异常，请稍后重试"
        1304 -> reason = "请求服务器超时，请稍后重试"
        1401 -> reason = "未授予相机权限，扫描失败"
        1402 -> reason = "操作有误，请重试"
        1403 -> reason = "操作超时，请重试"
        else -> reason = "服务器出错，请稍后重试"
    }
    return reason
}
