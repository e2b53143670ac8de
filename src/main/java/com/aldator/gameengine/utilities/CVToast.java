/*
 * Posts text to the Handler as a TOAST_SHOW message carrying the string in obj; display is left to
 * the Handler.
 */
package com.aldator.gameengine.utilities;

import android.os.Handler;
import android.os.Message;

import com.aldator.game.CVGameConstants;

public class CVToast {
	Handler mHandler;

	public CVToast(Handler handler) {
		mHandler = handler;
	}
	
	public void show(String data) {
		Message msg = mHandler.obtainMessage(CVGameConstants.MessageVerb.TOAST_SHOW);
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
}
