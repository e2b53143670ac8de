/*
 * Checks the sound and music managers against Robolectric's media player. A sound plays only until
 * the boolean preference named in its constructor is set to false in the "aldator" preferences.
 * Music from a raw resource or from a file Uri stops being reported as playing once its clip ends.
 * Uris that cannot be opened, a content Uri without an extension, and a Uri without a path leave
 * nothing playing.
 */
package com.aldator.gameengine.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.aldator.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CVMediaManagerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void soundPlaysUntilItsPreferenceIsOff() {
		// The constructor takes the preference file and key. With the key never written, play
		// returns true.
		CVSoundManager sounds = new CVSoundManager(ctx, "aldator", "sound");
		assertTrue(sounds.play("/sdcard/tap.wav"));
		ctx.getSharedPreferences("aldator", Context.MODE_PRIVATE).edit().putBoolean("sound", false).commit();
		assertFalse(sounds.play("/sdcard/tap.wav"));
	}

	@Test
	public void musicThatFinishedOrCannotPlayLeavesNoPlayerBehind() {
		// Once created, players behave as a device's do: a released one throws when used.
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects the shadow of every player created, so the test can switch them to device-like
		// behaviour after play has created them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Runnable asOnADevice = () -> players.forEach(p -> p.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		Uri song = Uri.parse("file:///sdcard/music/song.mp3");
		// MediaInfo(100, 0) gives a 100 ms clip with no preparation delay, so idling for 200 ms
		// always runs past its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, song), new MediaInfo(100, 0));
		// A raw resource is registered under its android.resource Uri, which is the form the
		// player's data source takes for R.raw ids.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/"
				+ R.raw.chocolava_gp_f), new MediaInfo(100, 0));
		CVMusicManager music = new CVMusicManager(ctx, "aldator", "music");

		assertTrue(music.play(R.raw.chocolava_gp_f));
		// EMULATE is applied after play. If the manager releases the player on completion and then
		// touches it again, the call throws instead of passing silently.
		asOnADevice.run();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(music.isMusicPlaying());
		music.stop();

		music.play(song, false);
		asOnADevice.run();
		// Checked right after start, before any of the 100 ms has passed.
		assertTrue(music.isMusicPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(music.isMusicPlaying());
		music.stop();

		// A file that cannot be opened, a content Uri (no extension) and a Uri without a path play nothing.
		music.play(Uri.parse("file:///sdcard/music/missing.mp3"), false);
		music.play(Uri.parse("content://media/external/audio/media/12"), false);
		music.play(Uri.parse("mailto:ann@example.com"), false);
		assertFalse(music.isMusicPlaying());
	}
}
