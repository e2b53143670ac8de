/*
 * Builds and sends signed analytics events to a remote receiver. Each public PostEvent method
 * clears the shared static parameter list, adds its event name, an empty parent name and sometimes
 * a version, appends the common app and device fields through AddGenericParams, then calls
 * sendData. sendData sorts the pairs by key, joins them with the shared key into an MD5 signature,
 * builds a query URL with the signature first and the encoded pairs after it, and hands the URL to
 * a background CVParseThread that is given this object as its parser.
 */
package com.aldator.gameengine.game.DataState;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.aldator.serverconnect.CVGenericParser;
import com.aldator.serverconnect.CVHttpPostConnect;
import com.aldator.serverconnect.CVParseThread;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class CVDataSender implements  CVGenericParser,
Comparator<CVDataSender.DataParam>
{
	/**
	 * One key/value pair of an event; pairs are ordered by dataKey through this class's compare.
	 */
	public static class DataParam
	{
		String	dataKey;
		String	dataValue;
	}
	
	public static final int GET_MILK_CHANGEAMOUNT_VIEW = 1;
	public static final int GET_MILK_BUY_TAP = 2;
	public static final int GET_MILK_MILK_PURCHASED = 3;
	
	static final String LOGIN_DIALOG_CANCEL_TAP = "loginDialog_cancel_tap";
	static final String LOGIN_DIALOG_LOGIN_TAP = "loginDialog_login_tap";
	static final String LOGIN_DIALOG_VIEW = "loginDialog_view";
	static final String NEW_USER_DIALOG_CANCEL_TAP = "newUserDialog_cancel_tap";
	static final String NEW_USER_DIALOG_CREATE_TAP = "newUserDialog_create_tap";
	static final String NEW_USER_DIALOG_VIEW = "newUserDialog_view";
	static final String SPLASH_SCREEN_VIEW = "splashScreen_view";
	static final String GET_MILK_EARN_CURRENCY_TAP = "getMilk_refrigerator_earnCurrency_tap";
	static final String GET_MILK_BUY_MILK_TAP = "getMilk_refrigerator_buy_tap";
	
	static final String APP_VERSION = "app_version";
	static final String APP_NAME = "app_name";
	static final String COUNTRY = "country";
	static final String DID = "did";
	static final String secret_key = "YOUR_SECRET_KEY";
	static final String ACTION = "action";
	static final String HANDLE_EVENT = "handle_event";
	static final String EVENT_PARENT_NAME = "event_parent_name";
	static final String EVENT_NAME = "event_name";
	static final String EVENT_VERSION = "event_version";
	static final String EVENT_PRICE = "event_price";
	static final String EVENT_AMOUNT = "event_amount";
	static final String CANDY_VALLEY = "candyValley";
	static final String osName = "Android";
	
	static final String data_sender_base_url = "http://receiver.example/cv_receiver.php?";
	
	static final String SOURCE = "source";
	static final String CLIENT = "client";
	 
	Context mContext;
	/**
	 * Static, so every instance shares one list; each PostEvent method clears it first, so a send
	 * carries only the pairs added since that clear.
	 */
	static ArrayList<DataParam> mParamList = new ArrayList<DataParam>();
	
	public CVDataSender(Context ctx){
		mContext = ctx;
	}

	public String get_app_version(){
		 return CVUtils.getAppVersionName(mContext); 
	}
	
	public String get_country()
	{
		return CVGeneralMethods.getUserLocalCountryName(mContext);
	}
	
	public String get_deviceid()
	{
		return CVGeneralMethods.getDeviceId(mContext);
	}
	
	public String get_ModelName(){
		return CVGeneralMethods.getModelName();
	}
	
	public String get_ApiLevel(){
		return CVGeneralMethods.getApiLevel();
	}
	
    /**
     * Returns as soon as the thread is started; this object is passed as the CVGenericParser, and
     * the other two arguments are null.
     */
    public void sendServerRequest(String url) {
    	
    	CVParseThread t = new CVParseThread(null ,url,null,this);
    	t.start();
    }
    
    /**
     * Fetches inURL through CVHttpPostConnect.getPostData and logs the result; the four network
     * exceptions are printed and swallowed, and the method returns false on every path, including
     * success.
     */
    @Override
	public boolean parseJSON(String inURL, JSONObject inObject)
			throws JSONException {
		
		try {
			String postData = CVHttpPostConnect.getPostData(inURL);
			Log.d("CVDataSender", ">>>>>> CVDataSender:: " + postData);
			
		} catch (ConnectTimeoutException e1) {
			e1.printStackTrace();
		} catch (SocketTimeoutException e1) {
			e1.printStackTrace();
		} catch (SocketException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}

		return false;
	}

	/**
	 * Does no work and always returns false.
	 */
	@Override
	public boolean parseJSON(String inURL, String object, int callType)
			throws JSONException {
		return false;
	}
	
	
	void sendData()
	{
		// Sorting must come before both loops so that the signature string and the URL list the
		// pairs in the same order.
		Collections.sort(mParamList, this);
		
		String postUrl = new String(data_sender_base_url);
		String postData = "";
		String md5String = "";
		 
		for(DataParam dataParam : mParamList)
		{
			String key = dataParam.dataKey;
			String param = dataParam.dataValue;
			
			// Pairs are joined with no separator, e.g. action=handle_event then
			// app_name=candyValley gives "action=handle_eventapp_name=candyValley"; an empty value
			// such as the parent name still adds "event_parent_name=".
			md5String += (key +"="+ param);
		}
		
		// the signature covers the sorted key=value pairs followed by the shared key
		md5String += secret_key;
		
 
		for(DataParam dataParam : mParamList)
		{
			String key = dataParam.dataKey;
			String param = dataParam.dataValue; 
			// Values are URL-encoded here (spaces, "&", "=" and non-ASCII letters); the signature
			// covers them as they are.
			postData += ("&" +key+ "=" +Uri.encode(param));
		}
		
		// postData already begins with "&", so prefixing the lower-case hex digest yields
		// "sig=<digest>&action=handle_event&app_name=...", with sig always the first query
		// parameter.
		postData = "sig=" + CVGeneralMethods.createMD5(md5String).toLowerCase() + postData;
		
		postUrl = postUrl + postData;

		// The digest is computed a second time here only for the log line.
		Log.d("CVDataSender", ">>>>>> CVDataSender:: sig=" + CVGeneralMethods.createMD5(md5String).toLowerCase());
		
		sendServerRequest(postUrl);
		
	}
	

	@Override
	public int compare(DataParam object1, DataParam object2) {
		// Lexicographic String order, e.g. "app_name" before "app_version" and "device_info"
		// before "did"; a null dataKey would throw a NullPointerException during the sort.
		return object1.dataKey.compareTo(object2.dataKey);
	}
	
	/**
	 * Appends without checking for an existing key, so a repeated key is signed and sent twice;
	 * Collections.sort is stable, so the duplicates keep their insertion order.
	 */
	void AddParam(String key, String value)
	{
		DataParam data = new DataParam();
		data.dataKey = key;
		data.dataValue = value;
		
		mParamList.add(data);
		
	}
	
	/**
	 * Adds the nine pairs shared by every event, reading app version, country, device model,
	 * device id and API level from the helpers above on each call.
	 */
	void AddGenericParams()
	{
		AddParam(ACTION, "handle_event");
		AddParam(APP_NAME, CANDY_VALLEY);
		AddParam(APP_VERSION, get_app_version());
		AddParam(COUNTRY, get_country());
		AddParam("device_info", get_ModelName());
		AddParam(DID, get_deviceid());
		AddParam("env_name", osName);
		AddParam("env_version", get_ApiLevel());
		AddParam(SOURCE,CLIENT);
	}
	
	/**
	 * Each PostEvent method follows the same required order: clear the shared list, add the event
	 * pairs, add the generic pairs, then send.
	 */
	public void PostEvent_loginDialog_cancel_tap()
	{
		mParamList.clear();
		
		AddParam(EVENT_NAME, LOGIN_DIALOG_CANCEL_TAP);
		AddParam(EVENT_PARENT_NAME, "");
		
		AddGenericParams();
		
		sendData();
	}

	public void PostEvent_loginDialog_login_tap()
	{
		mParamList.clear();
		
		AddParam(EVENT_NAME, LOGIN_DIALOG_LOGIN_TAP);
		AddParam(EVENT_PARENT_NAME, "");
		
		AddGenericParams();
		
		sendData();
	}
	
	/**
	 * The version goes through String.valueOf(double), so 2 is sent as "2.0"; the float variants
	 * below behave the same way, e.g. 1.5f becomes "1.5".
	 */
	public void PostEvent_loginDialog_view(double version)
	{
		mParamList.clear();
		
		AddParam(EVENT_VERSION, String.valueOf(version));
		AddParam(EVENT_NAME, LOGIN_DIALOG_VIEW);
		AddParam(EVENT_PARENT_NAME, "");
		
		AddGenericParams();
		
		sendData();
	}

	public void PostEvent_newUserDialog_cancel_tap()
	{
		mParamList.clear();
		
		AddParam(EVENT_NAME, NEW_USER_DIALOG_CANCEL_TAP);
		AddParam(EVENT_PARENT_NAME, "");
		
		AddGenericParams();
		
		sendData();
	}

	public void PostEvent_newUserDialog_create_tap()
	{
		mParamList.clear();
		
		AddParam(EVENT_NAME, NEW_USER_DIALOG_CREATE_TAP);
		AddParam(EVENT_PARENT_NAME, "");
		
		AddGenericParams();
		
		sendData();
	}
	
	public void PostEvent_newUserDialog_view(float version)
	{
		mParamList.clear();
		
		AddParam(EVENT_VERSION, String.valueOf(version));
		AddParam(EVENT_NAME, NEW_USER_DIALOG_VIEW);
		AddParam(EVENT_PARENT_NAME, "");
		
		AddGenericParams();
		
		sendData();
	}
	
	public void PostEvent_splashScreen_view(float version)
	{
		mParamList.clear();
		
		AddParam(EVENT_VERSION, String.valueOf(version));
		AddParam(EVENT_NAME, SPLASH_SCREEN_VIEW);
		AddParam(EVENT_PARENT_NAME, "");
		
		AddGenericParams();
		
		sendData();
	}
	
	/**
	 * Same sequence as the other tap events, with no version pair.
	 */
	public void PostEvent_getMilk_refrigerator_earnCurrency_tap(){
		mParamList.clear();
		
		AddParam(EVENT_NAME, GET_MILK_EARN_CURRENCY_TAP);
		AddParam(EVENT_PARENT_NAME, "");
		
		AddGenericParams();
		
		sendData();
	}
}
