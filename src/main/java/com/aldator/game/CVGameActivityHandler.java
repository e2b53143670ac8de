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

/**
 * Carries UI updates to the activity as numbered messages. handleMessage runs on the thread of
 * this handler's looper; each message code maps to one case, and unknown codes are ignored.
 */
public class CVGameActivityHandler extends Handler 
{
    private static final String TAG = CVGameActivityHandler.class.getSimpleName();
    
    private CVGameActivity mActivity;
    private boolean mAnimated;

    private CVAlertData mAlertData;
    private CVAlertDialog mAlertDialog;
    
    private boolean mFinish;
    private boolean mStopProcessingMessages;

    CVGameActivityHandler(CVGameActivity activity)
    {
        mActivity = activity;
    }

    private DialogInterface.OnClickListener mAlertDialogListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            // 0 for the positive button, 1 for any other
            CVAlert.setButtonPressed(which == DialogInterface.BUTTON_POSITIVE ? 0 : 1);
            mAlertDialog.dismiss();
        }
    };

    @Override
    public void handleMessage(Message iMessage)
    {
        // Set by message 103; once true, no message is handled again.
        if (!mStopProcessingMessages) {
            int function;
            // Read from the registry on every message, so stats replaced during bootstrap are
            // picked up.
            CVUserStats myUserStats = CVObjectRegistry.userStats;
            try
            {
                function = iMessage.what;
                switch (function)
                {
                case 20:
                    mActivity.mGameScreenViews.changeVisibility(iMessage.arg1, View.VISIBLE);
                    break;
                case 2:
                    showArrowAnimation(iMessage.arg1);
                    break;

                case 0:
                    hideArrowAnimation(iMessage.arg1);
                    break;

                case 21:
                    mActivity.mGameScreenViews.changeVisibility(iMessage.arg1, View.INVISIBLE);
                    mActivity.hideMoodSelectionDialog(iMessage.arg1);
                    break;

                case 22:
                    // An arg1 of 1 selects the friend's stats; any other value selects the
                    // player's own.
                    gameCtrlsUpdateUserName(iMessage.arg1 == 1 ? CVObjectRegistry.friendsUserStats : myUserStats, mActivity.mUserDetailsViews);
                    break;
                case 25:
                    mActivity.setAvatarImage(iMessage.arg1);
                    break;
                case 23:
                    mActivity.mEconomyViews.goldCount.setText(String.valueOf(myUserStats.mGoldCount));
                    break;
                case 24:
                    mActivity.mEconomyViews.milkCount.setText(String.valueOf(myUserStats.mMilkCount));
                    break;
                case 26:
                    // An arg2 of 1 enables the view; any other value disables it.
                    mActivity.mGameScreenViews.enable(iMessage.arg1, iMessage.arg2 == 1 ? true : false);
                    break;
                case 27:
                    // An arg2 of 1 animates the view to INVISIBLE and sets mAnimated to true;
                    // other values animate to VISIBLE.
                    mActivity.mGameScreenViews.animate(iMessage.arg1, iMessage.arg2 == 1 ? View.INVISIBLE : View.VISIBLE);
                    mAnimated = iMessage.arg2 == 1 ? true : false;
                    break;
                case 30:
                    mActivity.mFarmItemSelectDialogData = (CVFarmItemSelectDialogData) iMessage.obj;
                    mActivity.showDialog(2);
                    break;
                case 31:
                    mActivity.dismissDialog(2);
                    break;
                case 33:
                    // Builds the asset path by formatting image_base with asset_base. A missing
                    // image only prints a stack trace and leaves the panel image unchanged.
                    String assetPath = mActivity.getString(R.string.image_base, mActivity.getString(R.string.asset_base));
                    try
                    {
                        mActivity.mCVDialog.setFarmItemSelectionDialogPanelImage(CVGeneralMethods.getBitmapFromSDCARD(mActivity, assetPath, (String) iMessage.obj));
                    }
                    catch(FileNotFoundException excep)
                    {
                        excep.printStackTrace();
                    }
                    break;
                case 40:
                    mActivity.mRedesignView.setVisibility(View.VISIBLE);
                    break;
                case 41:
                    // obj must be a boolean array of at least three entries, for delete, rotate
                    // and done in that order.
                    boolean[] enables = (boolean[]) iMessage.obj;
                    mActivity.mRedesignViews.delete.setEnabled(enables[0]);
                    mActivity.mRedesignViews.rotate.setEnabled(enables[1]);
                    mActivity.mRedesignViews.done.setEnabled(enables[2]);
                    break;
                case 42:
                    mActivity.mRedesignView.setVisibility(View.GONE);
                    break;

                case 60:
                    try
                    {
                        // Dialog 1 is shown only if it is not already showing, and the status
                        // update then goes to mCVDialog. Any exception is printed and the message
                        // is dropped.
                        if (mActivity.mCVDialog == null || !mActivity.mCVDialog.isShowing())
                            mActivity.showDialog(1);
                        mActivity.mCVDialog.setFarmItemProgressDialogStatus((CVStatusPanelData) iMessage.obj, this);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 61:
                    // Unlike message 60, this expects dialog 1 to exist already.
                    mActivity.mCVDialog.updateFarmItemProgressDialogStatus((CVStatusPanelData) iMessage.obj);
                    break;
                case 65:
                    try
                    {
                        if (mActivity.mCVDialog == null || !mActivity.mCVDialog.isShowing())
                            mActivity.showDialog(1);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    break;
                case 64:
                    mActivity.dismissDialog(1);
                    break;
                case 200:
                    mActivity.mUserName[0] = (String) iMessage.obj;
                    mActivity.showDialog(8);
                    break;
                case 201:
                    try
                    {
                        mActivity.mGCVDialog.dismiss();
                    }catch (Exception exe)
                    {
                        exe.printStackTrace();
                    }
                    break;
                case 202:
                    // obj must be a String array with at least two names.
                    String [] mArr = (String[]) iMessage.obj;

                    mActivity.mUserName[0] = mArr[0];
                    mActivity.mUserName[1] = mArr[1];
                    mActivity.showDialog(10);
                    break;
                case 203:
                    try
                    {
                        mActivity.mLevelup = (CVDialogManager.CVLevelUP) iMessage.obj;
                        mActivity.showDialog(9);
                    } catch (Exception exce)
                    {
                        exce.printStackTrace();
                    }
                    break;
                case 204:
                    try
                    {
                        mActivity.mNegativeItem = (CVDialogManager.CVLevelUP.CVNegativeItem) iMessage.obj;
                        mActivity.showDialog(11);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 205:
                    try
                    {
                        mActivity.mGCVDialog.updateNegativeDialog(mActivity.mNegativeItem);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case 206:
                    mActivity.mbFarmClicked = true;
                    break;
                case 70:
                    Log.v(TAG, "MessageVerb.ALERT_INIT");
                    // Alert sequence: 70 stores the data, 71 optionally adds a neutral label, 72
                    // shows the alert. Both 71 and 72 need an earlier 70. A new 70 replaces the
                    // object, so an extra label set for an earlier alert is not carried over.
                    mAlertData = (CVAlertData)iMessage.obj;
                    break;
                case 71:
                    Log.v(TAG, "MessageVerb.ALERT_ADD_BTN");
                    mAlertData.addButtonLabel = (String) iMessage.obj;
                    break;
                case 72:
                    {
                        Log.v(TAG, "MessageVerb.ALERT_SHOW");
                        CVObjectRegistry.getInstance().getSoundManager(mActivity.getApplicationContext()).play(mActivity.getApplicationContext(), R.raw.common_alert);
                        
                        // The positive button carries cancelBtnLabel; both buttons share
                        // mAlertDialogListener.
                        CVAlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                                .setTitle(mAlertData.title).setMessage(mAlertData.message)
                                .setPositiveButton(mAlertData.cancelBtnLabel, mAlertDialogListener);
                        // The neutral button is added only when the label is non-empty.
                        if (false == TextUtils.isEmpty(mAlertData.addButtonLabel))
                            builder.setNeutralButton(mAlertData.addButtonLabel, mAlertDialogListener);
                        mAlertDialog = builder.create();
                        // Kept as the activity's dialog so that message 102 with arg1 12 can show
                        // it again.
                        mActivity.mDialog = mAlertDialog; 
                        mAlertDialog.show();
                    }
                    break;
                case 73:
                    Toast.makeText(mActivity.getApplicationContext(), (String) iMessage.obj, Toast.LENGTH_SHORT).show();
                    break;
                   
                case 80:
                    mActivity.mProgressBarLayout.setVisibility(View.INVISIBLE);
                    mActivity.mDownloadProgressBarLayout.setVisibility(View.VISIBLE);
                    // Switches from the general progress bar to the download bar; arg1 is the
                    // total, and message 81 sends the progress so far.
                    mActivity.mDownloadProgressBar.setMax(iMessage.arg1);
                    break;
                    
                case 81:
                    mActivity.mDownloadProgressBar.setProgress(iMessage.arg1);
                    break;
               
                case 90:
                    mActivity.launchBuildActivity();
                    break;
                case 91:
                    mActivity.launchGetMilkActivity();
                    break;
                case 92:
                    mActivity.launchSettingsActivity();
                    break;
                case 93:
                    mActivity.launchMyPartyActivity();
                    break;
                case 94:
                    mActivity.launchWallActivity();
                    break;
                case 10:
                    mActivity.mSplashScreenBackground.setBackgroundDrawable(
                            new BitmapDrawable(BitmapFactory.decodeFile((String)iMessage.obj)));
                    break;

                case 11:
                    mActivity.transitionToGameScreen();
                    mActivity.mGameScreenViews.changeVisibility(iMessage.arg1, View.VISIBLE);
                    break;
                case 12:
                    mActivity.setFriends();
                    break;
                case 13:
                    mActivity.startEarningActivity();
                    break;
                case 3:
                    mActivity.mTutorialStringKey = (String) iMessage.obj;
                    mActivity.miTutorialValue = iMessage.arg1;
                    // wait for the continue button to go away before showing the tutorial
                    if (mActivity.mContinueButtonLayout != null && mActivity.mContinueButtonLayout.getVisibility() == View.VISIBLE)
                        mActivity.showTutorialDialog = true;
                    else
                        mActivity.showDialog(3);
                    break;
                case 6:
                    CVDialog.ksmfTutorialFont = iMessage.arg1;
                    break;
                case 1:
                    mActivity.dismissDialog(3);
                    break;
                case 101:
                    mActivity.mProgressBar.setVisibility(View.VISIBLE);
                    // Touches stay ignored until message 102 clears this flag.
                    mActivity.mIgnoreTouch = true;
                    // obj becomes the title only when it is a String; otherwise the previous title
                    // is kept.
                    if (iMessage.obj instanceof String && iMessage.obj != null)
                        mActivity.mProgressDialogTitle = (String) iMessage.obj;
                    break;

                case 102:
                    mActivity.mProgressBar.setVisibility(View.INVISIBLE);
                    mActivity.mIgnoreTouch = false;
                    // re-show the dialogs hidden while loading
                    if(iMessage.arg1 == 12) {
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
                case 100:
                    // Only the first unrecoverable error shows a dialog, since mFinish is never
                    // reset. obj must be a Throwable; its cause is reported when present,
                    // otherwise the throwable itself.
                    if(!mFinish)
                    {
                       CVObjectRegistry.getInstance().getSoundManager(mActivity.getApplicationContext()).play(mActivity.getApplicationContext(), R.raw.common_alert);
                        
                        mFinish = true;
                        Throwable excep = (Throwable)iMessage.obj;
                        Throwable reason = excep.getCause();
                        reason = reason != null ? reason : excep;
                        Log.e(TAG, "Unrecoverable Error", reason);
                        CVAlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                        // Timeouts show the connection-lost text, other socket or host lookup
                        // failures show the connection-required text, a missing file shows the
                        // sdcard text, and anything else shows the throwable's own text.
                        if (reason instanceof SocketTimeoutException || reason instanceof ConnectTimeoutException)
                            builder.setTitle(R.string.SL_NETWORK_CONNECTION_LOST_0).setMessage(R.string.SL_NETWORK_CONNECTION_LOST_1);
                        else if (reason instanceof SocketException || reason instanceof UnknownHostException)
                            builder.setTitle(R.string.SL_NETWORK_CONNECTION_REQUIRED_0).setMessage(R.string.SL_NETWORK_CONNECTION_REQUIRED_1);
                        else if (reason instanceof FileNotFoundException)
                            builder.setTitle(R.string.sdcard_notfound_tittle).setMessage(R.string.sdcard_notfound_message);
                        else
                            builder.setTitle(reason.toString()).setMessage(reason.getMessage());

                        mActivity.mDialog = builder.setPositiveButton(R.string.SL_STRING_OK, new DialogInterface.OnClickListener()
                                {

                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Pressing OK ends the activity.
                                        mActivity.finish();
                                    }
                                }).create();
                        
                        mActivity.mDialog.show();
                    }
                    break;             
                case 103:
                    // Shutdown: drops every pending message and callback, ignores all later
                    // messages and releases the activity. It falls through into default, which
                    // only breaks.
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

    private void gameCtrlsUpdateUserName(CVUserStats myUserStats, CVGameScreenViews.UserDetails userDetails)
    {
        userDetails.level.setText(mActivity.getString(R.string.SL_USERNAME_LEVEL, myUserStats.mCurrentLevel));

        final int maxXP = myUserStats.mMaxXP;
        final int currentXp = myUserStats.mCurrentXP;

        // A max of zero or less hides the bar and shows XP without a maximum. Otherwise the bar
        // spans from mMinXP to mMaxXP: min 100, max 300 and current 150 give a max of 200 and a
        // progress of 50.
        if (maxXP > 0)
        {
            int mXPMax = maxXP - myUserStats.mMinXP;
            int mXPCount = currentXp - myUserStats.mMinXP;

            // At exactly mMinXP the bar is set to 1 of 100, so a sliver stays visible instead of
            // an empty bar.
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

        userDetails.userName.setText(myUserStats.mUsername);
        String text = (maxXP > 0) ? mActivity.getString(R.string.SL_USERNAME_XP, currentXp, maxXP)
                : mActivity.getString(R.string.SL_USERNAME_XP_WITHOUT_MAX, currentXp);

        userDetails.xp.setText(text);
    }

    void showArrowAnimation(int id) {
        // The arrow is the view stored under view_tag_arrow_anim on views[id]; message 2 shows it
        // and starts its animation, and message 0 hides it and clears the animation.
        View arrow = (View) mActivity.mGameScreenViews.views[id].getTag(R.id.view_tag_arrow_anim);
        arrow.setVisibility(View.VISIBLE);
        CVGeneralMethods.startArrowAnimation(arrow);
    }
    
    void hideArrowAnimation(int id) {
        View arrow = (View) mActivity.mGameScreenViews.views[id].getTag(R.id.view_tag_arrow_anim);
        arrow.setVisibility(View.INVISIBLE);
        arrow.clearAnimation();
    }
    
}
