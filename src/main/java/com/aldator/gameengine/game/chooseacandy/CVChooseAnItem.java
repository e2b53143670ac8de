/*
 * Forwards item-selection dialog requests to a Handler: showing a list of items for a grid cell
 * with its x, y, z position, hiding the dialog and setting the panel icon. Each call only posts a
 * message, so the dialog itself changes later on the Handler's thread.
 */
package com.aldator.gameengine.game.chooseacandy;

import android.os.Handler;

import com.aldator.game.CVGameConstants;
import com.aldator.game.dto.CVFarmItemSelectDialogData;
import com.aldator.gameengine.utilities.CVUtilities;

public class CVChooseAnItem {
	
	private static final String TAG =  CVChooseAnItem.class.getSimpleName();
		
	private Handler mHandler;
	
	public CVChooseAnItem(Handler handler){
		mHandler = handler;
	}
	
 
	/**
	 * Posts exactly the same message and payload as showItemsListForType, so both end in the same
	 * dialog.
	 */
	public void showListForID(CVBasicVirtualItem[] items, String cellIdentifier, int x, int y, int z) {
		mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.FARM_ITEM_SELECTION_DIALOG_SHOW, 
				new CVFarmItemSelectDialogData(items, cellIdentifier, x, y, z)));
	}

	public void showItemsListForType(CVBasicVirtualItem[] items, String cellIdentifier, int x,  int y, int z){
		mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.FARM_ITEM_SELECTION_DIALOG_SHOW, new CVFarmItemSelectDialogData(items, cellIdentifier, x, y, z)));
	}
	
	
	public void hide() {
		mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.FARM_ITEM_SELECTION_DIALOG_HIDE));
	}

	/**
	 * When texture is true, textureName is ignored and the icon name is built from filePrefix by
	 * CVUtilities.getIconImageName; otherwise textureName is sent unchanged.
	 */
	public void setPanelIcon(String textureName, boolean texture, String filePrefix) {
		String imgName = textureName;
		if (texture) {
			imgName = CVUtilities.getIconImageName(filePrefix);
		}
		mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.FARM_ITEM_SELECTION_DIALOG_SET_PANEL_ICON, imgName));
	}

	public native static void setStatus(int status);
	public native static void setSelectedItem(int item);
}
