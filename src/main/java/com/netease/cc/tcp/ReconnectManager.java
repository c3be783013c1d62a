/*
 * Caps reconnect attempts while the app is in the background. shouldReconnect always allows a
 * reconnect in the foreground, but in the background it allows at most five, counting each allowed
 * attempt in mReconnectCount. The count returns to zero when setBackground switches to the
 * foreground or when a ConnectStatusEvent arrives. The singleton registers on the event bus when
 * created and unregisters in destroy. Each method that touches the count or flag synchronizes on
 * the instance.
 */
package com.netease.cc.tcp;

import com.netease.cc.common.log.Logger;
import com.netease.cc.utils.EventBusHelper;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReconnectManager {
	private static volatile ReconnectManager mInstance;

	private final int mMaxReconnectCount = 5;

	private boolean mInBackground = false;
	private int mReconnectCount = 0;

	private ReconnectManager() {
		EventBusHelper.register(this);
		Logger.info("TCPTaskReconMgr","init  后台 TCP最多重连次数:%s", mMaxReconnectCount, true);
	}

	public static ReconnectManager getInstance() {
		if (mInstance == null) {
			synchronized (ReconnectManager.class) {
				if (mInstance == null) {
					mInstance = new ReconnectManager();
				}
			}
		}
		return mInstance;
	}

	public static void destroy() {
		if (mInstance != null) {
			Logger.info("TCPTaskReconMgr","destroy", true);
			EventBusHelper.unregister(mInstance);
			mInstance = null;
		}
	}

	/**
	 * 切换前后台
	 */
	public synchronized void setBackground(boolean flag) {
		Logger.info("TCPTaskReconMgr",flag ? "setBackground" : "setForeground", true);
		if (mInBackground && !flag) {
			// shouldReconnect runs while mInBackground is still true, so it uses up an attempt if
			// one remains. It is false only after all five were spent; in that case the connection
			// is checked again here, since reconnecting had stopped.
			boolean isResetTcp = !shouldReconnect();
			mReconnectCount = 0;
			Logger.info("TCPTaskReconMgr","切前台， 重置TCP重连计数", true);
			if (isResetTcp) {
				TcpConnectionController.getInstance().checkConnectState();
			}
		}

		mInBackground = flag;
	}

	/**
	 * TCP重连判定
	 */
	public synchronized boolean shouldReconnect() {
		if (!mInBackground) {
			return true;
		}

		// Attempts one to five return true with the count going 1..5; the sixth call and later
		// return false until a reset.
		if (mReconnectCount < mMaxReconnectCount) {
			mReconnectCount++;
			Logger.info("TCPTaskReconMgr","后台 TCP重连:%s（次）", mReconnectCount, true);

			return true;
		}

		return false;
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public synchronized void onEvent(ConnectStatusEvent connectStatusEvent) {
		Logger.info("TCPTaskReconMgr","TCP连接成功, 重置TCP重连计数", true);
		// Resets on every ConnectStatusEvent, including a failed registration result.
		mReconnectCount = 0;
	}
}
