/*
 * Sends one logging event named gl_facedetect_result_identity_auth_video_record with the four
 * arguments as map values. The message argument, third in the list, is stored under "errormsg",
 * and the error code under "errorcode".
 */
package com.netease.glfacedetect.utils;

import com.netease.glfacedetect.video.logging.Logger;

import java.util.HashMap;
import java.util.Map;

public class StatReporter { 

	public static void reportIdentityAuthVideoRecord(String status, String type,
			String msg, String errorcode) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("status", status);
		map.put("type", type);
		map.put("errorcode", errorcode);
		map.put("errormsg", msg);
		Logger.logEvent("gl_facedetect_result_identity_auth_video_record", map);
	}

}
