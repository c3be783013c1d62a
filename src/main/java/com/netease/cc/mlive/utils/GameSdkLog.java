/*
 * Sends a log line by GET as a URL-encoded json query parameter to a development or release
 * endpoint. baseUrl starts at the release value, and setDevMode, called from Constants, switches
 * it.
 */
package com.netease.cc.mlive.utils;

public class GameSdkLog {
	 private static String baseUrl = "http://gamelog-b.example/game_sdk?";
	 private static final String URL_DEV = "http://gamelog-a.example/game_sdk?";
	 private static final String URL_RELEASE = "http://gamelog-b.example/game_sdk?";
	 private static boolean isDev;

	 public static void setDevMode(boolean isDevMode) {
	        isDev = isDevMode;
	        baseUrl = isDev ? URL_DEV : URL_RELEASE;
	 }

	 /**
	  * Delivery goes through HttpUtils.httpGet, so nothing is sent until HttpRequestMgr has been
	  * started.
	  */
	 public static void sendLog(String log){
	        log = HttpUtils.encoderUtf8(log);
	        String url = baseUrl + "json=" + log;
	        HttpUtils.httpGet(url);
	 }
}
