/*
 * Shows and hides the progress dialog by posting message codes to the Handler given at
 * construction, which acts on them on its own looper thread.
 */
package com.aldator.gameengine.game.activityindicator;

import android.os.Handler;

import com.aldator.game.CVGameConstants;

public class CVActivityIndicator 
{
	private Handler mHandler;
	
	public CVActivityIndicator(Handler handler)
	{
		this.mHandler = handler;
	}
	
	public void startActivityIndicator() {
		mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.SHOW_PROGRESS_DIALOG));
	}

	public void stopActivityIndicator() {
		
		mHandler.sendEmptyMessage(CVGameConstants.MessageVerb.HIDE_PROGRESS_DIALOG);
	}
}
