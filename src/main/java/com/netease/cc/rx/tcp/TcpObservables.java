/*
 * Wraps the TcpHelper callback API in RxJava 1 observables. Each subscription registers its own
 * handler under a fresh tag from buildTag, and cancelOnUnsubscribe ties cancelling that tag to the
 * subscriber. sLastStamp is the only shared state, and it keeps tags distinct across threads.
 * observeBroadcast emits every pushed message and never completes, while sendRequest emits one
 * reply and then completes, or fails with TCPTimeoutException.
 */
package com.netease.cc.rx.tcp;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class TcpObservables {

    /**
     * Holds the last stamp handed out; nextStamp raises it with compare-and-set.
     */
    private static final AtomicLong sLastStamp = new AtomicLong();

    public static Observable<JSONObject> observeBroadcast(final short sid, final short cid) {
        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(final Subscriber<? super JSONObject> subscriber) {
                final String tag = buildTag(sid, cid);
                TcpHelper.getInstance().recvBroadcast(tag, sid, cid, true, new TcpResponseHandler() {
                    @Override
                    public void onResponse(String key, short sid, short cid, JsonData jsonData) {
                        // Messages that arrive after unsubscribe are dropped rather than
                        // delivered.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(jsonData.mJsonData);
                        }
                    }
                });
                // Registered right after recvBroadcast, so unsubscribing cancels the tag just
                // used.
                cancelOnUnsubscribe(subscriber, sid, cid, tag);
            }
        });
    }

    public static Observable<JSONObject> sendRequest(final short sid, final short cid, final Map<Object, Object> params) {
        // The tag is made once per subscription to the returned value, so no two subscriptions
        // share it.
        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(final Subscriber<? super JSONObject> subscriber) {
                final String tag = buildTag(sid, cid);
                TcpHelper.getInstance().send(tag, sid, cid, new JsonData(params), true, new TcpResponseHandler() {
                    @Override
                    public void onResponse(String key, short sid, short cid, JsonData jsonData) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(jsonData.mJsonData);
                            // Completes immediately after the single reply.
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onTimeout(String tag, short sid, short cid) {
                        // The sid and cid used here are the ones passed to the callback.
                        subscriber.onError(new TCPTimeoutException(params, sid, cid));
                    }
                });
                cancelOnUnsubscribe(subscriber, sid, cid, tag);
            }
        });
    }

    private static void cancelOnUnsubscribe(Subscriber<? super JSONObject> subscriber, final short sid, final short cid, final String tag) {
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                // Passes this subscription's own tag along with sid and cid.
                TcpHelper.getInstance().cancelSingleTag(sid, cid, tag);
            }
        }));
    }

    private static String buildTag(short sid, short cid) {
        // sid 1 and cid 2 give "1_2_" followed by the current time in milliseconds, raised
        // where needed so that each tag is distinct.
        return toSidCidKey(sid, cid) + "_" + nextStamp();
    }

    /**
     * Lock-free loop that takes the current time but at least one more than the last stamp. If
     * another thread changed sLastStamp in the meantime, the compare-and-set fails and the loop
     * retries. With last at 1000 and the clock at 1000, it returns 1001.
     */
    private static long nextStamp() {
        while (true) {
            long last = sLastStamp.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            if (sLastStamp.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public static String toSidCidKey(short sid, short cid) {
        // Masking reads each short as unsigned, so sid -1 gives 65535 instead of "-1".
        return (sid & 0xffff) + "_" + (cid & 0xffff);
    }

    public static Map<Object, Object> toParamMap(Object... args) {
        // Null or an odd count throws; no arguments give an empty map.
        if (args == null || args.length % 2 != 0) {
            throw new IllegalArgumentException("args must be even");
        }

        Map<Object, Object> params = new HashMap<>();
        for (int i = 0, l = args.length; i < l; i += 2) {
            // Arguments pair up as key then value, so ("a", 1, "b", 2) gives {a=1, b=2}. A
            // repeated key keeps the later value.
            params.put(args[i], args[i + 1]);
        }

        return params;
    }
}
