/*
 * Runs one parser call off the UI thread and reports the outcome to a Handler as a message code.
 * The constructor chosen decides which parseJSON overload runs: a message ID, or an id above -1,
 * selects the message ID form, and otherwise the JSON body form runs. On success the message's
 * what is the given message type, or ksmiDataLoaded when none was given. Any exception gives
 * ksmiDataError. Without a handler the result is dropped.
 */
package com.aldator.serverconnect;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

/** A threads class specifically for parsing data from a website */
public class CVParseThread extends Thread 
{
	Handler mUIHandler;
	String mParseURL;
	JSONObject mJSONObject;
	CVGenericParser mParser;
	String mClassName;
	int miMessageType = 0;
	String mMessageId = null;
	int miId = -1;
	
	public CVParseThread(Handler inUIHandler, String inParseURL, JSONObject inObject, CVGenericParser inParser)
	{
		mUIHandler = inUIHandler;
		mParseURL = inParseURL;
		mJSONObject = inObject;
		mParser = inParser;
	}
	
	public CVParseThread(Handler inUIHandler, String inParseURL, JSONObject inObject, CVGenericParser inParser, int iniMessageType )
	{
		Log.d("inURL:", inParseURL);
		Log.d("inObject:", inObject.toString());
		
		mUIHandler = inUIHandler;
		mParseURL = inParseURL;
		mJSONObject = inObject;
		mParser = inParser;
		miMessageType = iniMessageType;
	}
	
	public CVParseThread(Handler inUIHandler, String inParseURL, String inMessageId, int inId, CVGenericParser inParser)
	{
		mUIHandler = inUIHandler;
		mParseURL = inParseURL;
		mMessageId = inMessageId;
		miId = inId;
		mParser = inParser;
	}	
	
	public static final int ksmiDataError = 98;
	public static final int ksmiDataLoaded = 99;
	
	public void run()
	{		
		Message Msg = new Message();

		try 
		{
			
			if (mMessageId == null && miId <= -1)
			{
				mParser.parseJSON(mParseURL, mJSONObject);
			}
			else
			{
				mParser.parseJSON(mParseURL, mMessageId, miId);
			}

			// A message type of 0 means none was given, so 0 itself can never be reported.
			if (miMessageType != 0)
			{
				Msg.what = miMessageType;
			}
			else
			{
				Msg.what = ksmiDataLoaded;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Msg.what = ksmiDataError;
		}

		if(mUIHandler != null)
		{	
			mUIHandler.sendMessage(Msg);
		}
	}

}
