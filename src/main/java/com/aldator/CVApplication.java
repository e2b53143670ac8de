/*
 * Keeps one application-wide flag, false until set, that push handling reads to decide whether to
 * show a notification.
 */
package com.aldator;

import android.app.Application;

public class CVApplication extends Application {
	private boolean mbGameVisible = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void setGameVisiblityStatus(boolean visible) {
		mbGameVisible = visible;
	}

	public boolean isGameVisible() {
		return mbGameVisible;
	}

}
