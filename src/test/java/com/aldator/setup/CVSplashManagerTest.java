/*
 * Robolectric tests of CVSplashManager's first run. Each test starts from AppStart.device(),
 * launches the activity through setup and a window-focus gain, and drives it with
 * AppStart.runUntil until a condition holds. They cover the good path, splash locations that
 * GameServer cannot serve, and a device short of space.
 */
package com.aldator.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.aldator.R;
import com.aldator.game.CVGameActivity;
import com.aldator.utils.CVUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.server.GameServer;
import standin.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class CVSplashManagerTest {
	private final String sd = Environment.getExternalStorageDirectory().getPath();

	@Before
	public void setUp() throws Exception {
		AppStart.device();
	}

	private static CVSplashManager launch() {
		// setup stops at resume, so the focus gain is also delivered, as happens on a device once
		// the window shows.
		return Robolectric.buildActivity(CVSplashManager.class).setup().windowFocusChanged(true).get();
	}

	@Test
	public void firstRunStoresTheSeasonSplashUnpacksTheAssetsAndEntersTheGame() throws Exception {
		CVSplashManager installer = launch();
		Intent[] game = new Intent[1];
		// An array holds the intent because a lambda cannot assign a local variable.
		AppStart.runUntil(() -> (game[0] = shadowOf(installer).getNextStartedActivity()) != null);
		assertEquals(CVGameActivity.class.getName(), game[0].getComponent().getClassName());
		// From the 103 reply, location /splash/winter plus "1x.png" gives winter1x.png, the name
		// passed to the game and the file stored in the splash cache.
		assertEquals("winter1x.png", game[0].getStringExtra("com.aldator.SplashPath"));
		assertTrue(new File(sd + "/aldator/cache/splash/winter1x.png").isFile());

		File assets = new File(sd + "/aldator/assets");
		assertTrue(new File(assets, "sounds/objective_complete.wav").isFile());
		long files = Files.walk(assets.toPath()).filter(Files::isRegularFile).count();
		// There is one progress step per unpacked file: max and progress both equal the count of
		// regular files under assets.
		assertEquals(files, installer.mProgressBar.getMax());
		assertEquals(files, installer.mProgressBar.getProgress());
		SharedPreferences prefs = installer.getSharedPreferences("aldator", 0);
		// CVAssetSize is the unpacked folder's size; CVAssetSizeUnziped equals the length of the
		// raw cvassets resource.
		assertEquals(CVUtils.getFileSize(assets), prefs.getLong("CVAssetSize", 0));
		assertEquals(installer.getResources().openRawResourceFd(R.raw.cvassets).getLength(), prefs.getLong("CVAssetSizeUnziped", 0));
	}

	@Test
	public void aSplashTheServerCannotGiveShowsTheConnectionAlertWhoseOkCloses() throws Exception {
		// No location in the reply, an image not found, a page that is no image (which a device cannot decode).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// A null location leaves SplashLocation out of the reply. /nothing/winter1x.png matches no
		// server context, so it gets a 404. The third location asks
		// /cv_receiver.php?season=1x.png, which answers "ok".
		for (String location : new String[] { null, GameServer.BASE + "/nothing/winter", GameServer.BASE + "/cv_receiver.php?season=" }) {
			GameServer.splashLocation = location;
			CVSplashManager installer = launch();
			Dialog[] alert = new Dialog[1];
			// The owner check keeps an alert left over from an earlier round from counting.
			BooleanSupplier shown = () -> (alert[0] = ShadowDialog.getLatestDialog()) != null && alert[0].getOwnerActivity() == installer;
			AppStart.runUntil(shown);
			assertTrue(location, shown.getAsBoolean());
			assertEquals(location, "Connection error", ((TextView) alert[0].findViewById(R.id.custom_alert_dialog_title)).getText().toString());
			alert[0].findViewById(R.id.custom_alert_dialog_btn_positive).performClick();
			assertTrue(installer.isFinishing());
		}
	}

	@Test
	public void notEnoughSpaceShowsItsAlertWhoseOkCloses() throws Exception {
		// External storage gets 100 blocks, with 10 free and 10 available, which is too little for
		// the assets.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		CVSplashManager installer = launch();
		AppStart.runUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("Not enough space", ((TextView) alert.findViewById(R.id.custom_alert_dialog_title)).getText().toString());
		alert.findViewById(R.id.custom_alert_dialog_btn_positive).performClick();
		assertTrue(installer.isFinishing());
		// Nothing was unpacked before the alert appeared.
		assertFalse(new File(sd + "/aldator/assets").exists());
	}
}
