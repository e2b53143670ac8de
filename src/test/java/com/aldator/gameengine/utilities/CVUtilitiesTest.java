/*
 * Checks CVUtilities' helpers: icon file names are derived from item file names, product icons
 * load from the assets folder on external storage, and a duration in seconds is formatted as day,
 * hour, minute and second text.
 */
package com.aldator.gameengine.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.aldator.gameengine.utilities.CVUtilities.ProductIconType;
import com.aldator.utils.CVGeneralMethodsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CVUtilitiesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void iconNameDropsExtensionAndDigits() {
		// The ".png" and the digits are dropped from "crop12.png", leaving "crop", and then
		// "Icon.png" is added.
		assertEquals("cropIcon.png", CVUtilities.getIconImageName("crop12.png"));
	}

	@Test
	public void productIconLoadsTheNameItsTypeDerives() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only wheatIcon.png exists. Each product type must derive that same name from its own
		// input: CROPS from "wheat3.jpg", PRODUCT from "wheatIcon.jpg" and GOLD_EARNING from
		// "wheatIcon.png".
		CVGeneralMethodsTest.writePng(new File(Environment.getExternalStorageDirectory(), "aldator/assets/images/wheatIcon.png"));
		// The written file is 3 px wide; a missing one would decode to a stand-in of another size.
		assertEquals(3, CVUtilities.getProductIcon("wheat3.jpg", ProductIconType.CROPS, ctx).getWidth());
		assertEquals(3, CVUtilities.getProductIcon("wheatIcon.jpg", ProductIconType.PRODUCT, ctx).getWidth());
		assertEquals(3, CVUtilities.getProductIcon("wheatIcon.png", ProductIconType.GOLD_EARNING, ctx).getWidth());
	}

	@Test
	public void timeTextKeepsTheLargestNonZeroUnits() {
		// 90061 = 86400 + 3600 + 60 + 1. By default only the two largest non-zero units are kept,
		// giving "1d 1h ". For 86401 the zero hours and minutes are skipped, giving "1d 1s ". A
		// limit of 4 keeps all four units, and 0 gives an empty string.
		assertEquals("1d 1h ", CVUtilities.getTimeInString(ctx, 90061));
		assertEquals("1d 1s ", CVUtilities.getTimeInString(ctx, 86401));
		assertEquals("1d 1h 1m 1s ", CVUtilities.getTimeInString(ctx, 90061, 4));
		assertEquals("", CVUtilities.getTimeInString(ctx, 0));
	}
}
