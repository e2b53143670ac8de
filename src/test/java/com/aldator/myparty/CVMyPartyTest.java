/*
 * Runs the My Party screen end to end against the game server used in tests. Setup registers two
 * players through the real registration screen. Each test then chooses the device's player with
 * as(), opens CVMyParty, and drives its tabs by touch. settle waits until the activity's request
 * counter is back to zero, so every action that talks to the server is followed by settle before
 * its results are read. The tests cover inviting and accepting, removing a friend, wall posts and
 * deleting them, the answers to a name search, input the screen ignores or refuses, unreadable
 * replies and being offline.
 */
package com.aldator.myparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldator.R;
import com.aldator.game.GameScreen;
import com.aldator.serverconnect.CVHttpPostConnect;
import com.aldator.setup.CVRegistration;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.GameServer;
import standin.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class CVMyPartyTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppStart.device();
		GameScreen.installAssets();
		register("bob");
		register("alice");
	}

	/** A player made through the app: New User on the registration screen. */
	private static void register(String name) throws Exception {
		// A new registration activity is built for each player. New User opens the form, and
		// submitting it waits until an alert shows, which the positive button then closes.
		CVRegistration screen = Robolectric.buildActivity(CVRegistration.class).setup().get();
		touch(screen.findViewById(R.id.setup_newuser));
		((EditText) screen.findViewById(R.id.setup_username)).setText(name);
		((EditText) screen.findViewById(R.id.setup_password)).setText("secret1");
		touch(screen.findViewById(R.id.setup_dialoglogin));
		AppStart.runUntil(() -> shownTitle() != null);
		press(R.id.custom_alert_dialog_btn_positive); // "registration done"
	}

	/** The player using the device. */
	private void as(String user) {
		// Both the stored userid and the connection's user name change, so the screen and the
		// requests it sends act for the same player.
		ctx.getSharedPreferences("aldator", 0).edit().putString("userid", user).commit();
		CVHttpPostConnect.setUserName(user);
	}

	/** Starts My Party as the game screen does (the Wall button adds the friend's id) and waits for its list. */
	private CVMyParty open(String friendUserId) throws InterruptedException {
		Intent i = new Intent(ctx, CVMyParty.class);
		if (friendUserId != null)
			i.putExtra("com.aldator.friendUserId", friendUserId);
		return settle(Robolectric.buildActivity(CVMyParty.class, i).setup().get());
	}

	/** Lets the server answer until no request is left. */
	private static CVMyParty settle(CVMyParty a) throws InterruptedException {
		// Polls the counter the activity keeps for its requests. It is zero only after every reply
		// has been handled.
		AppStart.runUntil(() -> a.miRequestCounter == 0);
		return a;
	}

	private static void touch(View v) {
		// Sends a DOWN and then an UP event at (1, 1). The screen's buttons see a full press.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Row position's view of the list My Party shows. */
	private static View row(CVMyParty a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// Asks the adapter for a new row view instead of a laid-out child, so the test needs no
		// layout pass. Clicks on that view reach the listeners the adapter sets on it.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Title of the alert on screen, null if none. */
	private static String shownTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null both when no dialog exists and when the latest dialog is already dismissed,
		// so callers can wait for an alert to appear.
		return d != null && d.isShowing() ? text(d.getWindow().getDecorView(), R.id.custom_alert_dialog_title) : null;
	}

	private static void press(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	@Test
	public void invitedPlayerAcceptsAndBothAreFriends() throws Exception {
		as("alice");
		CVMyParty a = open(null);
		View bob = row(a, R.id.myparty_community_list, 0);
		assertEquals("bob", text(bob, R.id.myparty_community_username));
		bob.findViewById(R.id.myparty_community_invite).performClick();
		assertEquals(ctx.getString(R.string.SL_INVITE_FRIEND), shownTitle());
		press(R.id.custom_alert_dialog_btn_negative); // the OK label sits on the negative button
		settle(a);
		assertEquals(ctx.getString(R.string.SL_INVITE_SUCCESS_HEADER), shownTitle());
		// The row is built again from the adapter after the invite. Its invite button is now
		// disabled, so the same invite cannot be sent twice.
		assertFalse(row(a, R.id.myparty_community_list, 0).findViewById(R.id.myparty_community_invite).isEnabled());

		as("bob");
		CVMyParty b = open(null);
		touch(b.mInvite);
		settle(b);
		// The second player's invite tab lists the inviting player in row 1.
		View alice = row(b, R.id.myparty_community_list, 1);
		assertEquals("alice", text(alice, R.id.myparty_community_username));
		alice.findViewById(R.id.myparty_community_farm).performClick(); // accept
		settle(b);
		touch(b.mFriends);
		settle(b);
		assertEquals("alice", text(row(b, R.id.myparty_community_list, 0), R.id.myparty_community_username));

		as("alice");
		a = open(null);
		touch(a.mFriends);
		settle(a);
		View friend = row(a, R.id.myparty_community_list, 0);
		assertEquals("bob", text(friend, R.id.myparty_community_username));
		friend.findViewById(R.id.myparty_community_invite).performClick(); // remove
		assertEquals(ctx.getString(R.string.SL_REMOVE_FRIEND), shownTitle());
		press(R.id.custom_alert_dialog_btn_negative);
		settle(a);
		assertEquals(0, ((ListView) a.findViewById(R.id.myparty_community_list)).getAdapter().getCount());
		// After the removal, the server's friend set of the other player no longer holds the
		// remover either.
		assertFalse(GameServer.friends.get("bob").contains("alice"));

		// Close returns RESULT_OK with the current player's name as "username".
		touch(a.mClose);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("alice", shadowOf(a).getResultIntent().getStringExtra("username"));
	}

	@Test
	public void postOnFriendsWallShowsOnHisWall() throws Exception {
		as("alice");
		CVMyParty a = open("bob");
		// A wall opened for a friend shows a title with that friend's name and the friend-wall
		// hint, and hides the friend options layout.
		assertEquals(ctx.getString(R.string.SL_WALL1, "bob"), a.mOptionTitle.getText().toString());
		assertEquals(ctx.getString(R.string.SL_DEFAULT_FRIEND_WALL_TEXT), a.mWallPostField.getHint().toString());
		assertEquals(View.GONE, a.mMyPartyFriendOptionLayout.getVisibility());
		a.mWallPostField.setText("Nice farm!");
		touch(a.mWallPost);
		settle(a);
		View post = row(a, R.id.myparty_wall_list, 0);
		assertEquals("Nice farm!", text(post, R.id.myparty_wallpost_message));

		as("bob");
		CVMyParty b = open(null);
		touch(b.mWall);
		settle(b);
		post = row(b, R.id.myparty_wall_list, 0);
		assertEquals("alice", text(post, R.id.myparty_wallpost_username));
		assertEquals("Nice farm!", text(post, R.id.myparty_wallpost_message));
		post.findViewById(R.id.myparty_wallpost_delete).performClick();
		settle(b);
		// Deleting the only post empties both the server's posts and the wall list.
		assertTrue(GameServer.posts.isEmpty());
		assertEquals(0, ((ListView) b.findViewById(R.id.myparty_wall_list)).getAdapter().getCount());

		touch(b.mCommunity);
		settle(b);
		// Visiting a farm from the community list returns that player's name and finishes the
		// screen.
		row(b, R.id.myparty_community_list, 0).findViewById(R.id.myparty_community_farm).performClick(); // visit
		assertEquals("alice", shadowOf(b).getResultIntent().getStringExtra("username"));
		assertTrue(b.isFinishing());
	}

	@Test
	public void eachInviteAnswerHasItsDialog() throws Exception {
		as("alice");
		CVMyParty a = open(null);
		touch(a.mInvite);
		settle(a);
		// The three searches run in order: an unknown name fails, the first invite to a known
		// player succeeds, and a repeat finds that request still pending.
		String[] names = { "nobody", "bob", "bob" };
		int[] titles = { R.string.SL_INVITE_FAILED_HEADER, R.string.SL_INVITE_SUCCESS_HEADER, R.string.SL_PENDING_REQUEST_HEADER };
		for (int i = 0; i < names.length; i++) {
			a.mSearchField.setText(names[i]);
			touch(a.mCommunitySearch);
			// The search asks for confirmation, and OK is on the negative button. The positive
			// button closes the answer alert before the next round.
			press(R.id.custom_alert_dialog_btn_negative);
			settle(a);
			assertEquals(ctx.getString(titles[i]), shownTitle());
			press(R.id.custom_alert_dialog_btn_positive);
		}
		// Once the server already lists the player as a friend, the same search answers
		// already-friend.
		GameServer.friends.put("alice", Collections.singleton("bob"));
		a.mSearchField.setText("bob");
		touch(a.mCommunitySearch);
		press(R.id.custom_alert_dialog_btn_negative);
		settle(a);
		assertEquals(ctx.getString(R.string.SL_ALREADY_FRIEND_HEADER), shownTitle());
	}

	@Test
	public void emptyTextAndOwnNameAreIgnored() throws Exception {
		as("alice");
		CVMyParty a = open(null);
		// Blank input, the player's own name and a blank wall post send nothing: no alert, no
		// progress layout, and a request counter of 0.
		a.mSearchField.setText("  ");
		touch(a.mCommunitySearch);
		touch(a.mInvite);
		settle(a);
		a.mSearchField.setText("alice");
		touch(a.mCommunitySearch);
		touch(a.mWall);
		settle(a);
		a.mWallPostField.setText(" ");
		touch(a.mWallPost);
		assertNull(shownTitle());
		assertEquals(View.GONE, a.mMyPartyProgressBarLayout.getVisibility());
		assertEquals(0, a.miRequestCounter);
	}

	@Test
	public void wallPostOutsideAllowedCharactersIsRefused() throws Exception {
		as("alice");
		CVMyParty a = open(null);
		touch(a.mWall);
		settle(a);
		// A character outside the allowed set makes the screen refuse the post with an alert, so
		// nothing reaches the server.
		a.mWallPostField.setText("caf\u00e9");
		touch(a.mWallPost);
		assertEquals(ctx.getString(R.string.myparty_wall_post_tittle), shownTitle());
		assertTrue(GameServer.posts.isEmpty());
	}

	@Test
	public void unreadableReplyLeavesTheScreenUsable() throws Exception {
		as("alice");
		CVMyParty a = open(null);
		// While GameServer.unreadable is non-zero, the replies cannot be parsed. The search button
		// must be enabled again afterwards. Once replies are readable again, the community tab
		// shows and touch is no longer ignored.
		GameServer.unreadable = 127;
		a.mSearchField.setText("bob");
		touch(a.mCommunitySearch);
		settle(a);
		assertTrue(a.mCommunitySearch.isEnabled());
		GameServer.unreadable = 107;
		touch(a.mFriends);
		settle(a);
		GameServer.unreadable = 0;
		touch(a.mCommunity);
		settle(a);
		assertEquals(View.VISIBLE, a.mMyPartyCommunityLayout.getVisibility());
		assertFalse(a.mIgnoreTouch);
	}

	@Test
	public void offlineShowsTheConnectionAlert() throws Exception {
		// With no active network the screen shows the connection alert when it opens and hides its
		// progress layout.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		as("alice");
		CVMyParty a = open(null);
		assertEquals(ctx.getString(R.string.myparty_connectionerror), shownTitle());
		assertEquals(View.GONE, a.mMyPartyProgressBarLayout.getVisibility());
	}
}
