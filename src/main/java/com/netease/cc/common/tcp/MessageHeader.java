/*
 * Frames one TCP message as a little-endian header followed by the MessagePack-encoded JsonData
 * body. The header holds sid (2 bytes), cid (2 bytes) and composite flags (4 bytes). A body longer
 * than 1024 bytes is deflated, the lowest composite bit is set, and a 4-byte compressed length is
 * placed before the data. Reading takes two steps. unmarshalHeader fills the header fields and
 * returns the buffer positioned at the body. unmarshal must come afterwards, because it relies on
 * mComposite to choose the compressed or plain path.
 */
package com.netease.cc.common.tcp;

import com.netease.cc.common.log.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class MessageHeader {
	
	/**
	 * A body must be strictly longer than this to be compressed, so exactly 1024 bytes are sent
	 * plain.
	 */
	private static final int MIN_COMPRESS_LEN = 1024;
	/**
	 * Capacity of the shared inflate buffer, and so the most bytes one decompression can write.
	 */
	private static final int MAX_LEN_UNCOMPRESS = 1024 * 1024;

	/** 标志位 */
	private static final int COMPRESSED_MASK = 1;

	private static final int HDR_LEN = 4;

	/** The m sid. */
	public short mSid;

	/** The m cid. */
	public short mCid;

	/** The m composite. */
	public int mComposite;

	/** The m s data. */
	public JsonData mData;

	/**
	 * One buffer shared by all instances and reused by each uncompress call. Its contents are
	 * overwritten by the next decompression, so a result must be consumed first.
	 */
	private static ByteBuffer mUncompressedData;

	public MessageHeader(short sid, short cid, int composite, final JsonData sData) {
		super();
		this.mSid = sid;
		mCid = cid;
		mComposite = composite;
		mData = sData;
	}

	public MessageHeader() {
		super();
		mSid = 0;
		mCid = 0;
		mComposite = 0;
		mData = null;
	}

	public String toString() {
		// mData must be set here, since the no-argument constructor leaves it null.
		return "sid = " + Integer.toHexString(mSid) + " cid = " + mCid + " composite = " + mComposite + "  "
				+ mData.toString();
	}

	public byte[] marshal() throws IOException {
		
		byte [] jsonData = JsonData.marshal(mData);
		if (jsonData.length > MIN_COMPRESS_LEN) {//压缩
			// The flag is set on this header itself, so it stays set on later marshal calls.
			mComposite |= COMPRESSED_MASK;
			ByteBuffer dst = compress(jsonData, 0, jsonData.length);
			// Frame layout is 8 header bytes, a 4-byte compressed length, then the compressed
			// bytes. For example, 900 compressed bytes give a 912-byte frame.
			ByteBuffer bb = ByteBuffer.allocate(dst.limit()+8 + 4);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putShort(mSid);
			bb.putShort(mCid);
			bb.putInt(mComposite);
			bb.putInt(dst.limit());
			bb.put(dst.array());
			return bb.array();
		}else {//不压缩
			ByteBuffer bb = ByteBuffer.allocate(jsonData.length + 8);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putShort(mSid);
			bb.putShort(mCid);
			bb.putInt(mComposite);
			bb.put(jsonData);
			bb.flip();
			return bb.array();
		}
	}
	
	/**
	 * 解析请求头部,返回了jsonData用于解析JsonData
	 * @param buffer
	 * @return
	 * @throws Throwable
	 */
	public ByteBuffer unmarshalHeader(byte[] buffer) throws Throwable {
		// Reads the 8-byte header. A buffer shorter than 8 bytes throws BufferUnderflowException.
		ByteBuffer bb = ByteBuffer.wrap(buffer);//构建头信息
		bb.order(ByteOrder.LITTLE_ENDIAN);
        mSid = bb.getShort();
        mCid = bb.getShort();
        mComposite = bb.getInt();
        return bb;
	}
	
	public void unmarshal(ByteBuffer bb) throws Throwable {
        if ((mComposite & COMPRESSED_MASK) > 0) {
            // Compressed frames carry their own length, and any bytes after that length are
            // ignored.
            int len = bb.getInt();
			Log.info("MessageHeader",
					"unmarshal length:" + len, false);
            final byte[] compressedData = new byte[len];
            bb.get(compressedData);
            ByteBuffer byteBuffer = uncompress(compressedData);
            mData = JsonData.unmarshal(byteBuffer.array());
        } else {
            // Plain frames take every remaining byte as the body.
            final byte[] jsonData = new byte[bb.remaining()];
            try {
            	bb.get(jsonData);
            } catch (Exception e) {
				e.printStackTrace();
			}
            mData = JsonData.unmarshal(jsonData);
        }
    }

	private ByteBuffer compress(final byte[] unCompressedData, final int offset, final int length) {
		// The output array is sized as input plus a margin, so 2000 input bytes allow 2018 output
		// bytes, because deflate can slightly enlarge data that does not compress. Calling
		// finish() before the single deflate call asks for the whole stream in one pass.
		byte[] dst = new byte[length + HDR_LEN + (length / 1000) + 12];
		Deflater deflater = new Deflater();
		deflater.setInput(unCompressedData, offset, length);
		deflater.finish();
		int dstLength = deflater.deflate(dst);
		deflater.end();
		ByteBuffer dstBuffer = ByteBuffer.allocate(dstLength);
		dstBuffer.order(ByteOrder.LITTLE_ENDIAN);
		dstBuffer.put(dst, 0, dstLength);
		dstBuffer.flip();
		return dstBuffer;
	}

	private static ByteBuffer uncompress(final byte[] compressedData) throws Throwable {
	    Log.info("MessageHeader", "compressedData.length:" + compressedData.length, false);
        Log.info("MessageHeader", "mUncompressedData:" + mUncompressedData, false);
        if (mUncompressedData == null) {
            mUncompressedData = ByteBuffer.allocate(MAX_LEN_UNCOMPRESS);
            Log.error("MessageHeader", "ByteBuffer.allocate 静态分配内存大小："+MAX_LEN_UNCOMPRESS, true);
            Log.info("MessageHeader",
                "mUncompressedData.limit:" + mUncompressedData.limit() + "    mUncompressedData.capacity:" + mUncompressedData.capacity(), false);
        } else {
            // clear() resets position and limit, so the backing array is filled again from index
            // 0.
            mUncompressedData.clear();
        }
        mUncompressedData.order(ByteOrder.LITTLE_ENDIAN);

		Inflater decompressor = new Inflater();
		decompressor.setInput(compressedData, 0, compressedData.length);
		int resultLength = 0;
		try {
		    resultLength = decompressor.inflate(mUncompressedData.array());
		} catch (Exception e) {
			e.printStackTrace();
			decompressor.end();
			throw e;
		}
		// Setting the position and then flipping makes the limit equal the inflated length, so
		// readers see only the valid bytes.
		mUncompressedData.position(resultLength);
		decompressor.end();
        mUncompressedData.flip();
        return mUncompressedData;
	}
}
