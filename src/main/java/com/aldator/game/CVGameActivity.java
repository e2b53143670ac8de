/*
 * Hosts the game screen: it lays out the overlay controls over an OpenGL surface, boots the game
 * engine through CVGame, and routes clicks, touches, child-activity results and dialog requests
 * into static controller setters such as CVMainGameUI.setSelectedButton. onCreate runs the splash
 * setup before the game setup, and onGameCreate decodes bitmaps before setViewProperties reads
 * them. The lifecycle methods pause and resume the GL view, the native delegate and the renderer
 * together. mbContinueMusic carries across the launch methods, onPause, onActivityResult and
 * onResume whether music keeps playing while a child activity is open. The mIgnoreTouch flag
 * blocks touches between a click and its completion, and dialogs passing through onPrepareDialog
 * are remembered so onPause can hide them.
 */
package com.aldator.game;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldator.CVApplication;
import com.aldator.CVObjectRegistry;
import com.aldator.CVSplashScreen;
import com.aldator.CVUncaughtExceptionHandler;
import com.aldator.R;
import com.aldator.c2dm.C2DMMessageHandler;
import com.aldator.game.build.CVBuildActivity;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.game.dialog.CVDialog;
import com.aldator.game.dto.CVFarmItemSelectDialogData;
import com.aldator.game.earningui.CVEarning;
import com.aldator.gameengine.audio.sound.CVSoundManager;
import com.aldator.gameengine.game.CVDownloader;
import com.aldator.gameengine.game.CVFileDownloadTask;
import com.aldator.gameengine.game.buildui.CVBuildScreen;
import com.aldator.gameengine.game.dialog.CVDialogManager;
import com.aldator.gameengine.game.gamescreenui.CVMainGameUI;
import com.aldator.gameengine.game.myparty.CVMyParty;
import com.aldator.gameengine.game.redesignui.CVRedesignController;
import com.aldator.gameengine.game.settings.CVSettingsManager;
import com.aldator.gameengine.network.CVHttpTask;
import com.aldator.gameengine.utilities.CVUtilities;
import com.aldator.jni.CVAppDelegate;
import com.aldator.setup.CVRegistration;
import com.aldator.setup.CVSettings;
import com.aldator.utils.CVBitmapRecycler;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;

import java.io.FileNotFoundException;

/**
 * Implements OnClickListener so that onSplashCreate and setViewProperties can register this one
 * activity as the listener for every control, with onClick telling them apart by view id.
 */
public class CVGameActivity extends Activity implements View.OnClickListener {

	/**
	 * Minimum gap, in milliseconds, between two ACTION_MOVE events in onTouchEvent. A move
	 * arriving sooner makes the UI thread sleep this long. For example, moves at 100 ms and 120 ms
	 * are 20 ms apart, which is below 32, so the second one sleeps.
	 */
	private static final int TOUCH_SLEEP_TIME_MILLIS = 32;

	/**
	 * Passed with DEFAULT_HEIGHT to CVGame.bootstrap, next to the measured display width and
	 * height in pixels.
	 */
	private static final int DEFAULT_WIDTH = 480;

	private static final int DEFAULT_HEIGHT = 320;

	private static final String TAG = CVGameActivity.class.getSimpleName();

	int miCurrentDialogID = 0;

	/**
	 * The same handler goes to the uncaught-exception handler, to CVGame.bootstrap and to every
	 * engine dialog. destroyGame posts SHUTDOWN to it and then drops the reference.
	 */
	private Handler mHandler = new CVGameActivityHandler(this);
	
	/**
	 * Looked up from the layout in onGameCreate and given the CVGame renderer; onPause and
	 * onResume forward to it.
	 */
	private CVGLSurfaceView mGLSurfaceView;

	/**
	 * Created in onGameCreate; onTouchEvent, the lifecycle methods and onActivityResult all assume
	 * it already exists.
	 */
	private CVGame mGame;

	/** Old touch event time to sleep thread and reduce flooding of messages. */
	private long mLastTouchTime;

	/** Stores the user name. First value contains the name of user and second value contains name of friend */
	String[] mUserName = new String[2];

	/** Stores the friend's username */
	private String mFriendsUserName;

	/** Media - Bitmaps [Button] */
	private CVBitmapRecycler mBitMaps;

	/**
	 * Holds the quit dialog from onBackPressed or any plain dialog captured in onPrepareDialog.
	 * removeDialogs hides it on pause, and preparing the good/bad dialog dismisses it first.
	 */
	Dialog mDialog;

	/** Bitmap for Game Screen Controls progress display */
	private Bitmap mGameScrnCtrlsProgrssDisplayBgBitMap;

	/** Bitmap for Game Screen Controls eco. display */
	private Bitmap mGameScrnCtrlsEconomyDisplayBgBitMap;

	/** Bitmap for Game Screen Controls eco. display gold */
	private Bitmap mGameScrnCtrlsEconomyDisplayGoldBitMap;

	/**
	 * Directory prefix from getImageRootPath, joined with file names from string resources. It is
	 * set in createBitmaps, so createBitmaps must run before setViewProperties and setAvatarImage
	 * read it.
	 */
	private String mImageRoot;

	/**
	 * After removeSplash this reference stays non-null, but the view has no parent, so later
	 * removeSplash calls do nothing.
	 */
	RelativeLayout mSplashScreenBackground;

	/** Game screen progress bar. */
	ProgressBar mProgressBar;

	/**
	 * True means the next onPause leaves music playing. The launch methods set it before starting
	 * a child activity. Otherwise onPause pauses the music and sets it, so that onResume resumes
	 * the music and clears the flag.
	 */
	boolean mbContinueMusic = false;

	/** Class to hold all game views in one place. */
	CVGameScreenViews mGameScreenViews = new CVGameScreenViews();

	/**
	 * Holds the delete, rotate and done controls that handleRedesignClick disables after a done
	 * click.
	 */
	CVGameScreenViews.Redesign mRedesignViews = new CVGameScreenViews.Redesign();

	/**
	 * Gold and milk counters plus the milk image, filled in setViewProperties.
	 */
	CVGameScreenViews.EconomyDisplay mEconomyViews = new CVGameScreenViews.EconomyDisplay();

	View mRedesignView;

	/**
	 * Level, progress, name, xp and avatar views; setAvatarImage writes the avatar.
	 */
	CVGameScreenViews.UserDetails mUserDetailsViews = new CVGameScreenViews.UserDetails();

	/**
	 * Read from the "com.aldator.restart" intent extra. When true, onSplashCreate removes the
	 * splash at once without wiring the continue button, and the flag is passed on to bootstrap.
	 */
	boolean mIsRestart;

	/**
	 * While true, regaining window focus does not lift the touch block; losing focus clears it.
	 */
	boolean mbFarmClicked = false;

	/**
	 * Set by removeDialogs when mDialog was showing at pause time; the two flags below do the same
	 * for mGCVDialog and mCVDialog.
	 */
	boolean mbDialogVisible;

	boolean mbGCVDialogVisible;

	boolean mbCVDialogVisible;

	/**
	 * The last game-package dialog seen by onPrepareDialog, hidden on pause by removeDialogs.
	 */
	CVDialog mCVDialog;

	/**
	 * The last engine-package dialog seen by onPrepareDialog, also dismissed by
	 * hideMoodSelectionDialog.
	 */
	com.aldator.gameengine.game.dialog.CVDialog mGCVDialog;

	/**
	 * Input for the farm item selection dialog. It must be set before that dialog is shown,
	 * because onCreateDialog and onPrepareDialog both read it.
	 */
	CVFarmItemSelectDialogData mFarmItemSelectDialogData;
	/**
	 * mLevelup and mNegativeItem feed the level-up and negative-item dialogs in onPrepareDialog
	 * and must be set before those dialogs are shown.
	 */
	CVDialogManager.CVLevelUP mLevelup;
	CVDialogManager.CVLevelUP.CVNegativeItem mNegativeItem;

	/**
	 * Read only when onCreateDialog first builds the progress dialog; later changes do not reach
	 * an already created dialog.
	 */
	String mProgressDialogTitle;

	/**
	 * These splash views, up to mContinue, are wired only in onSplashCreate's non-restart branch,
	 * and transitionToGameScreen and the continue click use them.
	 */
	ProgressBar mDownloadProgressBar;

	ViewGroup mDownloadProgressBarLayout;
	RelativeLayout mContinueButtonLayout;
	RelativeLayout mProgressBarLayout;
	private Button mContinue;
	/**
	 * The key and value go to setTutorialMessage in onPrepareDialog. showTutorialDialog decides
	 * whether the continue button opens the tutorial dialog.
	 */
	String mTutorialStringKey;
	int miTutorialValue;
	boolean showTutorialDialog = false;

	/**
	 * Passed to CVUtilities.isBuildExpired by init; when it reports true, dialog 7 is shown.
	 */
	private static final String release_date = "2021-11-05 00:00:00.000";

	/** TO DECIDE ON WHETHER TO RELEASE THE SOUND AND DESTROY CVOBJECTREGISTRY OR NOT */
	boolean mbReleaseSound = true;

	/** Should restart this activity after stopping native bits. */
	boolean mShouldRestart;

	/** Helper variable to indicate we ignore touch events only up to next dispatchTouch finishing */
	boolean mIgnoreTouch;

	/**
	 * Click handler for the splash continue button and the game screen controls. The
	 * CVMainGameUI.setSelectedButton indices match the mGameScreenViews.views slots filled in
	 * setViewProperties: 0 build, 1 wall, 2 milk, 3 My Party, 4 objective, 7 settings, 8 home.
	 * Except for the redesign buttons, unknown ids and continue with no tutorial dialog, touches
	 * stay blocked until onWindowFocusChanged releases them.
	 */
	@Override
	public void onClick(View v) {
		//ignore further onclicks if previous one has not yet been completely handled
		mIgnoreTouch = true;
		int key = v.getId();
		// Fetched from the registry on every click rather than cached, so it follows whatever
		// instance CVObjectRegistry currently holds.
		CVSoundManager soundManager = CVObjectRegistry
				.getInstance().getSoundManager(getApplicationContext());
		switch(key) {
			case R.id.setup_splashmanager_continue:
				removeSplash();
				mContinueButtonLayout.setVisibility(View.INVISIBLE);
				if(showTutorialDialog) {
					// The shown dialog takes window focus, and when focus returns,
					// onWindowFocusChanged lifts the touch block.
					showDialog(CVGameConstants.ksmiDIALOG_TUTORIAL);
					soundManager.play(getString(R.string.objective_complete));
				} else {
					// No dialog takes the focus, so no focus change would release the touch block.
					mIgnoreTouch = false;
				}
				// Continuing past the welcome screen removes the "newuser" key from the
				// "aldator" preferences. The tutorial dialog, id 3, is shown first when
				// requested.
				getSharedPreferences("aldator", Context.MODE_PRIVATE).edit().remove("newuser").commit();
				// The button sound plays in both branches, after the tutorial sound when one was
				// requested.
				soundManager.play(this, R.raw.common_button);
				break;
			case R.id.gamescreen_build:
				soundManager.play(this, R.raw.common_button);
				// Only records the selection for the engine UI; nothing is launched from here.
				CVMainGameUI.setSelectedButton(CVGameConstants.ViewTag.BUILD_BUTTON);
				break;
			case R.id.gamescreen_wall:
				CVMainGameUI.setSelectedButton(CVGameConstants.ViewTag.WALL_BUTTON);
				break;
			case R.id.gamescreen_ctrls_economydisplay_getmilk:
				// Goes through startEarningActivity, which also only sets the GETMILK selection.
				startEarningActivity();
				break;
			case R.id.gamescreen_myParty:
				soundManager.play(this, R.raw.common_button);
				CVMainGameUI.setSelectedButton(CVGameConstants.ViewTag.MYPARTY_BUTTON);
				break;
			case R.id.gamescreen_settings:
				// The registration id is only logged as registered or not; a null or empty id
				// counts as not registered.
				String registrationId = C2DMessaging.getRegistrationId(getApplicationContext());
				Log.d(TAG, "---------- C2DM registered: " + (registrationId != null && registrationId.length() > 0));
				CVMainGameUI.setSelectedButton(CVGameConstants.ViewTag.SETTINGS_BUTTON);
				break;
			case R.id.gamescreen_objective:
				CVMainGameUI.setSelectedButton(CVGameConstants.ViewTag.OBJECTIVES_BUTTON);
				break;
			case R.id.gamescreen_home:
				CVMainGameUI.setSelectedButton(CVGameConstants.ViewTag.HOME_BUTTON);
				break;
			case R.id.gamescreen_redesign_delete:
			case R.id.gamescreen_redesign_rotate:
			case R.id.gamescreen_redesign_done:
				// All three redesign buttons share one handler, which reads the action from each
				// button's tag.
				handleRedesignClick(soundManager, v, key);
				break;
			default:
				mIgnoreTouch = false;
				assert (false);
		}
	}

	/**
	 * Precondition: v carries the Integer RedesignAction tag set in setViewProperties, since the
	 * unboxing cast fails on any other tag. A done click disables all three controls, and the
	 * block is lifted here because no focus change follows.
	 */
	void handleRedesignClick(CVSoundManager soundManager, View v, int key) {
		soundManager.play(this, R.raw.common_button);
		int redesignStatus = (Integer) v.getTag();
		Log.d(TAG, "Redesign tag: " + redesignStatus);
		CVRedesignController.setStatus(redesignStatus);
		if (key == R.id.gamescreen_redesign_done) {
			mRedesignViews.done.setEnabled(false);
			mRedesignViews.delete.setEnabled(false);
			mRedesignViews.rotate.setEnabled(false);
		}
		mIgnoreTouch = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus coming back, for example after a dialog closes, lifts the touch block unless a
		// farm click is pending.
		if ((true == hasFocus) && (true != mbFarmClicked)) {
			mIgnoreTouch = false;
		}
		super.onWindowFocusChanged(hasFocus);
		// Losing focus resets the farm flag, so the next focus gain lifts the block.
		if (false == hasFocus) {
			mbFarmClicked = false;
		}
	}

	@Override
	public void onBackPressed() {

		// Back shows a quit confirmation instead of closing at once.
		CVSoundManager soundManager = CVObjectRegistry
				.getInstance().getSoundManager(getApplicationContext());
		soundManager.play(this, R.raw.common_alert);

		// The OK label sits on the negative button and finishes the activity, while the Cancel
		// label on the positive button only dismisses. The dialog is kept in mDialog so
		// removeDialogs can hide it on pause.
		mDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.quitgame))
				.setNegativeButton(getString(R.string.SL_STRING_OK), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						CVGameActivity.this.finish();
					}
				}).setPositiveButton(getString(R.string.SL_STRING_CANCEL), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).create();
		mDialog.show();
	}

	/**
	 *
	 * @see
	 *     android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Installed before the layout and game setup, so exceptions raised later on threads
		// without their own handler reach it together with mHandler.
		Thread.setDefaultUncaughtExceptionHandler(new CVUncaughtExceptionHandler(this, mHandler));
		setContentView(R.layout.gamescreen);
		Bundle extras = getIntent().getExtras();
		// With no extras or no key, this is a normal start that shows the splash.
		mIsRestart = (extras == null) ? false : extras.getBoolean("com.aldator.restart", false);
		Log.i(TAG, "Restarting:" + mIsRestart);
		// The splash views are wired first, then onGameCreate builds bitmaps, controls and the
		// engine.
		onSplashCreate();
		onGameCreate();
		//Register for C2DM messages
		mC2DMHandler = new C2DMMessageHandler(getSharedPreferences("aldator", Context.MODE_PRIVATE));
		try {
			CVApplication application = (CVApplication)this.getApplicationContext();
			// Marks the game as visible in the application object, which onPause and onResume keep
			// updated.
			if (false == application.isGameVisible()) {
				((CVApplication)this.getApplicationContext()).setGameVisiblityStatus(true);
			}
			// The receiver class is resolved by name and handed to C2DMBaseReceiver. If it is
			// missing, the trace is printed and registration still goes ahead.
			Class receiverClass = Class.forName("com.aldator.c2dm.C2DMReceiver");
			C2DMBaseReceiver.updateClassName(receiverClass.getName());
		} catch (ClassNotFoundException cne){
			cne.printStackTrace();
		}
		C2DMessaging.register(this, "push-sender@mail.example");
	}

	public static C2DMMessageHandler mC2DMHandler;

	/**
	 *
	 * @see
	 *     android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		//ignore touches if we are paused
		if (!mGame.isPaused()) {
			// The event goes to the game before any throttling, so only the delivery of the next
			// event is delayed.
			mGame.onTouchEvent(event);
			// Pause a bit if event is too soon to reduce impact.
			long eventTime = System.currentTimeMillis();
			// Only moves are throttled; down and up events never sleep.
			if (event.getAction() == MotionEvent.ACTION_MOVE && eventTime - mLastTouchTime < TOUCH_SLEEP_TIME_MILLIS) {
				try {
					Thread.sleep(TOUCH_SLEEP_TIME_MILLIS);
				} catch (InterruptedException e) {
				}
			}
			// The time is taken before the sleep, so the gap is measured between event arrivals.
			mLastTouchTime = eventTime;
		}
		// Always consumed, including while the game is paused.
		return true;
	}

	/**
	 *
	 * @see
	 *     android.app.Activity#onActivityResult(int, int,
	 *     android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The progress message is posted for every result, including unknown request codes.
		mHandler.sendEmptyMessage(CVGameConstants.MessageVerb.SHOW_PROGRESS_DIALOG);
		switch (requestCode) {
		case CVGameConstants.IntentRequestCodes.BUILD:
			// Cleared before onResume runs, so onResume does not resume music that onPause left
			// playing for the child activity.
			mbContinueMusic = false;
			if (resultCode == RESULT_OK) {
				// The selection is handed to mGame.setRunnable rather than applied here; CVGame
				// decides when it runs.
				mGame.setRunnable(new Runnable() {
					public void run() {
						// A missing extra falls back to item id 0.
						CVBuildScreen.setSelectedVirtualItem(data.getIntExtra("com.aldator.selectedVirtualItemId", 0));
						CVBuildScreen.setBuildScreenStatus(CVGameConstants.SelectedMode.BUILD_ITEMSELECTED);
					}
				});
			}
			break;
		// MyParty and the wall return the same result shape and share this handling.
		case CVGameConstants.IntentRequestCodes.MY_PARTY:
		case CVGameConstants.IntentRequestCodes.WALL:
			mbContinueMusic = false;
			if (resultCode == RESULT_OK) {
				String username = data.getExtras().getString("username");
				//are we visiting us?
				if(!CVObjectRegistry.contextParams.userName.equals(username)) {
					CVMyParty.setVisiteeUserName(username);
					CVMyParty.setStatus(CVGameConstants.PartyStatus.VISIT_USER);
					mFriendsUserName = username;
				}
				else{
					Log.w(TAG,"Friend's name same as user name!");
					CVMyParty.setStatus(CVGameConstants.PartyStatus.CLOSED);
				}
			}
			else{
				Log.i(TAG, "MyParty closed with no action");
				CVMyParty.setStatus(CVGameConstants.PartyStatus.CLOSED);
			}
			break;
		// A cancelled settings screen only closes settings; nothing else changes.
		case CVGameConstants.IntentRequestCodes.SETTINGS:
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				// Only the presence of the "logout" key matters. Clearing mbReleaseSound keeps the
				// sound manager and CVObjectRegistry alive through destroyGame while the registration
				// screen takes over.
				if(b.get("logout") != null) {
					mbReleaseSound = false;
					CVSettingsManager.setStatus(CVGameConstants.SettingsStatus.ESETTINGS_STATUS_LOGOUT);
					Intent i = new Intent(this,CVRegistration.class);
					this.startActivity(i);
					this.finish();
				}
				else {
					mbContinueMusic = false;
					// Copied into finals for the runnable. The avatar image is updated here at
					// once, while the settings status waits for the runnable.
					final int avatarImgId = b.getInt("avatar");
					final boolean notif = b.getBoolean("com.aldator.pushnotif");
					mGame.setRunnable(new Runnable() {
						public void run() {
							// The push flag is passed as 1 for on and 0 for off.
							CVSettingsManager.setStatus(avatarImgId, notif ? 1 : 0);
							CVSettingsManager.setStatus(CVGameConstants.SettingsStatus.ESETTINGS_STATUS_CLOSE);
						}
					});
					setAvatarImage(avatarImgId);
				}
			}
			else {
				CVSettingsManager.setStatus(CVGameConstants.SettingsStatus.ESETTINGS_STATUS_CLOSE);
			}
			break;
		// The earning screen needs nothing back beyond the music flag.
		case CVGameConstants.IntentRequestCodes.GET_MILK:
			mbContinueMusic = false;
			break;
			default:
				break;
		}
	}

	/**
	 *
	 * @see
	 *     android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Android calls this once per id, and showDialog reuses the result afterwards. The type
		// numbers given to each CVDialog here are the miDialogType values that onPrepareDialog
		// switches on.
		Dialog dialog = null;
		switch (id) {
			case CVGameConstants.ksmiDIALOG_FARM_ITEM_PROGRESS:
				dialog = new CVDialog(this, 1, null);
				break;
			case CVGameConstants.ksmiDIALOG_FARM_ITEM_SELECTION:
				dialog = new CVDialog(this, 2, mFarmItemSelectDialogData);
				break;
			case CVGameConstants.ksmiDIALOG_TUTORIAL:
				dialog = new CVDialog(this, 3, null);
				break;
			case CVGameConstants.DIALOG_PROGRESS:
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setTitle(mProgressDialogTitle);
				break;
			// The build-expired alert requested by init; its only button finishes the activity.
			case 7:
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.SL_PRODUCT_NAME)
						.setMessage(R.string.SL_BUILD_EXPIRED)
						.setPositiveButton(R.string.SL_STRING_OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CVGameActivity.this.finish();
							}
						}).create();
				break;
			case CVGameConstants.ksmiDIALOG_GOODBAD:
				dialog =  new com.aldator.gameengine.game.dialog.CVDialog(this, 0, mHandler);
				break;
			case CVGameConstants.ksmiDIALOG_LEVELUP:
				dialog =  new com.aldator.gameengine.game.dialog.CVDialog(this, 3, mHandler);
				break;
			case CVGameConstants.ksmiDIALOG_STOLEN:
				dialog =  new com.aldator.gameengine.game.dialog.CVDialog(this, 1, mHandler);
				break;
			case CVGameConstants.ksmiDIALOG_NEGATIVEITEM:
				dialog =  new com.aldator.gameengine.game.dialog.CVDialog(this, 2, mHandler);
				break;
			default:
				// Any id not listed here is rejected with an exception.
				throw new IllegalStateException("Trying to create non-existing dialog");
		}
		return dialog;
	}


	/**
	 *
	 * @see
	 *     android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// destroyGame() already ran in onPause when a restart was requested.
		if(!mShouldRestart) {
			// A restart already ran destroyGame in onPause; running it again would touch the
			// handler it nulled.
			destroyGame();
		}
		// Download cleanup runs on every destroy, restart or not.
		CVDownloader.CVFileDownloader.cleanupDownloadsOnDestroy(this);
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	/**
	 * The game is stopped before its bitmaps are recycled and the native side is destroyed.
	 * SHUTDOWN is posted before mHandler is dropped, and the queued message still reaches the
	 * handler.
	 */
	void destroyGame() {
		mC2DMHandler = null;
		mGame.stop();
		mBitMaps.recycleAll();
		CVAppDelegate.onDestroy();
		mHandler.sendEmptyMessage(CVGameConstants.MessageVerb.SHUTDOWN);
		mHandler = null;
		// Sound and the registry survive a logout (mbReleaseSound false) and a restart, so the
		// next activity takes them over; otherwise they are stopped and cleared.
		if ((true == mbReleaseSound) && (true != mShouldRestart)) {
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stop();
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stopMusic();
			CVObjectRegistry.clearInstance();
		}
	}


	/**
	 *
	 * @see
	 *     android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((CVApplication)this.getApplicationContext()).setGameVisiblityStatus(false);
		// Music is paused unless a child activity was just launched or a restart is under way.
		// Setting the flag here tells onResume to resume it.
		if (!mbContinueMusic && !mShouldRestart) {
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).pauseMusic();
			mbContinueMusic = true;
		}
		Log.d(TAG,"onPause");
		// The game, GL view, native delegate and renderer are paused together, mirroring onResume.
		mGame.onPause();
		mGLSurfaceView.onPause();
		CVAppDelegate.onPause();
		mGame.getRenderer().onPause();
		// Visible dialogs are hidden, not dismissed, so the objects survive the pause.
		removeDialogs();
		// A restart tears down the native side here and starts a fresh instance with the restart
		// extra, which skips the splash screen. onDestroy then skips destroyGame() so it does not run
		// twice.
		if(mShouldRestart) {
			destroyGame();
			Intent i = new Intent(this, CVGameActivity.class);
			i.putExtra("com.aldator.restart", true);
			this.startActivity(i);
		}
	}


	/**
	 *
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		// Runs before every showDialog, so dialog contents are refreshed each time from the
		// current fields.
		super.onPrepareDialog(id, dialog);
		if (dialog instanceof CVDialog) {
			mCVDialog = (CVDialog)dialog;
			// Game dialog type 2 is the farm item selection and type 3 is the tutorial; type 1,
			// the progress dialog, needs no setup.
			switch(mCVDialog.miDialogType) {
				case 2:
					mCVDialog.setFarmObjectSelectData(mFarmItemSelectDialogData);
					mCVDialog.farmItemSelectionDialog();
					break;
				case 3:
					mCVDialog.setTutorialMessage(mTutorialStringKey, miTutorialValue);
					mCVDialog.updateTutorialDialogMessageFontSize();
					mCVDialog.initTutorialDialog();
			}
		}
		else if (dialog instanceof com.aldator.gameengine.game.dialog.CVDialog) {
			mGCVDialog = (com.aldator.gameengine.game.dialog.CVDialog)dialog;
			// Engine dialog types: 1 stolen, 0 good/bad, 3 level up, 2 negative item, matching
			// onCreateDialog. The first two show the user name from mUserName[0].
			switch(mGCVDialog.miDialogType) {
				case 1:
					mGCVDialog.setupStolenDialog(mUserName[0]);
					break;
				case 0:
					//in case anything else was active, dimiss it
					if (null != mDialog && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					mGCVDialog.setGoodBadDialogUsername(mUserName[0]);
					break;
					case 3:
					{
						Log.d(TAG, "----------- SL_DIALOG_LEVEL_UP pnprepare: ");
						// Numbers are zero-padded to two digits: level 5 becomes "05", while 123
						// stays "123".
						mGCVDialog.setupLevelUpDialog(getString(R.string.SL_LEVEL_NUMBER,
														String.format("%02d", mLevelup.currentLevel)),
							getString(R.string.SL_LEVEL_UP_MILK,
								String.format("%02d", mLevelup.newMilk)),
							mLevelup.items);
						break;
					}
				case 2:
					mGCVDialog.setupNegativeDialog(mNegativeItem);
					break;
			}
		}
		else { //any other dialog
			// Anything else, such as the progress dialog or the build-expired alert, becomes
			// mDialog so removeDialogs hides it on pause.
			mDialog = dialog;
		}
	}

	/**
	 * Takes the friend from the second entry of mUserName, which launchWallActivity then sends to
	 * the wall.
	 */
	void setFriends() {
		mFriendsUserName = mUserName[1];
	}

	/**
	 *
	 * @see
	 *     android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((CVApplication)this.getApplicationContext()).setGameVisiblityStatus(true);
		try {
			// throws if the SD card path is not available
			CVUtils.getSDCardPath();
			// Resumes only music that onPause paused; if a child-activity result cleared the flag,
			// the music is still playing and is left alone.
			if (mbContinueMusic) {
				CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).resumeMusic(getApplicationContext());
				mbContinueMusic = false;
			}
			// Clears any button selected before leaving the screen.
			CVMainGameUI.setSelectedButton(CVGameConstants.ViewTag.NONE_BUTTON);
			Log.d(TAG, "onResume");
			// The GL view, native delegate, game and renderer resume in the same group onPause
			// paused.
			mGLSurfaceView.onResume();
			CVAppDelegate.onResume();
			mGame.onResume(this, false);
			mGame.getRenderer().onResume();
		} catch (FileNotFoundException fnf) {
			startActivity(new Intent(this, CVSplashScreen.class));
			this.finish();
		}

	}

	/** Create all the bitmaps used in this screen. */
	private void createBitmaps() {
		// Each decoded bitmap is kept in its field for setViewProperties and registered with
		// mBitMaps, so recycleAll in destroyGame frees all three.
		mImageRoot = CVGeneralMethods.getImageRootPath(this);
		mBitMaps = new CVBitmapRecycler();
		// Create all the Background bitmaps here
		mBitMaps.add(mGameScrnCtrlsProgrssDisplayBgBitMap = BitmapFactory.decodeFile(mImageRoot
				+ getString(R.string.gamescreen_ctrls_progressdisplay_bg)));
		mBitMaps.add(mGameScrnCtrlsEconomyDisplayBgBitMap = BitmapFactory.decodeFile(mImageRoot
				+ getString(R.string.gamescreen_ctrls_economydisplay_bg)));
		mBitMaps.add(mGameScrnCtrlsEconomyDisplayGoldBitMap = BitmapFactory.decodeFile(mImageRoot
				+ getString(R.string.gamescreen_ctrls_economydisplay_gold)));
	}

	/** Initialize the needed members before calling on create. */
	private void init() {
		// When isBuildExpired reports true, dialog 7 is shown, and its OK button finishes the
		// activity.
		if(CVGameActivity.release_date != null) {
			boolean buildExpired = CVUtilities.isBuildExpired(CVGameActivity.release_date);
			if(buildExpired)
				this.showDialog(7);
		}
	}

	/**
	 * requestWindowFeature only works before setContentView, so this must run ahead of the layout
	 * being set.
	 */
	private void initConfig() {
		//request no window title bar
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		//request fullscreen
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//ask for landscape orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/** Helper function to initialize and start the game. */
	private void onGameCreate() {
		// The order matters: init may queue the expiry dialog, createBitmaps sets mImageRoot and
		// the bitmaps, and only then can setViewProperties build the controls.
		init();
		createBitmaps();
		mGLSurfaceView = (CVGLSurfaceView)findViewById(R.id.gamescreen_glGameView);
		setViewProperties();
		// Create game renderer, added directly to view
		mGame = new CVGame();
		mGame.setSurfaceView(mGLSurfaceView);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Bootstrap gets the real display size, the default size, user identity, whether the user
		// is new, the handler and the restart flag. It must run before getRenderer is handed to
		// the GL view.
		mGame.bootstrap(this, metrics.widthPixels, metrics.heightPixels, DEFAULT_WIDTH, DEFAULT_HEIGHT, CVGeneralMethods.getUserName(this), CVGeneralMethods.isNewUser(this), CVGeneralMethods.getDeviceId(this), mHandler, this.getApplicationContext(), mIsRestart);
		// The renderer has to be set on the GLSurfaceView before the view's onResume and onPause
		// calls are used.
		mGLSurfaceView.setRenderer(mGame.getRenderer());
		// Volume keys on this screen adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//instantiate the http and download tasks once
		new CVHttpTask(-1, null, null, null, -1, -1);
		new CVFileDownloadTask(-1, null, null, -1, -1);
	}

	private void onSplashCreate() {
		mSplashScreenBackground = (RelativeLayout)findViewById(R.id.setup_splashmanager_progressdialod_layout);
		// Setting even a null listener makes the view clickable, so taps on the splash are
		// consumed instead of reaching the controls below.
		mSplashScreenBackground.setOnClickListener(null);
		// A restarted instance skips the splash entirely, so the continue and progress views stay
		// unset.
		if (mIsRestart) {
			removeSplash();
		}
		else {
			//wire up our progress bar views
			mContinue = (Button)findViewById(R.id.setup_splashmanager_continue);
			mContinue.setOnClickListener(this);
			mContinueButtonLayout = (RelativeLayout)findViewById(R.id.setup_splashmanager_continue_layout);
			mProgressBarLayout = (RelativeLayout)findViewById(R.id.setup_splashmanager_progressbarlayout);
			mDownloadProgressBar = (ProgressBar)findViewById(R.id.download_dialog_progressbar);
			mDownloadProgressBarLayout = (ViewGroup)findViewById(R.id.setup_splashmanager_downloadlayout);
			//progress with text
			TextView progressText = (TextView)findViewById(R.id.download_dialog_text);
			progressText.setText(R.string.splashmanager_download_goods);
		}
	}

	/** Remove splash image .*/
	void removeSplash() {
		// Can be called more than once: once the view is detached, getParent is null and nothing
		// happens.
		if (null != mSplashScreenBackground) {
			ViewGroup parent = (ViewGroup)mSplashScreenBackground.getParent();
			if (null != parent) {
				parent.removeView(mSplashScreenBackground);
			}
		}
	}

	/**
	 * Each control is stored in mGameScreenViews.views under its ViewTag slot, tagged TOP or
	 * BOTTOM under view_tag_position_key, and given normal and pressed drawables where it has
	 * them.
	 */
	private void setViewProperties() {
		mProgressBar = (ProgressBar)findViewById(R.id.gamescreen_progressbar);
		//Create pointer first
		View vPointer = findViewById(R.id.gamescreen_build_arrow);
		Drawable pointer = CVGeneralMethods.getBmpDrawable(this,
				mImageRoot, R.string.gamescreen_tutorial_pointer);
		vPointer.setBackgroundDrawable(pointer);
		//Build Button
		View build = findViewById(R.id.gamescreen_build);
		mGameScreenViews.views[CVGameConstants.ViewTag.BUILD_BUTTON] = build;
		build.setOnClickListener(this);
		// The build button also carries the tutorial arrow view under view_tag_arrow_anim.
		build.setTag(R.id.view_tag_position_key, CVGameConstants.ScreenPosition.BOTTOM);
		build.setTag(R.id.view_tag_arrow_anim, vPointer);
		CVUtils.setStateListDrawables(build,
				CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_ctrls_build),
				CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_ctrls_build_press));
		//Economy display
		View money = findViewById(R.id.gamescreen_ctrls_economydisplay_getmilk);
		mGameScreenViews.views[CVGameConstants.ViewTag.GETMILK_BUTTON] = money;
		money.setTag(R.id.view_tag_position_key, CVGameConstants.ScreenPosition.TOP);
		money.setOnClickListener(this);
		mEconomyViews.goldCount = (TextView)findViewById(R.id.gamescreen_ctrls_economydisplay_gold_count);
		mEconomyViews.milkCount = (TextView)findViewById(R.id.gamescreen_ctrls_economydisplay_milk_count);
		// The milk image is the same view as money, so it has the same listener.
		mEconomyViews.milk = (ImageView)money;
		mEconomyViews.milk.setOnClickListener(this);
		//Economy bgd
		View economyBgd = findViewById(R.id.gamescreen_ctrls_economydisplay);
		mGameScreenViews.views[CVGameConstants.ViewTag.MILKGOLDCOUNT_VIEW] = economyBgd;
		economyBgd.setTag(R.id.view_tag_position_key, CVGameConstants.ScreenPosition.TOP);
		//Add layout
		View addOn = findViewById(R.id.gamescreen_ctrls_addlayout);
		mGameScreenViews.views[CVGameConstants.ViewTag.ADDHOLDER_BUTTON] = addOn;
		addOn.setTag(R.id.view_tag_position_key, CVGameConstants.ScreenPosition.TOP);
		//My Party button
		View myParty = findViewById(R.id.gamescreen_myParty);
		mGameScreenViews.views[CVGameConstants.ViewTag.MYPARTY_BUTTON] = myParty;
		myParty.setOnClickListener(this);
		CVUtils.setStateListDrawables(myParty,
				CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_ctrls_myparty),
				CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_ctrls_myparty_press));
		myParty.setTag(R.id.view_tag_position_key, CVGameConstants.ScreenPosition.BOTTOM);
		//Objective button
		View objective = findViewById(R.id.gamescreen_objective);
		mGameScreenViews.views[CVGameConstants.ViewTag.OBJECTIVES_BUTTON] = objective;
		CVUtils.setStateListDrawables(objective,
				CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_ctrls_objective),
				CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_ctrls_objective_press));
		objective.setOnClickListener(this);
		objective.setTag(R.id.view_tag_position_key, CVGameConstants.ScreenPosition.BOTTOM);
		//Settings button
		View settings = findViewById(R.id.gamescreen_settings);
		mGameScreenViews.views[CVGameConstants.ViewTag.SETTINGS_BUTTON] = settings;
		settings.setOnClickListener(this);
		CVUtils.setStateListDrawables(settings,
				CVGeneralMethods.getBmpDrawable(this,mImageRoot, R.string.gamescreen_ctrls_settings),
				CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_ctrls_settings_press));
		settings.setTag(R.id.view_tag_position_key, CVGameConstants.ScreenPosition.BOTTOM);
		//Home button
		View home = findViewById(R.id.gamescreen_home);
		mGameScreenViews.views[CVGameConstants.ViewTag.HOME_BUTTON] = home;
		home.setOnClickListener(this);
		CVUtils.setStateListDrawables(home,
				CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_ctrls_home),
				CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_ctrls_home_press));
		home.setTag(R.id.view_tag_position_key, CVGameConstants.ScreenPosition.BOTTOM);
		//Progress display
		View progressDisplay = findViewById(R.id.gamescreen_ctrls_progressdisplay);
		mGameScreenViews.views[CVGameConstants.ViewTag.USERDETAILS_BUTTON] = progressDisplay;
		// Wraps the bitmap from createBitmaps, which destroyGame later recycles through mBitMaps.
		progressDisplay.setBackgroundDrawable(new BitmapDrawable(mGameScrnCtrlsProgrssDisplayBgBitMap));
		progressDisplay.setTag(R.id.view_tag_position_key, CVGameConstants.ScreenPosition.TOP);
		mUserDetailsViews.level = (TextView)findViewById(R.id.gamescreen_progressdisplay_level);
		mUserDetailsViews.progress = (ProgressBar)findViewById(R.id.gamescreen_progressdisplay_progress);
		mUserDetailsViews.userName = (TextView)findViewById(R.id.gamescreen_progressdisplay_username);
		mUserDetailsViews.xp = (TextView)findViewById(R.id.gamescreen_progressdisplay_xp);
		mUserDetailsViews.avatar = (ImageView)findViewById(R.id.gamescreen_progressdisplay_avatar);
		//Economy display background
		View economyBg = findViewById(R.id.gamescreen_ctrls_economydisplay);
		economyBg.setBackgroundDrawable(new BitmapDrawable(mGameScrnCtrlsEconomyDisplayBgBitMap));
		//Economy display gold
		View economyGold = findViewById(R.id.gamescreen_ctrls_economydisplay_gold);
		economyGold.setOnClickListener(this);
		economyGold.setBackgroundDrawable(new BitmapDrawable(mGameScrnCtrlsEconomyDisplayGoldBitMap));
		//Wall button
		View wall = findViewById(R.id.gamescreen_wall);
		mGameScreenViews.views[CVGameConstants.ViewTag.WALL_BUTTON] = wall;
		wall.setOnClickListener(this);
		CVUtils.setStateListDrawables(wall,
				CVGeneralMethods.getBmpDrawable(this,mImageRoot, R.string.gamescreen_ctrls_wall),
				CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_ctrls_wall_press));
		wall.setTag(R.id.view_tag_position_key, CVGameConstants.ScreenPosition.BOTTOM);
		//And redesign controls
		mRedesignView = findViewById(R.id.gamescreen_ctrls_redesign);
		ImageView delete = (ImageView)findViewById(R.id.gamescreen_redesign_delete);
		mRedesignViews.delete = delete;
		delete.setOnClickListener(this);
		// Each redesign tag is a RedesignAction value that handleRedesignClick unboxes and passes
		// to CVRedesignController.
		delete.setTag(CVGameConstants.RedesignAction.REMOVE);
		ImageView done = (ImageView)findViewById(R.id.gamescreen_redesign_done);
		mRedesignViews.done = done;
		done.setOnClickListener(this);
		done.setTag(CVGameConstants.RedesignAction.DONE);
		ImageView rotate = (ImageView)findViewById(R.id.gamescreen_redesign_rotate);
		mRedesignViews.rotate = rotate;
		rotate.setOnClickListener(this);
		rotate.setTag(CVGameConstants.RedesignAction.ROTATE);
	}

	/** Set the avatar image based on index on DB. */
	void setAvatarImage(int index) {
		//avatar index starts with 1; 0 and values above 4 fall back to 1
		Log.d(TAG,"Setting avatar id to: " + index);
		// Index 0 becomes DEFAULT_ID, and so does any index above MAX_CNT. Negative values are not
		// caught and go into the file name as they are.
		if (index > CVGameConstants.Avatar.MAX_CNT || index == 0){
			index = CVGameConstants.Avatar.DEFAULT_ID;
		}
		// The string resource is a format taking the index, so each avatar number maps to its own
		// file under mImageRoot.
		Bitmap image = BitmapFactory.decodeFile(mImageRoot + getString(R.string.gamescreen_ctrls_avatar, index));
		mUserDetailsViews.avatar.setImageBitmap(image);
	}

	void transitionToGameScreen() {
		// A new user gets the welcome background with a continue button loaded from external
		// storage; anyone else goes straight to the game by removing the splash.
		if(CVGeneralMethods.isNewUser(this)) {
			try {
				mProgressBarLayout.setVisibility(View.GONE);
				mDownloadProgressBarLayout.setVisibility(View.INVISIBLE);
				mContinueButtonLayout.setBackgroundResource(R.drawable.welcome);
				CVUtils.setStateListDrawables(mContinue,
						new BitmapDrawable(CVGeneralMethods.getBitmapFromSDCARD(this, CVGeneralMethods.getAssetPath(this, R.string.splashmanager_myparty_root),
								getString(R.string.splashmanager_continue))),
						new BitmapDrawable(CVGeneralMethods.getBitmapFromSDCARD(this, CVGeneralMethods.getAssetPath(this, R.string.splashmanager_myparty_root),
								getString(R.string.splashmanager_continue_pressed))));
				mContinueButtonLayout.setVisibility(View.VISIBLE);
			} catch(FileNotFoundException fe) {
				// Missing files or resources are rethrown unchecked, so the welcome screen never
				// shows half built.
				throw new RuntimeException(fe);
			} catch(Resources.NotFoundException ne) {
				throw new RuntimeException(ne);
			}
		}
		else {
			removeSplash();
		}
	}

	void startEarningActivity() {
		// Only sets the selection; no earning screen is started here.
		CVMainGameUI.setSelectedButton(CVGameConstants.ViewTag.GETMILK_BUTTON);
	}

	/** Cleanly removes the visible dialogs on onpause. */
	private void removeDialogs() {
		//if dialog is visible, hide and flag it such that it gets shown again
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.hide();
			mbDialogVisible = true;
		}
		if (null != mCVDialog && mCVDialog.isShowing()) {
			mCVDialog.hide();
			mbCVDialogVisible = true;
		}
		if (null != mGCVDialog && mGCVDialog.isShowing()) {
			mGCVDialog.hide();
			mbGCVDialogVisible = true;
		}
	}

	/**
	 * While mIgnoreTouch is set, every touch is consumed here and never reaches the views or
	 * onTouchEvent. The flag is set at the start of onClick. It is cleared by the redesign
	 * handler, by an unknown view id or continue with no tutorial dialog in onClick, or when the
	 * window regains focus and no farm click is pending.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//don't process anything here, because our onClick has not yet finished
		return mIgnoreTouch ? true : super.dispatchTouchEvent(ev);
	}

	void launchBuildActivity() {
		mbContinueMusic = true;
		// Each launch method sets mbContinueMusic before starting the child, so the onPause that
		// follows leaves music playing.
		Intent intent = new Intent(this, CVBuildActivity.class);
		startActivityForResult(intent, CVGameConstants.IntentRequestCodes.BUILD);
	}

	void launchMyPartyActivity() {
		mbContinueMusic = true;
		// Opens MyParty with no friend extra; launchWallActivity opens the same activity with one.
		Intent intent = new Intent(this, com.aldator.myparty.CVMyParty.class);
		startActivityForResult(intent, CVGameConstants.IntentRequestCodes.MY_PARTY);
	}

	void launchSettingsActivity() {
		mbContinueMusic = true;
		Intent intent = new Intent(this, CVSettings.class);
		startActivityForResult(intent, CVGameConstants.IntentRequestCodes.SETTINGS);
	}

	void launchGetMilkActivity() {
		mbContinueMusic = true;
		Intent intent = new Intent(this, CVEarning.class);
		startActivityForResult(intent, CVGameConstants.IntentRequestCodes.GET_MILK);
	}

	void launchWallActivity() {
		mbContinueMusic = true;
		Intent intent = new Intent(this, com.aldator.myparty.CVMyParty.class);
		// mFriendsUserName may still be null if neither setFriends nor a visit result has set it.
		intent.putExtra("com.aldator.friendUserId", mFriendsUserName);
		startActivityForResult(intent, CVGameConstants.IntentRequestCodes.WALL);
	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		// Releasing a volume key resumes music; all keys then go through the default handling.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).resumeMusic(getApplicationContext());
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * This method is used to hide the mood selection dialog.
	 * @param viewId the id of the view that requests hiding the dialog
	 */
	public void hideMoodSelectionDialog(int viewId) {
		// Only HOME_BUTTON acts here; any other view id leaves the dialog as it is.
		switch (viewId) {
			case CVGameConstants.ViewTag.HOME_BUTTON:
				//dismiss mood selection dialog
				if(null != mGCVDialog && mGCVDialog.isShowing()) {
					mGCVDialog.dismiss();
				}
				break;
		}
	}

	/** Load the libraries. */
	static {
		// Loads the native library once, when the class is initialized, before any instance
		// exists.
		System.loadLibrary("aldator-jni");
	}
}
