/*
 * Wraps an Android MediaCodec H.264 encoder that takes frames drawn on its input Surface and hands
 * the encoded output to a TextureEncoderListener. The constructor configures and starts the codec,
 * and the caller then renders into getInputSurface() and calls drainEncoder repeatedly.
 * drainEncoder first passes on the codec config buffer with pts -1, then each encoded frame with
 * its pts in milliseconds. When timing is enabled, setEncodeStartTime and calEncodeTimeCost share
 * a map keyed by presentation time to measure encode latency. An IllegalStateException while
 * draining sets a flag read by inErrorState(); stop() ends draining, and release() stops and frees
 * the codec.
 */
package com.netease.cc.mlive.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.netease.cc.mlive.config.EncoderConfig;
import com.netease.cc.mlive.utils.Constants;
import com.netease.cc.mlive.utils.HttpUtils;
import com.netease.cc.mlive.utils.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;

public class VideoEncoderCore {
	private static final boolean VERBOSE = false;           // lots of logging

	// parameters for the encoder
	private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
	/**
	 * Created by the codec in the constructor; frames drawn on it become encoder input.
	 */
	private Surface mInputSurface;
	private MediaCodec mEncoder;
	private MediaCodec.BufferInfo mBufferInfo;
	/**
	 * Copy of the codec config output; while null, each output buffer is checked as a config
	 * candidate instead of being sent as a frame.
	 */
	private byte[] mInfo = null;
	/**
	 * Reused output buffer, grown only when a buffer is larger, so it can be longer than the
	 * current frame and the size is passed separately.
	 */
	private byte[] mOutData = null;
	private boolean mbRecording = false;
	private boolean mbError = false;
	
	/**
	 * Zero until the first buffer is emitted, which lets the first-output log line fire once.
	 */
	private long mLastFrameTime=0;// this is for statics of low rate
	private long lastStatTime=0;
	private int lastFrameCount=0;
	private int frameCount=0;
	
	private TextureEncoderListener mEncoderListener;
	private long lastEnqueueVideoFrameTime = 0;

	//统计编码耗时
	private HashMap<Long,Long> mMapEncodeTime = new HashMap<Long, Long>();
	private int mEncodeFrameCnt = 0;
	private long mEncodeTimeSum = 0;
	private long mEncodeTimeMax = 0;
	private long mLastUpdateEncodeTime = 0;
	private boolean mCanStaticsEncodeTime = false;

	/**
	 * Configures encoder state, and prepares the input Surface.
	 */
	public VideoEncoderCore(int width, int height, int fps, int vbr, TextureEncoderListener videoEncoderListener ) throws IOException {
		LogUtil.LOGI("CCVideo", "[Create MediaCodec] " +
				"width("+width+") height("+height+") fps("+fps+") vbr(" + vbr + ")");
		mEncoderListener = videoEncoderListener;
		mBufferInfo = new MediaCodec.BufferInfo();

		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		
		// Surface color format is required because input comes through createInputSurface rather
		// than byte buffers.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		
		format.setInteger(MediaFormat.KEY_BIT_RATE, vbr);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, EncoderConfig.IFRAME_INTERVAL);
		// The bitrate mode key needs API 21 and is only set when the listener asks for VBR.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (mEncoderListener != null && mEncoderListener.useVbrMode())) {
			format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
		}
		LogUtil.LOGD("format: " + format);
		mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
		mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// createInputSurface must come after configure and before start, which is the order
		// MediaCodec accepts.
		mInputSurface = mEncoder.createInputSurface();
		mbRecording = true;
		LogUtil.LOGI("MediaCodec start time");
		mEncoder.start();
	}

	/**
	 * Cost is output time minus queue time, e.g. queued at 1000 ms and output at 1040 ms gives 40
	 * ms; after more than 15 s the average (sum/count) and max go to the listener and the totals
	 * reset.
	 */
	private void calEncodeTimeCost( long pts ){
		if( mCanStaticsEncodeTime ){
			if( mMapEncodeTime.containsKey( pts ) ){
				long curT = System.currentTimeMillis();
				if( mLastUpdateEncodeTime == 0 ){
					mLastUpdateEncodeTime = curT;
				}
				long costTime = System.currentTimeMillis() - mMapEncodeTime.get( pts );
				if( costTime > mEncodeTimeMax ){
					mEncodeTimeMax = costTime;
				}
				mEncodeFrameCnt++;
				mEncodeTimeSum += costTime;
				mMapEncodeTime.remove( pts );
				if( (curT - mLastUpdateEncodeTime) > 15 * 1000 ){  //15s 统计一次
					mLastUpdateEncodeTime = curT;
					if( mEncodeFrameCnt > 0 ){
						long avg = mEncodeTimeSum/mEncodeFrameCnt;
						if( mEncoderListener != null ){
							mEncoderListener.updateEncodeLatency(avg, mEncodeTimeMax );
						}
						mEncodeTimeMax = 0;
						mEncodeFrameCnt = 0;
						mEncodeTimeSum = 0;
					}
				}
			}
		}
	}

	/**
	 * Releases encoder resources.  May be called after partial / failed initialization.
	 */
	public void release() {
		// The null check lets release run more than once; the codec is dropped after the first
		// call.
		if (mEncoder != null) {
			LogUtil.LOGI( "[Release MediaCodec]" );
			mbRecording = false;
			try {
				mEncoder.stop();
			}catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				// In finally so the codec is released even when stop() throws.
				mEncoder.release();
			}
			
			mEncoder = null;
		}
	}

	/**
	 * Sends a GET with the time, the user id (0 without user info) and the new bitrate; any
	 * exception is printed and swallowed.
	 */
	private void reportChangeBitrate( int bitrate ){
		try {
			String url = Constants.DEV_MODE?"http://203.0.113.10:18899" :"http://statlog.example/query";
			long cT = System.currentTimeMillis();
			int ccid = mEncoderListener.getUserInfo() != null? mEncoderListener.getUserInfo().mCCid:0;
			url = String.format(Locale.US,"%s?type=video&t=%d&content=MLIVE EVENT ccid=%d : [TRACE](CHANGE_BITRATE) new_bitrate=%d",
					url,cT, ccid, bitrate);
			HttpUtils.httpGet(url, null);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The pts must equal the value the codec later reports in BufferInfo.presentationTimeUs, or
	 * calEncodeTimeCost finds no entry.
	 */
	public void setEncodeStartTime( long pts ){
		if( mCanStaticsEncodeTime ){
			mMapEncodeTime.put( pts, System.currentTimeMillis() );
		}
	}

	/**
	 * Returns 0, or -1 after an IllegalStateException, which also sets the error flag.
	 */
	public int drainEncoder(boolean endOfStream) {
		int ret = 0;
		try {
			if (endOfStream) {
				LogUtil.LOGD( "signalEndOfInputStream" );
				// End of stream only signals the codec; no output is drained in this call.
				mEncoder.signalEndOfInputStream();
				ret = 0;
			} else {
				ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
				// Waits up to 10 ms for the first buffer, then polls with timeout 0 so only ready
				// buffers are drained; any negative index ends the loop.
				int outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
				while (mbRecording && outputBufferIndex >= 0) {
					if (mBufferInfo.size <= 0) {
						LogUtil.LOGE( "[[mBufferInfo.size]] " + mBufferInfo.size );
					}
					ByteBuffer outputBuffer = encoderOutputBuffers[outputBufferIndex];
					if( mOutData == null || mOutData.length < mBufferInfo.size ){
						mOutData = new byte[mBufferInfo.size];
						LogUtil.LOGE( "new alloc out data" );
					}
					outputBuffer.get(mOutData,0,mBufferInfo.size);

					// Once config is stored, every later buffer is treated as an encoded frame.
					if (mInfo != null) {
						frameCount++;
						long dT = System.currentTimeMillis();
						if( lastStatTime==0 ){
							lastStatTime = dT;
							lastFrameCount = 0;
						}
						if( dT-lastStatTime> 1000){
							lastFrameCount = frameCount;
							lastStatTime = dT;
						}

						if( mLastFrameTime == 0 ){
							LogUtil.LOGE("MediaCodec first frame output time");
						}

						mLastFrameTime = dT;

						// Limits this log line to once per 5 s.
						if (dT - lastEnqueueVideoFrameTime > 5000) {
							LogUtil.LOGI("MediaCode OutputFrame");
							lastEnqueueVideoFrameTime = dT;
						}
						calEncodeTimeCost( mBufferInfo.presentationTimeUs );
						// Converts pts from microseconds to milliseconds, e.g. 33366 becomes 33.
						mEncoderListener.onFrameNew(mOutData, mBufferInfo.size, mBufferInfo.presentationTimeUs/1000 );
					} else {
						// codec config (SPS/PPS) starts with a 0x00000001 start code
						if (ByteBuffer.wrap(mOutData).getInt() == 1) {
							long dT = System.currentTimeMillis();
							if( mLastFrameTime == 0 ){
								LogUtil.LOGI("MediaCodec output first frame time");
							}
							mLastFrameTime = dT;

							if (mInfo == null || mInfo.length != mOutData.length )
								mInfo = new byte[mOutData.length];
							System.arraycopy(mOutData,0,mInfo,0,mOutData.length);
							LogUtil.LOGD("sending spspps length " + mInfo.length );
							// A pts of -1 marks the buffer as codec config for the listener.
							mEncoderListener.onFrameNew( mInfo, mInfo.length, -1 );
						}
					}

					// Each buffer goes back to the codec before the next dequeue; false because
					// there is no output surface to render to.
					mEncoder.releaseOutputBuffer(outputBufferIndex, false);
					outputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0);
				}
			}
		}catch( IllegalStateException ex ){
			ex.printStackTrace();
			ret = -1;
			mbError = true;
		}
		return ret;
	}
	
	public boolean inErrorState(){
		return mbError;
	}
	
	public void updateVbr( int bitrate ){
		// The bitrate parameter needs API 19; on older devices the call does nothing.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
			Bundle b = new Bundle();
			b.putInt( MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate );
			mEncoder.setParameters( b );
			Log.e("[bitrate]", "update vbr:" + bitrate );
			reportChangeBitrate( bitrate );
		}
	}
	
	/**
	 * Only clears the flag that ends drainEncoder's loop; the codec keeps running until release().
	 */
	public void stop(){
		mbRecording = false;
	}
	/**
	 * Returns the encoder's input surface.
	 */
	public Surface getInputSurface() {
		return mInputSurface;
	}

	/**
	 * Package-private switch for latency timing; while off, neither timing method touches the map.
	 */
	void enableStaticsEncodeTime(boolean enable){
		mCanStaticsEncodeTime = enable;
	}
}
