/*
 * Static helpers for a live-stream config and for the device. They fill a LiveItem's input size
 * and dpi from the Activity's display, and round its output video size down to multiples of 16.
 * They also report the device name, a random id and the Wi-Fi IPv4 address. adjustVideoResolution
 * does nothing while any input or video dimension is 0, and getRealScreenInfo is what fills the
 * input size, so it has to run first when the input size is unset.
 */
package com.netease.cc.mlive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.netease.cc.mlive.LiveConfig;
import com.netease.cc.mlive.ccliveengine.LiveItem;

import java.util.UUID;

public class CCLiveSDkUtils {
	
	/**
	 * Rounds the configured video size down to multiples of 16. When the size matches the screen,
	 * one side is kept and the other follows the input aspect ratio. Example with orientation 1,
	 * video width 720 and input 1080x1920: width stays 720, and height is 720*1920/1080 = 1280,
	 * both already multiples of 16.
	 */
	public static void adjustVideoResolution( LiveItem item ) {
		if( item == null || item.liveConfig == null || item.liveConfig.getInputWidth() == 0 || item.liveConfig.getInputHeight() == 0 || item.liveConfig.getVideoWidth() == 0 || item.liveConfig.getVideoHeight() == 0 ) {
			return;
		}
		
		LiveConfig config = item.liveConfig;
		if( !config.isMatchVideoSizeWithScreen() ) {
			config.setVideoSize( get16MultiableValue( config.getVideoWidth() ), get16MultiableValue( config.getVideoHeight() ) );
		}
		else {
			//保持宽度，按输入宽高比计算高度
			if( config.getOrientation() == 1 ) {
				int width = get16MultiableValue( config.getVideoWidth() );
				// Multiplying before dividing keeps the fraction; dividing first would truncate
				// the input ratio to a whole number.
				int height = get16MultiableValue( config.getVideoWidth() * config.getInputHeight() / config.getInputWidth() );
				config.setVideoSize( width, height );
			}
			//保持高度，按输入宽高比计算宽度
			else {
				int height = get16MultiableValue( config.getVideoHeight() );
				int width = get16MultiableValue( config.getVideoHeight() * config.getInputWidth() / config.getInputHeight() );
				config.setVideoSize( width, height );
			}
		}
	}
	
	public static String generateDeviceId(){
		// Takes the 32 hex digits of a random UUID and keeps the first 15; every call yields a new
		// value, and nothing ties it to the device.
		return UUID.randomUUID().toString().replace( "-", "" ).substring( 0, 15 );
    }
	
	public static int get16MultiableValue( int value ) {
		// Rounds down to a multiple of 16, and 0 or a negative value gives 0: 1080 gives 1080 - 8
		// = 1072, while 720 stays 720.
		return ( value > 0 ? value - value % 16 : 0 );
	}
	
	public static String getDeviceName(){
		return Build.MANUFACTURER + " " + Build.MODEL;
    }
	
	/**
	 * The context must be an Activity or the cast throws ClassCastException. On API 17 and up
	 * getRealMetrics reports the whole display including system bars; older releases fall back to
	 * getMetrics.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
	    DisplayMetrics dm = new DisplayMetrics();
	    if ( android.os.Build.VERSION.SDK_INT >= 17 ) {
	    	((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);	
	    } else {
	    	((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    }
	    return dm;
	}
	
	//获取包含statusbar和softkey的屏幕真实的分辨
	public static void getRealScreenInfo( Context context, LiveItem item ) {
		if( item == null || item.liveConfig == null ) {
			return;
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= 17) {
			((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics( metrics );
		} else {
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics( metrics );
		}
		
		// Input size and dpi are only filled while one of them is still 0, so values set earlier
		// are kept.
		if( item.liveConfig.getInputWidth() == 0 || item.liveConfig.getInputHeight() == 0 || item.liveConfig.getScreenDpi() == 0 ) {
			int widht = 0;
			int height = 0;
			
			int orientation = ((Activity) context).getResources().getConfiguration().orientation;
			// Device orientation is compared with the configured one, with 0 pairing with portrait
			// and 1 with landscape. On a mismatch, or an undefined device orientation, the pixel
			// width and height are swapped.
			if( ( orientation == Configuration.ORIENTATION_PORTRAIT && item.liveConfig.getOrientation() == 0 )
				|| ( orientation == Configuration.ORIENTATION_LANDSCAPE && item.liveConfig.getOrientation() == 1 )
				) {
				widht = metrics.widthPixels;
				height = metrics.heightPixels;
			}
			else {
				widht = metrics.heightPixels;
				height = metrics.widthPixels;
			}
			
			item.liveConfig.setInputSize(widht, height, metrics.densityDpi);
		}
	}
	
	/**
	 * Returns an empty string when Wi-Fi is off; when it is on but not connected, getIpAddress
	 * gives 0 and the result is 0.0.0.0.
	 */
	public static String getWifiIp( Context context ) {
	    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
	    if( wifiManager.isWifiEnabled() ) {
		    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		    int ipAddress = wifiInfo.getIpAddress();
		    return intToIp( ipAddress );
	    }
	    
	    return "";
	}

	/**
	 * The address int holds the first octet in its lowest byte, so bytes are read low to high:
	 * 0x04030201 gives 1.2.3.4.
	 */
	private static String intToIp( int i ) { 
	       
	    return ( i & 0xFF ) + "." + 
	    ( ( i >> 8 ) & 0xFF ) + "." + 
	    ( ( i >> 16 ) & 0xFF ) + "." + 
	    ( i >> 24 & 0xFF ); 
	} 
}
