/*
 * Drives the shared TCP helper singleton without a socket. Before each test the outgoing sender is
 * replaced by one that records ids and the need-reply flag, and incoming packets are injected with
 * processTcpRecv. Each test registers a Recorder whose latch counts the callbacks it expects. A
 * request's handler fires once on the reply ids. A broadcast listener fires until its tag is
 * cancelled. An unanswered request times out once its start time is old enough.
 */
package com.netease.cc.common.tcp.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.cc.common.tcp.JsonData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcpHelperTest {

    /**
     * Written on whatever thread calls send and read by the test. Copy-on-write lets sentWith
     * iterate without locking.
     */
    private final List<short[]> sent = new CopyOnWriteArrayList<>();

    /** Replies and timeouts are delivered on the helper's background thread. */
    private static class Recorder extends TcpResponseHandler {
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Counts down once for each delivered reply or timeout, so await returns when the expected
         * number has arrived.
         */
        final CountDownLatch latch;

        Recorder(int expected) {
            latch = new CountDownLatch(expected);
        }

        @Override
        public void onResponse(String tag, short sid, short cid, JsonData tcpData) {
            // -1 marks a reply whose JSON has no result field.
            events.add("reply " + sid + "/" + cid + " " + tcpData.mJsonData.optInt("result", -1));
            latch.countDown();
        }

        @Override
        public void onTimeout(String tag, short sid, short cid) {
            events.add("timeout " + sid + "/" + cid);
            latch.countDown();
        }
    }

    @Before
    public void captureSends() {
        TcpHelper.getInstance().setTcpHandler(new TcpHelper.TcpHandler() {
            @Override
            public void send(short sid, short cid, short replySid, short replyCid, JsonData data, boolean isNeedReply, boolean isSend) {
                // Packs sid, cid, reply sid, reply cid and the flag into one array. The flag is
                // stored as 1 or 0 so it fits a short.
                sent.add(new short[]{sid, cid, replySid, replyCid, (short) (isNeedReply ? 1 : 0)});
            }
        });
    }

    /** Sends of this test only: other code may use the shared helper at the same time. */
    private List<short[]> sentWith(int sid, int cid) {
        List<short[]> matching = new CopyOnWriteArrayList<>();
        for (short[] s : sent) {
            // The shorts widen to int for the comparison, so ids up to 32767 match the literals
            // passed in.
            if (s[0] == sid && s[1] == cid) {
                matching.add(s);
            }
        }
        return matching;
    }

    private static JsonData result(int result) throws Exception {
        JsonData data = new JsonData();
        data.mJsonData.put("result", result);
        return data;
    }

    @Test
    public void replyIsRoutedByReplyIdsOnceThenForgotten() throws Exception {
        Recorder handler = new Recorder(1);
        // This overload takes separate reply ids. The request goes out on 3/27 and the answer is
        // expected on 3/28.
        TcpHelper.getInstance().send("t1", (short) 3, (short) 27, (short) 3, (short) 28, result(0), true, handler);

        List<short[]> request = sentWith(3, 27);
        assertEquals(1, request.size());
        assertEquals(28, request.get(0)[3]);
        assertEquals("reply awaited", 1, request.get(0)[4]);
        // A packet on the request ids does not reach it; the first on the reply ids does, the next
        // one no longer (one-shot).
        TcpHelper.getInstance().processTcpRecv((short) 3, (short) 27, result(9));
        TcpHelper.getInstance().processTcpRecv((short) 3, (short) 28, result(0));
        assertTrue(handler.latch.await(5, TimeUnit.SECONDS));
        // A second packet on the reply ids must be ignored. The sleep gives the helper's thread
        // time to deliver anything it wrongly kept.
        TcpHelper.getInstance().processTcpRecv((short) 3, (short) 28, result(1));
        Thread.sleep(200);
        assertEquals("[reply 3/28 0]", handler.events.toString());
    }

    @Test
    public void broadcastListenerStaysUntilCancelled() throws Exception {
        Recorder handler = new Recorder(2);
        TcpHelper.getInstance().recvBroadcast("b1", (short) 517, (short) 17, true, handler);
        assertTrue("a listener sends nothing", sentWith(517, 17).isEmpty());

        TcpHelper.getInstance().processTcpRecv((short) 517, (short) 17, result(1));
        TcpHelper.getInstance().processTcpRecv((short) 517, (short) 17, result(2));
        assertTrue(handler.latch.await(5, TimeUnit.SECONDS));
        assertEquals("[reply 517/17 1, reply 517/17 2]", handler.events.toString());

        // Removes the registration made under tag b1.
        TcpHelper.getInstance().cancel("b1");
        TcpHelper.getInstance().processTcpRecv((short) 517, (short) 17, result(3));
        Thread.sleep(200);
        assertEquals("cancelled by its tag", 2, handler.events.size());
    }

    @Test
    public void unansweredRequestTimesOutAfterTwentySeconds() throws Exception {
        Recorder handler = new Recorder(1);
        TcpHelper helper = TcpHelper.getInstance();
        helper.send("t2", (short) 6144, (short) 70, result(0), true, handler);
        // The pending entry's startTime is writable, so the test ages it instead of waiting the
        // full timeout.
        TcpHelper.TcpInfo info = helper.getTcpInfoList((short) 6144, (short) 70).get(0);

        // 15 s old: the checks every 2 s leave it alone.
        info.startTime = System.currentTimeMillis() - (TcpHelper.TCP_TIME_OUT_DURATION - 5000);
        // Waiting one check interval plus 300 ms lets at least one check run, and it must not
        // fire.
        assertFalse(handler.latch.await(TcpHelper.TCP_TIME_OUT_CHECK_INTERVAL + 300, TimeUnit.MILLISECONDS));

        // 20 s old: the next check times it out and drops it.
        info.startTime = System.currentTimeMillis() - TcpHelper.TCP_TIME_OUT_DURATION;
        // The extra second of slack covers the timing of the background check.
        assertTrue(handler.latch.await(TcpHelper.TCP_TIME_OUT_CHECK_INTERVAL + 1000, TimeUnit.MILLISECONDS));
        // A late reply after the timeout must not reach the handler, because the entry is gone.
        helper.processTcpRecv((short) 6144, (short) 70, result(0));
        Thread.sleep(200);
        assertEquals("dropped after its timeout", "[timeout 6144/70]", handler.events.toString());
    }
}
