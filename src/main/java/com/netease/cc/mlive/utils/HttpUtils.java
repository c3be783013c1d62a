/*
 * Static entry points that send requests through HttpRequestMgr, either queued or blocking on the
 * caller's thread depending on the useAsync flag. Except httpGetSync and encoderUtf8, every method
 * does nothing and returns null when the manager has not been started. Async calls also return
 * null, so a caller that needs a result must run with async off or use httpGetSync.
 */
package com.netease.cc.mlive.utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpUtils {
    /**
     * Off by default; only useAsync(boolean) changes it, and the change applies to all later
     * calls.
     */
    private static boolean useAsync = false;
    public static final int USE_ASYNC = 1;
    public static final String VIDEO_STAT_HOST_DEV = "http://203.0.113.10:18899";
    public static final String VIDEO_STAT_HOST_RELEASE = "http://statlog.example/query";

	public static void useAsync( boolean _useAsync ) {
		useAsync = _useAsync;
	}

	/**
	 * Form-style UTF-8 encoding, so a space becomes a plus sign: "a b&c" gives "a+b%26c". Returns
	 * an empty string if the charset is unsupported.
	 */
	public static String encoderUtf8( String str ) {
        String encodeStr = "";
        try {
        	encodeStr =  URLEncoder.encode( str, "utf-8" );
        }
        catch ( UnsupportedEncodingException e ) {
            e.printStackTrace( );
        }
        return encodeStr;
    }
    
	/**
	 * With async on, the GET is queued without a callback and null is returned.
	 */
	public static HttpResponseData httpGet( String url ) {
    	HttpResponseData result = null;
    	if( useAsync ) {
    		httpGet( url, null );
    	}
    	else if( HttpRequestMgr.getInstance() != null ) {
    		result = HttpRequestMgr.getInstance().doHttpGet( url );
    	}
    	
    	return result;
    }
    
	public static HttpResponseData httpGet( String url, HttpRequestModel.Callback callback ) {
    	if( HttpRequestMgr.getInstance() != null ) {
    		HttpRequestMgr.getInstance().httpGet( url, callback );
    	}
    	
    	return null;
    }
	
	/**
	 * Same steps and result codes as HttpRequestMgr.doHttpGet, but it works without Start, using
	 * its own client for each call.
	 */
	public static HttpResponseData httpGetSync(String url)
	{
		HttpResponseData data = new HttpResponseData();
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
		
		try
		{
			String urlParse = HttpRequestMgr.convertURL(url);
			HttpGet get = new HttpGet(urlParse);
			HttpResponse response = httpClient.execute(get);
			HttpRequestMgr.readResponse(response, data);
		}
		catch (ConnectTimeoutException e)
		{
			data.setResultCode(-2);
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			data.setResultCode(-1);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		
		return data;
	}
	
	/**
	 * Only the blocking path returns data; the queued POST has no callback.
	 */
	public static HttpResponseData httpPost( String url, String[] parms ) {
    	if( useAsync ) {
    		if( HttpRequestMgr.getInstance() != null ) {
    			HttpRequestMgr.getInstance().httpPost( url, parms, null );
    		}
    	}
    	else if( HttpRequestMgr.getInstance() != null ) {
    		return HttpRequestMgr.getInstance().doHttpPost( url, parms );
    	}
    	
    	return null;
    }
	
    /**
     * Blocking mode runs the upload on the caller's thread; either way its result is only logged.
     */
    public static void uploadImage( String uploadUrl, File image, int eid, int uid ) {
    	if( useAsync ) {
    		if( HttpRequestMgr.getInstance() != null ) {
    			HttpRequestMgr.getInstance().uploadImage( uploadUrl, image, eid, uid );
    		}
    	}
    	else if( HttpRequestMgr.getInstance() != null ) {
    		HttpRequestMgr.getInstance().doUploadImage( uploadUrl, image, eid, uid );
    	}
    }
}
