/*
 * Turns game dialog requests into messages on a Handler supplied at construction. Each public
 * method packages its arguments and sends one message whose what code picks the dialog. Level-up
 * data travels as a CVLevelUP, the stolen-item text as a two-element string array, and
 * negative-item data as a CVNegativeItem kept in a field. That field is filled by
 * showNegativeDialogDialog and then changed in place by updateNegativeDialog, so the show call has
 * to come first.
 */
package com.aldator.gameengine.game.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.aldator.R;
import com.aldator.game.CVGameConstants;
import com.aldator.gameengine.utilities.CVUtilities;

/**
 * This class manages dialogs for the game via Handler
 */

public class CVDialogManager {

	Context mContext;
	Handler mHandler;
        /**
         * Set by showNegativeDialogDialog and null before it; updateNegativeDialog writes into
         * this same instance.
         */
        CVLevelUP.CVNegativeItem mNegativeItemObject;

	public CVDialogManager(Context context, Handler handler){
	    mContext = context;
	    mHandler = handler;
	}
	
	public void showDialog(int dialogType, String userName){
	    // Any other dialog type sends nothing.
	    if(dialogType == CVGameConstants.DialogConstant.SL_DIALOG_FRIEND_FARM_MODE){
	        mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.SHOW_GOOD_BAD_DIALOG, userName));
	    }
	}
	
	public void hide(){
	    Message msg = new Message();
	    msg.what = CVGameConstants.MessageVerb.HIDE_EXTENDED_DIALOG;
	    mHandler.sendMessage(msg);
	}

        public void showLevelUpDialog(int newMilk, int currentLevel, String items){
            CVLevelUP levelUPObject = new CVLevelUP(newMilk, currentLevel, items);
	    mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.SHOW_LEVELUP_DIALOG, levelUPObject));
        }

	public void showStolenDialog(int dialogType, String userName, String productName){
	    // Fills the description resource with the user and product names as format arguments, so
	    // the message body is then [description, userName].
	    String desc = mContext.getString(R.string.SL_DIALOG_STOLEN_DESC, new Object[] {userName, productName});
	    String[] body = {desc, userName};

	    mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.SHOW_STOLEN_DIALOG, body));
	}

        public void showNegativeDialogDialog(int dialogType,
                                             String tittle, String name,
                                             int useMilkCount, boolean canEnableUseMilkButton,
                                             String state, String imagePath) {
            mNegativeItemObject = new CVLevelUP.CVNegativeItem();
	    mNegativeItemObject.mTittle = tittle;
	    mNegativeItemObject.mName = name;
	    mNegativeItemObject.miUseMilkCount = useMilkCount;
	    mNegativeItemObject.mbCanEnableUseMilkButton = canEnableUseMilkButton;
	    // state is the name of a string resource, looked up at run time in this package; a name
	    // with no matching resource makes getString throw.
	    mNegativeItemObject.mState = mContext.getString(mContext.getResources().getIdentifier(state, "string", mContext.getPackageName()));
	    mNegativeItemObject.mImagePath = imagePath;
	    mNegativeItemObject.miProgress = 0;

	    mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.SHOW_NEGATIVEITEM_DIALOG, mNegativeItemObject));
        }
        
        public void updateNegativeDialog(int remainingTime, int maxTime) {
            mNegativeItemObject.mTimeRemainingText = CVUtilities.getTimeInString(mContext, remainingTime) + " " + mContext.getString(R.string.SL_TIME_REMAINING);
            // Progress is the elapsed share of maxTime as a whole percentage: remainingTime 30 of
            // maxTime 120 gives 100 - 25 = 75.
            mNegativeItemObject.miProgress = (int)(100 - (((float)remainingTime / maxTime) * 100));
	    // The message carries no object; the new text and progress sit in the instance already
	    // sent with SHOW_NEGATIVEITEM_DIALOG.
	    mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.UPDATE_NEGATIVEITEM_DIALOG));
        }

        public static class CVLevelUP{
            public long newMilk;
            public int currentLevel;
            public String items;

            /**
             * newMilk arrives as an int from showLevelUpDialog and is widened to long here.
             */
            CVLevelUP(long newMilk, int currentLevel, String items){
                this.newMilk = newMilk;
                this.currentLevel = currentLevel;
                this.items = items;
            }
            
            public static class CVNegativeItem {
                public String mTittle;
                public String mName;
                public String mState;
                public String mTimeRemainingText = "";
                public String mImagePath;
                public int miProgress;
                public int miUseMilkCount;
                public boolean mbCanEnableUseMilkButton;
            }
        }

        }
