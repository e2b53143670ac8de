package com.aldator.gameengine.game.buildui;

/**
 * This class will hold the attributes required on build mode
 */
public class CVVirtualItemInfo {

	
	public int mID;
	public int mProductID;
	public int mType;
	public String mTextureName;
	public String mName;
	public int mCostGold;
	public int mCostMilk;
	
	public int mGainedXp;
	
	//building info
	public boolean mIsMaxCountReached;
	public int mItemCount;
	public boolean mIsPurchased;
	public int mCurrentItemCount;
	
	//locking related information
	public boolean isLocked;
	public String mLockedDesc;
	public String[] mLockedDescParams;
	public int mUnlockLevel;
	
	public boolean canPurchaseUsingGold;
	
	/**
	 * Every field is public and keeps its Java default until set by the caller.
	 */
	public CVVirtualItemInfo(){
		
	}
}
