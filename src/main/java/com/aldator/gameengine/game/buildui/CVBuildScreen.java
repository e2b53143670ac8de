/*
 * Gives the build screen a way to post UI messages to a Handler and to check whether the tutorial
 * should block a request. bootstrap must be called before enableButton, isTutorialRunning or
 * showAlert, because all three use the stored Handler or Context.
 */
package com.aldator.gameengine.game.buildui;

import android.content.Context;
import android.os.Handler;

import com.aldator.R;
import com.aldator.game.CVGameConstants;
import com.aldator.game.dto.CVAlertData;
import com.aldator.gameengine.game.CVFarmManager;

public class CVBuildScreen 
{
	private Handler mHandler;
	
	private Context mCtx;
	
	public CVBuildScreen()
	{
		
	}
	
	public void bootstrap(Handler handler, Context context) 
	{
		mHandler = handler;
		mCtx = context;
	}
	
	public void enableButton(boolean isEnable, int buttonIndex)
	{
		// The second argument is the button index and the third is 0 to enable and 1 to disable.
		mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.BUILD_ENABLE_VIEW, buttonIndex, (isEnable ? 0 : 1)));
	}
	
	public boolean isTutorialRunning(int requestType)
	{
		// Only objectives 2 to 28 can block. Requests other than 3 are blocked below 12, and
		// requests other than 3 and 4 from 12 to 28; requests 3 and 4 are blocked from 12 to 21.
		// E.g. request 4 at objective 15 shows the shop alert and returns true, request 4 at 25
		// returns false.
		boolean returnValue = false;

		int objective = CVFarmManager.getFarmObjective();
		if(objective > 1 && objective < 29){
			if((requestType != 3 && objective < 12)
					|| (requestType != 3 && requestType != 4 && objective >= 12 && objective < 29)){
				// Request 21 gets the redesign message; every other blocked request gets the shop
				// message.
				showAlert(requestType == 21 ? R.string.TUTOR_COMPLETE_REDESIGN : R.string.TUTOR_COMPLETE_SHOP);
				returnValue = true;
			}else if((requestType == 4 || requestType == 3) && objective >= 12 && objective < 22){
				showAlert(R.string.TUTOR_COMPLETE_SHOP);
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	void showAlert(int message)
	{
		CVAlertData data = new CVAlertData();
		data.title = mCtx.getString(R.string.SL_HEADER_SORRY);
		data.message = mCtx.getString(message);
		data.cancelBtnLabel = mCtx.getString(R.string.SL_STRING_OK);

		
		// The alert has only a cancel label, so it shows a single OK button.
		mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.ALERT_SHOW, data));
	}
	
	//native calls

	public native static CVVirtualItemInfo[] getVirtualItems(int filterType);
	public native static void setBuildScreenStatus(int status);
	public native static void setSelectedVirtualItem(int virtualItemID);
	public native static void processTutorial();
	
}
