package com.aldator.gameengine.game.earningui;

/**
 * Contains methods to edit controls of the store UI
 */

public class CVEarningView
{
	/**
	 * Gets the list of milk items from native code
	 */
	public static native CVMilkItemInfo[] getMilkStoreItems();
	
	/**
	 * Updates the purchased milk amount
	 */
	public static native void updatePurchasedMilk(int milkCount);
	
	/**
	 * Passes a status value to native code
	 */
	public static native void updateStatus(int status);

        /**
         * Sends earning analytics to native code
         */
        public static native void sendEarningAnalytics(int sourceID, int milkSource, String param);
}
