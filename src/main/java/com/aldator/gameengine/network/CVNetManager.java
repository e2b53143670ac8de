/*
 * Starts POST jobs for native game code and routes each job's result back to it through native
 * setters. Each postRequest checks that the URL parses, then runs a CVHttpTask with this object as
 * callback, no Handler and a timeout value of 24000. callback passes the reply text for COMPLETE
 * jobs and only the status code otherwise.
 */
package com.aldator.gameengine.network;

import android.os.Handler;
import android.util.Log;

import com.aldator.CVObjectRegistry;
import com.aldator.game.CVGameConstants;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class CVNetManager  implements CVHttpTask.HttpCallback {
	private static final String TAG = CVNetManager.class.getSimpleName();
	private Handler mHandler;
	
	public CVNetManager(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Returns 0 once the task is started and -1 when url does not parse; network failures arrive
	 * later through callback.
	 */
	public int postRequest(int jobId, String url, String data) {
		int ret = 0;
		try {
			// validates the URL
			new URI(url);
			// With a null Handler, CVHttpTask posts no error message, so failures reach native
			// code only as a status.
			CVHttpTask task = new CVHttpTask(jobId, this, CVObjectRegistry.contextParams.userAgent, null, 24000, CVGameConstants.MessageVerb.GLOBAL_SHOW_ERROR_DIALOG);
			task.execute(new CVHttpTask.HttpRequest(CVHttpTask.HttpRequest.METHOD_POST, url, data));
		} catch (URISyntaxException e) {
			Log.e(TAG, "Invalid URI", e);
			ret = -1;
		}

		return ret;
	}

	/**
	 * The body is key followed by the URL-encoded value, e.g. key "name=" and value "a b&c" give
	 * "name=a+b%26c". Returns 0 when started, and -1 for a bad URL or an encoding failure.
	 */
	public int postRequest(int jobId, String url, String key, String value) {
		int ret = -1;
		try {
			// validates the URL
			new URI(url);
			String data = key+ URLEncoder.encode(value, "UTF-8");
			CVHttpTask task = new CVHttpTask(jobId, this, CVObjectRegistry.contextParams.userAgent, null, 24000, CVGameConstants.MessageVerb.GLOBAL_SHOW_ERROR_DIALOG);
			task.execute(new CVHttpTask.HttpRequest(CVHttpTask.HttpRequest.METHOD_POST, url, data));
			ret = 0;
		} catch (URISyntaxException e) {
			Log.e(TAG, "Invalid URI", e);
			ret = -1;
		}catch (UnsupportedEncodingException e) {
		}

		return ret;
	}

	private static native void setData(int jobId, String data);
	private static native void setStatus(int jobId, int status);
	
	@Override
	public void callback(int jobId, CVHttpTask.HttpResponse response) {
		if (response.status == CVHttpTask.ResponseStatus.COMPLETE) {
			setData(jobId, response.response);
		} else {
			setStatus(jobId, response.status);
		}
	}
}
