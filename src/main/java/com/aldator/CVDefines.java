/*
 * Groups compile-time build settings: a build label, an expiry timestamp string and three boolean
 * feature switches.
 */
package com.aldator;

public class CVDefines {
	public static final String BUILD_NO = "Build 11 Expires on 05-Nov-21";
	public static final boolean RESTART_ON_HOME = false;
	public static final boolean POST_DATA_SAMPLES = true;
	public static final boolean SYNC_UPDATE_RENDER = true;
	// Build Specific parameters.
	public static final String EXPIRY_DATE = "2021-11-05 00:00:00.000";
}
