/*
 * Sends HTTP POST requests to the game server with Apache HttpClient and returns the reply body as
 * a string, or a decoded bitmap for the icon download. The sendRequestToServer overloads build the
 * message URL from the static device ID, a user name and a message type, then call getPostData.
 * getPostData adds version and platform fields to the JSON, sends it form-encoded under
 * MessageData and reads the whole reply. The listed network failures are rethrown as new
 * exceptions of the same type; other I/O or URI errors are printed and give null.
 */
package com.aldator.serverconnect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.aldator.gameengine.network.CVHttpHelper;
import com.aldator.utils.CVGeneralMethods;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	This is a custom class to make HTTP Post
 *		requests to the game servers.	
 */
public class CVHttpPostConnect 
{
	/**
	 * These are static, so every caller in the process shares them. If one is still null when a
	 * URL is formatted, the text "null" is inserted in its place.
	 */
	private static String mUsername = null;
	public static String mDeviceId = null;
    public static String mVersionId = null;
    
	/**
	 * 	function for making a request to the game servers
	 * 
	 * 	@return 		The data returned from the request in String format. 
	 * 					
	 * @throws 		SocketException 
	 * @throws 		UnknownHostException 
	 * @throws 		SocketTimeoutException 
	 * @throws 		ConnectTimeoutException     	= Server not responding
	 */
	public static String getPostData(String inURL, JSONObject inObject) 
			throws ConnectTimeoutException, SocketTimeoutException,
			SocketException, UnknownHostException 
	{
		// Stays null unless the whole reply is read, so null is what every swallowed failure
		// returns.
		String strResp = null;
		InputStream InpStream = null;
		
		try 
		{
			// Adds "v" and "e" to the caller's own object, so the caller sees them afterwards. A
			// failing put only prints and the request still goes out. A null inObject throws
			// NullPointerException, which none of the catches here handles.
			try 
			{
				inObject.put("v", mVersionId);
				inObject.put("e", "Android");

			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}			

			HttpParams HttpParams = new BasicHttpParams();
			// Both the connect timeout and the socket read timeout are 24000 ms, that is 24
			// seconds.
			HttpConnectionParams.setConnectionTimeout(HttpParams, 24000);	
			HttpConnectionParams.setSoTimeout(HttpParams, 24000);     
			
    		long lStartTime = System.currentTimeMillis();
    		
			/*	create the HttpClient
			 */	
			final HttpClient HTTPClient = new DefaultHttpClient(HttpParams);
		
			URI url = new URI(inURL);				
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The whole JSON object is serialised into a single form field.
            nameValuePairs.add(new BasicNameValuePair("MessageData", inObject.toString()));

			//----------------------------------------------------
        	// Create an HTTP request and add the necessary headers.
        	HttpPost post = new HttpPost(url);
        	// Add the rest of the headers.
        	String[][] addHeaders = new String[][]{ 
        		new String[]{"Host",url.getHost()},
        		new String[]{"User-Agent", CVGeneralMethods.getUserAgent()}
        	};
        	// Host and User-Agent are handed to CVHttpHelper.setHeaders together with its shared
        	// header set.
        	CVHttpHelper.setHeaders(post, CVHttpHelper.headers, addHeaders);
        	//----------------------------------------------------
			
        	post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
           	// The status code is not checked, so the body of any reply is returned as text.
           	final HttpResponse response = HTTPClient.execute(post);
			
			InpStream = response.getEntity().getContent();
			final StringBuilder respBuilder = new StringBuilder();
			int iNumRead;
			// Reads 65536-char chunks until read returns -1; a read of 0 just loops again. The
			// reader decodes with the platform default charset.
			final char[] cBuffer = new char[65536];
			final Reader InReader = new InputStreamReader(InpStream);
			do {
				iNumRead = InReader.read(cBuffer,0,cBuffer.length);
				if (iNumRead>0) respBuilder.append(cBuffer,0,iNumRead);
			} while (iNumRead>=0);
			InpStream.close();
			
			// The elapsed time is logged in whole seconds, truncated.
			Log.d("", "Total Response Time is " + 
					(System.currentTimeMillis() - lStartTime)/1000 + " seconds");	
        	
			strResp = respBuilder.toString();
		}
		catch (java.io.IOException inEx) 
		{
			// ConnectException is tested before SocketException because it is a subclass;
			// reversing the two would rethrow it as a plain SocketException. The rethrown
			// exceptions carry no message or cause.
			if (inEx instanceof ConnectTimeoutException)
			{
				throw new ConnectTimeoutException();
			}
			else if (inEx instanceof SocketTimeoutException)
			{
				throw new SocketTimeoutException();
			}
			else if(inEx instanceof ConnectException)
			{
				throw new ConnectException();
			}
			else if(inEx instanceof SocketException)
			{
				throw new SocketException();
			}			
			else if (inEx instanceof UnknownHostException )
			{
				throw new UnknownHostException(); 
			}			
			else 
			{
				// Any other I/O error closes the stream quietly, prints, and falls through to
				// return null.
				if (InpStream != null) 
				{
					try 
					{
						InpStream.close();
					} 
					catch (IOException e) 
					{ 
					}
	 			}
				
				inEx.printStackTrace();
			}
		} 
		catch (java.net.URISyntaxException inEx) 
		{
			inEx.printStackTrace();
		}
		
		return strResp;
		
	}
	/**
	 * 	function for making a request to the game servers
	 * 
	 * 	@return 		The data returned from the request in String format. 
	 * 					
	 * @throws 		SocketException 
	 * @throws 		UnknownHostException 
	 * @throws 		SocketTimeoutException 
	 * @throws 		ConnectTimeoutException     	= Server not responding
	 */
	public static String getPostData(String inURL) 
			throws ConnectTimeoutException, SocketTimeoutException,
			SocketException, UnknownHostException 
	{
		// Same flow as the JSON overload, but the POST has no entity, no added headers and no
		// version fields.
		String strResp = null;
		InputStream InpStream = null;
		
		try 
		{
			// Spaces are replaced with dashes before building the URI
			inURL = inURL.replaceAll(" ", "-");
			Log.d("CVHttpPostConnect", ">>>>>>>>> inURL: " + inURL);
			
			HttpParams HttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(HttpParams, 24000);	
			HttpConnectionParams.setSoTimeout(HttpParams, 24000);     
			
    		long lStartTime = System.currentTimeMillis();
    		
			/*	create the HttpClient
			 */	
			final HttpClient HTTPClient = new DefaultHttpClient(HttpParams);
		
			URI url = new URI(inURL);				

            // No headers are set on this request.
            HttpPost post = new HttpPost(url);
            Log.d("CVHttpPostConnect", ">>>>>>>>> host: " + url.getHost());
                        
           	final HttpResponse response = HTTPClient.execute(post);
			
			InpStream = response.getEntity().getContent();
			final StringBuilder respBuilder = new StringBuilder();
			int iNumRead;
			final char[] cBuffer = new char[65536];
			final Reader InReader = new InputStreamReader(InpStream);
			do {
				iNumRead = InReader.read(cBuffer,0,cBuffer.length);
				if (iNumRead>0) respBuilder.append(cBuffer,0,iNumRead);
			} while (iNumRead>=0);
			InpStream.close();
			
			Log.d("", "Total Response Time is " + 
					(System.currentTimeMillis() - lStartTime)/1000 + " seconds");	
        	
			strResp = respBuilder.toString();
		}
		catch (java.io.IOException inEx) 
		{
			if (inEx instanceof ConnectTimeoutException)
			{
				throw new ConnectTimeoutException();
			}
			else if (inEx instanceof SocketTimeoutException)
			{
				throw new SocketTimeoutException();
			}
			else if(inEx instanceof ConnectException)
			{
				throw new ConnectException();
			}
			else if(inEx instanceof SocketException)
			{
				throw new SocketException();
			}			
			else if (inEx instanceof UnknownHostException )
			{
				throw new UnknownHostException(); 
			}			
			else 
			{
				if (InpStream != null) 
				{
					try 
					{
						InpStream.close();
					} 
					catch (IOException e) 
					{ 
					}
	 			}
				
				inEx.printStackTrace();
			}
		} 
		catch (java.net.URISyntaxException inEx) 
		{
			inEx.printStackTrace();
		}
		
		return strResp;
		
	}
    
    /**
     * Get App Icon Image
     * 
     * @return              Bitmap of App Icon Image
     */ 
    public static Bitmap getAppIconImage(String inURL)
    {
        // Returns null on any exception, on a missing response, on a non-200 status, or when the
        // body does not decode as an image.
        Bitmap iconBitmap =  null;
        
        try 
        {
            InputStream InpStream = null;
            HttpParams HttpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(HttpParams, 24000);   
            HttpConnectionParams.setSoTimeout(HttpParams, 24000);     
            
            long lStartTime = System.currentTimeMillis();
    
            /*  create the HttpClient
             */ 
            final HttpClient HTTPClient = new DefaultHttpClient(HttpParams);
    
            // A malformed URL makes this constructor throw IllegalArgumentException, which the
            // outer catch handles.
            HttpPost post = new HttpPost(inURL);
    
            HttpResponse response = HTTPClient.execute(post);
            
            Log.d("", "Total Response Time is " + 
                    (System.currentTimeMillis() - lStartTime)/1000 + " seconds");   
    
            if(response != null)
            {
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
                {
                    try 
                    {
                        InpStream = response.getEntity().getContent();
    
                        iconBitmap = BitmapFactory.decodeStream(
                                InpStream);
                        InpStream.close();
                    }
                    catch (Exception e) 
                    {
                        e.printStackTrace();
                    }
    
                }
            }
        }        
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return iconBitmap;
    }    
    
    public static String sendRequestToServer(
    		Context inContext, int inMessageType, JSONObject inObject) 
            throws ConnectTimeoutException, SocketTimeoutException,
            SocketException, UnknownHostException 
    {
    	// The stored user name is fetched only while it is still null. The device and version
    	// checks run on every call.
    	if (mUsername == null)
    	{
    		CVGeneralMethods.retriveUsername(inContext);
    	}
    	CVGeneralMethods.checkDeviceId(inContext);
    	CVGeneralMethods.checkAppVersionId(inContext);
    	
    	// The device ID, user name and decimal message type are inserted unescaped as the last
    	// path segments; for example, message type 5 ends the URL with "/5".
    	String sURL = 
    			String.format("http://api.server.example/api/message/chocolava3/%s/%s/%d", 
    					mDeviceId, mUsername, inMessageType);
    	        
        
        Log.d("CVHttpPostConnect", "------- URL: " + sURL);
        
        return CVHttpPostConnect.getPostData(sURL, inObject);
    }
    
    public static String sendRequestToServer(
    		Context inContext, String inUsername, int inMessageType, JSONObject inObject) 
            throws ConnectTimeoutException, SocketTimeoutException,
            SocketException, UnknownHostException 
    {
    	// Uses the caller's user name in place of the stored one.
    	CVGeneralMethods.checkDeviceId(inContext);
    	CVGeneralMethods.checkAppVersionId(inContext);

    	String sURL = 
    			String.format("http://api.server.example/api/message/chocolava3/%s/%s/%d", 
    					mDeviceId, inUsername, inMessageType);
        
        
        Log.d("CVHttpPostConnect", sURL);
        
        return CVHttpPostConnect.getPostData(sURL, inObject);    	    	
    }    
    
    public static String sendRequestToServer(
    		String inUsername, int inMessageType, JSONObject inObject) 
            throws ConnectTimeoutException, SocketTimeoutException,
            SocketException, UnknownHostException 
    {    	
    	// With no context, no device or version check runs, so mDeviceId and mVersionId must
    	// already be set.
    	String sURL = 
    			String.format("http://api.server.example/api/message/chocolava3/%s/%s/%d", 
    					mDeviceId, inUsername, inMessageType);
        
        
        Log.d("CVHttpPostConnect", sURL);
        
        return CVHttpPostConnect.getPostData(sURL, inObject);    	    	
    }    
    
    /**
     * Store the username of the player
     * 
     * @param inUsername    The player's username
     */    
    public static void setUserName(String inUsername)
    {
        mUsername = inUsername;
    }
    
    public static void setDeviceID(String inDeviceID)
    {
        mDeviceId = inDeviceID;
    }
    
    public static void setAppVersionID(String inVersionID)
    {
        mVersionId = inVersionID;
    }    
    
    public static String getDeviceID() {
    	return mDeviceId;
    }
    
    public static String getAppVersionID() {
    	return mVersionId;
    }    
}
