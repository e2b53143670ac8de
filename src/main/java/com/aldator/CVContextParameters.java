package com.aldator;

import android.content.Context;

/**
 * 
 * 
 * This class has the context, device parameters like userName, deviceId,
 * userAgent and view parameters.
 * 
 */
public class CVContextParameters {
	/**
	 * Id of the device.
	 */
	public String deviceId;
	/**
	 * Name of the user.
	 */
	public String userName;
	/**
	 * If true it is a new user playing the game.
	 */
	public boolean newUser;

	/** Context of application. */
	public Context context;
	/** User agent string of the device. */
	public String userAgent;
	/** Height of the view. */
	public int viewHeight;
	/** Width of the view. */
	public int viewWidth;
	/** Game height. */
	public int gameHeight;
	/** Game width. */
	public int gameWidth;
	/** scaling ratio of view with respect to game size. */
	public float viewScaleY;
	/** scaling ratio of view with respect to game size. */
	public float viewScaleX;
}
