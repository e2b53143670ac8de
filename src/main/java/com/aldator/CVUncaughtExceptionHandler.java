/*
 * Logs any uncaught throwable with its thread id and name; when it is a runtime exception whose
 * root cause is an unknown host, that root cause is also sent to the given handler as a global
 * error-dialog message.
 */
package com.aldator;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.aldator.game.CVGameConstants;

import java.net.UnknownHostException;

public class CVUncaughtExceptionHandler 
implements Thread.UncaughtExceptionHandler{
	private static final String TAG = CVUncaughtExceptionHandler.class.getSimpleName();
	/** Activity. */
	private Context mCtx;
	private Handler mHandler;

	public CVUncaughtExceptionHandler(Context ctx, Handler handler)
	{
		mCtx = ctx;
		mHandler = handler;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		Log.e(TAG, "UncaughtException in thread: "+thread.getId()+thread.getName(), ex);
		if( ex instanceof RuntimeException )
		{
			// Find the root cause.
			while(ex.getCause() != null){
				ex = ex.getCause(); 
			}
			// Other root causes are only logged.
			if(ex instanceof UnknownHostException){
				mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.GLOBAL_SHOW_ERROR_DIALOG, ex));
			}
		}
	}

}
