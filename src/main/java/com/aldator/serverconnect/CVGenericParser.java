/*
 * The contract for parsers that CVParseThread runs: one form takes a URL and a JSON body, the
 * other a URL, a message ID and a numeric id.
 */
package com.aldator.serverconnect;

import org.json.JSONException;
import org.json.JSONObject;

public interface CVGenericParser
{	
	public boolean parseJSON(String inURL, JSONObject inObject) throws JSONException;
	public boolean parseJSON(String inURL, String messageId, int id) throws JSONException;
	
	public static final int ksmiRefreshFailure = 11;
	public static final int ksmiRefreshSuccess = 12;
}
