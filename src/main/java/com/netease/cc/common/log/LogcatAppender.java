/*
 * Prints each event's rendered message to Logcat at its level and tag.
 */
package com.netease.cc.common.log;

public class LogcatAppender implements LogAppender {


    @Override
    public void append(LogEvent event) {
        android.util.Log.println(event.level, event.tag, event.formatMessage());
    }


}
