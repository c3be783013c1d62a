/*
 * Writes log events to files on a dedicated HandlerThread. append filters each event by level and
 * queues it as message 0; the handler thread then resolves the target path, reopens the writer
 * when that path changes, and prints the formatted line. flush and close with false post message 1
 * or 2, and the handler calls the same method with true, so the writer stays on that thread.
 */
package com.netease.cc.common.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class FileAppender implements LogAppender {

    private LogFileManager fileManager;

    /**
     * Opened lazily by write and reopened whenever the manager returns a different path; it stays
     * null after a failed open, so the next event retries.
     */
    private PrintWriter writer;

    private String currentPath;

    private boolean autoFlush = false;
    private int bufferSize;

    private HandlerThread thread;
    private Handler handler;

    public FileAppender(Builder builder) {
        this.autoFlush = builder.autoFlush;
        this.bufferSize = builder.bufferSize;
        this.fileManager = builder.fileManager;

        this.thread = new HandlerThread(builder.name);
        this.thread.start();
        // Message codes: 0 writes the event in obj, 1 flushes, and 2 closes the writer and stops
        // the looper.
        this.handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        write((LogEvent) msg.obj);
                        break;
                    case 1:
                        flush(true);
                        break;
                    case 2:
                        close(true);
                        break;
                }
            }
        };
    }

    private void openWriter(File file) {
        if (file == null) {
            return;
        }
        // Closes the old file first, so a switch of path does not leave two handles open.
        if (writer != null) {
            writer.close();
            writer = null;
        }
        try {
            // Appends rather than truncates; with autoFlush off, text waits in a buffer of
            // bufferSize chars (1024 by default) until the buffer fills or the writer is flushed
            // or closed.
            writer = new PrintWriter(new BufferedWriter(
                    new FileWriter(file, true), bufferSize));
        } catch (Throwable e) {
        }
    }

    private void write(LogEvent event) {
        String logFilePath = fileManager.getLogFile(event.level);
        if (logFilePath == null) {
            return;
        }
        if (writer == null || !logFilePath.equals(currentPath)) {
            currentPath = logFilePath;
            openWriter(FileUtils.createFile(logFilePath));
        }
        if (writer != null) {
            String message = LogFormatUtils.format(event);
            writer.print(message);
            if (autoFlush) {
                writer.flush();
            }
        }
    }

    private Message newMessage(int what, LogEvent obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    @Override
    public void append(LogEvent event) {
        if (fileManager.isLevelEnabled(event.level)) {
            // The event object itself is queued, so its fields are read later on the handler
            // thread.
            handler.sendMessage(newMessage(0, event));
        }
        // Logcat output happens here on the caller's thread and does not depend on the file level
        // filter; FilteredAppender sets the flag.
        if (event.toLogcat) {
            android.util.Log.println(event.level, event.tag, event.formatMessage());
        }
    }

    public void flush(boolean sync) {
        if (sync) {
            if (writer != null) {
                // PrintWriter.checkError flushes the stream before it reports the error state, so
                // this call is what flushes the buffer.
                android.util.Log.i("FileAppender", "刷写日志！ 是否有错误: " + writer.checkError());
            }
        } else {
            handler.sendMessage(newMessage(1, null));
        }
    }

    public void close(boolean sync) {
        if (sync) {
            if (writer != null) {
                android.util.Log.i("FileAppender", "关闭日志！");
                writer.close();
            }
            // quitSafely lets messages already due finish and makes later sendMessage calls fail,
            // so events appended after close are dropped.
            handler.getLooper().quitSafely();

        } else {
            handler.sendMessage(newMessage(2, null));
        }
    }

    public static class Builder {

        private String name;
        private LogFileManager fileManager;
        private boolean autoFlush;
        private int bufferSize = 1024;

        public Builder() {
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setFileManager(LogFileManager fileManager) {
            this.fileManager = fileManager;
            return this;
        }

        public Builder setAutoFlush(boolean autoFlush) {
            this.autoFlush = autoFlush;
            return this;
        }

        /**
         * A missing file manager is rejected because write and append call it for every event.
         */
        public FileAppender build() {
            if (name == null) {
                name = "log";
            }
            if (fileManager == null) {
                throw new IllegalArgumentException("logFileManager can not be null");
            }
            return new FileAppender(this);
        }
    }
}
