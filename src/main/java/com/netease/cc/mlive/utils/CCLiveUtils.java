/*
 * Reads a CPU description by reflectively calling Build's hidden static getString(String) on
 * system properties: ro.arch first, then ro.board.platform when that reads unknown. Any reflection
 * failure is printed, and the empty string is returned.
 */
package com.netease.cc.mlive.utils;

import android.os.Build;

import java.lang.reflect.Method;

public class CCLiveUtils {
	static final String METHOD_GETSTRING		= "getString"; 
	static final String PROPERTY_RO_ARCH		= "ro.arch";
	static final String PROPERTY_BOARD_PLATFORM	= "ro.board.platform"; 
	static final String INFO_UNKNOWN			= "unknown";
	
	public static  String getCPUModel() {
		Method method;
		String temp = "";
		try { 
			method = Build.class.getDeclaredMethod( METHOD_GETSTRING, String.class ); 
			method.setAccessible( true ); 
			temp = (String)method.invoke( null, PROPERTY_RO_ARCH ); // get system arch architecture
			if( INFO_UNKNOWN.equals( temp ) ) {
				temp = (String)method.invoke( null, PROPERTY_BOARD_PLATFORM );
			}
		}catch( Exception e ) { 
			e.printStackTrace();
		} 

		return temp;
	}
}
