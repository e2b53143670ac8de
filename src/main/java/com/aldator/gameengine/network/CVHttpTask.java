/*
 * Runs one HTTP POST off the UI thread and reports the outcome through an HttpCallback, keyed by
 * the caller's id. doInBackground builds a fresh client and request, then fills the shared
 * mResponse with reply text or an open stream. It moves the status from NONE through
 * RESPONSE_WAITING to COMPLETE or ERROR. On a caught failure setError maps the exception to a
 * final status, posts it to the optional Handler, calls the callback and cancels the task, so
 * onPostExecute reports only the success path. HttpRequest, HttpResponse and ResponseStatus are
 * the plain data passed between caller, task and callback.
 */
package com.aldator.gameengine.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.aldator.utils.CVUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**     
 * Task that runs a single HTTP POST request asynchronously.
 * 
 * An empty request list or more than one request is rejected.
 */
public class CVHttpTask extends AsyncTask<CVHttpTask.HttpRequest, Void, CVHttpTask.HttpResponse> {
	private static final String TAG = CVHttpTask.class.getSimpleName();
	/**
	 * Handed back unchanged to the callback so the caller can match the reply to its job.
	 */
	private int mId;
	private HttpCallback mCallback;
	private String mUserAgent;
	private Handler mHandler;
	private int mTimeout;
	/**
	 * Used as Message.what for the error message sent to mHandler; unused when mHandler is null.
	 */
	private int mErrorMsgWhat;
	/**
	 * Shared with setError, which reads its status to choose the final one, so it is created
	 * before the try block can throw into a catch.
	 */
	private HttpResponse mResponse;
	private Throwable mException;

	public CVHttpTask(int id, HttpCallback cb, String ua, Handler handler, int timeout, int errorWhat) {
		mId = id;
		mCallback = cb;
		mUserAgent = ua;
		mHandler = handler;
		mTimeout = timeout;
		mErrorMsgWhat = errorWhat;
	}

	@Override
	protected CVHttpTask.HttpResponse doInBackground(CVHttpTask.HttpRequest... params) {
		if (params == null || params.length == 0) {
			throw new IllegalArgumentException("request is empty");
		}
		if (params.length > 1) {
			throw new UnsupportedOperationException("multiple requests not supported");
		}

		HttpUriRequest httpRequest;
		CVHttpTask.HttpRequest request = params[0];
		HttpParams httpParams = CVHttpHelper.setConnectionParams(mTimeout);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		mResponse = new HttpResponse();
		InputStream respStream = null;
		try {
			URI uri = new URI(request.url);

			switch (request.method) {
			case CVHttpTask.HttpRequest.METHOD_POST: {
				HttpPost httpPost = new HttpPost(uri);
				// Host comes from the parsed URI and User-Agent from the constructor; both are
				// passed alongside the common CVHttpHelper.headers.
				String[][] extraHeaders = new String[][]{{"Host", uri.getHost()}, {"User-Agent", mUserAgent}};
				CVHttpHelper.setHeaders(httpPost, CVHttpHelper.headers, extraHeaders);
				httpPost.setEntity(request.entity);
				httpRequest = httpPost;
				break;
			}
			default:
				throw new UnsupportedOperationException("Only POST method is supported");
			}

			Log.i(TAG, "Sending request POST " + request.url);
			// If execute then throws, setError rewrites this status; a URI error raised before
			// this point leaves the status at NONE.
			mResponse.status = CVHttpTask.ResponseStatus.RESPONSE_WAITING;
			org.apache.http.HttpResponse response = httpClient.execute(httpRequest);
			// A reply without a body (e.g. 204) reads as empty.
			HttpEntity entity = response.getEntity();
			respStream = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
			// A reply other than 2xx is no data: the request ends as ERROR through setError.
			if (response.getStatusLine().getStatusCode() >= 300) {
				// Set before throwing because setError rewrites only RESPONSE_WAITING and network
				// exceptions, so a 404 reply keeps ERROR.
				mResponse.status = CVHttpTask.ResponseStatus.ERROR;
				throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
			}
			// Text replies are read fully here so the finally block can close the stream; binary
			// replies keep it open for the caller.
			if (request.isResponseBinary) {
				mResponse.respStream = respStream;
			} else {
				mResponse.response = CVUtils.getString(respStream);
			}
			mResponse.status = CVHttpTask.ResponseStatus.COMPLETE;
		} catch (ClientProtocolException e) {
			mException = e;
			setError();
			// cancel(false) marks the task cancelled without interrupting it, so AsyncTask calls
			// onCancelled instead of onPostExecute and the callback already made by setError is
			// not repeated.
			cancel(false);
		} catch (IOException e) {
			mException = e;
			setError();
			cancel(false);
		} catch (URISyntaxException e) {
			mException = e;
			setError();
			cancel(false);
		} finally {
			// binary responses hand the open stream (and the client's connection) to the caller
			if (!request.isResponseBinary && respStream != null)
				try {
					respStream.close();
				} catch (IOException e) {
				}
			// Each task owns its client, so text requests release its connections here.
			if (!request.isResponseBinary)
				httpClient.getConnectionManager().shutdown();
		}
		
		// On success AsyncTask passes this to onPostExecute on the UI thread; after cancel(false)
		// it is not delivered there.
		return mResponse;
	}

	@Override
	protected void onPostExecute(HttpResponse response) {
		if (response != null)
			mCallback.callback(mId, response);
	}

	private void setError() {
		Log.w(TAG, mException);
		if (mHandler != null)
			mHandler.sendMessage(mHandler.obtainMessage(mErrorMsgWhat, mException));
		
		
		// The request had gone out but no reply arrived, so the status becomes CANCELLED unless
		// the network check below refines it.
		if (mResponse.status == CVHttpTask.ResponseStatus.RESPONSE_WAITING) {
			mResponse.status = CVHttpTask.ResponseStatus.CANCELLED;
		}
		
		// A ConnectTimeoutException from execute turns RESPONSE_WAITING into CANCELLED and then
		// into NW_UNAVAILABLE.
		if (  (mResponse.status != CVHttpTask.ResponseStatus.COMPLETE) &&
			  ( (mException instanceof SocketTimeoutException) ||
				(mException instanceof ConnectTimeoutException) ||
				(mException instanceof SocketException) ||
				(mException instanceof UnknownHostException) ||
				(mException instanceof ConnectException)	  
			  ) 
			) {
			mResponse.status = CVHttpTask.ResponseStatus.NW_UNAVAILABLE;
		}
		
		// Runs on the background thread, unlike the success callback in onPostExecute.
		mCallback.callback(mId, mResponse);
	}

	/**
	 * Only METHOD_POST is accepted; METHOD_GET makes doInBackground throw
	 * UnsupportedOperationException.
	 */
	public static class HttpRequest {
		public static final int METHOD_GET = 0;
		public static final int METHOD_POST = 1;

		public String url;
		public int method;
		public HttpEntity entity;
		/**
		 * When true, the reply body is kept as an open stream instead of being read into a String;
		 * the default is false.
		 */
		public boolean isResponseBinary;
		
		/**
		 * @param meth
		 *            one of METHOD_*
		 * @param url
		 *            HTTP request URL
		 * @param data
		 *            request body.
		 */
		public HttpRequest(int meth, String url, String data) {
			method = meth;
			this.url = url;
			try {
				// If the encoding is unsupported, the stack trace is printed and entity stays
				// null.
				entity = new StringEntity(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static class HttpResponse {
		public String response;
		/**
		 * Set only for binary requests; response is set only for text ones.
		 */
		public InputStream respStream;
		public int status = CVHttpTask.ResponseStatus.NONE;

		@Override
		public String toString() {
			return String.format("HttpResponse{response: %s, status: %d}", response, status);
		}
	}

	/**
	 * Called once per task with the id given to the CVHttpTask constructor.
	 */
	public static interface HttpCallback {
		public void callback(int postId, CVHttpTask.HttpResponse r);
	}

	/**
	 * Int codes stored in HttpResponse.status and passed to callbacks.
	 */
	public static class ResponseStatus {
		public static final int NONE = 0;
		public static final int RESPONSE_WAITING = 1;
		public static final int CANCELLED = 2;
		public static final int COMPLETE = 3;
		public static final int ERROR = 4;
		public static final int NW_UNAVAILABLE = 5;
	}
}
