/*
 * Holds log events that arrive before a sink is ready and replays them when flush is called. All
 * state is static and is touched only inside the main-looper handler, so log and flush may be
 * called from any thread and take effect in the order they were posted. After a flush the list is
 * recreated on the next event, so buffering starts again.
 */
package com.netease.cc.common.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class LogBuffer {

    private static int WHAT_LOG = 1;
    private static int WHAT_FLUSH = 2;
    private static int maxBuffer = 50;
    private static int droppedCount = 0;
    private static List<LogEvent> buffer;
    private static LogSink sink;

    private static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_LOG) {
                if (buffer == null) buffer = new ArrayList<LogEvent>();
                // At most maxBuffer (50) events are kept; later ones only raise droppedCount, so
                // 60 early events keep 50 and report 10 lost.
                if (buffer.size() < maxBuffer) {
                    buffer.add((LogEvent) msg.obj);
                } else {
                    droppedCount ++;
                }
            } else if (msg.what == WHAT_FLUSH) {
                // Without a sink the flush does nothing and the buffered events wait for a later
                // flush.
                if (buffer == null || buffer.size() == 0 || sink == null) return true;
                for (LogEvent value : buffer) {
                    sink.write(value);
                }
                // The summary event reports the kept and dropped counts before both are reset.
                LogEvent event = LogEvent.create(4, "CLog", null, "------LOG初始化完成，初始化之前保存了%s条日志，丢失了%s条日志------", buffer.size(), droppedCount);
                sink.write(event);
                buffer.clear();
                buffer = null;
                droppedCount = 0;
            }
            return true;
        }
    });

    public static void log(LogEvent event) {
        Message message = Message.obtain();
        message.what = WHAT_LOG;
        message.obj = event;
        handler.sendMessage(message);
    }

    public static void flush() {
        Message message = Message.obtain();
        message.what = WHAT_FLUSH;
        handler.sendMessage(message);
    }

    public static void setSink(LogSink s) {
        sink = s;
    }

    interface LogSink {
        void write(LogEvent event);
    }

}
