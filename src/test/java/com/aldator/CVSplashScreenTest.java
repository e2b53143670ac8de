/*
 * Robolectric tests of the splash screen's start-up choices. A removed SD card and a missing
 * network each show their own titled alert. A new user reaches registration after three seconds. A
 * stored user goes to the game only when both recorded asset sizes match what the screen measures.
 * Every test launches a fresh screen through launch() after setUp has prepared the device.
 */
package com.aldator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.aldator.game.CVGameActivity;
import com.aldator.setup.CVRegistration;
import com.aldator.setup.CVSplashManager;
import com.aldator.utils.CVUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class CVSplashScreenTest {

	@Before
	public void setUp() throws Exception {
		AppStart.device();
	}

	private static CVSplashScreen launch() {
		// setup() runs create, start and resume; the focus change then reports window focus, as
		// the window system does once the screen is shown.
		return Robolectric.buildActivity(CVSplashScreen.class).setup().windowFocusChanged(true).get();
	}

	private static String title(Dialog dialog) {
		// Both alerts use the same custom layout, so the title is read from its title view.
		return ((TextView) dialog.findViewById(R.id.custom_alert_dialog_title)).getText().toString();
	}

	@Test
	public void noSdCardShowsItsAlertWhoseOkCloses() {
		// Only the storage state changes; tapping the alert's positive button must then finish the
		// activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CVSplashScreen splash = launch();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("SD card not found", title(alert));
		alert.findViewById(R.id.custom_alert_dialog_btn_positive).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineShowsNetworkRequired() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline to anything asking
		// ConnectivityManager.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		assertEquals("Network required", title(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void newUserSeesTheSplashForThreeSecondsThenRegistration() {
		CVSplashScreen splash = launch();
		// Idling 2900 ms stays just short of the delay, so nothing has started yet; the next 100
		// ms reaches 3000 ms and starts registration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(CVRegistration.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedUserGoesToTheGameOnlyWhenTheRecordedAssetSizesMatch() throws Exception {
		// The asset folder gets one 10-byte file so its measured size is not zero.
		File assets = new File(Environment.getExternalStorageDirectory() + "/aldator/assets");
		assets.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(assets, "a.png"))) {
			out.write(new byte[10]);
		}
		Context app = RuntimeEnvironment.getApplication();
		long zip = app.getResources().openRawResourceFd(R.raw.cvassets).getLength();
		// CVAssetSize receives the measured size of the assets folder and CVAssetSizeUnziped the
		// length of the bundled cvassets raw resource, the two values the screen compares on
		// start.
		app.getSharedPreferences("aldator", 0).edit().putString("userid", "ann")
				.putLong("CVAssetSize", CVUtils.getFileSize(assets)).putLong("CVAssetSizeUnziped", zip).commit();
		assertEquals(CVGameActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

		// Recording 11 instead of the measured folder size makes the two sizes differ, so the same
		// stored user is sent to CVSplashManager instead of the game.
		app.getSharedPreferences("aldator", 0).edit().putLong("CVAssetSize", 11).commit();
		assertEquals(CVSplashManager.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
	}
}
