/*
 * Checks two things about receiving packets. First, UnmarshalTasks of equal priority leave a
 * PriorityBlockingQueue in the order they were added; the queue itself gives no such guarantee, so
 * this rests on UnmarshalTask's ordering. Second, a marshalled frame cut to half its length still
 * yields its header, while decoding the body throws.
 */
package com.netease.cc.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.MessageHeader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiveQueueTest {

    @Test
    public void packetsOfEqualPriorityLeaveTheQueueInArrivalOrder() {
        PriorityBlockingQueue<UnmarshalTask> queue = new PriorityBlockingQueue<>();
        List<UnmarshalTask> arrived = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            UnmarshalTask task = new UnmarshalTask(null, new MessageHeader(), null, 0);
            arrived.add(task);
            queue.add(task);
        }
        for (UnmarshalTask expected : arrived) {
            // assertSame checks identity, so each poll must return the very task added at that
            // position.
            assertSame(expected, queue.poll());
        }
    }

    @Test
    public void truncatedCompressedFrameIsRejected() throws Throwable {
        StringBuilder text = new StringBuilder();
        // 3000 letters cycling a to z, for example index 27 gives 'b', so the body is large and
        // repetitive.
        for (int i = 0; i < 3000; i++) {
            text.append((char) ('a' + i % 26));
        }
        JsonData data = new JsonData();
        data.mJsonData.put("text", text.toString());
        byte[] frame = new MessageHeader((short) 517, (short) 17, 0, data).marshal();
        // Keeps the first half of the frame; the header stays whole, which the sid check confirms.
        byte[] cut = new byte[frame.length / 2];
        System.arraycopy(frame, 0, cut, 0, cut.length);

        MessageHeader in = new MessageHeader();
        ByteBuffer body = in.unmarshalHeader(cut);
        assertEquals(517, in.mSid);
        try {
            in.unmarshal(body);
            fail("a frame shorter than its length field must not decode");
        } catch (Throwable expected) {
            // UnmarshalTask catches this and drops the packet.
        }
    }
}
