/*
 * Checks that format strings resolve from the packaged resources: a level label filled with 7, and
 * image_base filled with asset_base, which gives the images folder path that getImageRootPath
 * appends to the SD card root.
 */
package com.aldator;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void formattedStringsComeFromThePackagedResources() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("Level 7", ctx.getString(R.string.SL_USERNAME_LEVEL, 7));
		assertEquals("/aldator/assets/images/", ctx.getString(R.string.image_base, ctx.getString(R.string.asset_base)));
	}
}
