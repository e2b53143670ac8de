/*
 * Covers the registration screen. It creates an account with an avatar and an MD5 password hash,
 * refuses bad input, and sends nothing offline. It also refuses a taken name and shows each login
 * outcome. A successful entry goes on to the installer and then the game. The screen's analytics
 * events are posted with a signature. Each case opens a fresh activity with open() and fills the
 * form with send(), which waits until the busy layout is hidden, then reads the latest alert's
 * message. registered() puts users on the server directly, with the same MD5 hash the app sends.
 */
package com.aldator.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldator.R;
import com.aldator.game.CVGameActivity;
import com.aldator.utils.CVGeneralMethods;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.server.GameServer;
import standin.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class CVRegistrationTest {
	private CVRegistration screen;

	@Before
	public void setUp() throws Exception {
		AppStart.device();
	}

	/**
	 * Starts the screen and opens the form behind button (New User or Login). A new screen per
	 * alert: Robolectric's showDialog calls onPrepareDialog only when it creates the dialog.
	 */
	private void open(int button) {
		screen = Robolectric.buildActivity(CVRegistration.class).setup().windowFocusChanged(true).get();
		tap(screen.findViewById(button));
	}

	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Fills in the open form and submits it; returns once the server answered. */
	private void send(String name, String password) throws InterruptedException {
		((EditText) screen.findViewById(R.id.setup_username)).setText(name);
		((EditText) screen.findViewById(R.id.setup_password)).setText(password);
		tap(screen.findViewById(R.id.setup_dialoglogin));
		View busy = screen.findViewById(R.id.setup_progressdialodlayout);
		// The busy layout is hidden again once the server's answer is handled, so its GONE state
		// marks the end of the request.
		AppStart.runUntil(() -> busy.getVisibility() == View.GONE);
	}

	private static String alertMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_message)).getText().toString();
	}

	private static void registered(String name, String password) {
		GameServer.User user = new GameServer.User();
		// The server keeps the MD5 of the password, so a later login by the app compares hashes.
		user.pwd = CVGeneralMethods.createMD5(password);
		GameServer.users.put(name, user);
	}

	@Test
	public void newUserRegistersWithAvatarAndMd5PasswordThenTheInstallerEntersTheGame() throws Exception {
		open(R.id.setup_newuser);
		tap(screen.findViewById(R.id.setup_avatar));
		Dialog picker = ShadowDialog.getLatestDialog();
		// Picking the third avatar closes the picker. The server later stores avatar 3 for the new
		// user.
		tap(picker.findViewById(R.id.dialog_avatar3));
		assertFalse(picker.isShowing());
		send("ann", "secret1");
		assertEquals(CVGeneralMethods.createMD5("secret1"), GameServer.users.get("ann").pwd);
		assertEquals(3, GameServer.users.get("ann").avatar);
		assertEquals("Your account has been created.", alertMessage());
		// Confirming the success alert stores the player's userid and starts CVSplashManager.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_dialog_btn_positive).performClick();
		assertEquals("ann", screen.getSharedPreferences("aldator", 0).getString("userid", ""));

		Intent installer = shadowOf(screen).getNextStartedActivity();
		assertEquals(CVSplashManager.class.getName(), installer.getComponent().getClassName());
		// The installer is built from the intent the screen started. The test polls until the
		// installer starts the game and then checks that the asset images folder exists on
		// external storage.
		CVSplashManager manager = Robolectric.buildActivity(CVSplashManager.class, installer).setup().windowFocusChanged(true).get();
		Intent[] game = new Intent[1];
		AppStart.runUntil(() -> (game[0] = shadowOf(manager).getNextStartedActivity()) != null);
		assertEquals(CVGameActivity.class.getName(), game[0].getComponent().getClassName());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "aldator/assets/images").isDirectory());
	}

	@Test
	public void theFormRefusesBadInputAndOfflineSendsNothing() throws Exception {
		// Each row holds a name, a password and the alert message the form must show for them.
		String[][] cases = {
			{ "", "secret1", "Please enter a username and a password." },
			{ "a", "secret1", "The username must be at least 2 characters long." },
			{ "an-n", "secret1", "A username may only contain letters and numbers." },
			{ "ann", "12345", "The password must be at least 6 characters long." },
		};
		for (String[] c : cases) {
			open(R.id.setup_newuser);
			send(c[0], c[1]);
			// The name is passed as the assertion message, so a failure shows which row broke.
			assertEquals(c[0], c[2], alertMessage());
		}
		open(R.id.setup_newuser);
		// Connectivity is cut only after the form is open. The submit must then stop with the
		// connection alert, and the server must have no users.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send("ann", "secret1");
		assertEquals("Please check your internet connection and try again.", alertMessage());
		assertTrue(GameServer.users.isEmpty());
	}

	@Test
	public void aTakenNameIsRefused() throws Exception {
		registered("ann", "other12");
		open(R.id.setup_newuser);
		send("ann", "secret1");
		assertEquals("That username is already taken.", alertMessage());
	}

	@Test
	public void loginWithTheRightPasswordOpensTheInstaller() throws Exception {
		registered("ann", "secret1");
		open(R.id.setup_login);
		send("ann", "secret1");
		assertEquals("ann", screen.getSharedPreferences("aldator", 0).getString("userid", ""));
		assertEquals(CVSplashManager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginWithTheAssetsRecordedButNoSdCardOpensTheInstaller() throws Exception {
		registered("ann", "secret1");
		open(R.id.setup_login);
		// The preferences record asset sizes as if the assets were installed, with the unzipped
		// size equal to the raw archive's length. The SD card is then removed, and the login must
		// still go to the installer.
		screen.getSharedPreferences("aldator", 0).edit().putLong("CVAssetSize", 1)
				.putLong("CVAssetSizeUnziped", screen.getResources().openRawResourceFd(R.raw.cvassets).getLength()).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		send("ann", "secret1");
		assertEquals(CVSplashManager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anUnknownNameOrAWrongPasswordShowsItsAlert() throws Exception {
		registered("ann", "secret1");
		open(R.id.setup_login);
		send("bob", "secret1");
		assertEquals("That username was not found.", alertMessage());
		open(R.id.setup_login);
		send("ann", "secret2");
		assertEquals("The password is incorrect.", alertMessage());
	}

	@Test
	public void theScreensEventsReachTheReceiverSigned() throws Exception {
		open(R.id.setup_newuser);
		tap(screen.findViewById(R.id.setup_dialogback));
		// Three events are expected: the screen's view, the New User tap and the form's back tap.
		// They arrive asynchronously, so the test waits for the count.
		AppStart.runUntil(() -> GameServer.analytics.size() == 3);
		String events = String.join("\n", GameServer.analytics);
		for (String event : new String[] { "splashScreen_view", "newUserDialog_create_tap", "newUserDialog_cancel_tap" })
			assertTrue(events, events.contains("&event_name=" + event + "&"));
		// The signature covers the values before the URL encoded them.
		String request = GameServer.analytics.get(0);
		// The request starts with "POST sig=<md5>" before the first '&'. The signed string is
		// every pair that follows, with the '&'s removed and the values decoded, followed by the
		// key constant. For example, "a=1&b=x%20y" signs "a=1b=x y".
		int amp = request.indexOf('&');
		String signed = URLDecoder.decode(request.substring(amp + 1).replace("&", ""), StandardCharsets.UTF_8);
		assertEquals("POST sig=" + CVGeneralMethods.createMD5(signed + "YOUR_SECRET_KEY"), request.substring(0, amp));
	}

	@Test
	@Config(qualifiers = "en-rTT")
	public void eventFieldsWithSpacesOrAmpersandsReachTheReceiverWhole() throws Exception {
		ShadowBuild.setModel("Galaxy Nexus");
		open(R.id.setup_newuser);
		// Only two events are expected: the screen's view and the New User tap.
		AppStart.runUntil(() -> GameServer.analytics.size() == 2);
		Map<String, String> fields = new HashMap<>();
		for (String pair : GameServer.analytics.get(0).split("&")) {
			// The split is limited to 2 so that an '=' inside a value stays in the value. A field
			// without '=' is recorded as null.
			String[] kv = pair.split("=", 2);
			fields.put(kv[0], kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : null);
		}
		assertEquals("Trinidad & Tobago", fields.get("country"));
		assertEquals("Galaxy Nexus", fields.get("device_info"));
	}
}
