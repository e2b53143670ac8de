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
	
	public CVParseThread(Handler inUIHandler, String inMatchURL, JSONObject inObject, CVGenericParser inParPage)
	{
		mUIHandler = inUIHandler;
		mParseURL = inMatchURL;
		mJSONObject = inObject;
		mParser = inParPage;
	}
	
	public CVParseThread(Handler inUIHandler, String inMatchURL, JSONObject inObject, CVGenericParser inParPage, int iniMessageType )
	{
		Log.d("inURL:", inMatchURL);
		Log.d("inObject:", inObject.toString());
		
		mUIHandler = inUIHandler;
		mParseURL = inMatchURL;
		mJSONObject = inObject;
		mParser = inParPage;
		miMessageType = iniMessageType;
	}
	
	public CVParseThread(Handler inUIHandler, String inMatchURL, String inMessageId, int inId, CVGenericParser inParPage)
	{
		mUIHandler = inUIHandler;
		mParseURL = inMatchURL;
		mMessageId = inMessageId;
		miId = inId;
		mParser = inParPage;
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

			if (miMessageType != 0)
			{
				Msg.what = miMessageType;
			}
			else
			{
				Msg.what = ksmiDataLoaded;
			}
		} 
		catch (Exception in) 
		{
			in.printStackTrace();
			Msg.what = ksmiDataError;
		}

		if(mUIHandler != null)
		{	
			mUIHandler.sendMessage(Msg);
		}
	}

}
