/*
 * Passes each message unchanged to android.util.Log.v under the caller's tag.
 */
package com.aldator.utils;

import android.util.Log;

/**
 * Verbose logging of the game.
 */
public final class CVLog {
	private CVLog() {
	}

	public static void v(final String tag, final String msg) {
		Log.v(tag, msg);
	}
}
