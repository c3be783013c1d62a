/*
 * Checks that a message header written with marshal and read back keeps its two ids and its JSON
 * body. One case uses a small body, which must leave the compression bit clear. The other uses a
 * large body, which must set that bit and still decode to the same text.
 */
package com.netease.cc.common.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageHeaderTest {

    /**
     * Decoding takes two steps. unmarshalHeader reads the header fields from the frame and returns
     * a buffer for the body, and unmarshal then decodes that buffer into mData.
     */
    private static MessageHeader roundTrip(MessageHeader out) throws Throwable {
        byte[] frame = out.marshal();
        MessageHeader in = new MessageHeader();
        ByteBuffer body = in.unmarshalHeader(frame);
        in.unmarshal(body);
        return in;
    }

    @Test
    public void smallFrameKeepsIdsAndBody() throws Throwable {
        JsonData data = new JsonData();
        data.mJsonData.put("result", 0);
        data.mJsonData.put("nick", "主播");
        data.mJsonData.put("list", new org.json.JSONArray().put(1).put("two"));
        // The body mixes a number, non-ASCII text and a nested array, to check that each survives
        // encoding.
        MessageHeader in = roundTrip(new MessageHeader((short) 6144, (short) 105, 0, data));

        assertEquals(6144, in.mSid);
        assertEquals(105, in.mCid);
        // Bit 0 of mComposite marks a compressed body.
        assertEquals(0, in.mComposite & 1);
        JSONObject json = in.mData.mJsonData;
        assertEquals(0, json.getInt("result"));
        assertEquals("主播", json.getString("nick"));
        assertEquals("two", json.getJSONArray("list").getString(1));
    }

    @Test
    public void largeFrameIsCompressedAndReadBack() throws Throwable {
        StringBuilder text = new StringBuilder();
        // 2000 ASCII letters push the encoded body well past the size at which compression starts.
        for (int i = 0; i < 2000; i++) {
            text.append((char) ('a' + i % 26));
        }
        JsonData data = new JsonData();
        data.mJsonData.put("text", text.toString());
        MessageHeader in = roundTrip(new MessageHeader((short) 517, (short) 17, 0, data));

        assertEquals(517, in.mSid);
        assertTrue("bodies over 1024 bytes are zlib-compressed", (in.mComposite & 1) != 0);
        assertEquals(text.toString(), in.mData.mJsonData.getString("text"));
    }
}
