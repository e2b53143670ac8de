package com.aldator.gameengine.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CVMediaManagerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void soundPlaysUntilItsPreferenceIsOff() {
		CVSoundManager sounds = new CVSoundManager(ctx, "aldator", "sound");
		assertTrue(sounds.play("/sdcard/tap.wav"));
		ctx.getSharedPreferences("aldator", Context.MODE_PRIVATE).edit().putBoolean("sound", false).commit();
		assertFalse(sounds.play("/sdcard/tap.wav"));
	}
}
