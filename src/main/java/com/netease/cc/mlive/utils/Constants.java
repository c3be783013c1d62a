/*
 * Holds message id bases for modules, the SDK version and mode flag, switcher keys, and a switcher
 * config address that follows the development flag. When the flag changes, setDevMode keeps three
 * things in step: this class's address, GameSdkLog's endpoint, and a new
 * SwitcherConfig.getSwitcherConfig() call.
 */
package com.netease.cc.mlive.utils;

public class Constants {
    //live engine module message start flag
    public static final int LIVE_ENGINE_MSG_START = 100;
    //camera preview module message start flag
    public static final int CAMERA_PREVIEW_MSG_START = 200;
    //render module message start flag
    public static final int RENDER_MSG_START = 400;
    //cover message start flag
    public static final int COVER_MSG_START = 700;
	
	/**
	 * DEV_MODE starts false, so the static block picks the release address at class load.
	 */
	public static String VERSION = "1.2.1";
	public static boolean DEV_MODE = false;
	
	public static void setDevMode( boolean isDevMode ) {
		// Acts only on a real change, so repeated calls with the same flag skip the steps below.
		// updateConstants runs before SwitcherConfig.getSwitcherConfig(), so SWITCHER_CONFIG_URL
		// already holds the new mode's address by then.
		if( isDevMode != DEV_MODE ) {
			DEV_MODE = isDevMode;
			updateConstants();
			GameSdkLog.setDevMode( DEV_MODE );
			SwitcherConfig.getSwitcherConfig();
		}
	}
	
	private static void updateConstants() {
		if( DEV_MODE ) {
			SWITCHER_CONFIG_URL = SWITCHER_CONFIG_URL_DEBUG;
		}
		else {
			SWITCHER_CONFIG_URL = SWITCHER_CONFIG_URL_RELEASE;
		}
	}
	
	/**
	 * Starts empty and is assigned by the static block, which must stay below this declaration.
	 * Static initializers run top to bottom, so a block placed above would be overwritten by this
	 * empty string.
	 */
	public static String SWITCHER_CONFIG_URL = "";
	public static final String SWITCHER_KEY_VERSION						= "version";
	public static final String SWITCHER_KEY_FORCE_UPDATE				= "force_update";
	public static final String SWITCHER_KEY_NEW_VIDEO_LINK				= "new_video_link1";
	public static final String SWITCHER_KEY_USE_UDP_STREAM				= "enable_udp_stream";
	public static final String SWITCHER_KEY_ENABLE_STATICS_ENCODE_TIME	= "enable_stat_encode_time";
	public static final String SWITCHER_KEY_HTTP_ASYNC					= "http_async";
	public static final String SWITCHER_KEY_PROFILE_FIX					= "profile_fix";
	public static final String SWITCHER_KEY_CODEC_PROFILE				= "profile";
	public static final String SWITCHER_KEY_ENCODER_MULTIPLE			= "encoder_resolution_multiple";
	public static final String SWITCHER_KEY_CODEC_VBR_MODE				= "vbr_mode";
	public static final String SWITCHER_KEY_SCREEN_EXTRA_ABIS			= "screen_extra_abis";
	public static final String SWITCHER_KEY_EGLCORE_RELEASE_ORDER_KEY	= "eglcore_release_order";
	public static final String SWITCHER_KEY_RECORDER_NATIVE_RELEASE_ASYNC_KEY	= "recorder_release_async";
	public static final String SWITCHER_KEY_TCP_SEND_BUFFER_SIZE		= "tcp_send_buffer";
	public static final String SWITCHER_KEY_LOG_2_FILE					= "log_2_file";
	public static final String SWITCHER_KEY_RESOLUTION_SELECT			= "resolution_select";
	public static final String SWITCHER_KEY_NEW_C_CAMERA_RECORDER		= "new_n_camera_recorder";
	public static final String SWITCHER_SHARED_PREFERENCE_FILE_NAME		= "com.netease.cc.mlive.switcher";
	
	
	public static final String SWITCHER_CONFIG_URL_RELEASE	= "http://switchconfig.example/api/getswitchparams?type=android";
	public static final String SWITCHER_CONFIG_URL_DEBUG	= "http://203.0.113.10:5566/api/getswitchparams?type=android";
	
	static {
		updateConstants();
	}
}
