/*
 * Plain data holder for one item in the item selection list: costs, prices, XP, timing, product
 * link, texture and unlock level, all public mutable fields. It is filled either field by field
 * after the empty constructor or in one call through the full constructor, and toString prints
 * every field for logging.
 */
package com.aldator.gameengine.game.chooseacandy;

/**
 * This class will hold the attributes required to choose_an_item list
 */
public class CVBasicVirtualItem {

	public int mID;
	public  int mType;
	public  String mName;

	public  int mCostGold;
	public  int mCostMilk;
	public  int mSellingPrice;
	public  int mGainedXP;
	public  int mProductPrice;

 

	public  int mBuildTime;//candy creation time

	public  int mTime;

	public  int mWitheringTime;//withering time
 
	public  int mProductID;

	public  String mTextureName;
	public  int mUnlockLevel;

	public  int mEarnedXP;
	public  int mEarnedGold;

	public  CVBasicVirtualItem()
	{
	}

	/**
	 * Arguments are positional and mostly int, so a swapped pair compiles without error; the order
	 * matches the field declarations above.
	 */
	public  CVBasicVirtualItem(int id, int type,String name, 
		 int costGold, int costMilk, int sellingPrice,int gainedXP, int productPrice, 
		 int buildTime,int time, int witheringTime,
		 int productID, String textureName,
		 int unlockLevel, int earnedXP, int earnedGold) 
	{
		mID = id; 
		mType = type;
		mName = name;
		mCostGold = costGold;
		mCostMilk = costMilk;
		mSellingPrice = sellingPrice;
		mGainedXP = gainedXP; 
		mProductPrice = productPrice;
		mBuildTime = buildTime; 
		mTime = time; 
		mWitheringTime = witheringTime;
		mProductID = productID;
		mTextureName = textureName;
		mUnlockLevel = unlockLevel;
		mEarnedXP = earnedXP;
		mEarnedGold = earnedGold;
	}

	 
	
	@Override
	public String toString() {
		// Prints fields in declaration order with %d for ints and %s for the two strings; a null
		// name or texture prints as "null".
		return String
				.format("CVBasicVirtualItem{mID: %d, mType: %d, mName: %s, mCostGold: %d, mCostMilk: %d, mSellingPrice: %d, mGainedXP: %d, mProductPrice: %d, mBuildTime: %d, mTime: %d, mWitheringTime: %d, mProductID: %d, mTextureName: %s, mUnlockLevel: %d, mEarnedXP: %d, mEarnedGold: %d}",
						mID, mType, mName, mCostGold, mCostMilk,
						mSellingPrice, mGainedXP, mProductPrice, mBuildTime,
						mTime, mWitheringTime, mProductID, mTextureName,
						mUnlockLevel, mEarnedXP, mEarnedGold);
	}

}
