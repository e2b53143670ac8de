/*
 * Turns messages posted from game code into work on a CVGameActivity's views and dialogs: showing,
 * hiding, enabling and animating controls, filling progress bars, building alerts, toasts and
 * error dialogs, and launching other activities. Each message's what picks a case, and arg1, arg2
 * and obj carry the control id, flag or payload that case expects. Some cases share state kept
 * here, so their order matters: ALERT_INIT, ALERT_ADD_BTN and ALERT_SHOW build one alert through
 * mAlertData, and the fatal error dialog is shown at most once through mFinish. A SHUTDOWN message
 * empties the queue and makes the handler ignore every later message.
 */
package com.aldator.game;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.game.dialog.CVAlertDialog;
import com.aldator.game.dialog.CVDialog;
import com.aldator.game.dto.CVAlertData;
import com.aldator.game.dto.CVFarmItemSelectDialogData;
import com.aldator.game.dto.CVStatusPanelData;
import com.aldator.game.dto.CVUserStats;
import com.aldator.gameengine.game.dialog.CVDialogManager;
import com.aldator.gameengine.utilities.CVAlert;
import com.aldator.utils.CVGeneralMethods;

import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public class CVGameActivityHandler extends Handler 
{
    private static final String TAG = CVGameActivityHandler.class.getSimpleName();
    
    /**
     * Set to null by SHUTDOWN; mStopProcessingMessages is set in the same step, so handleMessage
     * never reads it afterwards.
     */
    private CVGameActivity mActivity;
    /**
     * Written only by GAME_CTRLS_ANIMATE: true when the last animation hid its controls (arg2 ==
     * 1), false when it showed them.
     */
    private boolean mAnimated;

    /**
     * Alert contents from the last ALERT_INIT, later given an extra button label by ALERT_ADD_BTN
     * and read by ALERT_SHOW; until ALERT_INIT arrives it is null.
     */
    private CVAlertData mAlertData;
    /**
     * The alert last built by ALERT_SHOW; the shared button listener dismisses this instance.
     */
    private CVAlertDialog mAlertDialog;
    
    /**
     * Latches to true on the first GLOBAL_SHOW_ERROR_DIALOG, so later error messages do not stack
     * more dialogs over the one that ends the activity.
     */
    private boolean mFinish;
    /**
     * Once true, handleMessage returns without touching any view, which matters because mActivity
     * is null by then.
     */
    private boolean mStopProcessingMessages;

    /**
     * Package-private, so only classes in com.aldator.game can create the handler bound to an
     * activity.
     */
    CVGameActivityHandler(CVGameActivity activity)
    {
        mActivity = activity;
    }

    /**
     * Shared by the positive and the neutral button of ALERT_SHOW, so the reported index is the
     * only thing that tells the two apart.
     */
    private DialogInterface.OnClickListener mAlertDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            // 0 for the positive button, 1 for any other
            CVAlert.setButtonPressed(which == DialogInterface.BUTTON_POSITIVE ? 0 : 1);
            // Dismisses mAlertDialog rather than the dialog argument, so it relies on ALERT_SHOW
            // having stored the dialog that was clicked.
            mAlertDialog.dismiss();
        }
    };

    @Override
    public void handleMessage(Message iMessage)
    {
        // Guard set by SHUTDOWN; messages already dispatched after it are dropped here.
        if (!mStopProcessingMessages) {
            // Read once per message; the gold, milk and user-name cases take the player's own
            // figures from it.
            CVUserStats myUserStats = CVObjectRegistry.userStats;
            // Only IllegalArgumentException is caught for the whole switch; other exceptions
            // escape unless a case has its own catch.
            try
            {
                switch (iMessage.what)
                {
                // Shows the controls selected by arg1 in the same way SPLASH_CLEAR does, but
                // without leaving the splash screen.
                case 20:
                    mActivity.mGameScreenViews.changeVisibility(iMessage.arg1, View.VISIBLE);
                    break;
                case CVGameConstants.MessageVerb.TUTORIAL_DIALOG_SHOW_ARROW:
                    showArrowAnimation(iMessage.arg1);
                    break;

                case CVGameConstants.MessageVerb.TUTORIAL_DIALOG_HIDE_ARROW:
                    hideArrowAnimation(iMessage.arg1);
                    break;

                case CVGameConstants.MessageVerb.GAME_CTRLS_HIDE:
                    // Hiding the controls also hides the mood selection dialog for the same arg1.
                    mActivity.mGameScreenViews.changeVisibility(iMessage.arg1, View.INVISIBLE);
                    mActivity.hideMoodSelectionDialog(iMessage.arg1);
                    break;

                case CVGameConstants.MessageVerb.GAME_CTRLS_UPDATE_USERNAME:
                    // arg1 == 1 shows the friend's stats; any other value shows the player's own.
                    gameCtrlsUpdateUserName(iMessage.arg1 == 1 ? CVObjectRegistry.friendsUserStats : myUserStats, mActivity.mUserDetailsViews);
                    break;
                case CVGameConstants.MessageVerb.GAME_CTRLS_SET_AVATAR_IMG:
                    mActivity.setAvatarImage(iMessage.arg1);
                    break;
                case CVGameConstants.MessageVerb.GAME_CTRLS_SET_GOLD_COUNT:
                    // The count comes from the shared user stats, not from the message, so those
                    // stats must be updated before this is posted.
                    mActivity.mEconomyViews.goldCount.setText(String.valueOf(myUserStats.mGoldCount));
                    break;
                case CVGameConstants.MessageVerb.GAME_CTRLS_SET_MILK_COUNT:
                    mActivity.mEconomyViews.milkCount.setText(String.valueOf(myUserStats.mMilkCount));
                    break;
                case CVGameConstants.MessageVerb.GAME_CTRLS_ENABLE:
                    // arg2 == 1 enables the controls in arg1; any other value disables them.
                    mActivity.mGameScreenViews.enable(iMessage.arg1, iMessage.arg2 == 1 ? true : false);
                    break;
                case CVGameConstants.MessageVerb.GAME_CTRLS_ANIMATE:
                    // arg2 == 1 animates the controls to INVISIBLE, any other value to VISIBLE.
                    mActivity.mGameScreenViews.animate(iMessage.arg1, iMessage.arg2 == 1 ? View.INVISIBLE : View.VISIBLE);
                    mAnimated = iMessage.arg2 == 1 ? true : false;
                    break;
                case CVGameConstants.MessageVerb.FARM_ITEM_SELECTION_DIALOG_SHOW:
                    // Stored on the activity before showDialog, so the dialog built for that id
                    // can read the data.
                    mActivity.mFarmItemSelectDialogData = (CVFarmItemSelectDialogData) iMessage.obj;
                    mActivity.showDialog(CVGameConstants.ksmiDIALOG_FARM_ITEM_SELECTION);
                    break;
                case CVGameConstants.MessageVerb.FARM_ITEM_SELECTION_DIALOG_HIDE:
                    mActivity.dismissDialog(CVGameConstants.ksmiDIALOG_FARM_ITEM_SELECTION);
                    break;
                case CVGameConstants.MessageVerb.FARM_ITEM_SELECTION_DIALOG_SET_PANEL_ICON:
                    // Formats the image_base string with asset_base to get the folder the icon
                    // file is read from.
                    String assetPath = mActivity.getString(R.string.image_base, mActivity.getString(R.string.asset_base));
                    try
                    {
                        // obj is the icon file name; if the file is missing the stack trace is
                        // printed and the panel keeps its old image.
                        mActivity.mCVDialog.setFarmItemSelectionDialogPanelImage(CVGeneralMethods.getBitmapFromSDCARD(mActivity, assetPath, (String) iMessage.obj));
                    }
                    catch(FileNotFoundException excep)
                    {
                        excep.printStackTrace();
                    }
                    break;
                case CVGameConstants.MessageVerb.REDESIGN_VIEW_SHOW:
                    mActivity.mRedesignView.setVisibility(View.VISIBLE);
                    break;
                case CVGameConstants.MessageVerb.REDESIGN_ENABLE_BTN:
                    // obj must hold at least three flags, in the order delete, rotate, done.
                    boolean[] enables = (boolean[]) iMessage.obj;
                    mActivity.mRedesignViews.delete.setEnabled(enables[0]);
                    mActivity.mRedesignViews.rotate.setEnabled(enables[1]);
                    mActivity.mRedesignViews.done.setEnabled(enables[2]);
                    break;
                case CVGameConstants.MessageVerb.REDESIGN_VIEW_HIDE:
                    mActivity.mRedesignView.setVisibility(View.GONE);
                    break;

                case CVGameConstants.MessageVerb.STATUS_PANEL_SET_STATUS:
                    try
                    {
                        // Opens the progress dialog only when none exists or it is hidden, so
                        // repeated status messages refill the same dialog instead of opening new
                        // ones.
                        if (mActivity.mCVDialog == null || !mActivity.mCVDialog.isShowing())
                            mActivity.showDialog(CVGameConstants.ksmiDIALOG_FARM_ITEM_PROGRESS);
                        // Passes this handler to the dialog along with the panel data.
                        mActivity.mCVDialog.setFarmItemProgressDialogStatus((CVStatusPanelData) iMessage.obj, this);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case CVGameConstants.MessageVerb.STATUS_PANEL_UPDATE_STATUS_PANEL:
                    // Unlike SET_STATUS this neither opens the dialog nor catches errors, so it
                    // expects SET_STATUS or SHOW to have opened it first.
                    mActivity.mCVDialog.updateFarmItemProgressDialogStatus((CVStatusPanelData) iMessage.obj);
                    break;
                case CVGameConstants.MessageVerb.STATUS_PANEL_SHOW:
                    try
                    {
                        if (mActivity.mCVDialog == null || !mActivity.mCVDialog.isShowing())
                            mActivity.showDialog(CVGameConstants.ksmiDIALOG_FARM_ITEM_PROGRESS);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    break;
                case CVGameConstants.MessageVerb.STATUS_PANEL_HIDE:
                    mActivity.dismissDialog(CVGameConstants.ksmiDIALOG_FARM_ITEM_PROGRESS);
                    break;
                case CVGameConstants.MessageVerb.SHOW_GOOD_BAD_DIALOG:
                    // obj is one user name, kept in slot 0 for the dialog to read.
                    mActivity.mUserName[0] = (String) iMessage.obj;
                    mActivity.showDialog(CVGameConstants.ksmiDIALOG_GOODBAD);
                    break;
                case CVGameConstants.MessageVerb.HIDE_EXTENDED_DIALOG:
                    try
                    {
                        mActivity.mGCVDialog.dismiss();
                    }catch (Exception exe)
                    {
                        exe.printStackTrace();
                    }
                    break;
                case CVGameConstants.MessageVerb.SHOW_STOLEN_DIALOG:
                    // obj is an array of at least two names, copied into slots 0 and 1 before the
                    // dialog opens.
                    String [] userNames = (String[]) iMessage.obj;

                    mActivity.mUserName[0] = userNames[0];
                    mActivity.mUserName[1] = userNames[1];
                    mActivity.showDialog(CVGameConstants.ksmiDIALOG_STOLEN);
                    break;
                case CVGameConstants.MessageVerb.SHOW_LEVELUP_DIALOG:
                    try
                    {
                        // The level-up data is stored on the activity before showDialog, so the
                        // dialog reads it when created.
                        mActivity.mLevelup = (CVDialogManager.CVLevelUP) iMessage.obj;
                        mActivity.showDialog(CVGameConstants.ksmiDIALOG_LEVELUP);
                    } catch (Exception exce)
                    {
                        exce.printStackTrace();
                    }
                    break;
                case CVGameConstants.MessageVerb.SHOW_NEGATIVEITEM_DIALOG:
                    try
                    {
                        mActivity.mNegativeItem = (CVDialogManager.CVLevelUP.CVNegativeItem) iMessage.obj;
                        mActivity.showDialog(CVGameConstants.ksmiDIALOG_NEGATIVEITEM);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case CVGameConstants.MessageVerb.UPDATE_NEGATIVEITEM_DIALOG:
                    try
                    {
                        // Refreshes the open dialog from the item stored by the last
                        // SHOW_NEGATIVEITEM_DIALOG, not from this message's obj.
                        mActivity.mGCVDialog.updateNegativeDialog(mActivity.mNegativeItem);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case CVGameConstants.MessageVerb.FARM_CLICKED:
                    mActivity.mbFarmClicked = true;
                    break;
                case CVGameConstants.MessageVerb.ALERT_INIT:
                    Log.v(TAG, "MessageVerb.ALERT_INIT");
                    // Starts a new alert; the data replaces that of any earlier alert.
                    mAlertData = (CVAlertData)iMessage.obj;
                    break;
                case CVGameConstants.MessageVerb.ALERT_ADD_BTN:
                    Log.v(TAG, "MessageVerb.ALERT_ADD_BTN");
                    // Must come after ALERT_INIT, because it writes into mAlertData.
                    mAlertData.addButtonLabel = (String) iMessage.obj;
                    break;
                case CVGameConstants.MessageVerb.ALERT_SHOW:
                    {
                        Log.v(TAG, "MessageVerb.ALERT_SHOW");
                        // Plays the alert sound before the dialog is built.
                        CVObjectRegistry.getInstance().getSoundManager(mActivity.getApplicationContext()).play(mActivity.getApplicationContext(), R.raw.common_alert);
                        
                        // The cancel label goes on the positive button, so pressing it reports 0
                        // through the shared listener.
                        CVAlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                                .setTitle(mAlertData.title).setMessage(mAlertData.message)
                                .setPositiveButton(mAlertData.cancelBtnLabel, mAlertDialogListener);
                        // The second button is added only for a non-empty label; with no
                        // ALERT_ADD_BTN the alert has a single button.
                        if (false == TextUtils.isEmpty(mAlertData.addButtonLabel))
                            builder.setNeutralButton(mAlertData.addButtonLabel, mAlertDialogListener);
                        mAlertDialog = builder.create();
                        // Stored on the activity so HIDE_PROGRESS_DIALOG can show it again after
                        // the surface is recreated.
                        mActivity.mDialog = mAlertDialog; 
                        mAlertDialog.show();
                    }
                    break;
                case CVGameConstants.MessageVerb.TOAST_SHOW:
                    Toast.makeText(mActivity.getApplicationContext(), (String) iMessage.obj, Toast.LENGTH_SHORT).show();
                    break;
                   
                case CVGameConstants.MessageVerb.DOWNLOAD_PROGRESS_SHOW:
                    // Swaps the general progress layout for the download bar; arg1 is the total
                    // that later DOWNLOAD_PROGRESS_UPDATE values count towards.
                    mActivity.mProgressBarLayout.setVisibility(View.INVISIBLE);
                    mActivity.mDownloadProgressBarLayout.setVisibility(View.VISIBLE);
                    mActivity.mDownloadProgressBar.setMax(iMessage.arg1);
                    break;
                    
                case CVGameConstants.MessageVerb.DOWNLOAD_PROGRESS_UPDATE:
                    mActivity.mDownloadProgressBar.setProgress(iMessage.arg1);
                    break;
               
                case CVGameConstants.MessageVerb.OPEN_BUILD:
                    mActivity.launchBuildActivity();
                    break;
                case CVGameConstants.MessageVerb.OPEN_GETMILK:
                    mActivity.launchGetMilkActivity();
                    break;
                case CVGameConstants.MessageVerb.OPEN_SETTINGS:
                    mActivity.launchSettingsActivity();
                    break;
                case CVGameConstants.MessageVerb.OPEN_MYPARTY:
                    mActivity.launchMyPartyActivity();
                    break;
                case CVGameConstants.MessageVerb.OPEN_WALL:
                    mActivity.launchWallActivity();
                    break;
                case CVGameConstants.MessageVerb.SPLASH_UPDATE:
                    // obj is a file path, decoded into a bitmap and used as the splash background.
                    mActivity.mSplashScreenBackground.setBackgroundDrawable(
                            new BitmapDrawable(BitmapFactory.decodeFile((String)iMessage.obj)));
                    break;

                case CVGameConstants.MessageVerb.SPLASH_CLEAR:
                    // Leaves the splash screen first, then shows the controls selected by arg1.
                    mActivity.transitionToGameScreen();
                    mActivity.mGameScreenViews.changeVisibility(iMessage.arg1, View.VISIBLE);
                    break;
                case CVGameConstants.MessageVerb.SET_FRIEND:
                    mActivity.setFriends();
                    break;
                case CVGameConstants.MessageVerb.START_GETMILK:
                    mActivity.startEarningActivity();
                    break;
                case CVGameConstants.MessageVerb.TUTORIAL_DIALOG_SHOW:
                    mActivity.mTutorialStringKey = (String) iMessage.obj;
                    // Key and value are stored first so the dialog can be built from them now or
                    // after a delay.
                    mActivity.miTutorialValue = iMessage.arg1;
                    // wait for the continue button to go away before showing the tutorial
                    if (mActivity.mContinueButtonLayout != null && mActivity.mContinueButtonLayout.getVisibility() == View.VISIBLE)
                        mActivity.showTutorialDialog = true;
                    else
                        mActivity.showDialog(CVGameConstants.ksmiDIALOG_TUTORIAL);
                    break;
                case CVGameConstants.MessageVerb.TUTORIAL_SET_FONT:
                    // arg1 becomes a static font value on CVDialog, so it applies to tutorial
                    // dialogs built after this message.
                    CVDialog.ksmfTutorialFont = iMessage.arg1;
                    break;
                case CVGameConstants.MessageVerb.TUTORIAL_DIALOG_HIDE:
                    mActivity.dismissDialog(CVGameConstants.ksmiDIALOG_TUTORIAL);
                    break;
                case CVGameConstants.MessageVerb.SHOW_PROGRESS_DIALOG:
                    mActivity.mProgressBar.setVisibility(View.VISIBLE);
                    // Touches are ignored while the progress bar is visible; HIDE_PROGRESS_DIALOG
                    // turns them back on.
                    mActivity.mIgnoreTouch = true;
                    // A non-String or null obj keeps the previous title.
                    if (iMessage.obj instanceof String && iMessage.obj != null)
                        mActivity.mProgressDialogTitle = (String) iMessage.obj;
                    break;

                case CVGameConstants.MessageVerb.HIDE_PROGRESS_DIALOG:
                    mActivity.mProgressBar.setVisibility(View.INVISIBLE);
                    mActivity.mIgnoreTouch = false;
                    // re-show the dialogs hidden while loading
                    if(iMessage.arg1 == CVGameConstants.ksmiSURFACE_CREATED) {
                        if(mActivity.mDialog != null && mActivity.mbDialogVisible)
                        {
                            mActivity.mDialog.show(); 
                            mActivity.mbDialogVisible = false;
                        }
                        if(mActivity.mCVDialog != null && mActivity.mbCVDialogVisible)
                        {
                            mActivity.mCVDialog.show(); 
                            mActivity.mbCVDialogVisible = false;
                        }
                        if(mActivity.mGCVDialog != null && mActivity.mbGCVDialogVisible)
                        {
                            mActivity.mGCVDialog.show(); 
                            mActivity.mbGCVDialogVisible = false;
                        }
                    }
                    break;
                case CVGameConstants.MessageVerb.GLOBAL_SHOW_ERROR_DIALOG:
                    if(!mFinish)
                    {
                       CVObjectRegistry.getInstance().getSoundManager(mActivity.getApplicationContext()).play(mActivity.getApplicationContext(), R.raw.common_alert);
                        
                        // Set before building the dialog, so a second error message is skipped
                        // even while this dialog is open.
                        mFinish = true;
                        Throwable excep = (Throwable)iMessage.obj;
                        // Uses the wrapped cause when there is one, so a wrapper around a
                        // SocketTimeoutException gives the connection lost strings instead of the
                        // wrapper's own text.
                        Throwable reason = excep.getCause();
                        reason = reason != null ? reason : excep;
                        Log.e(TAG, "Unrecoverable Error", reason);
                        CVAlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                        // Timeouts give connection lost, other socket and unknown host errors give
                        // connection required, a missing file gives the SD card message, and
                        // anything else shows the exception's own text and message.
                        if (reason instanceof SocketTimeoutException || reason instanceof ConnectTimeoutException)
                            builder.setTitle(R.string.SL_NETWORK_CONNECTION_LOST_0).setMessage(R.string.SL_NETWORK_CONNECTION_LOST_1);
                        else if (reason instanceof SocketException || reason instanceof UnknownHostException)
                            builder.setTitle(R.string.SL_NETWORK_CONNECTION_REQUIRED_0).setMessage(R.string.SL_NETWORK_CONNECTION_REQUIRED_1);
                        else if (reason instanceof FileNotFoundException)
                            builder.setTitle(R.string.sdcard_notfound_tittle).setMessage(R.string.sdcard_notfound_message);
                        else
                            builder.setTitle(reason.toString()).setMessage(reason.getMessage());

                        // The only button finishes the activity, so this dialog ends the game
                        // screen.
                        mActivity.mDialog = builder.setPositiveButton(R.string.SL_STRING_OK, new DialogInterface.OnClickListener()
                                {

                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        mActivity.finish();
                                    }
                                }).create();
                        
                        mActivity.mDialog.show();
                    }
                    break;             
                case CVGameConstants.MessageVerb.SHUTDOWN:
                    // Drops every pending message and callback, then blocks all later ones and
                    // releases the activity; control then runs on into the default case.
                    removeCallbacksAndMessages(null);
                    mStopProcessingMessages = true;
                    mActivity = null;
                default:
                    break;
                }

            } catch (IllegalArgumentException exception)
            {
                Log.w(TAG, "IllegalArgumentException");
            }
        }

    }

    /**
     * Fills the level, name, XP text and XP bar from one set of stats, with the bar measured from
     * the current level's minimum XP.
     */
    private void gameCtrlsUpdateUserName(CVUserStats userStats, CVGameScreenViews.UserDetails userDetails)
    {
        userDetails.level.setText(mActivity.getString(R.string.SL_USERNAME_LEVEL, userStats.mCurrentLevel));

        final int maxXP = userStats.mMaxXP;
        final int currentXp = userStats.mCurrentXP;

        // A non-positive maximum hides the bar and switches the text to the form without a
        // maximum.
        if (maxXP > 0)
        {
            // Example: min 100, max 300, current 150 gives a bar of max 200 with progress 50.
            int mXPMax = maxXP - userStats.mMinXP;
            int mXPCount = currentXp - userStats.mMinXP;

            // When current XP equals the level minimum the bar is set to 1 of 100, so a short
            // sliver shows instead of an empty bar.
            if (mXPCount == 0)
            {
                userDetails.progress.setMax(100);
                userDetails.progress.setProgress(1);
            } 
            else
            {
                userDetails.progress.setMax(mXPMax);
                userDetails.progress.setProgress(mXPCount);
            }

            userDetails.progress.setVisibility(View.VISIBLE);
        }
        else
        {
            userDetails.progress.setVisibility(View.INVISIBLE);
        }

        userDetails.userName.setText(userStats.mUsername);
        // The XP text shows raw values, e.g. 150 and 300, not the offsets used for the bar.
        String text = (maxXP > 0) ? mActivity.getString(R.string.SL_USERNAME_XP, currentXp, maxXP)
                : mActivity.getString(R.string.SL_USERNAME_XP_WITHOUT_MAX, currentXp);

        userDetails.xp.setText(text);
    }

    void showArrowAnimation(int id) {
        // The arrow is kept as a tag on the control view at index id, under view_tag_arrow_anim;
        // it is made visible before its animation starts.
        View arrow = (View) mActivity.mGameScreenViews.views[id].getTag(R.id.view_tag_arrow_anim);
        arrow.setVisibility(View.VISIBLE);
        CVGeneralMethods.startArrowAnimation(arrow);
    }
    
    void hideArrowAnimation(int id) {
        View arrow = (View) mActivity.mGameScreenViews.views[id].getTag(R.id.view_tag_arrow_anim);
        arrow.setVisibility(View.INVISIBLE);
        // Hiding alone would leave the animation attached, so it is cleared as well.
        arrow.clearAnimation();
    }
    
}
