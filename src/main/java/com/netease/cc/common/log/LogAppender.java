/*
 * Contract through which each appender receives one log event.
 */
package com.netease.cc.common.log;

public interface LogAppender {

    //写场景
    void append(LogEvent event);
}
