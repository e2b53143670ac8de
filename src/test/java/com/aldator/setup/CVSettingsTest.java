/*
 * Robolectric tests that reach Settings the way a player does. openSettings builds CVGameActivity,
 * clicks its Settings button and builds CVSettings from the intent the game started for a result.
 * returnToGame hands the Settings result back to the game. setUp gives every test the same start:
 * user "farmer" with avatar 1 and push on, both in GameServer and in the "aldator" preferences.
 * Each test then checks where a change must land: the server's User record, the saved preferences,
 * and the result or screen the game shows.
 */
package com.aldator.setup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.GameScreen;
import com.aldator.game.CVGameActivity;
import com.aldator.utils.CVGeneralMethods;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CVSettingsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = ctx.getSharedPreferences("aldator", Context.MODE_PRIVATE);
	/**
	 * This is the same object GameServer.users holds, so the server's settings handler changes its
	 * avatar and push in place and the tests can read them directly.
	 */
	private final GameServer.User farmer = new GameServer.User();
	private CVGameActivity game;

	@Before
	public void setUp() throws Exception {
		// start() does nothing once the server is running; reset() clears what earlier tests left
		// behind, including the users.
		GameServer.start();
		GameServer.reset();
		farmer.avatar = 1;
		GameServer.users.put("farmer", farmer);
		// Avatar 1 is the old value the offline test expects back; farmObjective is written so the
		// logout test can see it removed.
		prefs.edit().putString("userid", "farmer").putInt("avatar", 1).putInt("farmObjective", 30).commit();
		// A fresh process: no sound manager of an earlier test's application, the stored user loaded.
		CVObjectRegistry.clearInstance();
		CVGeneralMethods.retriveUsername(ctx);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GameScreen.installAssets();
	}

	/** The game's Settings button; the engine answers 92 and the game starts Settings (request 3). */
	private CVSettings openSettings() {
		game = Robolectric.buildActivity(CVGameActivity.class).setup().get();
		game.findViewById(R.id.gamescreen_settings).performClick();
		// Runs what the click posted to the main looper, so Settings has already been started when
		// the next line looks for it.
		shadowOf(getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		return Robolectric.buildActivity(CVSettings.class, started.intent).setup().get();
	}

	/** Hands the finished Settings' result back to the game. */
	private void returnToGame(CVSettings settings) {
		ShadowActivity s = shadowOf(settings);
		// receiveResult finds the request code the game used for that intent and calls the game's
		// onActivityResult with the Settings code and data; the idle then runs what the game posts
		// in reply.
		shadowOf(game).receiveResult(shadowOf(game).peekNextStartedActivity(), s.getResultCode(), s.getResultIntent());
		shadowOf(getMainLooper()).idle();
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Sends a down and an up at (1,1), for the controls the tests reach by touch rather than
		// by performClick.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static void pickAvatar3(CVSettings settings) {
		touch(settings.findViewById(R.id.setup_settings_avatar));
		// No idle lies between the two touches, so the first touch must show the avatar dialog by
		// itself.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_avatar3));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about five seconds; each sleep gives off-thread work time
		// to progress, and each idle handles what that work posted.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void goOffline() {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void closeSendsNewAvatarAndPushAndTheHudShowsTheAvatar() throws Exception {
		CVSettings settings = openSettings();
		pickAvatar3(settings);
		settings.findViewById(R.id.setup_settings_pushnotification).performClick();
		// Advances the main looper 300 ms so work the switch posted with a delay runs before
		// Close.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		settings.findViewById(R.id.setup_settings_close).performClick();
		waitFor(settings::isFinishing);
		assertEquals(3, farmer.avatar);
		assertFalse(farmer.push);
		assertEquals(3, prefs.getInt("avatar", 0));
		assertFalse(prefs.getBoolean("pushnotification", true));
		returnToGame(settings);
		ImageView hud = game.findViewById(R.id.gamescreen_progressdisplay_avatar);
		String shown = shadowOf(((BitmapDrawable) hud.getDrawable()).getBitmap()).getCreatedFromPath();
		// The HUD image was decoded from the file named by gamescreen_ctrls_avatar formatted with
		// 3, the avatar that was picked.
		assertTrue(shown, shown.endsWith("/" + ctx.getString(R.string.gamescreen_ctrls_avatar, 3)));
	}

	@Test
	public void logoutForgetsTheUserAndOpensRegistration() throws Exception {
		CVSettings settings = openSettings();
		touch(settings.findViewById(R.id.setup_settings_logout));
		// In this confirmation the negative button is the one that logs out.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_btn_negative).performClick();
		waitFor(settings::isFinishing);
		assertFalse(farmer.push);
		assertFalse(prefs.contains("userid"));
		assertFalse(prefs.contains("farmObjective"));
		returnToGame(settings);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(CVRegistration.class.getName(), next.getComponent().getClassName());
		assertTrue(game.isFinishing());
		assertTrue(Robolectric.buildActivity(CVRegistration.class, next).setup().get().findViewById(R.id.setup_login).isShown());
	}

	@Test
	public void offlineCloseAlertsAndReturnsTheOldValues() {
		CVSettings settings = openSettings();
		pickAvatar3(settings);
		settings.findViewById(R.id.setup_settings_pushnotification).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		goOffline();
		settings.findViewById(R.id.setup_settings_close).performClick();
		shadowOf(getMainLooper()).idle();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		alert.findViewById(R.id.custom_alert_dialog_btn_positive).performClick();
		// The alert's OK still finishes with RESULT_OK, but the result carries the server's
		// unchanged avatar 1 and push on, not the values picked.
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("avatar", 0));
		assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("com.aldator.pushnotif", false));
		assertEquals(1, farmer.avatar);
		// Stored as the server has them, so the next Settings still sees a change to send.
		assertEquals(1, prefs.getInt("avatar", 0));
		assertTrue(prefs.getBoolean("pushnotification", false));
	}

	@Test
	public void backIsIgnoredWhileTheRequestRuns() throws Exception {
		CVSettings settings = openSettings();
		pickAvatar3(settings);
		settings.findViewById(R.id.setup_settings_close).performClick();
		// Offline now: a Back that ran close() again would show the connection alert.
		goOffline();
		settings.onBackPressed();
		waitFor(settings::isFinishing);
		// The latest dialog is the closed avatar picker; a connection alert raised by the Back
		// would have replaced it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Avatar 3 in the result shows that the first Close's request completed and its values
		// were returned.
		assertEquals(3, shadowOf(settings).getResultIntent().getIntExtra("avatar", 0));
	}

	@Test
	public void soundOffKeepsEffectsSilentAndEachSwitchIsSaved() {
		CVSettings settings = openSettings();
		// play returns true while sound is on; after the switch, a sound manager fetched again
		// from the registry refuses to play, and the choice is stored.
		assertTrue(CVObjectRegistry.getInstance().getSoundManager(ctx).play(settings, R.raw.common_button));
		settings.findViewById(R.id.setup_settings_sound).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(prefs.getBoolean("sound", true));
		assertFalse(CVObjectRegistry.getInstance().getSoundManager(ctx).play(settings, R.raw.common_button));
		settings.findViewById(R.id.setup_settings_music).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(prefs.getBoolean("music", true));
	}
}
