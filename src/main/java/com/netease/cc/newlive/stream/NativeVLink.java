/*
 * Bridges the native link manager to Java. Native code calls postMsg, the message moves onto the
 * handler of the constructing thread, and handleMessage routes it to the single VLinkListener.
 * Code 1001 becomes onEvent, 1010 becomes onTaskEvent with arg1 as the id, -4002 becomes onError
 * with arg1 as the error, and any other code becomes onMessage.
 */
package com.netease.cc.newlive.stream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.newlive.utils.Logger;

public class NativeVLink implements Handler.Callback {
	
	public long nativeVlinkMgr = 0;

	public interface VLinkListener {
		public void onEvent(String jsonString);
		public void onTaskEvent(int task_id, String jsonString);
		public void onError(int error_id);
		public void onMessage(int msgCode, final int arg1, final int arg2, final Object obj);
	}

	/**
	 * Only one listener is held. setListener replaces it, and messages that arrive while it is
	 * null are dropped.
	 */
	private VLinkListener listener = null;

	void setListener(VLinkListener l) {
		listener = l;
	}
	
	private Handler handler = null;
	public NativeVLink(Context context) {
		handler = new Handler(Looper.myLooper(), this);
		createNativeInstance(context);
	}

	public void postMsg(int what, final int arg1, final int arg2, String errorStr) {
		Logger.debug("[NV]", "post " + what);
		handler.obtainMessage(what, arg1, arg2, errorStr).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1001:
				if (listener != null) listener.onEvent((String)msg.obj);
				break;
			case 1010:
				if (listener != null) listener.onTaskEvent(msg.arg1, (String)msg.obj);
				break;
			case -4002:
				if (listener != null) listener.onError(msg.arg1);
				break;
			default:
				if (listener != null) {
					listener.onMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
				}
				break;
		}
		return false;
	}

	public void destroy() {
		Logger.debug("[VLM]", "destroy start");
		destroyNativeHandle();
		// After destroy the handler is null, so postMsg must not be called again.
		handler = null;
		Logger.debug("[VLM]", "destroy end");
	}

	public native void createVLinkLiveTask(String jsonParam, int taskId);
	public native void deleteVLinkLiveTask(boolean immediate);
	public native void setLiveTitle(String title);
	public native void resetGameType(String jsonParam);
	public native void setMultLiveFlag(int flag);
	public native void accessVideoLink();
	public native void exitVideoLink();
	private native void createNativeInstance(Context context);
	private native void destroyNativeHandle();
}
