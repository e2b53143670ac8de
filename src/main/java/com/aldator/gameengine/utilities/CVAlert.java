/*
 * Builds a localized alert from string-resource names and hands it to a Handler as three kinds of
 * messages. init resolves the title, message and cancel label, addButtonWithTitle adds one button
 * label, and show requests display. All three post to the same Handler, so the messages arrive in
 * the order they are called.
 */
package com.aldator.gameengine.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.aldator.game.CVGameConstants;
import com.aldator.game.dto.CVAlertData;
import com.aldator.utils.CVLog;

public class CVAlert {
	private static final String TAG = CVAlert.class.getSimpleName();
	private Handler mHandler;
	private Context mCtx;
	private Resources mResources;
	private String mPackageName;

	public CVAlert(Context ctx, Handler handler) {
		mCtx = ctx;
		mHandler = handler;
		mResources = mCtx.getResources();
		mPackageName = mCtx.getPackageName();
	}
	
	/**
	 * Each key is looked up as a string resource name in this app's package; when getIdentifier
	 * returns 0, the key text itself is used. The message is then a format string with keyData as
	 * its one argument, e.g. "Need %s gold" and "50" give "Need 50 gold".
	 */
	public void init(String titlekey, String msgKey, String cancelButtonLabelKey, String keyData) {
		CVLog.v(TAG, "init(): "+titlekey + " : "+msgKey +" : "+cancelButtonLabelKey+" : "+keyData);

		CVAlertData alertData = new CVAlertData();
		int strId = 0;
		
		strId = mResources.getIdentifier(titlekey, "string", mPackageName);
		alertData.title = strId != 0 ?  mCtx.getString(strId) : titlekey;
		
		strId = mResources.getIdentifier(msgKey, "string", mPackageName);
		String message = strId != 0 ?  mCtx.getString(strId) : msgKey;
		alertData.message = String.format(message, keyData);
		
		strId = mResources.getIdentifier(cancelButtonLabelKey, "string", mPackageName);
		alertData.cancelBtnLabel = strId != 0 ?  mCtx.getString(strId) : cancelButtonLabelKey;
		
		mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.ALERT_INIT, alertData));
	}
	
	/**
	 * Uses the same resource-or-key lookup as init and posts the label as the obj of an
	 * ALERT_ADD_BTN message.
	 */
	public void addButtonWithTitle(String msgKey) {
		CVLog.v(TAG, "addButtonWithTitle(): "+msgKey);
		int strId = 0;
		String msg;
		
		strId = mResources.getIdentifier(msgKey, "string", mPackageName);
		msg = strId != 0 ?  mCtx.getString(strId) : msgKey;
		mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.ALERT_ADD_BTN, msg));
	}
	
	public void show() {
		mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.ALERT_SHOW));
	}

	public static native void setButtonPressed(int button);
}
