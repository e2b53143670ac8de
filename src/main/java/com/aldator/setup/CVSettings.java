/*
 * Runs the settings screen, which offers music, sound and push-notification toggles, an avatar
 * picker and a logout button. It reads its starting values from the "aldator" SharedPreferences
 * and shows them as sliding on/off knobs. Music and sound are saved as soon as a toggle animation
 * ends. The avatar and push status are saved only after the server accepts them: close() starts a
 * CVParseThread, parseJSON sends the request and posts a result code to mHandler, and the handler
 * saves, sends the activity result and finishes. miOldAvatarNumber and mbOldPushnotificationStatus
 * hold the last accepted values, mbLogout marks a pending logout request, and mIgnoreTouch blocks
 * all touches while a request runs.
 */
package com.aldator.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldator.CVApplication;
import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.game.dialog.CVAlertDialog;
import com.aldator.serverconnect.CVGenericParser;
import com.aldator.serverconnect.CVHttpPostConnect;
import com.aldator.serverconnect.CVParseThread;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and touch listener for every control and as the CVGenericParser for the
 * server request.
 */
public class CVSettings extends Activity implements View.OnClickListener, View.OnTouchListener, CVGenericParser {
	
	/**
	 * While mProgressBarLayout is visible a request is running, and onBackPressed does nothing.
	 */
	RelativeLayout mSettingsBackgroundLayout,mProgressBarLayout;
	String mDialogTitleString, mDialogMessageString;
	AlertDialog.Builder mBuilder;
	/**
	 * Valid avatar IDs run from 1 to 4; ksmiON and ksmiOFF become the PushNotifStatus value sent
	 * to the server.
	 */
	static final int ksmiON = 1,ksmiOFF = 0, ksmiMAX_AVATAR_ID = 4,ksmiDEFAULT_AVATAR_ID = 1;
	/**
	 * mbPauseMusic starts true, so the first onResume does not start music. It decides whether
	 * onPause stops music, and sendResult clears it so that closing leaves music playing.
	 */
	boolean mbSound, mbMusic,mbPushNotification,mbPauseMusic = true,mbOldPushnotificationStatus;
	/**
	 * miClickedOptionId keeps the last clicked view id so the animation-end listeners know which
	 * toggle to flip; miMessageType selects the request that parseJSON builds.
	 */
	int miAvatarNumber, miMessageType,miPushnotificationStatus,miClickedOptionId,miOldAvatarNumber;

	LinearLayout mDialogAvatarLayout,mMusicLayout, mSoundLayout,mPushNotificationLayout,mAvatarDialogLayout;
	ImageButton mClose;
	ImageView mMusicOn,mMusicOff ,mAvatar;
	Button mLogout;
	SharedPreferences mSharedPreferences;
	Animation mAnimationFromRight, mAnimationToRight;
	/**
	 * Every bitmap added here is recycled in onDestroy.
	 */
	ArrayList<Bitmap> mBitmapRecycler;
	ImageView  mAvatar_1, mAvatar_2, mAvatar_3, mAvatar_4, mSoundOn, mSoundOff,mPushNotificationOn,mPushNotificationOff;
	/**
	 * While mIgnoreTouch is true, dispatchTouchEvent swallows every touch; mbLogout tells
	 * parseJSON and the message dialog that the pending request is a logout.
	 */
	boolean mIgnoreTouch = false,mbLogout = false;
	
	/**
	 * Created on the UI thread in onCreate, so results posted by parseJSON are handled on that
	 * thread and can touch views.
	 */
	Handler mHandler;

	/************ Images *********************************************/
	Bitmap mSettingsBackgroundBitmap,mCloseBitmap, mCloseBitmapPressed, mLogoutBitmap, mLogoutBitmapPressed;
	Bitmap mAvatarBitmap, mAvatarBitmap_1, mAvatarBitmap_2, mAvatarBitmap_3, mAvatarBitmap_4,mAvatarBitmap_1_Pressed,
			mAvatarBitmap_2_Pressed, mAvatarBitmap_3_Pressed, mAvatarBitmap_4_Pressed;
	Bitmap mAvatarButtonPressedBitmap, mAvatarButtonNormalBitmap,mDialogAvatarBitmap;
	/**
	 * mCanddyBitmap is the knob image shared by all six on/off views;
	 * mButtonOptionBackgroungBitmap ends up holding the composite track background.
	 */
	Bitmap mCanddyBitmap, mButtonOptionBackgroungBitmap;
    /**
     * On Create Life cycle
     * 1. Sets the Content
     * 2. Creates the Local variables
     * 3. All the view initialization
     */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);
		
		mSettingsBackgroundLayout = (RelativeLayout) findViewById(R.id.setup_settings);
		mProgressBarLayout = (RelativeLayout)findViewById(R.id.setup_settings_progressdialodlayout);
		mMusicLayout = (LinearLayout) findViewById(R.id.setup_settings_music);
		mSoundLayout = (LinearLayout) findViewById(R.id.setup_settings_sound);
		mPushNotificationLayout = (LinearLayout) findViewById(R.id.setup_settings_pushnotification);

		mClose = (ImageButton) findViewById(R.id.setup_settings_close);

		mLogout = (Button)findViewById(R.id.setup_settings_logout);
		mAvatar = (ImageView) findViewById(R.id.setup_settings_avatar);

		mMusicOn = (ImageView) findViewById(R.id.setup_settings_music_on);
		mMusicOff = (ImageView) findViewById(R.id.setup_settings_music_off);

		mSoundOn = (ImageView) findViewById(R.id.setup_settings_sound_on);
		mSoundOff = (ImageView) findViewById(R.id.setup_settings_sound_off);
		mPushNotificationOn = (ImageView) findViewById(R.id.setup_settings_pushnotification_on);
		mPushNotificationOff = (ImageView) findViewById(R.id.setup_settings_pushnotification_off);

		// The toggle layouts and close button react to clicks, while the avatar and logout views
		// use touch listeners so they can show a pressed image on down and act on up.
		mMusicLayout.setOnClickListener(this);
		mSoundLayout.setOnClickListener(this);
		mPushNotificationLayout.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mAvatar.setOnTouchListener(this);
		mLogout.setOnTouchListener(this);

		// Missing keys default to avatar 1 with music, sound and push all on.
		mSharedPreferences = getSharedPreferences("aldator", MODE_PRIVATE);
		// Current and old avatar start equal, so close() sees no change until the user picks a
		// different avatar.
		miOldAvatarNumber = miAvatarNumber = mSharedPreferences.getInt("avatar", ksmiDEFAULT_AVATAR_ID);
		mbMusic = mSharedPreferences.getBoolean("music", true);
		mbSound = mSharedPreferences.getBoolean("sound", true);
		mbOldPushnotificationStatus = mbPushNotification = mSharedPreferences.getBoolean("pushnotification", true);
		
		// Clamps a stored value outside 1..4 to 1. miOldAvatarNumber keeps the raw value, so a
		// stored 7 makes close() see a change and contact the server.
		if (miAvatarNumber > ksmiMAX_AVATAR_ID  || miAvatarNumber <= 0)
			miAvatarNumber = ksmiDEFAULT_AVATAR_ID;

		// Turns the result codes posted by parseJSON into UI actions.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg.what == CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED) // server not responding
				{
					// Re-enables touch and hides the progress layout before the error dialog
					// appears, so the dialog's OK can be pressed.
					mIgnoreTouch = false;
					mProgressBarLayout.setVisibility(View.GONE);
					createAlertDialog(getResources().getString(R.string.setup_connectionerror),
							getResources().getString(R.string.setup_connectionerrormessage));
				}
				else if(msg.what == CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST) // connection lost
				{
					// Clearing mbLogout means the error dialog's OK sends the old values and
					// finishes, even when the lost request was a logout.
					mbLogout = false;
					mIgnoreTouch = false;
					mProgressBarLayout.setVisibility(View.GONE);
					createAlertDialog(getResources().getString(R.string.SL_NETWORK_CONNECTION_LOST_0),
							getResources().getString(R.string.SL_NETWORK_CONNECTION_LOST_1));
				}
				else if(msg.what == CVSetupConstants.ksmHANDLER_GAME_INFO_UPDATED) // settings updated on server
				{
					// Avatar and push reach SharedPreferences only after the server accepted
					// them, and the result then carries the new values.
					miOldAvatarNumber = miAvatarNumber;
					mbOldPushnotificationStatus = mbPushNotification;
					// Runs after the old fields are updated, because saveSettings writes the old
					// fields, so the newly accepted avatar and push status reach the preferences.
					saveSettings();
					sendResult(miAvatarNumber,mbPushNotification);
					finish();
				}
				else if(msg.what == CVSetupConstants.ksmHANDLER_LOGOUT_UPDATED) // logout confirmed by server
				{
					logoutUser();
				}
			}
		};

		// The list must exist before createBitmap fills it, and setBitmap needs the bitmaps that
		// createBitmap loads.
		mBitmapRecycler = new ArrayList<Bitmap>();
		createAnimation();
		createBitmap();
		setBitmap();
		// Needs the preference values read above to choose which knob of each pair to hide.
		enableInitialSettingOptions();
	}

	/**
	 * All The click events are captured here
	 */
	@Override
	public void onClick(View v) {

		// Stores the clicked id before the switch, because the animation listeners read it when
		// the slide ends.
		switch (miClickedOptionId = v.getId()) {

		case R.id.setup_settings_close:
			// Blocks further touches and the close button so a second tap cannot start a second
			// request.
			mIgnoreTouch = true;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, 
					R.raw.common_button);
			mClose.setClickable(false);
			close();
			break;

		case R.id.setup_settings_music:
			// Disables all three toggles until the animation ends, so only one slide runs at a
			// time and miClickedOptionId stays valid.
			setClicable(false);
			// When on, the visible knob slides left by its own width and is hidden; the listener
			// then flips mbMusic and shows the other knob.
			if (mbMusic) {

				mMusicOff.startAnimation(mAnimationFromRight);
				mMusicOff.setVisibility(View.INVISIBLE);
			} else {
				mMusicOn.startAnimation(mAnimationToRight);
				mMusicOn.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.setup_settings_sound:
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this,
					R.raw.common_button);
			setClicable(false);
			if (mbSound) {
				mSoundOff.startAnimation(mAnimationFromRight);
				mSoundOff.setVisibility(View.INVISIBLE);

			} else {
				mSoundOn.startAnimation(mAnimationToRight);
				mSoundOn.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.setup_settings_pushnotification:
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this,
					R.raw.common_button);
			setClicable(false);
			if (mbPushNotification) {
				mPushNotificationOff.startAnimation(mAnimationFromRight);
				mPushNotificationOff.setVisibility(View.INVISIBLE);

			} else {
				mPushNotificationOn.startAnimation(mAnimationToRight);
				mPushNotificationOn.setVisibility(View.INVISIBLE);
			}
			break;
			
		// Fires for taps on the dialog's parent layout that miss the avatar images, which consume
		// their own touches in onTouch.
		case R.id.dialog_avatar_parent_layout:
			dismissDialog(CVSetupConstants.ksmAVATAR_DIALOG);
			break;
		}
	}

	/**
	 * Send the result OK to parent activity and close the activity.
	 * If avatar or push notification status changed, first send them to the server.
	 */
	private void close()
	{
		// With nothing server-side changed, finishes at once with the current values and sends no
		// request.
		if(miAvatarNumber == miOldAvatarNumber && mbPushNotification == mbOldPushnotificationStatus)
		{
			sendResult(miAvatarNumber,mbPushNotification);
			finish();
		}
		else
		{
			// Offline, the error dialog's OK sends the old values and finishes, so the avatar or
			// push change is dropped.
			if(CVUtils.isOnline(this))
			{
				mProgressBarLayout.setVisibility(View.VISIBLE);
				if(mbPushNotification)
				{
					miPushnotificationStatus = ksmiON;
				}
				else
				{
					miPushnotificationStatus = ksmiOFF;
				}
				// Message type 115 is the only case parseJSON handles, and it must be set before
				// the thread starts.
				miMessageType = 115;
				// Passes this activity as the CVGenericParser; the outcome comes back through
				// mHandler, which hides the progress layout or finishes.
				new CVParseThread(null,null, null, this).start();
			}
			else
			{
				createAlertDialog(getString(R.string.setup_connectionerror), getString(R.string.setup_connectionerrormessage));
			}
		}
	}

	/**
	 * Returning true consumes every event, so these views get ACTION_UP after ACTION_DOWN and no
	 * click listener fires for them. Down shows the pressed image, and up restores it and acts.
	 */
	public boolean onTouch(View v, MotionEvent event) {


		/*************** avatar pressed *******************************************************/
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			switch (v.getId()) {
			case R.id.setup_settings_logout:
				mLogout.setTextColor(Color.WHITE);
				mLogout.setBackgroundDrawable(new BitmapDrawable(mLogoutBitmapPressed));
				break;
			case R.id.setup_settings_avatar:
				// Redraws the main avatar with the pressed image of the current choice;
				// miAvatarNumber selects one of the four.
				if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID) {
					mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_1_Pressed, mAvatarButtonNormalBitmap, false));
				} else if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID + 1) {
					mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_2_Pressed, mAvatarButtonNormalBitmap, false));
				} else if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID + 2) {
					mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_3_Pressed, mAvatarButtonNormalBitmap, false));
				} else if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID + 3) {
					mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_4_Pressed, mAvatarButtonNormalBitmap, false));
				}
				break;
			case R.id.dialog_avatar1:
				// The choice is recorded on ACTION_DOWN, so it stands even before the finger
				// lifts.
				miAvatarNumber = 1;
				mAvatar_1.setImageBitmap(createDialogAvatar(mAvatarBitmap_1_Pressed, mAvatarButtonPressedBitmap, true));
				break;

			case R.id.dialog_avatar2:
				miAvatarNumber = 2;
				mAvatar_2.setImageBitmap(createDialogAvatar(mAvatarBitmap_2_Pressed, mAvatarButtonPressedBitmap, true));
				break;

			case R.id.dialog_avatar3:
				miAvatarNumber = 3;
				mAvatar_3.setImageBitmap(createDialogAvatar(mAvatarBitmap_3_Pressed, mAvatarButtonPressedBitmap, true));
				break;

			case R.id.dialog_avatar4:
				miAvatarNumber = 4;
				mAvatar_4.setImageBitmap(createDialogAvatar(mAvatarBitmap_4_Pressed, mAvatarButtonPressedBitmap, true));
				break;
			}
		}

		/************** avatar normal *********************************************************/
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			switch (v.getId()) {
			case R.id.setup_settings_logout:
				mLogout.setTextColor(Color.BLACK);
				mLogout.setBackgroundDrawable(new BitmapDrawable(mLogoutBitmap));
				// The logout confirmation opens on release, after the normal look is restored.
				showDialog(CVSetupConstants.ksmLOGOUT_DIALOG);
				break;
			case R.id.dialog_avatar1:
				CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this,
						R.raw.common_button);
				mAvatar_1.setImageBitmap(createDialogAvatar(mAvatarBitmap_1, mAvatarButtonNormalBitmap, true));
				mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_1 , mAvatarButtonNormalBitmap, false));
				// Shows the chosen avatar on the main button before closing the picker; nothing is
				// saved until close().
				dismissDialog(CVSetupConstants.ksmAVATAR_DIALOG);
				break;

			case R.id.dialog_avatar2:
				CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this,
						R.raw.common_button);
				mAvatar_2.setImageBitmap(createDialogAvatar(mAvatarBitmap_2, mAvatarButtonNormalBitmap, true));
				mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_2 , mAvatarButtonNormalBitmap, false));
				dismissDialog(CVSetupConstants.ksmAVATAR_DIALOG);
				break;

			case R.id.dialog_avatar3:
				CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this,
						R.raw.common_button);
				mAvatar_3.setImageBitmap(createDialogAvatar(mAvatarBitmap_3, mAvatarButtonNormalBitmap, true));
				mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_3 , mAvatarButtonNormalBitmap, false));
				dismissDialog(CVSetupConstants.ksmAVATAR_DIALOG);
				break;

			case R.id.dialog_avatar4:
				CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this,
						R.raw.common_button);
				mAvatar_4.setImageBitmap(createDialogAvatar(mAvatarBitmap_4, mAvatarButtonNormalBitmap, true));
				mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_4 , mAvatarButtonNormalBitmap, false));
				dismissDialog(CVSetupConstants.ksmAVATAR_DIALOG);
				break;
			case R.id.setup_settings_avatar:
				CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this,
						R.raw.common_button);
				if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID) {
					mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_1 , mAvatarButtonNormalBitmap, false));
				} else if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID + 1) {
					mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_2 , mAvatarButtonNormalBitmap, false));
				} else if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID + 2) {
					mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_3 , mAvatarButtonNormalBitmap, false));
				} else if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID + 3) {
					mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_4 , mAvatarButtonNormalBitmap, false));
				}
				// The first showDialog call builds the dialog in onCreateDialog; later calls reuse
				// that dialog, so the picker keeps the images last set on it.
				showDialog(CVSetupConstants.ksmAVATAR_DIALOG); // Avataar Dialog
				break;
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		
		// Ignored while a request runs; otherwise it behaves like the close button.
		if(mProgressBarLayout.getVisibility()!= View.VISIBLE)
		{
			mIgnoreTouch = true;
			close();
		}
	}

	/**
	 * Each id is built only once; per-show changes belong in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
			case CVSetupConstants.ksmAVATAR_DIALOG: // Avatar Dialog
				dialog = new Dialog(this,R.style.Theme_Translucent_Fullscreen);
				dialog.setContentView(R.layout.avaterselectiondialog);
				// A tap outside the dialog content cancels the picker without changing
				// miAvatarNumber beyond what ACTION_DOWN already set.
				dialog.setCanceledOnTouchOutside(true);
				
				// Kept in fields so onTouch can redraw the avatar images and tell them apart by
				// id.
				mAvatarDialogLayout = (LinearLayout)dialog.findViewById(R.id.dialog_avatar_parent_layout);
				mDialogAvatarLayout =(LinearLayout)dialog.findViewById(R.id.dialog_avatar_layout);
				
				mAvatar_1 = (ImageView) dialog.findViewById(R.id.dialog_avatar1);
				mAvatar_2 = (ImageView) dialog.findViewById(R.id.dialog_avatar2);
				mAvatar_3 = (ImageView) dialog.findViewById(R.id.dialog_avatar3);
				mAvatar_4 = (ImageView) dialog.findViewById(R.id.dialog_avatar4);

				mDialogAvatarLayout.setBackgroundDrawable(new BitmapDrawable(mDialogAvatarBitmap));
				mAvatar_1.setImageBitmap(createDialogAvatar(mAvatarBitmap_1, mAvatarButtonNormalBitmap, true));
				mAvatar_2.setImageBitmap(createDialogAvatar(mAvatarBitmap_2, mAvatarButtonNormalBitmap, true));
				mAvatar_3.setImageBitmap(createDialogAvatar(mAvatarBitmap_3, mAvatarButtonNormalBitmap, true));
				mAvatar_4.setImageBitmap(createDialogAvatar(mAvatarBitmap_4 , mAvatarButtonNormalBitmap, true));


				mAvatar_1.setOnTouchListener(this);
				mAvatar_2.setOnTouchListener(this);
				mAvatar_3.setOnTouchListener(this);
				mAvatar_4.setOnTouchListener(this);
				mAvatarDialogLayout.setOnClickListener(this);
				break;

			case CVSetupConstants.ksmMESSAGE_DIALOG: // Alert Dialog
				// Built from the project's own AlertDialog builder. onPrepareDialog casts the
				// result to CVAlertDialog, so create() must return that type.
				mBuilder = new AlertDialog.Builder(this);
				mBuilder.setTitle(mDialogTitleString).setMessage(mDialogMessageString).setCancelable(true).setPositiveButton(
						R.string.SL_STRING_OK, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
									dismissDialog(CVSetupConstants.ksmMESSAGE_DIALOG);
									// After a failed logout it only clears the flag and stays
									// open. After a failed or offline settings request it returns
									// the last accepted values and finishes, dropping the pending
									// change.
									if(mbLogout)
									{
										mbLogout = false;
									}
									else
									{
										sendResult(miOldAvatarNumber,mbOldPushnotificationStatus);
										finish();
									}
									mIgnoreTouch = false;
								}
						});
				dialog = mBuilder.create();
				break;

		case CVSetupConstants.ksmLOGOUT_DIALOG: // Confirmation Dialog
				// The Cancel label sits on the positive button and only dismisses; the OK label
				// sits on the negative button and starts the logout.
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.LOGOUT_CONFIRM)
						.setMessage(R.string.LOGOUT_CONFIRM_DESC)
						.setPositiveButton(R.string.SL_STRING_CANCEL,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dismissDialog(CVSetupConstants.ksmLOGOUT_DIALOG);
									}
								})
						.setNegativeButton(R.string.SL_STRING_OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Saves first, so music and sound settings survive even
										// though a successful logout finishes the activity.
										saveSettings();
										requestLogout();
										dismissDialog(CVSetupConstants.ksmLOGOUT_DIALOG);
									}
								}).create();

				break;
		}
		return dialog;
	}

	/**
	 * Runs on every showDialog call, so the message dialog takes its title and text from the
	 * fields set by createAlertDialog.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		switch (id) {
				case CVSetupConstants.ksmMESSAGE_DIALOG:
					CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this,
							R.raw.common_alert);
					((CVAlertDialog) dialog).setMessage(mDialogMessageString);
					((CVAlertDialog) dialog).setTitle(mDialogTitleString);
					break;
				case CVSetupConstants.ksmLOGOUT_DIALOG:
					CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this,
							R.raw.common_alert);
					break;
		}
	}

	/**
	 * Paired with onResume through mbPauseMusic: pause stops music and clears the flag, resume
	 * restarts music and sets it. After sendResult clears the flag, onPause leaves the music
	 * running.
	 */
	protected void onPause() {

		super.onPause();
		((CVApplication) getApplicationContext()).setGameVisiblityStatus(false);
		if (mbPauseMusic) {
			mbPauseMusic = false;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stopMusic();
		}

	}

	protected void onResume() {

		super.onResume();
		((CVApplication) getApplicationContext()).setGameVisiblityStatus(true);
		if (!mbPauseMusic) {
			mbPauseMusic = true;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).playMusic(
					getApplicationContext());
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		
		// Recycles every bitmap the list holds; if createBitmap stopped early, only the bitmaps
		// added before the exception are in it.
		int iLength = mBitmapRecycler.size();
		
		for (int index = 0; index < iLength;index++)
		{
			mBitmapRecycler.get(index).recycle();
		}
	}

	/**
	 * Send the request to the Server and parse its response
	 */
	public boolean parseJSON(String inURL, JSONObject inObject) throws JSONException{

		JSONObject inputJsonObject = null;
		// Stays 0 when a reply cannot be read, so the status check below posts 8. The connection
		// failures post their own message and return before reaching it.
		int iXStatus = 0;
		try
		{
			// Any other message type leaves iXStatus at 0, which ends in the connection-required
			// message.
			switch (miMessageType)
			{

				case 115:
					// Passes mbLogout so that a logout request always sends push notifications as
					// off.
					inputJsonObject = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, miMessageType, createRequestData(mbLogout)));
					iXStatus = inputJsonObject.getJSONObject("MessageData").getInt("XStatus");
					break;

			}

		} catch (ConnectTimeoutException e) {
			// Timeouts post CONNECTION_LOST, whose handler also clears mbLogout; socket and
			// unknown-host errors below post CONNECTION_REQUIRED instead.
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST);
			e.printStackTrace();
			return false;
		} catch (SocketTimeoutException e) {
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST);
			e.printStackTrace();
			return false;
		} catch (SocketException e) {
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
			e.printStackTrace();
			return false;
		} catch (UnknownHostException e) {
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
			e.printStackTrace();
			return false;
		} catch (JSONException e) {
			// Unreadable or malformed replies fall through to the status check with iXStatus still
			// 0.
			e.printStackTrace();
		} catch (Exception e) {
			Log.d("CVHttpPostConnect", "------- Exception ");
			e.printStackTrace();
		}
		
		// 316 is the success status from the server
		if(iXStatus == 316 && !mbLogout)
		{
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_GAME_INFO_UPDATED);
		}
		else if(iXStatus == 316 && mbLogout)
		{
			// The same success status leads to logoutUser when the request was a logout.
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_LOGOUT_UPDATED);
		}
		else
		{
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
		}

		return false;
	}

	/**
	 * Create the Images and save to ArrayList
	 */
	private void createBitmap()
	{
		// The order matters: mCanddyBitmap must load before getOptionButtonBackground, and the
		// avatar and button images must load before getSelectedAvatar. A FileNotFoundException
		// returns the current values and finishes, while a Resources.NotFoundException is only
		// logged and leaves the later fields null.
		try
		{
			// The three roots come from string resources; CVGeneralMethods then reads the image
			// files under them.
			String RootFolder = CVGeneralMethods.getAssetPath(this, R.string.settings_root);
			String RootMyParty = CVGeneralMethods .getAssetPath(this, R.string.settings_myparty_root);
			String RootAvatar = CVGeneralMethods .getAssetPath(this, R.string.settings_avatar_root);

			// Only the background comes from packaged resources; the rest are read through
			// getBitmapFromSDCARD.
			mBitmapRecycler.add(mSettingsBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.settingsbg));
			mBitmapRecycler.add(mCloseBitmap = CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.settings_close)));
			mBitmapRecycler.add(mCloseBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(this,RootFolder, getResources().getString(R.string.settings_close_pressed)));

			mBitmapRecycler.add(mLogoutBitmap = CVGeneralMethods.getBitmapFromSDCARD(this, RootMyParty, getResources().getString(R.string.settings_logout)));
			mBitmapRecycler.add(mLogoutBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(this,RootMyParty, getResources().getString(R.string.settings_logout_pressed)));

			mBitmapRecycler.add(mAvatarBitmap_1 = CVGeneralMethods.getBitmapFromSDCARD(this, RootAvatar, getResources().getString(R.string.settings_avatar1)));
			mBitmapRecycler.add(mAvatarBitmap_2 = CVGeneralMethods.getBitmapFromSDCARD(this, RootAvatar, getResources().getString(R.string.settings_avatar2)));
			mBitmapRecycler.add(mAvatarBitmap_3 = CVGeneralMethods.getBitmapFromSDCARD(this, RootAvatar,getResources().getString(R.string.settings_avatar3)));
			mBitmapRecycler.add(mAvatarBitmap_4 = CVGeneralMethods.getBitmapFromSDCARD(this, RootAvatar,getResources().getString(R.string.settings_avatar4)));
			mBitmapRecycler.add(mAvatarBitmap_1_Pressed = CVGeneralMethods.getBitmapFromSDCARD(this,RootAvatar, getResources().getString(R.string.settings_dialog_avatar1_pressed)));
			mBitmapRecycler.add(mAvatarBitmap_2_Pressed = CVGeneralMethods.getBitmapFromSDCARD(this,RootAvatar, getResources().getString(R.string.settings_dialog_avatar2_pressed)));
			mBitmapRecycler.add(mAvatarBitmap_3_Pressed = CVGeneralMethods.getBitmapFromSDCARD(this,RootAvatar, getResources().getString(R.string.settings_dialog_avatar3_pressed)));
			mBitmapRecycler.add(mAvatarBitmap_4_Pressed = CVGeneralMethods.getBitmapFromSDCARD(this,RootAvatar, getResources().getString(R.string.settings_dialog_avatar4_pressed)));
			mBitmapRecycler.add(mAvatarButtonNormalBitmap = CVGeneralMethods.getBitmapFromSDCARD(this,RootAvatar, getResources().getString(R.string.settings_avatarbuttonnormal)));
			mBitmapRecycler.add(mAvatarButtonPressedBitmap = CVGeneralMethods.getBitmapFromSDCARD(this,RootAvatar, getResources().getString(R.string.settings_avatarbuttonpressed)));
			mBitmapRecycler.add(mDialogAvatarBitmap = CVGeneralMethods.getBitmapFromSDCARD(this, RootAvatar, getResources().getString(R.string.settings_dialog_avatar_layout)));
			// Non-null here because onCreate clamped miAvatarNumber into 1..4.
			mBitmapRecycler.add(mAvatarBitmap = getSelectedAvatar());
			mBitmapRecycler.add(mCanddyBitmap = CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.settings_canddy)));
			mBitmapRecycler.add(mButtonOptionBackgroungBitmap = CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.settings_onoff)));
			// The raw on/off image added on the line above is recycled inside this call, and its
			// composite replaces it in the field.
			mBitmapRecycler.add(mButtonOptionBackgroungBitmap = getOptionButtonBackground(mButtonOptionBackgroungBitmap));

		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			sendResult(miAvatarNumber,mbPushNotification);
			finish();
		} 
		catch (Resources.NotFoundException e) 
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * This method is used concat the two bitmap and make a button
	 * @param onOffBitmap -> on/off image drawn in the center, recycled afterwards
	 * @return button bitmap
	 */
	private Bitmap getOptionButtonBackground(Bitmap onOffBitmap) 
	{
		Paint paint;
		Canvas buttonCanvas;
		// The track is twice the knob's width and equal to its height; a 40x30 knob gives an 80x30
		// track.
		int iWidth = mCanddyBitmap.getWidth() * 2;
		int iHeight = mCanddyBitmap.getHeight();

		Bitmap buttonBitmap = Bitmap.createBitmap(iWidth, iHeight,
				mCanddyBitmap.getConfig());
		buttonCanvas = new Canvas(buttonBitmap);
		paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(Color.CYAN,
				PorterDuff.Mode.SRC_ATOP));

		buttonCanvas.drawBitmap(buttonBitmap, 0, 0, paint);
		// Centres the on/off image and lifts it 2 pixels; a 50x20 image on an 80x30 track lands at
		// (15, 3).
		buttonCanvas.drawBitmap(onOffBitmap, (iWidth / 2) - (onOffBitmap.getWidth() / 2),
				(iHeight / 2) - (onOffBitmap.getHeight() / 2) -2, null);
		// The input is recycled here, so callers must not draw it afterwards.
		onOffBitmap.recycle();
		return buttonBitmap;
	}

	/**
	 * This method is used to return the bitmap of user selected avatar
	 * @return bitmap of user selected avatar
	 */
	private Bitmap getSelectedAvatar() 
	{
		// Maps IDs 1..4 to their avatar on the normal button background; any other value yields
		// null.
		if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID) 
		{
			return createDialogAvatar(mAvatarBitmap_1, mAvatarButtonNormalBitmap,false);
		}
		else if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID + 1) 
		{
			return createDialogAvatar(mAvatarBitmap_2, mAvatarButtonNormalBitmap,false);
		}
		else if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID + 2) 
		{
			return createDialogAvatar(mAvatarBitmap_3, mAvatarButtonNormalBitmap,false);
		}
		else if (miAvatarNumber == ksmiDEFAULT_AVATAR_ID + 3) 
		{
			return createDialogAvatar(mAvatarBitmap_4,mAvatarButtonNormalBitmap,false);
		}

		return null;
	}

	/**
	 * Set the bitmap in corresponding image resource id
	 */
	private void setBitmap()
	{
		// One composite track background is shared by all three toggle layouts, and one knob
		// bitmap by all six knob views.
		mSettingsBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(mSettingsBackgroundBitmap));
		mLogout.setBackgroundDrawable(new BitmapDrawable(mLogoutBitmap));
		mAvatar.setImageBitmap(mAvatarBitmap);

		mMusicLayout.setBackgroundDrawable(new BitmapDrawable(mButtonOptionBackgroungBitmap));
		mMusicOn.setImageBitmap(mCanddyBitmap);
		mMusicOff.setImageBitmap(mCanddyBitmap);

		mSoundLayout.setBackgroundDrawable(new BitmapDrawable(mButtonOptionBackgroungBitmap));
		mSoundOn.setImageBitmap(mCanddyBitmap);
		mSoundOff.setImageBitmap(mCanddyBitmap);

		mPushNotificationLayout.setBackgroundDrawable(new BitmapDrawable(mButtonOptionBackgroungBitmap));
		mPushNotificationOn.setImageBitmap(mCanddyBitmap);
		mPushNotificationOff.setImageBitmap(mCanddyBitmap);

		// Gives the close button its normal and pressed images through a state list, so it needs
		// no touch listener.
		CVUtils.setStateListDrawables(mClose, new BitmapDrawable(mCloseBitmap),new BitmapDrawable(mCloseBitmapPressed));
	}
	/**
	 * Create a Bitmap for avatar button
	 * @param avatar -> Selected avatar bitmap
	 * @param background ->Avatar selection button resource/ avatar layout resource
	 * @param avatarDialog -> if true then resource is Avatar selection button else Avatar layout
	 * @return avatar drawn centered on the background
	 */
	private Bitmap createDialogAvatar(Bitmap avatar, Bitmap background,boolean avatarDialog) 
	{
		// Both branches draw the background at full size and then centre the avatar scaled to
		// three quarters of its size. With a 120x96 background and a 90x90 avatar, the avatar
		// becomes 66x66 at (27, 15).
		Paint paint;
		Canvas avatarCavvas;
		Bitmap scaledAcatar, newAvatar;
		if(avatarDialog)
		{
			newAvatar = Bitmap.createBitmap(background.getWidth(),background.getHeight(), background.getConfig());
			avatarCavvas = new Canvas(newAvatar);
			paint = new Paint();
			paint.setColorFilter(new PorterDuffColorFilter(Color.CYAN,PorterDuff.Mode.SRC_ATOP));
			
			avatarCavvas.drawBitmap(newAvatar, 0, 0, paint);
			
			avatarCavvas.drawBitmap(background, 0, 0, null);
			// Divides before multiplying, so 90 becomes 90/4 = 22, times 3 = 66.
			scaledAcatar = Bitmap.createScaledBitmap(avatar, avatar.getWidth()/4*3, avatar.getHeight()/4*3, true);
			avatarCavvas.drawBitmap(scaledAcatar,background.getWidth()/2 - scaledAcatar.getWidth()/2,background.getHeight()/2 - scaledAcatar.getHeight()/2, null);
			// The scaled copy can be recycled at once because its pixels are already drawn into
			// the new bitmap.
			scaledAcatar.recycle();
		}
		else
		{
			Bitmap newAvatar2 = Bitmap.createBitmap(background.getWidth(),background.getHeight(), background.getConfig());
			avatarCavvas = new Canvas(newAvatar2);
			paint = new Paint();
			paint.setColorFilter(new PorterDuffColorFilter(Color.CYAN,PorterDuff.Mode.SRC_ATOP));
			
			avatarCavvas.drawBitmap(newAvatar2, 0, 0, paint);
			avatarCavvas.drawBitmap(background, 0, 0, null);
			scaledAcatar = Bitmap.createScaledBitmap(avatar, avatar.getWidth()/4*3, avatar.getHeight()/4*3, true);
			avatarCavvas.drawBitmap(scaledAcatar,background.getWidth()/2 - scaledAcatar.getWidth()/2,background.getHeight()/2 - scaledAcatar.getHeight()/2, null);
			scaledAcatar.recycle();
			// Each side is 5/6 of the background's: a 120x96 background gives 100x80.
			newAvatar = Bitmap.createScaledBitmap(newAvatar2, newAvatar2.getWidth()/6*5, newAvatar2.getHeight()/6*5, true);
		}

		return newAvatar;
	}

	/**
	 * Initialise the animation for Button selection
	 */
	private void createAnimation()
	{
		// Moves the view from its place to one full width to the left; the view is already
		// invisible, so it does not show when it snaps back.
		mAnimationFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-0.0f, 
				Animation.RELATIVE_TO_SELF,-1.0f,
				Animation.RELATIVE_TO_SELF,0.0f, 
				Animation.RELATIVE_TO_SELF,0.0f
		);
		mAnimationFromRight.setDuration(CVSetupConstants.ksmANIMATION_DURATION_SETTINGS);
		mAnimationFromRight.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				
				// Each branch checks both the current state and the clicked id, so only the tapped
				// toggle flips. The music branch also stops the music immediately.
				if(mbMusic && miClickedOptionId == R.id.setup_settings_music)
				{
					mbMusic = false;
					mMusicOn.setVisibility(View.VISIBLE);
					saveSettings();
					CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stopMusic();
				}
				
				if(mbSound && miClickedOptionId == R.id.setup_settings_sound)
				{
					mbSound = false;
					mSoundOn.setVisibility(View.VISIBLE);
					saveSettings();
					
				}
				
				// Changes only mbPushNotification; saveSettings writes the old push value, so this
				// change reaches the preferences only after the server accepts it on close.
				if(mbPushNotification && miClickedOptionId == R.id.setup_settings_pushnotification)
				{
					mbPushNotification = false;
					mPushNotificationOn.setVisibility(View.VISIBLE);
					saveSettings();
				}
				
				// Re-enables the three toggles that onClick disabled.
				setClicable(true);
			}
		});

		// Moves the view one full width to the right.
		mAnimationToRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,1.0f,
				Animation.RELATIVE_TO_SELF,0.0f, 
				Animation.RELATIVE_TO_SELF,0.0f
		);
		mAnimationToRight.setDuration(CVSetupConstants.ksmANIMATION_DURATION_SETTINGS);
		mAnimationToRight.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				
				if(!mbMusic && miClickedOptionId == R.id.setup_settings_music)
				{
					mbMusic = true;
					mMusicOff.setVisibility(View.VISIBLE);
					saveSettings();
					// Turning music on starts playback at once, as well as saving the setting.
					CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).playMusic(getApplicationContext());
				}
				
				if(!mbSound && miClickedOptionId == R.id.setup_settings_sound)
				{
					mbSound = true;
					mSoundOff.setVisibility(View.VISIBLE);
					saveSettings();
				}
				
				if(!mbPushNotification && miClickedOptionId == R.id.setup_settings_pushnotification)
				{
					mbPushNotification = true;
					mPushNotificationOff.setVisibility(View.VISIBLE);
					saveSettings();
				}
				
				setClicable(true);
			}
		});
	}

	/**
	 * This method is used to show a option is On or Off
	 */
	private void enableInitialSettingOptions()
	{
		// Each pair keeps exactly one knob visible: on hides the On view and off hides the Off
		// view. onClick relies on this pairing to choose which knob slides.
		if(mbMusic)
			mMusicOn.setVisibility(View.INVISIBLE);
		else
			mMusicOff.setVisibility(View.INVISIBLE);

		if(mbSound)
			mSoundOn.setVisibility(View.INVISIBLE);
		else
			mSoundOff.setVisibility(View.INVISIBLE);
		
		if(mbPushNotification)
			mPushNotificationOn.setVisibility(View.INVISIBLE);
		else
			mPushNotificationOff.setVisibility(View.INVISIBLE);
	}

	/**
	 * Changes all three toggles together.
	 */
	private void setClicable(boolean b)
	{
		mMusicLayout.setClickable(b);
		mSoundLayout.setClickable(b);
		mPushNotificationLayout.setClickable(b);
	}
	
	/**
	 * Called when user request to logout (Make a logout request to Server)
	 */
	private void requestLogout() {

		// The flag is set before the online check, so when offline the error dialog's OK clears it
		// and the screen stays open.
		mbLogout = true;
		if (CVUtils.isOnline(this)) 
		{
			mProgressBarLayout.setVisibility(android.view.View.VISIBLE);
			miMessageType = 115;
			// Touches stay blocked until mHandler handles the server outcome.
			mIgnoreTouch = true;
			new CVParseThread(null, null, null, this).start(); 
		}
		else 
		{
			createAlertDialog(getString(R.string.setup_connectionerror),getString(R.string.setup_connectionerrormessage));
		}
	}
	
	/**
	 * If Status from server is success then this method is called which send the activity result to parent
	 * and terminate settins activity
	 */
	private void logoutUser() {
		// Removes the userid and farmObjective keys; commit writes synchronously before finish.
		mSharedPreferences.edit().remove("userid").remove("farmObjective").commit(); 
		
		Intent ResultIntent = new Intent();
		// The logout result carries only the "logout" extra, without the avatar and push extras.
		ResultIntent.putExtra("logout", "logout");
		setResult(RESULT_OK, ResultIntent);
		finish();
	}
	
	/**
	 * This is a generic private method which is used to alert dialog with title and message
	 * 
	 * @param strTitle ->    String to be set as dialog Title
	 * @param strMessage ->  String to be set as dialog message
	 */
	private void createAlertDialog(String strTitle, String strMessage) {

		// Stored in fields because onPrepareDialog reads them on each show of the single reused
		// dialog.
		mDialogTitleString = strTitle;
		mDialogMessageString = strMessage;
		showDialog(CVSetupConstants.ksmMESSAGE_DIALOG);
	}
	
	/**
	 * Store the user setting in Shared preference
	 */
	private void saveSettings() {
		SharedPreferences.Editor SettingsEditor = mSharedPreferences.edit();
		// Avatar and push are written as the server last accepted them, so a change it has not
		// taken still counts as a change when Settings is next closed.
		SettingsEditor.putInt("avatar", miOldAvatarNumber);
		SettingsEditor.putBoolean("music", mbMusic);
		SettingsEditor.putBoolean("sound", mbSound);
		SettingsEditor.putBoolean("pushnotification", mbOldPushnotificationStatus);
		// commit writes synchronously, so the values are on disk before callers finish the
		// activity.
		SettingsEditor.commit();
	}
	
	/**
	 * This method is used to create request data to Sever in JSON format
	 * @return JSON data to be send
	 */
	private JSONObject createRequestData(boolean Islogout)
	{
		// AvatarImageID always carries the current choice; PushNotifStatus is a string, "0" or
		// "1".
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("AvatarImageID", miAvatarNumber);
			// A logout always reports push notifications as off, whatever the toggle shows.
			if(Islogout)
				requestData.put("PushNotifStatus", String.valueOf(ksmiOFF));
			else
				requestData.put("PushNotifStatus", String.valueOf(miPushnotificationStatus));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestData;
	}
	/**
	 * This method is used to send the result to parent activity
	 * @param avatarID -> User selected avatar ID
	 * @param bPushNotification -> | True or False
	 */
	void sendResult(int avatarID,boolean bPushNotification) {

		// Clears mbPauseMusic so the onPause that follows finish() does not stop the music. This
		// method does not finish; each caller does that itself.
		mbPauseMusic = false;
		Intent ResultIntent = new Intent();
		ResultIntent.putExtra("avatar", avatarID);
		ResultIntent.putExtra("com.aldator.pushnotif", bPushNotification);
		// The parent reads the "avatar" and "com.aldator.pushnotif" extras.
		setResult(RESULT_OK, ResultIntent);
	}
	
	/**
	 * Returns false without doing anything; the two-argument form does the work for this screen.
	 */
	@Override
	public boolean parseJSON(String inURL, String messageId, int id) throws JSONException 
	{
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Swallows every touch before any view sees it; only the handler's error branches and the
		// message dialog's OK clear the flag. Key events such as Back are not blocked here.
		if (mIgnoreTouch)
			return true;
		else
			return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// After a volume key is released, music is resumed and the key still gets its default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).resumeMusic(getApplicationContext());
		}
		return super.onKeyUp(keyCode, event);
	}
}
