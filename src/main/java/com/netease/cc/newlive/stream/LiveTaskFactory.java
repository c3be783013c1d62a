/*
 * Chooses the task type from the item's URL type. CC gives a LiveTask that creates its stream
 * through the link, PUSHURL gives a PushUrlLiveTask, and any other type returns null, which
 * callers must handle.
 */
package com.netease.cc.newlive.stream;

import com.netease.cc.newlive.CCLiveConstants;
import com.netease.cc.newlive.capture.ICapture;
import com.netease.cc.newlive.ccliveengine.LiveItem;

public class LiveTaskFactory {
	public static LiveTask createLiveTask(LiveItem item, ICapture cap, NativeVLink vl,
                                                                       LiveTask.LiveTaskListener l) {
		if (item.config.getUrlType() == CCLiveConstants.URL_TYPE.CC) {
			return new LiveTask(item, cap, vl, l);
		} else if (item.config.getUrlType() == CCLiveConstants.URL_TYPE.PUSHURL) {
			return new PushUrlLiveTask(item, cap, vl, l);
		} else {
			return null;
		}
	}
}
