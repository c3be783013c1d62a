/*
 * Runs HTTP work: GET, form POST and multipart file upload. Requests either block on the caller's
 * thread through the do* methods or are queued for up to three background RequestThreads. Start
 * creates the singleton; Release clears its queue and pool and wakes waiting workers, which then
 * exit because isWork() turns false. Queued jobs are HttpRequestModel objects drawn from a reuse
 * pool by getAvailableModel and returned to it after their callback runs. locker guards the job
 * queue, the thread list and worker waits, and modelLocker guards the pool lists.
 */
package com.netease.cc.mlive.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;

public class HttpRequestMgr {
	/**
	 * Started workers; checkThreadPools grows this list to at most three.
	 */
	private List< RequestThread > mThreadPools = new ArrayList< RequestThread >();
	/**
	 * FIFO queue of pending jobs, read and written only under locker.
	 */
	private List< HttpRequestModel > requestModels = new ArrayList< HttpRequestModel >();
	/**
	 * Models ready for reuse, and below them models handed out but not yet finished; both lists
	 * are guarded by modelLocker.
	 */
	private List< HttpRequestModel > availableModels = new ArrayList< HttpRequestModel >();
	private List< HttpRequestModel > usedModels = new ArrayList< HttpRequestModel >();
	private static HttpRequestMgr _instance = null;
	private static final Object locker = new Object();
	private static final Object modelLocker = new Object();
	/**
	 * Static, so Release stops the workers of every instance; a later Start sets it back to true.
	 */
	private static boolean isWork = true;
	
	/**
	 * Null before Start and after Release, so every caller has to check.
	 */
	public static HttpRequestMgr getInstance() {
		return _instance;
	}
	
	/**
	 * Creates the singleton only once. Calling it after Release makes a fresh instance with new
	 * workers, because the old workers exit on the instance check in isWork().
	 */
	public static void Start() {
		synchronized( locker ) {
			isWork = true;
			if( _instance == null ) {
				_instance = new HttpRequestMgr();
			}
		}
	}
	
	/**
	 * isWork is cleared before doRelease so that workers woken by its notifyAll see the stop flag;
	 * a worker busy with a request finishes that request first.
	 */
	public static void Release() {
		synchronized( locker ) {
			isWork = false;
			if( _instance != null ) {
				_instance.doRelease();
				_instance = null;
			}
		}
	}
	
	/**
	 * Stores the status code and reads the body only for 200, joining lines without their line
	 * breaks and decoding with the platform default charset. A null response leaves outData
	 * untouched. An IOException while reading sets the code to -1, replacing the status.
	 */
	public static void readResponse( HttpResponse response, HttpResponseData outData ) {
		try {
		    if ( response != null ) {
		    	int status = response.getStatusLine().getStatusCode();
		    	outData.setResultCode( status );
		    	
		        if ( outData.httpCode == HttpStatus.SC_OK ) {
		        	StringBuffer sb = new StringBuffer();
		            InputStream inputStream = response.getEntity().getContent();
		            BufferedReader br = new BufferedReader( new InputStreamReader( inputStream ) );
		            try {
		            String s = "";
		            while ( ( s = br.readLine() ) != null ) {
		            	sb.append( s );
		            }
		            } finally {
		            br.close();
		            }
		            
		            outData.setResult( sb.toString() );
		        }
		    }
		} catch ( IOException e ) {
			outData.setResultCode( -1 );
			e.printStackTrace();
		} catch ( IllegalStateException e ) {
			e.printStackTrace();
		}
	}
	
	private HttpRequestMgr() {
	}

	private void checkThreadPools(){
		// A thread is added when none exists, or when fewer than three exist and more than three
		// jobs are already waiting. This runs before the new job is queued: with one thread and
		// four queued jobs, the fifth request starts a second thread.
		if ( mThreadPools.isEmpty() || ( mThreadPools.size() < 3 && requestModels.size() > 3 ) ) {
			RequestThread thread = new RequestThread( this );
			LogUtil.LOGI( "[http] new Thread" );
			thread.start();
			mThreadPools.add( thread );           
        }
	}
    
	/**
	 * Escapes only spaces and square brackets after trimming: " a b[1] " becomes "a%20b%5B1%5D". A
	 * null url throws inside the try, and null is returned.
	 */
	public static String convertURL( String url ) {
	    String parseUrl = null;
	    try {
	        parseUrl = new String( url.trim( ).replace( " ", "%20" ).replace( "[", "%5B" ).replace( "]", "%5D" ) );
	    } catch ( Exception e ) {
	        e.printStackTrace();
	    }
	    
	    return parseUrl;
	}
	
	/**
	 * Clears the queue and the thread list but doesn't stop threads directly; notifyAll wakes
	 * waiting workers so they re-check isWork(). Models still in use are dropped from both pool
	 * lists.
	 */
	private void doRelease() {
		synchronized( locker ) {
    		LogUtil.LOGI( "[http] threads:" + mThreadPools.size() + " requestModels:" + requestModels.size() );
    		requestModels.clear();
    		mThreadPools.clear();

        	locker.notifyAll();
		}
		
    	synchronized( modelLocker ) {
    		LogUtil.LOGI( "[http] available:" + availableModels.size() + " used:" + usedModels.size() );
    		availableModels.clear();
    		usedModels.clear();
    	}
    }
	
    /**
     * Reuses a pooled model or creates one, and records it as used. Reused models keep the fields
     * of their last job, so each caller sets every field its job type reads.
     */
    private HttpRequestModel getAvailableModel() {
    	synchronized( modelLocker ) {
    		HttpRequestModel model;
    		
    		if( availableModels.isEmpty() ) {
    			model = new HttpRequestModel();
    		}
    		else {
    			model = availableModels.remove( 0 );
    		}
    		
    		usedModels.add( model );
    		
    		return model;
    	}
    }
    
	/**
	 * Takes the oldest job, or returns null when the queue is empty.
	 */
	private HttpRequestModel getNextRequest() {
		synchronized( locker ) {
			HttpRequestModel model = null;
			if( !requestModels.isEmpty() ) {
				model = requestModels.remove( 0 );
			}
			
	    	return model;
    	}
	}
	
	/**
	 * Called after the callback, so a model is not handed out again while its callback runs.
	 */
	private void httpRequestModelFinished( HttpRequestModel model ) {
		synchronized( modelLocker ) {
			usedModels.remove( model );
			availableModels.add( model );
		}
	}
	
    /**
     * Requests are dropped without notice once Release has run. The job is queued and notifyAll
     * called under the same lock the workers wait on, so no waiting worker can miss it.
     */
    public void addRequest( HttpRequestModel inData ) {
    	synchronized( locker ) {
    		if( isWork ) {
    			checkThreadPools();
    			requestModels.add( inData );
    	    	locker.notifyAll();
    		}
    	}
    }
    
    /**
     * Blocking GET with a new client, 5 s connect and read timeouts, and the client shut down in
     * finally. Result codes are the HTTP status, -2 on connect timeout, -1 on encoding or read
     * errors, and the default -1 for any other exception.
     */
    public HttpResponseData doHttpGet( String url ) {
    	HttpResponseData data = new HttpResponseData();
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams( ).setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, 5000 );
        httpClient.getParams( ).setParameter( CoreConnectionPNames.SO_TIMEOUT, 5000 );

        try {
        	String urlParse = HttpRequestMgr.convertURL( url );
	        HttpGet get = new HttpGet( urlParse );
	        HttpResponse response = httpClient.execute( get );
	        HttpRequestMgr.readResponse( response, data );
        } catch ( ConnectTimeoutException e ) {
			data.setResultCode( -2 );
			e.printStackTrace();
        } catch ( UnsupportedEncodingException e ) {
        	data.setResultCode( -1 );
			e.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
        
        return data;
    }
    
    /**
     * parms is a flat list of name and value pairs: {"a","1","b","2"} posts a=1&b=2 in UTF-8. A
     * null, empty or odd-length array sends an empty form. The url is used as given, without
     * convertURL.
     */
    public HttpResponseData doHttpPost( String url, String[] parms ){
        HttpResponseData data = new HttpResponseData();
    	List< NameValuePair > params = new ArrayList< NameValuePair >();

		if ( parms != null && parms.length > 0 && parms.length % 2 == 0 ) {
			for ( int i = 0 ; i < parms.length ; i = i + 2 ) {         
		        String name = parms[ i ];
		        String value = parms[ i + 1 ];
		        params.add( new BasicNameValuePair( name, value ) );
			}
        }
	    
	    HttpClient httpClient = new DefaultHttpClient();     
	    httpClient.getParams( ).setParameter( CoreConnectionPNames.CONNECTION_TIMEOUT, 5000 );
	    httpClient.getParams( ).setParameter( CoreConnectionPNames.SO_TIMEOUT, 5000 );
        
        try {
        	HttpPost request = new HttpPost( url );     
	        request.setEntity( new UrlEncodedFormEntity( params, "UTF-8" ) );
	        HttpResponse response = httpClient.execute( request );
	        HttpRequestMgr.readResponse( response, data );
        } catch ( ConnectTimeoutException e ){
        	data.setResultCode( -2 );
			e.printStackTrace();
        } catch ( UnsupportedEncodingException e ) {
        	data.setResultCode( -1 );
        } catch ( ClientProtocolException e ) {
        	data.setResultCode( -1 );
        } catch ( IOException e ) {
        	data.setResultCode( -1 );
        } finally {
        	httpClient.getConnectionManager().shutdown();
        }
        return data;
    }
    
    /**
     * Sends a multipart form with an auth text part of eid-uid (eid 5 and uid 42 give "5-42") and
     * the file part. No timeouts are set here, and the response is only logged, never returned.
     */
    public void doUploadImage( String uploadUrl, File image, int eid, int uid ) {
		HttpClient		httpclient	= new DefaultHttpClient();
		try {
			BasicHttpContext localContext	= new BasicHttpContext();
			HttpPost		httpPost	= new HttpPost( uploadUrl );
			MultipartEntity mpEntity	= new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE );
			mpEntity.addPart( "auth", new StringBody( eid + "-" + uid, Charset.forName( "utf-8" ) ) );
			ContentBody imgBody = new FileBody( image );
			mpEntity.addPart( "file", imgBody );
			
			httpPost.setEntity( mpEntity );
			HttpResponse response = httpclient.execute( httpPost, localContext );
			HttpResponseData data = new HttpResponseData();
			HttpRequestMgr.readResponse( response, data );
			LogUtil.LOGI( "CCVideo", "upload cover url=" + uploadUrl + " status=" + data.httpCode + " result=" + data.httpResult );
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch ( ClientProtocolException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
    }
    
	/**
	 * Worker loop. It reads the manager from the weak reference once, so that strong local keeps
	 * the manager reachable until the loop ends.
	 */
	public static class RequestThread extends Thread {
		private WeakReference< HttpRequestMgr > mgrWeakReference;
		
		public RequestThread( HttpRequestMgr mgr ) {
			mgrWeakReference = new WeakReference< HttpRequestMgr >( mgr );
		}
		
		@Override
		public void run() {
			HttpRequestMgr mgr = mgrWeakReference.get( );
			while( mgr != null && mgr.isWork() ) {
				try {
					HttpRequestModel model = mgr.getNextRequest();
					// The queue is checked again under locker before waiting. addRequest queues
					// and notifies under this lock, so a job added after getNextRequest returned
					// null can't be missed.
					if( model == null ) {
						synchronized( locker ) {
							LogUtil.LOGI( "[http] enter wait" );
							if( mgr.requestModels.isEmpty() && mgr.isWork() ) {
								locker.wait();
							}
						}
					}
					else {
        				HttpResponseData data = null;
        				LogUtil.LOGI( "[http] i get task!!!" );
						// Uploads leave data null; uploads queued through uploadImage carry no
						// callback.
						if( model.type == HttpRequestModel.HTTP_TYPE.GET )
						{
	    					data = mgr.doHttpGet( model.url );
						}
						else if( model.type == HttpRequestModel.HTTP_TYPE.POST ) {
	    					data = mgr.doHttpPost( model.url, model.parms );
						}
						else if( model.type == HttpRequestModel.HTTP_TYPE.UPLOAD_FILE ) {
	    					mgr.doUploadImage( model.url, model.imageFile, model.eid, model.uid ); 
						}
						if( model.callback != null )
						{	
							// Runs on the worker thread; on failure httpCode is -1 or -2.
							model.callback.callback( data );
						}
						
						mgr.httpRequestModelFinished( model );
					}
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
			}
			
			LogUtil.LOGI( "[http] thread exit" );
		}
	}
	
	/**
	 * Also requires this to be the current instance, so workers of a released manager exit even
	 * after a later Start.
	 */
	boolean isWork() {
		return isWork && _instance == this;
	}

	/**
	 * Always returns null; the response arrives through callback on a worker thread, and nothing
	 * is queued after Release.
	 */
	public HttpResponseData httpGet( String url, HttpRequestModel.Callback callback ) {
		HttpRequestModel model = getAvailableModel();
		
		model.type = HttpRequestModel.HTTP_TYPE.GET;
		model.url = url;
		model.parms = null;
		model.callback = callback;
		
		addRequest( model );
		
		return null;
	}

	public HttpResponseData httpPost( String url, String[] parms, HttpRequestModel.Callback callback ) {
		HttpRequestModel model = getAvailableModel();
		
		model.type = HttpRequestModel.HTTP_TYPE.POST;
		model.url = url;
		model.parms = parms;
		model.callback = callback;
		
		addRequest( model );
		
		return null;
	}

	/**
	 * Queued without a callback, so its outcome is only logged.
	 */
	public void uploadImage( String uploadUrl, File image, int eid, int uid ) {
		HttpRequestModel model = getAvailableModel();
		
		model.type = HttpRequestModel.HTTP_TYPE.UPLOAD_FILE;
		model.url = uploadUrl;
		model.parms = null;
		model.callback = null;
		model.imageFile = image;
		model.eid = eid;
		model.uid = uid;
		
		addRequest( model );
	}
}
