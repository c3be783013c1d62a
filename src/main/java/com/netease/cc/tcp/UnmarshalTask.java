package com.netease.cc.tcp;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.MessageHeader;
import com.netease.cc.utils.ReportUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;

import java.nio.ByteBuffer;

/**
 * Decodes one received packet and dispatches it; ordering puts higher priority first.
 */
public class UnmarshalTask implements Comparable, Runnable {
	private TcpClient client;
	private MessageHeader header;
	private ByteBuffer buffer;
	private int priority;

	public UnmarshalTask(TcpClient client, MessageHeader header, ByteBuffer buffer, int p) {
		this.client = client;
		this.header = header;
		this.buffer = buffer;
		this.priority = p;
	}

	@Override
	public void run() {
		try {
			header.unmarshal(buffer);
			client.dispatchReceived(this.header.mSid, this.header.mCid, this.header.mData);

		} catch (Throwable e) {
			Log.warn("TAG_TCP_CONNECTION","tcp_unmarshal_dispatch_error", e, true);
			// A decode or dispatch failure is logged and reported here and never propagates out of
			// run.
			if (header != null) {
				ReportUtils.reportTcpError(AppContext.getInstance(),
						"tcp_unmarshal_dispatch_error",
						header.mSid,
						header.mCid,
						header.mComposite,
						TcpConnectionController.getInstance().host,
						TcpConnectionController.getInstance().port,
						android.util.Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public int compareTo(Object obj) {
		if (obj instanceof UnmarshalTask) {
			// Higher priority sorts first; equal priorities never compare as 0, so their relative
			// order is not fixed.
			return this.priority > ((UnmarshalTask) obj).priority ? -1 : 1;
		} else {
			return 0;
		}
	}
}
