package com.aldator.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.ListView;
import android.widget.TextView;

import com.aldator.R;
import com.aldator.myparty.CVMyParty;
import com.aldator.serverconnect.CVHttpPostConnect;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import standin.server.GameServer;

/** Visiting a friend from My Party, on the running game screen with the engine and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CVGameVisitTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static void until(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void register(String name) throws Exception {
		CVHttpPostConnect.sendRequestToServer(app, name, 101, new JSONObject()
				.put("Pwd", CVGeneralMethods.createMD5("secret1")).put("PushToken", "").put("AvatarImageID", 3));
	}

	@Test
	public void visitChosenOnTheWallScreenShowsTheFriendsFarm() throws Exception {
		GameServer.start();
		GameServer.reset();
		register("alice");
		register("bob");
		GameServer.farms.put("bob", "level=3&xp=300&gold=77&milk=4");
		// alice's device after the installer; a fresh process has no user name cached yet.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.getSharedPreferences("aldator", 0).edit().putString("userid", "alice").putInt("avatar", 2).commit();
		CVHttpPostConnect.setUserName(null);
		CVUtils.unzip(app.getResources().openRawResource(R.raw.cvassets),
				CVUtils.getSDCardPath() + app.getString(R.string.asset_base) + "/", null);
		ActivityController<CVGameActivity> game = Robolectric.buildActivity(CVGameActivity.class,
				new Intent(app, CVGameActivity.class)).setup();
		CVGameActivity a = game.get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((CVGLSurfaceView) a.findViewById(R.id.gamescreen_glGameView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 320);
		}
		until(() -> a.mSplashScreenBackground.getParent() == null);

		// No friend visited yet: Wall opens the whole My Party, where bob's farm is chosen.
		a.findViewById(R.id.gamescreen_wall).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult wall = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(5, wall.requestCode);
		assertNull(wall.intent.getStringExtra("com.aldator.friendUserId"));
		CVMyParty party = Robolectric.buildActivity(CVMyParty.class, wall.intent).setup().get();
		ListView list = party.findViewById(R.id.myparty_community_list);
		until(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.myparty_community_farm).performClick();
		game.pause();
		shadowOf(a).receiveResult(wall.intent, shadowOf(party).getResultCode(), shadowOf(party).getResultIntent());
		game.resume();

		// The engine shows bob's farm: his HUD and the help-or-trick dialog.
		until(() -> a.mGCVDialog != null && a.mGCVDialog.isShowing() && a.mGCVDialog.miDialogType == 0);
		until(() -> "bob".equals(((TextView) a.mUserDetailsViews.userName).getText().toString()));
		assertEquals(a.getString(R.string.SL_USERNAME_LEVEL, 3), ((TextView) a.mUserDetailsViews.level).getText().toString());

		// Wall now opens bob's wall.
		a.findViewById(R.id.gamescreen_wall).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("bob", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("com.aldator.friendUserId"));
		game.pause().stop().destroy();
	}
}
