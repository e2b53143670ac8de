package com.aldator.gameengine.game.activityindicator;

import android.os.Handler;
import android.os.Message;

/**
 * Posts message 101 for start and 102 for stop to the handler, which decides what they do.
 */
public class CVActivityIndicator 
{
	private Handler mHandler;
	
	public CVActivityIndicator(Handler handler)
	{
		this.mHandler = handler;
	}
	
	public void startActivityIndicator() {
		Message message = mHandler.obtainMessage(101);
		mHandler.sendMessage(message);
	}

	public void stopActivityIndicator() {
		
		mHandler.sendEmptyMessage(102);
	}
}
