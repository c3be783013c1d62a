/*
 * Result of one request: the HTTP status or a negative error code, and the body text, which stays
 * null unless the status was 200.
 */
package com.netease.cc.mlive.utils;

public class HttpResponseData {
	//默认httpcode为-1，确保http在不返回httpcode时不为0
	public int httpCode = -1;
	public String httpResult = null;
	
	public HttpResponseData(){}
	
	public void setResultCode( int code ) {
		this.httpCode = code;
	}
	
	public void setResult( String result ) {
		this.httpResult = result;
	}
}
