/*
 * Java side of a native TCP connection. Native methods connect, send and set the RC4 key, while
 * native code calls back into onStatusChange, handleMessage and handleRc4KeyMessage. Only the
 * header of an incoming frame is parsed on the calling thread, and the body is decoded by an
 * UnmarshalTask queued on one worker thread. setTCPClient must be called before callbacks arrive,
 * because status changes and queued tasks use the client field.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.log.Log;
import com.netease.cc.tcp.TcpClient;
import com.netease.cc.tcp.TcpEventHelper;
import com.netease.cc.tcp.UnmarshalTask;
import com.netease.cc.utils.NamedThreadFactory;
import com.netease.cc.utils.ReportUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;

import java.nio.ByteBuffer;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TCPNativeInterface {

    public String ip;
    public int port;

    private TcpClient client;

    private ThreadPoolExecutor singleThreadExecutor;

    public native void connect(String ip, int port, int timeout);

    public native void disconnect();

    public native boolean isConnected();

    public native void send(byte[] data, int flag);

    public native void setRc4Key(byte[] data, int flag);

    public void setTCPClient(TcpClient client) {
        this.client = client;
    }

    public void onStatusChange(int tcpLink, int tcpStatus, int error) {
        // Throws NullPointerException if no client has been set yet.
        client.onConnectionState(tcpLink, tcpStatus, error);
    }

    /**
     * 线程池需要判断是否存在，不存在需要新建。
     * */
    public void handleMessage(byte[] data, int datalen) {
        // The executor is created lazily and created again after shutdown. With one thread, tasks
        // run one at a time in PriorityBlockingQueue order, so queued tasks must be Comparable.
        if(singleThreadExecutor == null || singleThreadExecutor.isShutdown()){
            singleThreadExecutor = new ThreadPoolExecutor(1, 1, 0L,
                    TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory(TCPNativeInterface.class.getSimpleName()),
                    new ThreadPoolExecutor.AbortPolicy());//单例线程池
        }

        MessageHeader msgHeader =  new MessageHeader();
        ByteBuffer bb = null;
        try {
            bb = msgHeader.unmarshalHeader(data);//解析协议头
            // Runs for every frame whose header parsed, before its body is decoded.
            TcpEventHelper.cancelReconnect(msgHeader.mSid, msgHeader.mCid, AppContext.getInstance());
            singleThreadExecutor.execute(new UnmarshalTask(client, msgHeader, bb, 0));
        } catch (Throwable e) {
            Log.warn("TAG_TCP_CONNECTION", "tcp_handle_msg_error", e, true);
            //上报异常
            ReportUtils.reportTcpError(AppContext.getInstance(), "tcp_handle_msg_error", msgHeader.mSid,
                    msgHeader.mCid, msgHeader.mComposite, TcpConnectionController.getInstance().host,
                    TcpConnectionController.getInstance().port, android.util.Log.getStackTraceString(e));
        }
    }


    /**rc4key交由native层处理*/
    public boolean handleRc4KeyMessage(byte[] data, int datalen) {
        Log.error("TAG_TCP_CONNECTION", "handleRc4KeyMessage", true);
        MessageHeader msgHeader =  new MessageHeader();
        ByteBuffer bb = null;
        try {
            bb = msgHeader.unmarshalHeader(data);
            // Only sid 0x1800 with cid 0x69 counts as a key frame. Any other frame returns false.
            if (msgHeader.mSid == 0x1800 && msgHeader.mCid == 0x69) {
                msgHeader.unmarshal(bb);
                // optString gives empty text, not null, when the key field is absent.
                String validstr = msgHeader.mData.mJsonData.optString("key");
                handleRc4Key(validstr);
                Log.error("TAG_TCP_CONNECTION", "handleRc4KeyMessage suc", true);
                return true;
            }
        } catch (Throwable t) {
            Log.warn("TAG_TCP_CONNECTION", "handleRc4KeyMessage error ", t, true);
        }
        return false;
    }

    /**
     * Lowers each character code by one, so codes 66 and 67 become 65 and 66. The result is
     * converted to bytes with the platform default charset and passed to native code.
     */
    private void handleRc4Key(String validstr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < validstr.length(); i++) {
            sb.append((char)(validstr.charAt(i) - 1));
        }
        byte[] rc4data = sb.toString().getBytes();
        setRc4Key(rc4data, rc4data.length);
    }
}
