/*
 * Bridges push messages and the push token to the game: pushMessage unpacks a payload and hands
 * its fields to CVAppDelegate, while sendPushToken starts a CVParseThread given this object as
 * parser, and parseJSON posts a request built from preferences. The user id and fromRegistration
 * flag are read once, in the constructor, so later preference changes are not seen by an existing
 * instance.
 */
package com.aldator.c2dm;

import android.content.SharedPreferences;

import com.aldator.jni.CVAppDelegate;
import com.aldator.serverconnect.CVGenericParser;
import com.aldator.serverconnect.CVHttpPostConnect;
import com.aldator.serverconnect.CVParseThread;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMMessageHandler implements CVGenericParser{
	final int miMessageType = 117;
	SharedPreferences mPref;
	String mUserName;
	String TAG = "C2DMMessageHandler";
	boolean mbFromRegistration = true;
	public C2DMMessageHandler(SharedPreferences pref) {
		mPref = pref;
		mUserName = pref.getString("userid", "");
		mbFromRegistration =  pref.getBoolean("fromRegistration", true);
	}

	// Method to parse Push result.
	public void pushMessage(String response) {
		// Nothing happens when the pushnotification preference is false; it defaults to true.
		if(mPref.getBoolean("pushnotification", true)) {
			JSONObject pushObject = null;
			JSONObject messageJsonObject = null;
			int iActionId = 0;
			int iObjectId = 0;
			int iSubjectId = 0;
			String userName = "";
			int iToast = 0;
			String message = "";
			try {
				pushObject = new JSONObject(response);
				// A payload lacking aps or alert throws JSONException, which is printed, so
				// nothing is forwarded.
				messageJsonObject = pushObject.getJSONObject("aps");
				// Optional keys default to 0 or empty, so a payload with only aps.alert forwards
				// ids of 0.
				if(messageJsonObject.has("a")) {
					iActionId = messageJsonObject.getInt("a");
				}
				if(messageJsonObject.has("oID")) {
					iObjectId = messageJsonObject.getInt("oID");
				}
				if(messageJsonObject.has("soID")) {
					iSubjectId = messageJsonObject.getInt("soID");
				}
				if(messageJsonObject.has("uid")) {
					userName = messageJsonObject.getString("uid");
				}
				if(messageJsonObject.has("igd")) {
					iToast = messageJsonObject.getInt("igd");
				}
				Object messageObject = messageJsonObject.get("alert");

				// The alert is either an object carrying body, or a plain string.
				if(messageObject instanceof JSONObject) {
					messageJsonObject = (JSONObject)messageObject;
					message = messageJsonObject.getString("body");
				} else {
					message = (String) messageObject;
				}
				CVAppDelegate.pushMessage(message, userName, iActionId, iObjectId, iSubjectId,iToast);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



	// Method to send the push token to the server.
	public void sendPushToken(String token) {
		// The request takes PushToken from preferences, not from the token argument.
		CVParseThread parseThread = new CVParseThread(null, null,
				null,
				this);
		parseThread.start();
		
	}

	private JSONObject createRequestData() {
		JSONObject data = new JSONObject();
		try {
			data.put("Pwd", mPref.getString("Pwd", ""));
			data.put("PushToken", mPref.getString("PushToken", ""));
			// Avatar id is added only when fromRegistration was true, its default.
			if(mbFromRegistration) {
			data.put("AvatarImageID", mPref.getInt("avatar", 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public boolean parseJSON(String inURL, JSONObject inObject)
	throws JSONException {
		try {

			CVHttpPostConnect.sendRequestToServer(mUserName, miMessageType,
					createRequestData());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean parseJSON(String inURL, String object, int id)
			throws JSONException {
		return false;
	}

}
