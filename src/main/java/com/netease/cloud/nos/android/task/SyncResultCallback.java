/*
 * Hands an asynchronous HTTP response back to a waiting caller. It stores the response in slot 0
 * of a shared array and then counts down a latch, so a thread awaiting that latch can read
 * results[0].
 */
package com.netease.cloud.nos.android.task;

import com.netease.cloud.nos.android.http.HttpResponse;
import com.netease.cloud.nos.android.util.NosLog;
import com.netease.cloud.nos.android.util.TaskUtils;

import java.util.concurrent.CountDownLatch;

final class SyncResultCallback implements ResponseListener {
	
	final HttpResponse[] results;
	
	final CountDownLatch latch; 
	
	SyncResultCallback(HttpResponse[] results, CountDownLatch latch) {
		this.results = results;
		this.latch = latch;
	}
	
	@Override
	public void onResponse(HttpResponse response) {
		// A non-200 status is only logged; the response is still stored and the latch is still
		// released.
		if(response.getStatusCode()!=200) {
			NosLog.warn(HttpQuery.TAG, "http query failed status code: " + response.getStatusCode());
		}else {
			NosLog.debug(HttpQuery.TAG, "http query success");
		}
		
		// The result is stored before the countdown so the waiter sees it after await returns. The
		// array needs at least one slot.
		results[0] = response;
		TaskUtils.countDown(latch);
	}
	
}
