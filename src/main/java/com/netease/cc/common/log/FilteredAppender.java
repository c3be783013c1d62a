/*
 * Sends each event to Logcat at most once. It either prints the event directly and clears
 * toLogcat, or leaves the flag set so that FileAppender prints it after queueing the file write.
 */
package com.netease.cc.common.log;

public class FilteredAppender implements LogAppender {

    private static final String TAG = FilteredAppender.class.getSimpleName();

    // 是否可用
    private boolean enabled;

    // 是否输出本地
    private final boolean hasFileAppender;

    // 始终输出
    private boolean alwaysPrint;

    // Android系统调试日志工具实例
    private LogcatAppender logcatAppender;

    // 文件输出工具实例
    private FileAppender fileAppender;

    private int version = 4063;

    private FilteredAppender(Builder builder) {
        enabled = builder.enabled;
        hasFileAppender = builder.fileEnabled;
        alwaysPrint = builder.alwaysPrint;

        logcatAppender = new LogcatAppender();
        if (builder.fileEnabled) {
            fileAppender = builder.fileAppender;
        }
    }

    @Override
    public void append(LogEvent event) {
        // Example: with enabled true, alwaysPrint false and file output on, nothing prints here
        // and the flag stays true for FileAppender. With alwaysPrint true the event prints here
        // and the flag is cleared, which stops a second Logcat line.
        event.toLogcat = enabled;
        if (event.toLogcat && (alwaysPrint || !hasFileAppender)) {
            logcatAppender.append(event);
            event.toLogcat = false;
        }
        if (hasFileAppender) {
            fileAppender.append(event);
        }
    }



    public static class Builder {

        private boolean enabled;
        private boolean fileEnabled = true;
        private boolean alwaysPrint = false;
        private FileAppender fileAppender;

        public Builder() {
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setFileEnabled(boolean fileEnabled) {
            this.fileEnabled = fileEnabled;
            return this;
        }

        public Builder setAlwaysPrint(boolean alwaysPrint) {
            this.alwaysPrint = alwaysPrint;
            return this;
        }

        public Builder setFileAppender(FileAppender fileAppender) {
            this.fileAppender = fileAppender;
            return this;
        }

        public FilteredAppender build() {
            // The default FileAppender.Builder has no file manager, so its build throws
            // IllegalArgumentException. A file appender must therefore be supplied, even when file
            // output is off.
            if (fileAppender == null) {
                fileAppender = new FileAppender.Builder()
                        .build();
            }
            return new FilteredAppender(this);
        }
    }
}
