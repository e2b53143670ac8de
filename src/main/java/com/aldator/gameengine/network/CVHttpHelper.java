/*
 * Gives the game's HTTP requests their timeout parameters and headers through static helpers, with
 * no state of their own beyond the default header table.
 */
package com.aldator.gameengine.network;

import org.apache.http.HttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Connection settings and headers shared by the game's HTTP requests.
 */
public final class CVHttpHelper {
	/**
	 * Default headers of every request, as {name, value} pairs.
	 */
	public static String[][] headers = new String[0][];

	private CVHttpHelper() {
	}

	/**
	 * New parameters with both the connection and the socket timeout set to timeoutMs.
	 */
	public static HttpParams setConnectionParams(final int timeoutMs) {
		// A fresh params object is made on each call, so callers never share settings.
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutMs);
		HttpConnectionParams.setSoTimeout(params, timeoutMs);
		return params;
	}

	/**
	 * Sets the default headers, then the extra ones, which replace defaults of the same name.
	 * Pairs with a null value are skipped.
	 */
	public static void setHeaders(final HttpMessage request, final String[][] defaults,
			final String[][] extras) {
		// Both lists must be non-null, and each pair needs two entries. A null value in extras
		// does not remove a default: with defaults {{"Accept","a"}} and extras {{"Accept",null}},
		// Accept stays "a".
		for (String[][] list : new String[][][] { defaults, extras }) {
			for (String[] header : list) {
				if (header[1] != null) {
					request.setHeader(header[0], header[1]);
				}
			}
		}
	}
}
