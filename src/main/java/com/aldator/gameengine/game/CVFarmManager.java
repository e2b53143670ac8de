/*
 * Exposes two static native calls, one setting a dialog-hidden flag and one returning an int
 * objective.
 */
package com.aldator.gameengine.game;

public class CVFarmManager {
	
	public native static void setDialogHidden(boolean isHidden);
	
	public native static int getFarmObjective();
}
