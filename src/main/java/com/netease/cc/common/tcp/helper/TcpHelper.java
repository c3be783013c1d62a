/*
 * Singleton that matches outgoing TCP requests and broadcast listeners to the messages that come
 * back, keyed by response sid and cid. send and recvBroadcast build a TcpInfo and register it in
 * mTcpInfoMap; for sends, the request then goes to the TcpHandler set by setTcpHandler.
 * processTcpRecv posts each incoming message to EventBus and, through TcpResponseInvoker, to every
 * handler registered for its key. One-shot requests are removed after their first reply, or once a
 * timer finds them older than TCP_TIME_OUT_DURATION; broadcast listeners stay until cancelled. The
 * same timer also reports handler calls that stay unfinished for more than five seconds.
 */
package com.netease.cc.common.tcp.helper;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.log.Logger;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TcpTraceLogUtils;
import com.netease.cc.utils.ReportUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TcpHelper {
    private static volatile TcpHelper sInstance = null;

    /**
     * One registration. sid and cid are the expected response ids, not the request ids.
     * isBroadcast keeps the entry alive after replies and exempts it from timeout. startTime is
     * the registration time in milliseconds, which isTimeout measures from.
     */
    protected class TcpInfo {
        String tag;
        short sid;
        short cid;
        boolean isBroadcast;
        boolean isRunBackground;
        long startTime;
        TcpResponseHandler responseHandler;
    }

    /**
     * Maps getKey strings to registrations. Compound steps lock on the map itself, so the lookup,
     * add and removal in each step run atomically against the timer thread and the receive path.
     */
    protected Map<String, List<TcpInfo>> mTcpInfoMap = Collections
            .synchronizedMap(new HashMap<String, List<TcpInfo>>());
    private TcpResponseInvoker mResponseInvoker = new TcpResponseInvoker();
    public static String LOG_TAG = "TcpEvent";
    /**
     * Timer period and request lifetime, in milliseconds. With 2000 and 20000, a request is
     * expired somewhere between 20 and 22 seconds after registration, depending on where the next
     * tick falls.
     */
    public static long TCP_TIME_OUT_CHECK_INTERVAL = 2000;
    public static long TCP_TIME_OUT_DURATION = 20000;

    /**
     * Transport hook. It receives the request ids, the expected response ids, the payload, whether
     * a reply is expected (false for broadcasts), and a send flag that innerSend always passes as
     * true.
     */
    public interface TcpHandler {
        void send(short sid, short cid, short a_sid, short a_cid, JsonData data, boolean isNeedReply, boolean isSend);
    }

    private TcpHandler mTcpHandler = null;

    private Timer mTimeoutTimer = null;

    /**
     * Queue times of handler calls still in progress, keyed as "sid-cid". Concurrent calls on the
     * same ids overwrite each other's entry.
     */
    private static Map<String, Long> checkStuckInfo = new HashMap<String, Long>();

    /**
     * Starts a timer that expires timed-out requests and checks for stuck handlers, first after
     * one interval and then every interval. The interval is read only here, so changing
     * TCP_TIME_OUT_CHECK_INTERVAL later has no effect.
     */
    private TcpHelper() {
        mTimeoutTimer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                checkAllTimeout();
                checkStuck();
            }
        };
        long period = TCP_TIME_OUT_CHECK_INTERVAL;
        mTimeoutTimer.schedule(task, period, period);
    }

    /**
     * Double-checked creation. The volatile field lets threads that skip the lock see a fully
     * built instance.
     */
    public static TcpHelper getInstance() {
        if (sInstance == null) {
            synchronized (TcpHandler.class) {
                if (sInstance == null) {
                    sInstance = new TcpHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Removes only the first registration with this tag under the given response ids; tag must not
     * be null. No handler callback is made.
     */
    public void cancelSingleTag(short sid, short cid, String tag) {
        synchronized (mTcpInfoMap) {
            List<TcpInfo> mTcpInfoList = getTcpInfoList(sid, cid);
            if (mTcpInfoList == null || mTcpInfoList.isEmpty()) {
                return;
            }
            Iterator<TcpInfo> iterator = mTcpInfoList.iterator();
            while (iterator.hasNext()) {
                TcpInfo next = iterator.next();
                if (tag.equals(next.tag)) {
                    iterator.remove();
                    break;
                }
            }

        }
    }

    /**
     * 获取获取单一sid和cid的mTcpInfoList集 的 key
     */
    private String getKey(short sid, short cid) {
        // For sid 3 and cid 5 the key is "tcp_3_5". Negative shorts keep their sign, for example
        // "tcp_-1_5".
        return "tcp_" + sid + "_" + cid;
    }

    public void setTcpHandler(TcpHandler tcpHandler) {
        mTcpHandler = tcpHandler;
    }

    /**
     * 广播监听
     */
    public void recvBroadcast(String tag, short sid, short cid, boolean runBackground,
            TcpResponseHandler responseHandler) {
        // Passes zeros as the request ids and isInnerSend as false, so nothing is sent. The call
        // only registers a persistent listener for sid and cid, and onStart is not called.
        innerSend(tag, (short) 0, (short) 0, sid, cid, null, runBackground, true, responseHandler, false);
    }

    /**
     * Expects the reply under the same sid and cid as the request. onStart runs on the caller's
     * thread, before registration and sending.
     */
    public void send(String tag, short sid, short cid, JsonData data, boolean runBackground,
            TcpResponseHandler responseHandler) {
        if (responseHandler != null) {
            responseHandler.onStart(tag);
        }
        innerSend(tag, sid, cid, sid, cid, data, runBackground, false, responseHandler, true);
    }

    /**
     * 同时只发送一次，同时收到一次就会取消
     *
     * @param sid             请求的sid
     * @param cid             请求的cid
     * @param reponse_sid     接收到的sid
     * @param reponse_cid     接收到的cid
     */
    public void send(String tag, short sid, short cid, short reponse_sid, short reponse_cid, JsonData data,
            boolean runBackground, TcpResponseHandler responseHandler) {
        // Unlike the other send overload, this one does not call onStart, so a
        // LoadingTcpResponseHandler shows no dialog here.
        innerSend(tag, sid, cid, reponse_sid, reponse_cid, data, runBackground, false, responseHandler, true);
    }

    /**
     * 同时只发送一次，同时收到一次就会取消
     *
     * @param sid             请求的sid
     * @param cid             请求的cid
     * @param reponse_sid     接收到的sid
     * @param reponse_cid     接收到的cid
     */
    private void innerSend(String tag, short sid, short cid, short reponse_sid, short reponse_cid, JsonData data,
            boolean runBackground, boolean isInnerBroadcast, TcpResponseHandler responseHandler, boolean isInnerSend) {
        // 组装TcpInfo
        TcpInfo tcpInfo = new TcpInfo();
        tcpInfo.tag = tag;
        tcpInfo.sid = reponse_sid;
        tcpInfo.cid = reponse_cid;
        tcpInfo.isRunBackground = runBackground;
        tcpInfo.responseHandler = responseHandler;
        tcpInfo.startTime = System.currentTimeMillis();
        tcpInfo.isBroadcast = isInnerBroadcast;

        // With a null handler the request is sent but nothing is registered, so there is no
        // timeout or callback. Registered before sending, so a fast reply finds its handler.
        if (responseHandler != null) {
            // register silently skips the entry when the same handler object already waits on
            // these response ids. The request below is still sent in that case.
            register(tcpInfo);
        }

        // 发送TCP
        if (mTcpHandler != null && isInnerSend) {
            TcpTraceLogUtils.addLog(sid, cid, "mTcpHandler.send");
            // The reply flag is the inverse of isBroadcast. It is always true on this path,
            // because broadcast registrations never reach the send.
            mTcpHandler.send(sid, cid, tcpInfo.sid, tcpInfo.cid, data, !tcpInfo.isBroadcast, true);
        }
    }

    /**
     * 获取单一sid和cid的mTcpInfoList集 的 List信息
     */
    protected List<TcpInfo> getTcpInfoList(short sid, short cid) {
        // Returns null only when no list was ever created for these ids. A list emptied by
        // removals stays in the map and comes back empty.
        String sidcid = getKey(sid, cid);
        if (mTcpInfoMap.containsKey(sidcid)) {
            return mTcpInfoMap.get(sidcid);
        }
        return null;
    }

    /**
     * 处理TCP返回的消息
     */
    public boolean processTcpRecv(short sid, short cid, JsonData jsonData) {
        // Becomes true when any registration matches, broadcasts included.
        boolean recved = false;

        ActEvent event = new ActEvent(sid, cid, jsonData);
        // The EventBus post happens before, and independently of, any registered handler.
        if (EventBus.getDefault().hasSubscriberForEvent(ActEvent.class)) {
            EventBus.getDefault().post(event);
        }

        synchronized (mTcpInfoMap) {
            List<TcpInfo> tcpInfoList = getTcpInfoList(sid, cid);
            if (tcpInfoList != null) {
                // One-shot entries are collected here and removed after the loop, because removing
                // them inside the for-each would throw ConcurrentModificationException.
                List<TcpInfo> finishList = new ArrayList<TcpInfo>();
                for (TcpInfo tcpInfo : tcpInfoList) {
                    // This only queues the call on the invoker. The handler itself runs later on
                    // its chosen thread, outside this lock.
                    callResponseHandler(tcpInfo, false, jsonData);
                    if (!tcpInfo.isBroadcast) {
                        finishList.add(tcpInfo);
                    }
                    recved = true;
                }
                tcpInfoList.removeAll(finishList);
            }
        }
        return recved;
    }

    /**
     * Creates the list on first use. If a handler is already registered on these ids, it is not
     * added twice, so its earlier entry and start time are kept.
     */
    protected void register(TcpInfo tcpInfo) {
        synchronized (mTcpInfoMap) {
            List<TcpInfo> tcpInfoList = getTcpInfoList(tcpInfo.sid, tcpInfo.cid);
            if (tcpInfoList == null) {
                String sidcid = getKey(tcpInfo.sid, tcpInfo.cid);
                tcpInfoList = Collections.synchronizedList(new ArrayList<TcpInfo>());
                mTcpInfoMap.put(sidcid, tcpInfoList);
            }
            for (TcpInfo info : tcpInfoList) {
                if (info.responseHandler == tcpInfo.responseHandler) {
                    return;
                }
            }
            tcpInfoList.add(tcpInfo);
        }
    }

    protected void unregister(TcpInfo tcpInfo) {
        synchronized (mTcpInfoMap) {
            List<TcpInfo> tcpInfoList = getTcpInfoList(tcpInfo.sid, tcpInfo.cid);
            if (tcpInfoList != null && tcpInfoList.contains(tcpInfo)) {
                tcpInfoList.remove(tcpInfo);
            }
        }
    }

    /**
     * Drops every registration for these response ids, one-shot and broadcast alike, without
     * calling onTimeout.
     */
    public void cancel(short sid, short cid) {
        synchronized (mTcpInfoMap) {
            String sidcid = getKey(sid, cid);
            if (mTcpInfoMap.containsKey(sidcid)) {
                mTcpInfoMap.remove(sidcid);
            }
        }

    }

    /**
     * Removes every registration with this tag across all ids; tag must not be null. cancelList is
     * reused and cleared after each list is processed.
     */
    public void cancel(String tag) {
        synchronized (mTcpInfoMap) {
            List<TcpInfo> cancelList = new ArrayList<TcpInfo>();
            for (List<TcpInfo> tcpInfoList : mTcpInfoMap.values()) {
                for (TcpInfo tcpInfo : tcpInfoList) {
                    if (tag.equals(tcpInfo.tag)) {
                        cancelList.add(tcpInfo);
                    }
                }
                tcpInfoList.removeAll(cancelList);
                cancelList.clear();
            }
        }
    }

    /**
     * Broadcast listeners never expire. For example, an entry with startTime 1000 counts as timed
     * out at any check from 21000 onward.
     */
    private boolean isTimeout(TcpInfo tcpInfo) {
        if (tcpInfo.isBroadcast) {
            return false;
        }
        long diff = System.currentTimeMillis() - tcpInfo.startTime;
        if (diff >= TCP_TIME_OUT_DURATION) {
            return true;
        }
        return false;
    }

    private void checkAllTimeout() {
        synchronized (mTcpInfoMap) {
            List<TcpInfo> finishList = new ArrayList<TcpInfo>();
            for (List<TcpInfo> tcpInfoList : mTcpInfoMap.values()) {
                for (TcpInfo tcpInfo : tcpInfoList) {
                    if (isTimeout(tcpInfo)) {
                        finishList.add(tcpInfo);
                    }
                }
            }
            // Expiry runs after the scan, so no list is modified while it is being iterated.
            for (TcpInfo tcpInfo : finishList) {
                tcpInfo.startTime = 0;
                callResponseHandler(tcpInfo, true, null);
                // unregister takes the map lock again. The current thread already holds it, and
                // Java monitors allow re-entry.
                unregister(tcpInfo);
            }
        }
    }

    private void callResponseHandler(final TcpInfo tcpInfo, final boolean isTimeout, final JsonData data) {
        // now is captured when the call is queued, so stuck time includes waiting in the queue.
        // The value also identifies this call's entry for cancelStuckWatch.
        final long now = System.currentTimeMillis();
        TcpTraceLogUtils.addLog(tcpInfo.sid, tcpInfo.cid,
                "post to " + tcpInfo.isRunBackground + " " + tcpInfo.responseHandler);
        mResponseInvoker.post(tcpInfo.isRunBackground, new Runnable() {
            @Override
            public void run() {
                addStuckWatch(tcpInfo, now);
                try {
                    TcpTraceLogUtils.addLog(tcpInfo.sid, tcpInfo.cid,
                            "callResponseHandler " + tcpInfo.responseHandler + " isTimeout:" + isTimeout);
                    if (tcpInfo.responseHandler != null) {
                        if (isTimeout) {
                            tcpInfo.responseHandler.onTimeout(tcpInfo.tag, tcpInfo.sid, tcpInfo.cid);
                        } else {
                            tcpInfo.responseHandler.onResponse(tcpInfo.tag, tcpInfo.sid, tcpInfo.cid, data);
                        }
                    }
                    TcpTraceLogUtils.addLog(tcpInfo.sid, tcpInfo.cid, "message handle finish");

                } catch (Exception e) {
                    ReportUtils.reportTcpException(tcpInfo.sid + "-" + tcpInfo.cid, e.toString());
                    Log.e(LOG_TAG, e.toString(), true);
                }
                cancelStuckWatch(tcpInfo, now);
            }
        });
    }

    /**
     * Reports at most one entry per tick: the first one found that is older than 5000 ms. That
     * entry is then removed, so it is reported only once.
     */
    private void checkStuck() {
        long now = System.currentTimeMillis();
        synchronized (this) {
            String stuckKey = null;
            for (Map.Entry<String, Long> entry : checkStuckInfo.entrySet()) {
                long startTime = entry.getValue();
                if (now - startTime > 5000) {
                    stuckKey = entry.getKey();
                    Logger.info("TcpTestUtils", "%s stuck startTime %s now %s", stuckKey, startTime, now);
                    ReportUtils.reportTcpStuck(stuckKey);
                    break;
                }
            }
            if (stuckKey != null) {
                checkStuckInfo.remove(stuckKey);
            }
        }
    }

    private void addStuckWatch(TcpInfo tcpInfo, long now) {
        String key = tcpInfo.sid + "-" + tcpInfo.cid;
        synchronized (this) {
            checkStuckInfo.put(key, now);
        }
    }

    /**
     * Removes the entry only if it still holds this call's queue time. If a later call on the same
     * ids has overwritten it, that later watch stays in place.
     */
    private void cancelStuckWatch(TcpInfo tcpInfo, long now) {
        String key = tcpInfo.sid + "-" + tcpInfo.cid;
        synchronized (this) {
            Long startTime = checkStuckInfo.get(key);
            if (startTime != null && now == startTime) {
                checkStuckInfo.remove(key);
            }
        }
    }

}
