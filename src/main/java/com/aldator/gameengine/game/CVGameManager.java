/*
 * Asks the UI handler to show a screen by sending the screen number as an empty message's what
 * code.
 */
package com.aldator.gameengine.game;

import android.os.Handler;

public class CVGameManager {
	
	private Handler mHandler;
	
	public CVGameManager(Handler handler){
		mHandler = handler;
	}
	
	public void showScreen(int screenNo){
		mHandler.sendEmptyMessage(screenNo);
	}
}
