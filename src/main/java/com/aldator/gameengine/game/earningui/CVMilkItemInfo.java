package com.aldator.gameengine.game.earningui;

/**
 * Contains information about each milk item coming from native code
 */

public class CVMilkItemInfo
{
	/**
	 * Item ID
	 */
	public int miID;

	/**
	 * How much milk the item will give to the user
	 */
	public int miMilkCount;

	/**
	 * Product code
	 */
	public String mProductCode;
	
	/**
	 * The item's cost
	 */
        public String mfCost;
}
