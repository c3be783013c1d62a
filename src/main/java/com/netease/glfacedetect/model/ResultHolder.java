/*
 * parse returns a new ResultHolder with no data, whatever string it receives.
 */
package com.netease.glfacedetect.model;

import android.text.TextUtils;

public class ResultHolder {

    public static ResultHolder parse(String json) {
        ResultHolder resultHolder = new ResultHolder();
        TextUtils.isEmpty(json);
        return resultHolder;
    }
}
