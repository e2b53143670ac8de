/*
 * Plain user stats. The gold and milk counts start at -1 rather than 0 until assigned.
 */
package com.aldator.game.dto;

public class CVUserStats
{
	public int mCurrentXP;
	public int mCurrentLevel;
    public int mMinXP;
    public int mMaxXP;
    public String mUsername;
    public int mGoldCount = -1;
    public int mMilkCount = -1;
}
