/*
 * Decodes one received buffer into its MessageHeader, then passes sid, cid and data to
 * TcpClient.dispatchReceived. A Throwable from either step is logged and reported, together with
 * the header ids, the composite field and the controller's current host and port. A stamp from a
 * shared counter, taken at construction, is what breaks ties between equal priorities.
 */
package com.netease.cc.tcp;

import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.MessageHeader;
import com.netease.cc.utils.ReportUtils;
import com.netease.ccrecordlive.application.AppContext;
import com.netease.ccrecordlive.controller.tcp.TcpConnectionController;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Decodes one received packet and dispatches it; ordering puts higher priority first, and tasks
 * of equal priority run in arrival order.
 */
public class UnmarshalTask implements Comparable, Runnable {
	private static final AtomicLong nextSequence = new AtomicLong();

	/**
	 * The AtomicLong gives each task a distinct, increasing stamp even when tasks are built on
	 * several threads.
	 */
	private final long sequence = nextSequence.getAndIncrement();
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
			// The report is sent only when a header exists; the warning above is logged either
			// way.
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
			// Higher priority sorts first; equal priorities keep the order of arrival.
			UnmarshalTask other = (UnmarshalTask) obj;
			if (this.priority != other.priority) {
				// Priorities 5 and 2: the task with 5 gets -1 and runs first. With equal
				// priorities, stamps 7 and 9 put 7 first.
				return this.priority > other.priority ? -1 : 1;
			}
			return Long.compare(this.sequence, other.sequence);
		} else {
			// Any object that is not an UnmarshalTask compares as equal.
			return 0;
		}
	}
}
