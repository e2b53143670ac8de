package com.aldator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.aldator.game.CVGameActivity;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.setup.CVRegistration;
import com.aldator.setup.CVSplashManager;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Start up class of the game.<br>
 * This class is the one which shows the splashscreen when the application
 * launches.<br>
 * 
 * On the way :<br>
 * 1. It also checks for network condition and if the asset is already download
 * and installed onto the device.<br>
 * 2. Then proceeds to registration activity.
 */
public class CVSplashScreen extends Activity {

	public static Typeface smExpressiveFont = null;

	private static final int DIALOG_NW_REQ = 1;

	// Delay in MS.
	private final int SPLASH_DISPLAY_LENGTH = 3000;
	private final int SPLASH_DISPLAY_LENGTH_AFTER_RESTORE = 1000;

	/** to know activity visible or not . */
	private boolean mbActivityVisible = false;
	private boolean mbStartActivity = false;
	SharedPreferences pref;
	String mUsername;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// The return value is discarded; only the call's side effects or exceptions matter
			// here.
			CVUtils.getSDCardPath();

			if (!CVUtils.isOnline(this)) {

				// updateUI runs first so the dialog sits over the splash layout.
				updateUI();
				showDialog(DIALOG_NW_REQ);
			} else {

				// Set the user agent.
				CVGeneralMethods.setUserAgent(CVUtils.getUserAgentString(this));
				CVGeneralMethods.checkAppVersionId(getApplicationContext());

				// An empty userid means no stored registration: show the splash, then go to
				// registration. Otherwise skip straight to the asset checks.
				mUsername = getSharedPreferences("aldator", MODE_PRIVATE)
						.getString("userid", "");

				// If username is not stored , display the splash screen and
				// then
				// load the next activity.
				if (mUsername.equals("")) {

					// Update UI.
					updateUI();

					callHandler(SPLASH_DISPLAY_LENGTH);

				} else {
					startActivity();
				}

			}
		} catch (Exception e) {
			// Only FileNotFoundException gets a dialog; its OK button closes the splash.
			if (e instanceof FileNotFoundException) {
				updateUI();
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.sdcard_notfound_tittle))
						.setMessage(getString(R.string.sdcard_notfound_message))
						.setCancelable(true)
						.setPositiveButton(R.string.SL_STRING_OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
										finish();
									}
								}).show();
			}
		}

	}

	/**
	 * Method to update the UI.
	 */
	private void updateUI() {

		// Set the activity style as full screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Get the layout from the layout resources.
		setContentView(R.layout.splashscreen);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * After the delay, go on only if the window has focus. Otherwise set mbStartActivity so
	 * onWindowFocusChanged retries with the 1000 ms delay.
	 */
	private void callHandler(int splashDisplayLength) {

		new Handler().postDelayed(new Runnable() {

			public void run() {
				if (mbActivityVisible) {
					startNextActivity();
				} else {
					mbStartActivity = true;
				}
			}
		}, splashDisplayLength);

	}

	public void onWindowFocusChanged(boolean hasFocus) {
		mbActivityVisible = hasFocus;
		// This runs on both gaining and losing focus; the posted check itself tests
		// mbActivityVisible, and sets mbStartActivity again if it still finds no focus.
		if (mbStartActivity) {
			mbStartActivity = false;
			callHandler(SPLASH_DISPLAY_LENGTH_AFTER_RESTORE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void startNextActivity() {

		// Launch the registration activity.
		Intent mainIntent = new Intent(CVSplashScreen.this,
				CVRegistration.class);
		startActivity(mainIntent);
		finish();
	}

	/**
	 * Goes straight into the game only if three things hold: the stored zipped size is non-zero,
	 * the stored unzipped size equals the raw cvassets length, and the extracted file has the
	 * stored size. Any mismatch goes to CVSplashManager.
	 */
	void startActivity() {
		SharedPreferences spf = getSharedPreferences("aldator",
				Context.MODE_PRIVATE);
		long lFileSize = spf.getLong("CVAssetSize", 0);
		long lUnzipAssetSize = spf.getLong("CVAssetSizeUnziped", 0);
		// A zero CVAssetSize means the assets were never recorded as installed.
		if (lFileSize != 0 && lUnzipAssetSize == CVUtils.getRawAssetSize(this)) {
			File assetFolder = null;
			try {
			assetFolder = new File(CVUtils.getSDCardPath()
					+ getString(R.string.asset_base));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (assetFolder != null && assetFolder.exists()) {
				if (CVUtils.getFileSize(assetFolder) == lFileSize) {
					Intent gameIntent = new Intent(CVSplashScreen.this,
							CVGameActivity.class);
					startActivity(gameIntent);
					// A false fromRegistration stops C2DMMessageHandler from sending the avatar id
					// with the push token.
					spf.edit().putBoolean("fromRegistration", false).commit();
					finish();
				} else {
					Intent i = new Intent(CVSplashScreen.this,
							CVSplashManager.class);
					startActivity(i);
					spf.edit().putBoolean("fromRegistration", false).commit();
					finish();
				}
			} else {
				Intent i = new Intent(CVSplashScreen.this,
						CVSplashManager.class);
				startActivity(i);
				spf.edit().putBoolean("fromRegistration", false).commit();
				finish();
			}
		} else {
			// This path leaves fromRegistration unchanged.
			Intent i = new Intent(CVSplashScreen.this, CVSplashManager.class);
			startActivity(i);
			finish();
		}

	}

	/**
	 * Method to call while creation of dialog.
	 * 
	 * @param id
	 *            Id of the dialog.
	 */
	// Overriden Dialog callbacks.
	@Override
	protected Dialog onCreateDialog(int id) {
		// Return the dialog.

		switch (id) {
		case DIALOG_NW_REQ:
			return new AlertDialog.Builder(CVSplashScreen.this)
					.setTitle(R.string.SL_NETWORK_CONNECTION_REQUIRED_0)
					.setMessage(R.string.SL_NETWORK_CONNECTION_REQUIRED_1)
					.setPositiveButton(R.string.SL_STRING_OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
		}
		// Reached for any id other than DIALOG_NW_REQ.
		throw new IllegalArgumentException("Dialog with id" + id
				+ " not supported");
	}
}
