/*
 * Runs the sign-in and sign-up screen: two choice buttons slide up a shared username and password
 * form, and the avatar button opens a four-way picker. A form submission is checked locally first.
 * It then starts a CVParseThread whose parseJSON callback sends the request, reads the server's
 * XStatus code and posts a result code to mHandler. The handler then updates the UI on the main
 * thread. On success the credentials go to the "aldator" preferences, and startActivity picks the
 * next screen from the stored asset sizes. The flags mbPauseMusic, mbReleaseSound and
 * mIgnoreTouch, shared across the lifecycle callbacks, decide whether music and the sound manager
 * survive the hand-off and whether touches are swallowed.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.CVGameActivity;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.game.dialog.CVAlertDialog;
import com.aldator.gameengine.game.DataState.CVDataSender;
import com.aldator.serverconnect.CVGenericParser;
import com.aldator.serverconnect.CVHttpPostConnect;
import com.aldator.serverconnect.CVParseThread;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class CVRegistration extends Activity implements View.OnTouchListener, View.OnClickListener, CVGenericParser, TextView.OnEditorActionListener
{
	LinearLayout mLoginButtonLayout;
	LinearLayout mLoginDialogLayout;
	RelativeLayout mProgressDialodLayout;
	TextView mDialogTitle;
	ImageView mAvatar;
	ImageView mNewUser;
	ImageView mLogin;
	EditText mUsername;
	EditText mPassword;
	Button mDialogBack;
	Button mDialogLogin;
	Bitmap mNewUserBitmap;
	Bitmap mLoginBitmap;
	Bitmap mAvatarBitmap;
	Bitmap mNewUserBitmapPressed;
	Bitmap mLoginBitmapPressed;
	Bitmap mRegistrationDialogBitmap;
	Bitmap mDialogBackBitmap;
	Bitmap mDialogLoginBitmap;
	Bitmap mDialogBackBitmapPressed;
	Bitmap mDialogLoginBitmapPressed;
	Animation mAnimationFromBottom;
	Animation mAnimationToBottom;
	AlertDialog.Builder mBuilder;
	LinearLayout mAvatarDialogLayout;
	LinearLayout mDialogAvatarLayout;
	ImageView mAvatar_1;
	ImageView mAvatar_2;
	ImageView mAvatar_3;
	ImageView mAvatar_4;
	Bitmap mDialogAvatarBitmap;
	Bitmap mAvatarBitmap_1;
	Bitmap mAvatarBitmap_2;
	Bitmap mAvatarBitmap_3;
	Bitmap mAvatarBitmap_4;
	Bitmap mAvatarButtonNormalBitmap;
	Bitmap mAvatarButtonPressedBitmap;
	Bitmap mAvatarBitmap_1_Pressed;
	Bitmap mAvatarBitmap_2_Pressed;
	Bitmap mAvatarBitmap_3_Pressed;
	Bitmap mAvatarBitmap_4_Pressed;
	/**
	 * Every bitmap decoded in createBitmap is added here so onDestroy can recycle them all in one
	 * loop; bitmaps built later by createDialogAvatar are not added.
	 */
	ArrayList<Bitmap> mBitmapRecycler;
	/**
	 * Created in onCreate on the main thread, so messages posted from the parse thread in
	 * parseJSON are handled on the UI thread, where views may be touched.
	 */
	Handler mHandler;
	/**
	 * True when the form was opened by the login button and false for new-user registration; it
	 * picks the request type, the alert titles, the analytics events and the "newuser" preference.
	 */
	boolean mbLoginSelected = false;
	String mDialogTitleString;
	String mDialogMessageString;
	/**
	 * Set only when the server reports XStatus 367, from its "UserName" field; when set,
	 * saveParams stores it in place of the typed text.
	 */
	String mUsernameString;
	/**
	 * Holds the createMD5 result of the typed password, filled only by createRequestData, so
	 * saveParams has a value only after a request has been built.
	 */
	String mPasswordString;
	/**
	 * Cleared by startActivity before handing over to the next screen, so onDestroy then leaves
	 * the sound manager and the CVObjectRegistry instance in place.
	 */
	boolean mbReleaseSound = true;
	/**
	 * Guards the pause and resume pair so music is stopped once and restarted only if it was
	 * stopped here; startActivity clears it so the following onPause does not stop the music.
	 */
	boolean mbPauseMusic = true;
	/**
	 * While true, dispatchTouchEvent swallows every touch; it is set during the slide animations
	 * and kept set once the screen hands over to the next activity.
	 */
	boolean mIgnoreTouch = false;
	/**
	 * Request type stored for parseJSON, which runs later on the parse thread; login passes 117
	 * and registration 101.
	 */
	int miMessageType;
	/**
	 * Last XStatus from the server, reset to 0 at the start of each parseJSON; the message
	 * dialog's OK button reads it to continue after 302.
	 */
	int miXStatus=0;
	/**
	 * Selected avatar, 1 to 4, starting at 1; it picks which pressed and normal images are drawn
	 * and is sent as AvatarImageID.
	 */
	int miAvater=1;
	CVDataSender mDataSender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginscreen);
		
		mLoginButtonLayout = (LinearLayout)findViewById(R.id.setup_loginbuttons);
		mLoginDialogLayout = (LinearLayout)findViewById(R.id.setup_logindialod);
		mProgressDialodLayout = (RelativeLayout)findViewById(R.id.setup_progressdialodlayout);
		mDialogTitle = (TextView)findViewById(R.id.setup_title);
		mAvatar = (ImageView)findViewById(R.id.setup_avatar);
		mNewUser = (ImageView)findViewById(R.id.setup_newuser);
		mLogin = (ImageView)findViewById(R.id.setup_login);
		mUsername = (EditText)findViewById(R.id.setup_username);
		mPassword = (EditText)findViewById(R.id.setup_password);		
		mDialogBack = (Button)findViewById(R.id.setup_dialogback);
		mDialogLogin = (Button)findViewById(R.id.setup_dialoglogin);
		
		mNewUser.setOnTouchListener(this);
		mLogin.setOnTouchListener(this);
		mAvatar.setOnTouchListener(this);
		mDialogBack.setOnTouchListener(this);
		mDialogLogin.setOnTouchListener(this);
		mPassword.setOnEditorActionListener(this);
		
		// Music starts here rather than in onResume because mbPauseMusic starts true, so the first
		// onResume skips playMusic.
		CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).playMusic(getApplicationContext());
		
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				// Every failure branch hides the progress overlay and re-enables the form, which
				// login disabled before the request went out.
				if(msg.what == CVSetupConstants.ksmHANDLER_SHOW_LOGIN_SELECTION_BUTTONS)
					mLoginButtonLayout.setVisibility(View.VISIBLE);
				else if(msg.what == CVSetupConstants.ksmHANDLER_LOGIN_FAILED)
				{
					mProgressDialodLayout.setVisibility(View.GONE);
					enableLoginDialogOption(true);
				}
				else if (msg.what == CVSetupConstants.ksmHANDLER_LOGIN_SUCCESS)
				{
					mProgressDialodLayout.setVisibility(View.GONE);
					// Credentials must be saved before startActivity, because the next screen may
					// read the preferences written there.
					saveParams();	
					startActivity();						
				}
				else if (msg.what == CVSetupConstants.ksmHANDLER_REGISTRATION_SUCCESS)
				{
					mProgressDialodLayout.setVisibility(View.GONE);
					// Registration does not move on by itself: the alert's OK button calls
					// startActivity because miXStatus is still 302.
					saveParams();		
					createAlertDialog(getResources().getString(R.string.setup_registration_done), getResources().getString(R.string.setup_registration_success));
				}
				else if (msg.what == CVSetupConstants.ksmHANDLER_INVALID_USERNAME)
				{
					mProgressDialodLayout.setVisibility(View.GONE);
					enableLoginDialogOption(true);
					createAlertDialog(getResources().getString(R.string.setup_login_failed), getResources().getString(R.string.setup_invalid_username));
				}
				else if (msg.what == CVSetupConstants.ksmHANDLER_INVALID_PASSWORD)
				{
					mProgressDialodLayout.setVisibility(View.GONE);
					enableLoginDialogOption(true);
					createAlertDialog(getResources().getString(R.string.setup_login_failed), getResources().getString(R.string.setup_invalid_password));
				}
				else if (msg.what == CVSetupConstants.ksmHANDLER_USERNAME_EXISTS)
				{
					mProgressDialodLayout.setVisibility(View.GONE);
					enableLoginDialogOption(true);
					createAlertDialog(getResources().getString(R.string.setup_registration_failed), getResources().getString(R.string.setup_username_exists));
				} 
				else if(msg.what == CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED)
				{
				    mProgressDialodLayout.setVisibility(View.GONE);
                    enableLoginDialogOption(true);
                    createAlertDialog(getResources().getString(R.string.setup_connectionerror), getResources().getString(R.string.setup_connectionerrormessage));
				}
				else if(msg.what == CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST)
				{
				    mProgressDialodLayout.setVisibility(View.GONE);
                    enableLoginDialogOption(true);
                    createAlertDialog(getResources().getString(R.string.SL_NETWORK_CONNECTION_LOST_0), getResources().getString(R.string.SL_NETWORK_CONNECTION_LOST_1));
				}
			}				
		};
		
		// Must exist before createBitmap, which adds every decoded bitmap to it.
		mBitmapRecycler = new ArrayList<Bitmap>();	
		
		// Each screen and button action below reports an event through this sender.
		mDataSender = new CVDataSender(this);
		mDataSender.PostEvent_splashScreen_view(1.0f);
		
		// createBitmap must run before setBitmap, since setBitmap only assigns the bitmaps decoded
		// there.
		createAnimation();	
		createBitmap();
		setBitmap();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// Hides the progress overlay so it is not still showing if the user comes back after
		// leaving mid-request.
		mProgressDialodLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();		
		// Starts true, so the first pause stops the music and clears the flag; onResume restarts
		// it and sets the flag again, keeping the two calls paired.
		if(mbPauseMusic)
		{	
			mbPauseMusic = false;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stopMusic();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		if(!mbPauseMusic)
		{	
			mbPauseMusic = true;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).playMusic(getApplicationContext());
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// Skipped when startActivity handed over to another screen, so the shared sound manager
		// keeps playing there.
		if(mbReleaseSound)
		{
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stop();
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stopMusic();
			CVObjectRegistry.clearInstance();
		}
		
		// Recycles every bitmap decoded in createBitmap; none of them may be drawn after this
		// point.
		int iLength = mBitmapRecycler.size();
		for(int index=0; index<iLength;index++)
			mBitmapRecycler.get(index).recycle();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Touches are split into press and release: ACTION_DOWN only swaps in the pressed artwork,
		// and ACTION_UP restores it and performs the action.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			switch(v.getId())
			{
				case R.id.setup_newuser:
						mNewUser.setImageBitmap(mNewUserBitmapPressed);						
					break;
					
				case R.id.setup_login:
						mLogin.setImageBitmap(mLoginBitmapPressed);						
					break;
					
				case R.id.setup_dialogback:
						mDialogBack.setTextColor(Color.WHITE);
						mDialogBack.setBackgroundDrawable(new BitmapDrawable(mDialogBackBitmapPressed));										
					break;
						
				case R.id.setup_dialoglogin:
						mDialogLogin.setTextColor(Color.WHITE);
						mDialogLogin.setBackgroundDrawable(new BitmapDrawable(mDialogLoginBitmapPressed));					
					break;
					
				case R.id.setup_avatar:
					// The avatar button shows the pressed version of whichever of the four avatars
					// is selected; any other miAvater value leaves the image unchanged.
					if(miAvater == 1)
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_1_Pressed, mAvatarButtonNormalBitmap, false));
					else if(miAvater == 2)
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_2_Pressed, mAvatarButtonNormalBitmap, false));
					else if(miAvater == 3)
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_3_Pressed, mAvatarButtonNormalBitmap, false));
					else if(miAvater == 4)
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_4_Pressed, mAvatarButtonNormalBitmap, false));
					break;
					
				// The selection changes on press, before release, so the ACTION_UP case for the
				// same view redraws with the newly chosen avatar.
				case R.id.dialog_avatar1:
						miAvater = 1;
						mAvatar_1.setImageBitmap(createDialogAvatar(mAvatarBitmap_1_Pressed, mAvatarButtonPressedBitmap, true));
					break;				
				case R.id.dialog_avatar2:
						miAvater = 2;
						mAvatar_2.setImageBitmap(createDialogAvatar(mAvatarBitmap_2_Pressed, mAvatarButtonPressedBitmap, true));
					break;
				case R.id.dialog_avatar3:
						miAvater = 3;
						mAvatar_3.setImageBitmap(createDialogAvatar(mAvatarBitmap_3_Pressed, mAvatarButtonPressedBitmap, true));
					break;
				case R.id.dialog_avatar4:
						miAvater = 4;
						mAvatar_4.setImageBitmap(createDialogAvatar(mAvatarBitmap_4_Pressed, mAvatarButtonPressedBitmap, true));
					break;
			}
		}
		// Release actions; the avatar-dialog cases can only arrive after onCreateDialog has
		// attached this listener to those four views.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			switch(v.getId())
			{
				case R.id.setup_newuser:
						// The avatar button is shown only for registration, since the login branch
						// hides it.
						mbLoginSelected = false;
						mNewUser.setImageBitmap(mNewUserBitmap);
						mAvatar.setVisibility(View.VISIBLE);
						mLoginButtonLayout.setVisibility(View.GONE);
						mLoginDialogLayout.setVisibility(View.VISIBLE);
						mLoginDialogLayout.startAnimation(mAnimationFromBottom);
						mDialogLogin.setText(R.string.setup_newuser);
						mDialogTitle.setText(R.string.setup_newuser);
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(null, R.raw.common_button);
						mDataSender.PostEvent_newUserDialog_create_tap();
					break;
					
				case R.id.setup_login:
						mbLoginSelected = true;
						mLogin.setImageBitmap(mLoginBitmap);
						mAvatar.setVisibility(View.GONE);
						mLoginButtonLayout.setVisibility(View.GONE);
						mLoginDialogLayout.setVisibility(View.VISIBLE);
						mLoginDialogLayout.startAnimation(mAnimationFromBottom);
						mDialogLogin.setText(R.string.setup_login);
						mDialogTitle.setText(R.string.setup_login);
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(null, R.raw.common_button);
						mDataSender.PostEvent_loginDialog_login_tap();
					break;
					
				case R.id.setup_dialogback:
						mDialogBack.setTextColor(Color.BLACK);
						mDialogBack.setBackgroundDrawable(new BitmapDrawable(mDialogBackBitmap));						
						animateBack();
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(null, R.raw.common_button);
						// The cancel event depends on which form is open, as recorded in
						// mbLoginSelected.
						if(mbLoginSelected) mDataSender.PostEvent_loginDialog_cancel_tap();
						else mDataSender.PostEvent_newUserDialog_cancel_tap();
					break;
					
				case R.id.setup_dialoglogin:
						mDialogLogin.setTextColor(Color.BLACK);
						mDialogLogin.setBackgroundDrawable(new BitmapDrawable(mDialogLoginBitmap));
						// login may only show an alert or may start the request; the sound and
						// analytics calls below run in either case.
						login();
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(null, R.raw.common_button);
						if(mbLoginSelected) mDataSender.PostEvent_loginDialog_view(1.0);
						else mDataSender.PostEvent_newUserDialog_view(1.0f);
					break;
					
				// Restores the normal image for the selected avatar, then opens the picker, which
				// onCreateDialog builds on first use only.
				case R.id.setup_avatar:
					if(miAvater == 1)
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_1, mAvatarButtonNormalBitmap, false));
					else if(miAvater == 2)
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_2, mAvatarButtonNormalBitmap, false));
					else if(miAvater == 3)
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_3, mAvatarButtonNormalBitmap, false));
					else if(miAvater == 4)
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_4, mAvatarButtonNormalBitmap, false));
					// The picker is an Activity-managed dialog, so after the first showDialog the
					// same views and their listeners are reused.
					showDialog(CVSetupConstants.ksmAVATAR_DIALOG);
					CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(null, R.raw.common_button);
					break;
					
				// Redraws both the picker cell and the main avatar button in normal state for the
				// chosen avatar, then closes the picker.
				case R.id.dialog_avatar1:
						mAvatar_1.setImageBitmap(createDialogAvatar(mAvatarBitmap_1, mAvatarButtonNormalBitmap, true));
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_1, mAvatarButtonNormalBitmap, false));
						dismissDialog(CVSetupConstants.ksmAVATAR_DIALOG);
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(null, R.raw.common_button);
					break;				
				case R.id.dialog_avatar2:
						mAvatar_2.setImageBitmap(createDialogAvatar(mAvatarBitmap_2, mAvatarButtonNormalBitmap, true));
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_2, mAvatarButtonNormalBitmap, false));
						dismissDialog(CVSetupConstants.ksmAVATAR_DIALOG);
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(null, R.raw.common_button);
					break;
				case R.id.dialog_avatar3:
						mAvatar_3.setImageBitmap(createDialogAvatar(mAvatarBitmap_3, mAvatarButtonNormalBitmap, true));
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_3, mAvatarButtonNormalBitmap, false));
						dismissDialog(CVSetupConstants.ksmAVATAR_DIALOG);
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(null, R.raw.common_button);
					break;
				case R.id.dialog_avatar4:
						mAvatar_4.setImageBitmap(createDialogAvatar(mAvatarBitmap_4, mAvatarButtonNormalBitmap, true));
						mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_4, mAvatarButtonNormalBitmap, false));
						dismissDialog(CVSetupConstants.ksmAVATAR_DIALOG);
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(null, R.raw.common_button);
					break;
			}
		}
		// Consumes every event, including moves and cancels, so no click listener on these views
		// ever fires.
		return true;
	}	
	
	private void animateBack()
	{
		// Clears both fields so the next form opening starts empty, whichever mode is chosen.
		mLoginDialogLayout.startAnimation(mAnimationToBottom);
		mLoginDialogLayout.setVisibility(View.GONE);
		mUsername.setText("");
		mPassword.setText("");
		// The delay equals the animation length, so the choice buttons reappear only once the form
		// has slid away.
		mHandler.sendEmptyMessageDelayed(CVSetupConstants.ksmHANDLER_SHOW_LOGIN_SELECTION_BUTTONS, CVSetupConstants.ksmANIMATION_DURATION);
	}
	
	private void login()
	{
		// Checks run in a fixed order, and the first failure shows its alert and stops: empty
		// username, then username length or placeholder, then non-alphanumeric characters, then
		// password, then connectivity.
		if(mUsername.getText().toString().length()>0)
		{
			if(isValidField(mUsername, true)) 
			{
				// Any character outside ASCII letters and digits makes find succeed, so "bob_1" is
				// rejected at the underscore while "Bob12" passes.
				Pattern p = Pattern.compile("[^a-zA-Z0-9]");
				Matcher m = p.matcher(mUsername.getText().toString());
				if(!m.find())
				{
					if(isValidField(mPassword, false))
					{
						// Only when the device is online is the form disabled and the progress
						// overlay shown; the handler undoes both when the result arrives.
						if(CVUtils.isOnline(this)) 
						{			
							mProgressDialodLayout.setVisibility(View.VISIBLE);
							enableLoginDialogOption(false);							
							// The request type is the only difference between logging in and
							// registering; both go through the same parse thread and parseJSON.
							if(mbLoginSelected) 
								authenticateUser(117);
							else 
								authenticateUser(101);
						}
						else 
							createAlertDialog(getResources().getString(R.string.setup_connectionerror), getResources().getString(R.string.setup_connectionerrormessage));
					}
					else
					{
						if(mbLoginSelected)
							createAlertDialog(getResources().getString(R.string.setup_login_failed), getResources().getString(R.string.setup_passwordlessthan6char));
						else
							createAlertDialog(getResources().getString(R.string.setup_registrationfailed), getResources().getString(R.string.setup_passwordlessthan6char));
					}
				}
				else
				{
					createAlertDialog(getResources().getString(R.string.SL_REGISTRATION_INVALID_USERNAME), getResources().getString(R.string.SL_REGISTRATION_INVALID_USERNAME_MSG));
				}
			}
			else
			{	
				if(mbLoginSelected)
					createAlertDialog(getResources().getString(R.string.setup_login_failed), getResources().getString(R.string.setup_usernamelessthan2char));
				else
					createAlertDialog(getResources().getString(R.string.setup_registrationfailed), getResources().getString(R.string.setup_usernamelessthan2char));
			}
		}
		else
		{
			if(mbLoginSelected)
				createAlertDialog(getResources().getString(R.string.setup_login_failed), getResources().getString(R.string.SL_REGISTRATION_NO_USERNAME_PASSWORD));
			else
				createAlertDialog(getResources().getString(R.string.setup_registrationfailed), getResources().getString(R.string.SL_REGISTRATION_NO_USERNAME_PASSWORD));
		}
	}

	@Override
	public void onBackPressed() 
	{
		// isShown is true only while the form's back button and all its ancestors are visible, so
		// Back closes an open form instead of leaving the screen.
		if(mDialogBack!=null && mDialogBack.isShown())
		{
			animateBack();
			return;
		}			
		finish();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Tapping the picker's outer layout, outside the avatar cells, closes it.
			case R.id.dialog_avatar_parent_layout:
				dismissDialog(CVSetupConstants.ksmAVATAR_DIALOG);
				break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// An id not handled below returns null.
		Dialog dialog = null;
		
		switch(id)
		{
			case CVSetupConstants.ksmAVATAR_DIALOG: 
					// The four cell views and the outer layout are stored in fields here because
					// onTouch and onClick compare against them later.
					dialog = new Dialog(this, R.style.Theme_Translucent_Fullscreen);
					dialog.setContentView(R.layout.avaterselectiondialog);
					dialog.setCanceledOnTouchOutside(true);
					
					mAvatarDialogLayout = (LinearLayout)dialog.findViewById(R.id.dialog_avatar_parent_layout);
					mDialogAvatarLayout = (LinearLayout)dialog.findViewById(R.id.dialog_avatar_layout);
					mAvatar_1 = (ImageView)dialog.findViewById(R.id.dialog_avatar1);
					mAvatar_2 = (ImageView)dialog.findViewById(R.id.dialog_avatar2);
					mAvatar_3 = (ImageView)dialog.findViewById(R.id.dialog_avatar3);
					mAvatar_4 = (ImageView)dialog.findViewById(R.id.dialog_avatar4);
					mDialogAvatarLayout.setBackgroundDrawable(new BitmapDrawable(mDialogAvatarBitmap));
					mAvatar_1.setImageBitmap(createDialogAvatar(mAvatarBitmap_1, mAvatarButtonNormalBitmap, true));
					mAvatar_2.setImageBitmap(createDialogAvatar(mAvatarBitmap_2, mAvatarButtonNormalBitmap, true));
					mAvatar_3.setImageBitmap(createDialogAvatar(mAvatarBitmap_3, mAvatarButtonNormalBitmap, true));
					mAvatar_4.setImageBitmap(createDialogAvatar(mAvatarBitmap_4, mAvatarButtonNormalBitmap, true));
					mAvatar_1.setOnTouchListener(this);
					mAvatar_2.setOnTouchListener(this);
					mAvatar_3.setOnTouchListener(this);
					mAvatar_4.setOnTouchListener(this);
					mAvatarDialogLayout.setOnClickListener(this);
				break;
				
			case CVSetupConstants.ksmMESSAGE_DIALOG:
					mBuilder = new AlertDialog.Builder(this);
					mBuilder.setTitle(mDialogTitleString)
				       .setMessage(mDialogMessageString)
				       .setCancelable(false)				       
				       .setPositiveButton(R.string.SL_STRING_OK, new DialogInterface.OnClickListener()
				       {
				           @Override
				           public void onClick(DialogInterface dialog, int id) 
				           {
				        	   // Status 302 means registration succeeded, so OK moves on to the
				        	   // next screen; for any other status it only closes the dialog.
				        	   if(miXStatus == 302) startActivity();
			            	  dismissDialog(CVSetupConstants.ksmMESSAGE_DIALOG);
				           }
				       });
					dialog = mBuilder.create();					
				break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		switch(id)
		{
			case CVSetupConstants.ksmMESSAGE_DIALOG: 
					// onCreateDialog runs only once per id, so the title and message are copied in
					// here on every showDialog; the cast requires the built dialog to be a
					// CVAlertDialog.
					CVAlertDialog alertDialog = (CVAlertDialog)dialog;
					alertDialog.setMessage(mDialogMessageString);
					alertDialog.setTitle(mDialogTitleString);				
				break;
		}
	}
	
	private void createAnimation()
	{		
		// Starts one parent height below and ends at the view's own position, so the form slides
		// up from the bottom edge.
		mAnimationFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
		mAnimationFromBottom.setDuration(CVSetupConstants.ksmANIMATION_DURATION);		
		mAnimationFromBottom.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) {mIgnoreTouch = true;}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {mIgnoreTouch = false;}
		});
		
		// Reverse of the opening slide: the form moves from its own position to one parent height
		// down.
		mAnimationToBottom = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
		mAnimationToBottom.setDuration(CVSetupConstants.ksmANIMATION_DURATION);		
		mAnimationToBottom.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) {mIgnoreTouch = true;}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {mIgnoreTouch = false;}
		});
	}
	
	void createBitmap()
	{
		try 
		{
			CVGeneralMethods.getAssetPath(this, R.string.registration_root);
			CVGeneralMethods.getAssetPath(this, R.string.registration_myparty_root);
			CVGeneralMethods.getAssetPath(this, R.string.registration_avatar_root);
			// Each decode is assigned to its field and added to mBitmapRecycler in the same step;
			// if a resource is missing, decoding stops there and the later fields stay null.
			mBitmapRecycler.add(mNewUserBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.register));
			mBitmapRecycler.add(mLoginBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.login));
			mBitmapRecycler.add(mNewUserBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.registerpress));
			mBitmapRecycler.add(mLoginBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.loginpress));
			mBitmapRecycler.add(mRegistrationDialogBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.registrationdialog));
			mBitmapRecycler.add(mDialogBackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rednormal));
			mBitmapRecycler.add(mDialogLoginBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bluenormal));
			
			mBitmapRecycler.add(mDialogBackBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.redpress));
			mBitmapRecycler.add(mDialogLoginBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.bluepress));
			mBitmapRecycler.add(mDialogAvatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatarselectiondialog));
			
			
			mBitmapRecycler.add(mAvatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar001));
			mBitmapRecycler.add(mAvatarBitmap_1 = BitmapFactory.decodeResource(getResources(), R.drawable.avatar001));
			mBitmapRecycler.add(mAvatarBitmap_2 = BitmapFactory.decodeResource(getResources(), R.drawable.avatar002));
			mBitmapRecycler.add(mAvatarBitmap_3 = BitmapFactory.decodeResource(getResources(), R.drawable.avatar003));
			mBitmapRecycler.add(mAvatarBitmap_4 = BitmapFactory.decodeResource(getResources(), R.drawable.avatar004));
			
			mBitmapRecycler.add(mAvatarBitmap_1_Pressed = BitmapFactory.decodeResource(getResources(), R.drawable.avatar001press));
			mBitmapRecycler.add(mAvatarBitmap_2_Pressed = BitmapFactory.decodeResource(getResources(), R.drawable.avatar002press));
			mBitmapRecycler.add(mAvatarBitmap_3_Pressed = BitmapFactory.decodeResource(getResources(), R.drawable.avatar003press));
			mBitmapRecycler.add(mAvatarBitmap_4_Pressed = BitmapFactory.decodeResource(getResources(), R.drawable.avatar004press));
			mBitmapRecycler.add(mAvatarButtonNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatarbuttonnormal));
			mBitmapRecycler.add(mAvatarButtonPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatarbuttonpress));
		} 
		catch (Resources.NotFoundException e) 
		{
			e.printStackTrace();
		}
	}
	
	void setBitmap()
	{
		// Only assigns artwork; the avatar button starts with avatar 1, matching the initial
		// miAvater.
		mNewUser.setImageBitmap(mNewUserBitmap);
		mLogin.setImageBitmap(mLoginBitmap);
		mLoginDialogLayout.setBackgroundDrawable(new BitmapDrawable(mRegistrationDialogBitmap));
		mDialogBack.setBackgroundDrawable(new BitmapDrawable(mDialogBackBitmap));
		mDialogLogin.setBackgroundDrawable(new BitmapDrawable(mDialogLoginBitmap));
		mAvatar.setImageBitmap(createDialogAvatar(mAvatarBitmap_1, mAvatarButtonNormalBitmap, false));
	}
	
	/**
	 * Draws the frame bitmap, then the avatar scaled to three quarters and centred on it. For the
	 * picker (avatarDialog true) the result is the frame's size; otherwise it is shrunk again to
	 * five sixths. Example: a 120x120 frame and a 100x100 avatar give a 75x75 avatar drawn at
	 * 23,23 (60 - 37, as integer halves), and the main button gets a 100x100 result. Only the
	 * temporary scaled avatar is recycled here; the caller owns the returned bitmap.
	 */
	Bitmap createDialogAvatar(Bitmap avatar, Bitmap background, boolean avatarDialog)
	{
		Canvas avatarCavvas;
		Bitmap newAvatar;
		if(avatarDialog)
		{
			newAvatar = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
			avatarCavvas = new Canvas(newAvatar);
			Paint paint = new Paint();
			paint.setColorFilter(new PorterDuffColorFilter(Color.CYAN, PorterDuff.Mode.SRC_ATOP));
			avatarCavvas.drawBitmap(newAvatar, 0,0, paint);
			avatarCavvas.drawBitmap(background, 0, 0, null);
			// Integer division comes first, so a 101-pixel side still scales to 75 (101/4 = 25,
			// times 3).
			Bitmap scaledAcatar = Bitmap.createScaledBitmap(avatar, (avatar.getWidth()/4)*3, (avatar.getHeight()/4)*3, true);
			
			avatarCavvas.drawBitmap(scaledAcatar, (background.getWidth()/2 - scaledAcatar.getWidth()/2), (background.getHeight()/2-scaledAcatar.getHeight()/2), null);
			scaledAcatar.recycle();
		}
		else
		{
			Bitmap newAvatar1 = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
			avatarCavvas = new Canvas(newAvatar1);
			
			Paint paint = new Paint();
			paint.setColorFilter(new PorterDuffColorFilter(Color.CYAN, PorterDuff.Mode.SRC_ATOP));
			avatarCavvas.drawBitmap(newAvatar1, 0,0, paint);
			avatarCavvas.drawBitmap(background, 0, 0, null);
			
			Bitmap scaledAcatar = Bitmap.createScaledBitmap(avatar, (avatar.getWidth()/4)*3, (avatar.getHeight()/4)*3, true);
			avatarCavvas.drawBitmap(scaledAcatar, (background.getWidth()/2 - scaledAcatar.getWidth()/2), (background.getHeight()/2-scaledAcatar.getHeight()/2), null);
			scaledAcatar.recycle();
			// Five sixths of the frame size, again with division first: 120 becomes 100, and 125
			// also becomes 100.
			newAvatar = Bitmap.createScaledBitmap(newAvatar1, (newAvatar1.getWidth()/6)*5, (newAvatar1.getHeight()/6)*5, true);
		}		
		return newAvatar;
	}
	
	boolean isValidField(EditText field, boolean isUsername)
	{
		// The flag alone decides which of the two inputs is checked.
		boolean bValid = true;
		
		if(isUsername)
		{
			// Rejects text equal to the username placeholder string (ignoring case) or shorter
			// than ksmMIN_USERNAME_CHARACTER.
			if(mUsername.getText().toString().equalsIgnoreCase(getString(R.string.setup_username)) 
					|| mUsername.getText().toString().length() < CVSetupConstants.ksmMIN_USERNAME_CHARACTER) bValid = false;
		}
		else
		{
			if(mPassword.getText().toString().equalsIgnoreCase(getString(R.string.setup_password)) 
					|| mPassword.getText().toString().length() < CVSetupConstants.ksmMIN_PASSWORD_CHARACTER) bValid = false;
		}
			
		return bValid;
	}
	
	void createAlertDialog(String title, String message)
	{
		// Title and message are stored in fields because onCreateDialog and onPrepareDialog read
		// them when the managed dialog is shown.
		mDialogTitleString = title;
		mDialogMessageString = message;
		showDialog(CVSetupConstants.ksmMESSAGE_DIALOG);
		CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(null, R.raw.common_alert);
	}
	
	private void enableLoginDialogOption(boolean enable)
	{		
		// Toggles every interactive part of the form together, so nothing can be edited or
		// submitted while a request is in flight.
		mDialogBack.setEnabled(enable);
		mDialogLogin.setEnabled(enable);
		mUsername.setEnabled(enable);
		mPassword.setEnabled(enable);
		mAvatar.setEnabled(enable);
	}

	private JSONObject createRequestData()
	{
		JSONObject requestData = new JSONObject();
		// The createMD5 result is what is sent as Pwd and later saved, never the typed text.
		mPasswordString = CVGeneralMethods.createMD5(mPassword.getText().toString());
		try 
		{			
			requestData.put("Pwd", mPasswordString);
			// PushToken is always sent as an empty string, and AvatarImageID carries the current
			// miAvater.
			requestData.put("PushToken", "");
			requestData.put("AvatarImageID", miAvater);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return requestData;
	}
	
	private void authenticateUser(int messageType)
	{
		// Stored before the thread starts because parseJSON, on that thread, reads the field when
		// it builds the request.
		miMessageType = messageType;		
		// The thread receives only this activity as its parser; the actual request is made inside
		// parseJSON below.
		CVParseThread parseThread = new CVParseThread(null, null, null, this);
		parseThread.start();	
	}
	
	private void saveParams()
	{
		String username;
		// The server-provided name from a successful login wins; for registration the typed
		// username is stored.
		if(mUsernameString == null)
			username = mUsername.getText().toString();
		else 
			username =mUsernameString;
		
		// commit writes synchronously; "newuser" is the inverse of the login flag and
		// "fromRegistration" is always set true.
		SharedPreferences spf = getSharedPreferences("aldator", MODE_PRIVATE);
		SharedPreferences.Editor editer =  spf.edit();
		editer.putString("userid", username);
		editer.putString("Pwd", mPasswordString);
		editer.putBoolean("newuser", !mbLoginSelected);
		editer.putInt("avatar", miAvater);
		editer.putBoolean("fromRegistration", true);
		editer.commit();
		CVHttpPostConnect.setUserName(username);
	}

	@Override
	public boolean parseJSON(String inURL, JSONObject inObject) throws JSONException 
	{
		// Reset first, so a request that throws leaves 0 rather than a stale code from an earlier
		// attempt.
		miXStatus = 0;
		JSONObject MessageData;
		try
		{
		    // The username is read from the field and the request body is built at send time, so
		    // edits made before this point are what gets sent.
		    String responceData = CVHttpPostConnect.sendRequestToServer(this, mUsername.getText().toString(), miMessageType, createRequestData());    	
			JSONObject responseObject = new JSONObject(responceData);
	        MessageData = responseObject.getJSONObject("MessageData");
	        // Only the XStatus code and, on 367, UserName are read from MessageData.
	        miXStatus = MessageData.getInt("XStatus");
	        if(miXStatus == 367)
			{
	            mUsernameString = MessageData.getString("UserName");		    
			}
		}
		catch(ConnectTimeoutException e)
		{
		    // The two timeout handlers and the SocketException handler do not return; with
		    // miXStatus still 0 they fall through, so LOGIN_FAILED is posted after the connection
		    // message.
		    mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST);
		    e.printStackTrace();
		}
		catch(SocketTimeoutException e)
        {
            mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST);
            e.printStackTrace();
        }
        catch(SocketException e)
        {
            // Socket and host-lookup failures are both reported as a missing connection, as are
            // JSON and any other exceptions below.
            mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
            e.printStackTrace();
        } 
        catch(UnknownHostException e)
        {
            mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
            e.printStackTrace();
            return false;
        }
		catch (JSONException e) 
		{
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
			e.printStackTrace();
			return false;
		}		
		catch (Exception e)
		{
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
			Log.d("CVHttpPostConnect", "------- Exception ");
			e.printStackTrace();
			return false;
		}
		// Each status maps to one handler message; any other code, including 0, is treated as a
		// plain login failure with no alert.
		if(miXStatus == 367) // Login success
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_LOGIN_SUCCESS);
		else if(miXStatus == 302) // Registration success
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_REGISTRATION_SUCCESS);
		else if(miXStatus == 365)// Invalid UserName
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INVALID_USERNAME);
		else if(miXStatus == 366)// Invalid Password
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INVALID_PASSWORD);
		else if(miXStatus == 301)// UserName already exists
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_USERNAME_EXISTS);
		else
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_LOGIN_FAILED);
		
		return true;
	}
	
	void startActivity()
	{
		SharedPreferences spf = getSharedPreferences("aldator", MODE_PRIVATE);
		// Both sizes default to 0 when the keys are missing, which always routes to the splash
		// manager.
		long lFileSize = spf.getLong("CVAssetSize", 0);	
		long lUnzipAssetSize = spf.getLong("CVAssetSizeUnziped", 0);
		
		// Splash is chosen when no asset size was recorded or the stored unzipped size differs
		// from CVUtils.getRawAssetSize.
		if((lFileSize == 0) || (lUnzipAssetSize != CVUtils.getRawAssetSize(this)))
		{
			startActivity(new Intent(this, CVSplashManager.class));
			finish();
			mbPauseMusic = false;
			mIgnoreTouch = true;
		}
		else
		{
			File assetFolder = null;
			
			try 
			{
				assetFolder = new File(CVUtils.getSDCardPath()+getString(R.string.asset_base));
				
			} catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}				
			// The game opens only when the asset folder on the SD card exists and its size equals
			// the stored CVAssetSize; every other case, including a failed path lookup, goes to
			// the splash manager.
			if(assetFolder != null && assetFolder.exists())
			{
				// An exact match is required; any difference in the measured folder size sends the
				// user back to the splash manager.
				if(CVUtils.getFileSize(assetFolder) == lFileSize)
				{	
					startActivity(new Intent(this, CVGameActivity.class));
					finish();					
					mbPauseMusic = false;
					mIgnoreTouch = true;
				}
				else
				{				
					startActivity(new Intent(this, CVSplashManager.class));
					finish();
					mbPauseMusic = false;
					mIgnoreTouch = true;
				}
			}
			else
			{
				startActivity(new Intent(this, CVSplashManager.class));
				finish();
				mbPauseMusic = false;
				mIgnoreTouch = true;
			}			
		}
		// Set on every path, so onDestroy leaves the shared sound manager running for the next
		// activity.
		mbReleaseSound = false;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// Any editor action on the password field submits the form, then hides the soft keyboard.
		login();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
		// Returning false leaves the action to the default handling as well.
		return false;
	}

	@Override
	public boolean parseJSON(String inURL, String messageId, int id)throws JSONException {
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Swallows the whole touch stream while mIgnoreTouch is set, so no view receives the
		// event.
		return mIgnoreTouch ? true : super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Volume key releases call resumeMusic before the normal key handling runs.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).resumeMusic(getApplicationContext());
		return super.onKeyUp(keyCode, event);
	}
}
