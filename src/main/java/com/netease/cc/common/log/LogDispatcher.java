/*
 * Sends each log event to every appender, in the order the appenders were added through the
 * Builder.
 */
package com.netease.cc.common.log;

import java.util.ArrayList;
import java.util.List;

public class LogDispatcher {
    private List<LogAppender> listeners = new ArrayList<LogAppender>();

    private LogDispatcher(Builder builder) {
        // The builder's own list is kept, so appenders added to the same Builder after build also
        // receive events.
        this.listeners = builder.listeners;
    }

    protected void dispatch(LogEvent log) {
        if (listeners == null) return;
        for( LogAppender appender : listeners) {
            appender.append(log);
        }
    }

    public final static class Builder {
        private List<LogAppender> listeners = new ArrayList<LogAppender>();

        public Builder addListener(LogAppender listener) {
            listeners.add(listener);
            return this;
        }

        public LogDispatcher build() {
            return new LogDispatcher(this);
        }
    }
}
