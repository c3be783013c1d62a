/*
 * Tests TcpObservables.sendRequest together with JsonResultMapper. A TcpHandler installed on the
 * TcpHelper singleton captures the outgoing JSON, and processTcpRecv then injects a reply with the
 * same sid and cid. A result of 0 emits the data object and completes; a nonzero result becomes a
 * ResultErrorException carrying the result and the reason.
 */
package com.netease.cc.rx.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.rx.JsonResultMapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class TcpObservablesTest {

    /**
     * Wraps a JSON string as the JsonData that a received packet carries.
     */
    private static JsonData reply(String json) throws Exception {
        JsonData data = new JsonData();
        data.mJsonData = new JSONObject(json);
        return data;
    }

    private TestSubscriber<JSONObject> request(final short sid, final short cid, final List<JSONObject> sent) {
        // Replacing the singleton's handler keeps the request off the network. Sends with any
        // other sid or cid are ignored.
        TcpHelper.getInstance().setTcpHandler(new TcpHelper.TcpHandler() {
            @Override
            public void send(short s, short c, short replySid, short replyCid, JsonData data, boolean isNeedReply, boolean isSend) {
                if (s == sid && c == cid) {
                    sent.add(data.mJsonData);
                }
            }
        });
        TestSubscriber<JSONObject> subscriber = new TestSubscriber<>();
        // toParamMap takes alternating keys and values, so the sent JSON carries mobile and type.
        TcpObservables.sendRequest(sid, cid, TcpObservables.toParamMap("mobile", "13800000000", "type", 1))
                .flatMap(JsonResultMapper.jsonResultTransform())
                .subscribe(subscriber);
        return subscriber;
    }

    @Test
    public void successfulReplyEmitsItsData() throws Exception {
        List<JSONObject> sent = new CopyOnWriteArrayList<>();
        TestSubscriber<JSONObject> subscriber = request((short) 3, (short) 27, sent);
        // The request is already recorded when subscribe returns, so sent holds it before any
        // reply is injected.
        assertEquals("13800000000", sent.get(0).getString("mobile"));

        // Matched by sid 3 and cid 27. The mapper sees result 0 and emits the inner data object
        // {bind:1}.
        TcpHelper.getInstance().processTcpRecv((short) 3, (short) 27, reply("{\"result\":0,\"data\":{\"bind\":1}}"));
        // Waits up to five seconds for completion or an error, in case delivery happens on another
        // thread.
        subscriber.awaitTerminalEvent(5, TimeUnit.SECONDS);

        subscriber.assertNoErrors();
        subscriber.assertCompleted();
        assertEquals(1, subscriber.getOnNextEvents().get(0).getInt("bind"));
    }

    @Test
    public void failedReplyBecomesResultErrorException() throws Exception {
        List<JSONObject> sent = new CopyOnWriteArrayList<>();
        TestSubscriber<JSONObject> subscriber = request((short) 3, (short) 26, sent);

        // Result 13 is nonzero, so the mapper emits no value and turns the reply into an error
        // that keeps its reason.
        TcpHelper.getInstance().processTcpRecv((short) 3, (short) 26, reply("{\"result\":13,\"reason\":\"code wrong\"}"));
        subscriber.awaitTerminalEvent(5, TimeUnit.SECONDS);

        subscriber.assertNoValues();
        assertEquals(1, subscriber.getOnErrorEvents().size());
        Throwable error = subscriber.getOnErrorEvents().get(0);
        assertTrue(error instanceof ResultErrorException);
        assertEquals(13, ((ResultErrorException) error).result);
        assertEquals("code wrong", ((ResultErrorException) error).reason);
    }
}
