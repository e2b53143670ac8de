package com.aldator.gameengine.utilities;

import android.os.Handler;
import android.os.Message;

public class CVToast {
	Handler mHandler;

	public CVToast(Handler handler) {
		mHandler = handler;
	}
	
	public void show(String data) {
		// Message 73 carries the toast text as its obj.
		Message msg = mHandler.obtainMessage(73);
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
}
