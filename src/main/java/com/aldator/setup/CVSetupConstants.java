/*
 * Integer codes shared by the setup screens: dialog ids, minimum username and password lengths,
 * animation durations in the units their users expect, and the what codes for handler messages.
 */
package com.aldator.setup;

public class CVSetupConstants 
{
	/**
	 * CVSplashManager passes ksmMESSAGE_DIALOG to showDialog next to its own dialog id 0, so ids
	 * used in one activity must stay distinct.
	 */
	static final int ksmMESSAGE_DIALOG = 2;
	static final int ksmLOGOUT_DIALOG = 3;
	static final int ksmAVATAR_DIALOG = 1;
	static final int ksmMIN_USERNAME_CHARACTER = 2;
	static final int ksmMIN_PASSWORD_CHARACTER = 6;
	static final int ksmANIMATION_DURATION = 600;
	static final int ksmANIMATION_DURATION_SETTINGS = 200;

	//Handler Messages
	static final int ksmHANDLER_SHOW_LOGIN_SELECTION_BUTTONS = 1;
	/**
	 * Handler codes are matched against Message.what in a switch, so each value must be unique; 9
	 * and 12 are public for use outside this package.
	 */
	static final int ksmHANDLER_LOGIN_SUCCESS = 2;
	static final int ksmHANDLER_LOGIN_FAILED = 3;
	static final int ksmHANDLER_REGISTRATION_SUCCESS = 4;
	static final int ksmHANDLER_INVALID_USERNAME = 5;
	static final int ksmHANDLER_INVALID_PASSWORD = 6;
	static final int ksmHANDLER_USERNAME_EXISTS = 7;
	static final int ksmHANDLER_INTERNET_CONNECTION_REQUIRED = 8;
	public static final int ksmHANDLER_UPDATE_SPLASH = 9;
	static final int ksmHANDLER_ENTER_GAMESCREEN = 10;
	static final int ksmHANDLER_GAME_INFO_UPDATED = 11;
	public static final int ksmHANDLER_CLEAR_SPLASH = 12;
	static final int ksmHANDLER_SDCARD_NOTMOUNTED = 13;
	static final int ksmHANDLER_SDCARD_NOTENOUGHSPACE = 14;
	static final int ksmHANDLER_LOGOUT_UPDATED = 15;
	static final int ksmHANDLER_INTERNET_CONNECTION_LOST = 16;
}
