/*
 * Connects a native TCP connection to Java. connect, disconnect, isConnected, setRc4Key and send
 * are native, while onStatusChange and handleMessage take events in Java. Status changes pass
 * straight to the TCPClient given by setTCPClient, which must be set before any event arrives.
 * Each received buffer has its header unmarshalled, is announced to MessageDispatcher by sid and
 * cid, and is then queued as a MessageTask on a lazily created one-thread executor.
 */
package com.netease.cc.tcpclient;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.MessageHeader;
import com.netease.cc.utils.StatReporter;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.room.RoomController;

import java.nio.ByteBuffer;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.Util;

public class TCPNativeInterface
{
    /**
     * Created on the first message and recreated whenever it is found shut down; its one worker
     * runs tasks one at a time.
     */
    private ThreadPoolExecutor singleThreadExecutor;
    private TCPClient client;
    public String ip;
    public int port;

    public native int connect(String ip, int port, int timeout);

    public native void disconnect();

    public void setTCPClient(TCPClient client)
    {
        this.client = client;
    }

    public native boolean isConnected();

    public void onStatusChange(int status)
    {
        client.onStatusChange(status);
    }

    public native void setRc4Key(byte[] key, int keyLen);

    public native int send(byte[] binary, int len);

    /**
     * 接收到消息
     */
    public void handleMessage(byte[] binary, int len)
    {
        // 单线程按顺序处理收到的消息
        if (singleThreadExecutor == null || singleThreadExecutor.isShutdown()) {
            // Core and maximum size are 1 with zero keep-alive. Waiting tasks leave the priority
            // queue in MessageTask's comparison order, and the worker thread is not a daemon.
            singleThreadExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue<Runnable>(), Util.threadFactory("TCPNativeInterface poll", false));
        }

        MessageHeader messageHeader = new MessageHeader();
        try {
            ByteBuffer byteBuffer = messageHeader.unmarshalHeader(binary);

            // The dispatcher is told on the calling thread, before the message body is queued for
            // processing.
            MessageDispatcher.onMessageReceived(messageHeader.mSid, messageHeader.mCid, AppContext.getInstance());
            singleThreadExecutor.execute(new MessageTask(client, messageHeader, byteBuffer, 0));
        } catch (Throwable e) {
            // Any throwable from unmarshalling, dispatch or queuing drops the message after
            // logging it and reporting its header fields with the current room and channel ids.
            Log.error("TAG_TCP_CONNECTION", "tcp_handle_msg_error", e, true);
            if (messageHeader != null) {
                StatReporter.reportMessageError(AppContext.getInstance(), "tcp_handle_msg_error", messageHeader.mSid,
                        messageHeader.mCid, messageHeader.mComposite, RoomController.getInstance().roomId,
                        RoomController.getInstance().channelId, android.util.Log.getStackTraceString(e));
            }
        }
    }

}
