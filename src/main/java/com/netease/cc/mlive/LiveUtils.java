/*
 * Callback contract taking a tag and content string; implementers decide how to record them.
 */
package com.netease.cc.mlive;

public interface LiveUtils {
    void log2File(String tag, String content);
}
