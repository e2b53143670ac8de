/*
 * Holds an array of virtual items, a cell identifier and three ints in public fields, all set once
 * by the constructor.
 */
package com.aldator.game.dto;

import com.aldator.gameengine.game.chooseacandy.CVBasicVirtualItem;

public class CVFarmItemSelectDialogData
{
	public CVBasicVirtualItem[] mCandyListData;
	public String mCellIdentifier;
    public int mX;
    public int mY;
    public int mDiag;

	public CVFarmItemSelectDialogData(CVBasicVirtualItem[] pCandyListData, String pCellIdentifier, int x, int y, int diag)
	{
		// Only the reference is stored, so later changes the caller makes to the array show here.
		mCandyListData = pCandyListData;
		mCellIdentifier = pCellIdentifier;
        mX = x;
        mY = y;
        mDiag = diag;
	}
}
