/*
 * A queued HTTP job: its type, url, flat name and value parms, optional callback, and the upload
 * file with its two ids.
 */
package com.netease.cc.mlive.utils;

import java.io.File;

public class HttpRequestModel {
	public interface Callback {
		void callback( HttpResponseData data );
	}
	
	enum HTTP_TYPE {
		GET,
		POST,
		UPLOAD_FILE,
	};
	
	String url;
	String[] parms;
	Callback callback;
	HTTP_TYPE type = HTTP_TYPE.GET;
	
	File imageFile;
	int eid;
	int uid;
}
