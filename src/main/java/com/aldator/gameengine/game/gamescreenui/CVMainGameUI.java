/*
 * Relays main game screen changes to a UI Handler as messages, mostly carrying control ids and
 * flags in arg1 and arg2 rather than objects. User statistics live in the shared CVObjectRegistry
 * stats objects. The name, level, XP, gold and milk setters write there and send a message with no
 * payload, and they send it only when a compared value differs, so repeated identical calls post
 * nothing. The friend flag chooses whether the friend's or the user's stats object is updated.
 */
package com.aldator.gameengine.game.gamescreenui;

import android.os.Handler;

import com.aldator.CVObjectRegistry;
import com.aldator.game.CVGameConstants;
import com.aldator.game.dto.CVUserStats;

/**
 * This is the main game UI
 */
public class CVMainGameUI {

    private final static String TAG = CVMainGameUI.class.getSimpleName();

    private Handler mUIHandler;

    public CVMainGameUI(Handler handler) {
        mUIHandler = handler;
    }
    
    public void bootstrap(){
        
    }

    /**
     * Passes the selected button id to native code
     */
    public static native void setSelectedButton(int id);

    /**
    *Sets the splash screen's image path
    */
    public void setSplash(final String path, boolean splashFromBundle){
        // A splash taken from the bundle needs no message; only other paths are sent, as the
        // message object.
        if(!splashFromBundle)
        {
            mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.SPLASH_UPDATE, path));
        }
    }

    /**
    *Clears the splash screen
    */
    public void clearSplash(){
        mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.SPLASH_CLEAR));
    }

    public void updateUserNameDialog(String username, int currentLevel, int currentXP, int maxXP, int minXP, boolean showFriendData){
        // Friend data goes to friendsUserStats and all other data to userStats; the message's arg1
        // then tells which, 1 or 0.
        if(showFriendData)
            updateUserNameDialog0(CVObjectRegistry.friendsUserStats, username, currentLevel, currentXP, maxXP, minXP, showFriendData);
        else
            updateUserNameDialog0(CVObjectRegistry.userStats, username, currentLevel, currentXP, maxXP, minXP, showFriendData);
    }

    /**
     * Only XP, level and username are compared, so new maxXP or minXP values alone send nothing
     * and are not stored.
     */
    private void updateUserNameDialog0(CVUserStats stats, String username, int currentLevel, int currentXP, int maxXP, int minXP, boolean showFriendData){
        //if data changed update UI
        if(stats.mCurrentXP != currentXP ||
           stats.mCurrentLevel != currentLevel ||
           stats.mUsername != username) {
            stats.mCurrentLevel = currentLevel;
            stats.mCurrentXP = currentXP;
            stats.mMaxXP = maxXP;
            stats.mMinXP = minXP;
            stats.mUsername = username;
            mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.GAME_CTRLS_UPDATE_USERNAME, (showFriendData ? 1 : 0), -1));
        }
    }
    
    public void activateUI(){
        
    }

    /**
    *Shows a control
    */
    public void show(int control){
        // The control id goes in arg1, and arg2 is set to -1.
        mUIHandler.sendMessage(mUIHandler.obtainMessage(20, control, -1));
    }

    /**
    *Hides a control
    */
    public void hide(int control){
        mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.GAME_CTRLS_HIDE, control, -1));
    }
    
    /**
     * Updates gold count in the UI
     */
    public void setGoldCount(int goldCount){
        // The new count is stored in the registry before the message, since the message itself
        // carries no value.
        if(CVObjectRegistry.userStats.mGoldCount != goldCount){
            CVObjectRegistry.userStats.mGoldCount = goldCount;
            mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.GAME_CTRLS_SET_GOLD_COUNT));
        }
    }

    /**
     * Updates milk count in the UI
     */
    public void setMilkCount(int milkCount){
        if(CVObjectRegistry.userStats.mMilkCount != milkCount){
            CVObjectRegistry.userStats.mMilkCount = milkCount;
            mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.GAME_CTRLS_SET_MILK_COUNT));
        }
    }
    
    /**
     * sets the image of the user's avatar
     */
    public void setAvatarImage(int iAvatar){
        mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.GAME_CTRLS_SET_AVATAR_IMG, iAvatar, -1));
    }
    
    public void canEnableButton(int buttonId, boolean bEnabled){
        // The flag is encoded as arg2: 1 for enabled, 0 for disabled.
        mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.GAME_CTRLS_ENABLE, buttonId, bEnabled ? 1: 0));
    }

    public void animateViewWithTag(int tag, boolean canHide){
        mUIHandler.sendMessage(mUIHandler.obtainMessage(CVGameConstants.MessageVerb.GAME_CTRLS_ANIMATE, tag, canHide ? 1: 0));
    }
}
