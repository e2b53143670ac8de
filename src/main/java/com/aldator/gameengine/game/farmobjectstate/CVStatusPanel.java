/*
 * Forwards status-panel updates for a farm object to a Handler, converting raw values into display
 * strings first. One CVStatusPanelData instance, created in the constructor, is rewritten by every
 * setter and sent as the object of each message, so all messages share it and a later call changes
 * what an earlier message points to. setStatus fills every field from a CVStatusPanelNativeData,
 * while updateStatusPanel and updateProtectionTime change only the timing and count fields. Each
 * non-native method catches any exception and prints it, so a failure skips the message instead of
 * reaching the caller.
 */
package com.aldator.gameengine.game.farmobjectstate;

import android.content.Context;
import android.os.Handler;

import com.aldator.R;
import com.aldator.game.CVGameConstants;
import com.aldator.game.dto.CVCG;
import com.aldator.game.dto.CVStatusPanelData;
import com.aldator.gameengine.utilities.CVUtilities;
import com.aldator.utils.CVLog;

public class CVStatusPanel {
    private final static String TAG = CVStatusPanel.class.getSimpleName();

    private Handler mHandler;
    private Context mCtx;
    /**
     * Last use-milk count applied; it starts at 0 and lets updateStatusPanel reformat the text
     * only when the count changes.
     */
    private int mPrevUseMilkCount;
    private CVStatusPanelData mData;
    
    String mMilkCountText;
    
    public CVStatusPanel(Context context, Handler handler){
        mCtx = context;
        mHandler = handler;
        mData = new CVStatusPanelData();
    }

    public void setStatus(CVStatusPanelNativeData data){
        try{
            CVLog.v(TAG, "setStatus()"+ data);

            // The time text is the formatted remaining time followed directly by the localized
            // suffix.
            mData.timeRemaining = CVUtilities.getTimeInString(mCtx, data.remainingTime) + mCtx.getString(R.string.SL_TIME_REMAINING);
            mData.productName = data.productName;
            // data.status names a string resource; an unknown name throws, the catch below absorbs
            // it, and no message is sent.
            mData.status = mCtx.getString(mCtx.getResources().getIdentifier(data.status, "string", mCtx.getPackageName()));
            mData.productIcon = CVUtilities.getProductIcon(data.fileName, data.productIconType, mCtx);
            mData.position = CVCG.CGRect.CGRectMake(data.rectX, data.rectY, data.rectWidth, data.rectHeight);
            mData.remainingTime = data.remainingTime;
            mData.completionTime = data.completionTime;
            mData.useMilkButtonEnabled = data.useMilkButtonEnabled;
            mData.useMilkCountTextAlpha = data.useMilkCountTextAlpha;
            mData.buyProtectionButtonEnabled = data.buyProtectionButtonEnabled;
            mData.buyMilkButtonEnabled = data.buyMilkButtonEnabled;
            
            mData.timeRemaining = CVUtilities.getTimeInString(mCtx, data.remainingTime) + mCtx.getString(R.string.SL_TIME_REMAINING);
            
            // A zero count shows as empty text, and any other count is zero-padded to two digits,
            // e.g. 7 becomes "07" while 123 stays "123".
            if(data.useMilkCount == 0){
                mData.useMilkCountText = "";
            }else{
                mData.useMilkCountText = String.format("%02d", data.useMilkCount);
            }

            mPrevUseMilkCount = data.useMilkCount;
            
            CVLog.v(TAG, "data >>>>:"+ mData);

            mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.STATUS_PANEL_SET_STATUS, mData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStatusPanel(int remainingTime, int completionTime, int useMilkCount){
        try{
            CVLog.v(TAG, "updateStatusPanel()");
            
            try{
                CVLog.v(TAG, "--------- useMilkCount: " + useMilkCount);
            }catch (Exception e) {
                e.printStackTrace();
            }
            
            mData.timeRemaining = CVUtilities.getTimeInString(mCtx, remainingTime) + mCtx.getString(R.string.SL_TIME_REMAINING);
            mData.remainingTime = remainingTime;
            mData.completionTime = completionTime;
            // Here a change to 0 formats as "00" rather than as the empty text setStatus uses.
            if(useMilkCount != mPrevUseMilkCount)
            {
                mData.useMilkCountText = String.format("%02d", useMilkCount);
                mPrevUseMilkCount = useMilkCount;
            }            
            mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.STATUS_PANEL_UPDATE_STATUS_PANEL, mData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProtectionStatus(boolean hideProtectionBar, String protectionItemTitle, String protectionItemSubstring){
        try{
            mData.hideProtectionBar = hideProtectionBar;
            mData.protectionItemTitle = protectionItemTitle;
            mData.protectionItemSubstring = protectionItemSubstring;
            // Only the protection fields change; the timing and count fields keep their last
            // values.
            mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.STATUS_PANEL_SET_PROTECTION_STATUS, mData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateProtectionTime(int remainingTime, int completionTime){
        try{

            mData.timeRemaining = CVUtilities.getTimeInString(mCtx, remainingTime) + mCtx.getString(R.string.SL_TIME_REMAINING);
            mData.remainingTime = remainingTime;
            mData.completionTime = completionTime;

            mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.STATUS_PANEL_UPDATE_PROTECTION_TIME, mData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide(){
        try{
            mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.STATUS_PANEL_HIDE));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void show(){
        try{
            mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.STATUS_PANEL_SHOW));
        }catch (Exception e) {
                e.printStackTrace();
        }
    }

    public static native void setButtonStatus(int button);
    public static native void setDialogHidden(boolean hidden);

}
