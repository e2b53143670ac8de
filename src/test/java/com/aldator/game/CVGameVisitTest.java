/*
 * Drives a full visit round trip. The game screen starts for a user whose cached login name has
 * been cleared, and the Wall button sends the player into My Party. A friend's farm is picked
 * there, and the result is fed back to the game. The game must then load that friend's farm and
 * point the next Wall request at the friend. The server maps are filled before the activity is
 * built, so the game can read them while it starts. Every step waits on the main looper or on
 * AppStart.runUntil, because the screens answer asynchronously.
 */
package com.aldator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.aldator.R;
import com.aldator.myparty.CVMyParty;
import com.aldator.serverconnect.CVHttpPostConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.server.GameServer;
import standin.start.AppStart;

/** Visiting a friend from My Party, on the running game screen with the engine and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CVGameVisitTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void visitChosenOnTheWallScreenShowsTheFriendsFarm() throws Exception {
		AppStart.device();
		for (String name : new String[] { "alice", "bob" })
			GameServer.users.put(name, new GameServer.User());
		// The friend's farm in the server's stored form; its level 3 is what the HUD's level text
		// is checked against after the visit.
		GameServer.farms.put("bob", "level=3&xp=300&gold=77&milk=4");
		// alice's device after the installer; a fresh process has no user name cached yet.
		app.getSharedPreferences("aldator", 0).edit().putString("userid", "alice").commit();
		CVHttpPostConnect.setUserName(null);
		GameScreen.installAssets();
		ActivityController<CVGameActivity> game = Robolectric.buildActivity(CVGameActivity.class,
				new Intent(app, CVGameActivity.class)).setup();
		CVGameActivity a = game.get();
		AppStart.surfaces(a.getWindow().getDecorView());
		// Start-up counts as over once the splash background has been detached from its parent.
		AppStart.runUntil(() -> a.mSplashScreenBackground.getParent() == null);

		// No friend visited yet: Wall opens the whole My Party, where bob's farm is chosen.
		a.findViewById(R.id.gamescreen_wall).performClick();
		// The click's work is posted to the main looper, so it must run before the started
		// activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult wall = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(5, wall.requestCode);
		// With no friend id in the extra, the request covers the whole My Party rather than one
		// friend's wall.
		assertNull(wall.intent.getStringExtra("com.aldator.friendUserId"));
		CVMyParty party = Robolectric.buildActivity(CVMyParty.class, wall.intent).setup().get();
		ListView list = party.findViewById(R.id.myparty_community_list);
		// The community list gets its adapter later, so row 0 can only be built after this wait.
		AppStart.runUntil(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.myparty_community_farm).performClick();
		// The result is delivered between pause and resume, the order a real returning activity
		// sees.
		game.pause();
		shadowOf(a).receiveResult(wall.intent, shadowOf(party).getResultCode(), shadowOf(party).getResultIntent());
		game.resume();

		// The engine shows bob's farm: his HUD and the help-or-trick dialog.
		AppStart.runUntil(() -> "bob".equals(a.mUserDetailsViews.userName.getText().toString()));
		assertTrue(a.mGCVDialog.isShowing());
		assertEquals(0, a.mGCVDialog.miDialogType);
		assertEquals(a.getString(R.string.SL_USERNAME_LEVEL, 3), a.mUserDetailsViews.level.getText().toString());

		// Wall now opens bob's wall.
		a.findViewById(R.id.gamescreen_wall).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the visit, the same button carries the visited user's id in the request.
		assertEquals("bob", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("com.aldator.friendUserId"));
		game.pause().stop().destroy();
	}
}
