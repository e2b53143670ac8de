/*
 * Unit tests of CVGeneralMethods helpers: the text form of MD5, asset paths, and loading bitmaps
 * from external storage, which is marked mounted before each test.
 */
package com.aldator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.aldator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CVGeneralMethodsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void createMD5IsLowerCaseZeroPaddedHex() {
		assertEquals("5f933566e6a228758725650790720349", CVGeneralMethods.createMD5("password"));
		// This digest starts with eight zeros, so the check shows that leading zero digits are
		// kept and the result stays 32 characters long.
		assertEquals("0000000018e6137ac2caab16074784a6", CVGeneralMethods.createMD5("jk8ssl"));
	}

	@Test
	public void pathsAreBuiltFromAssetBase() {
		// getAssetPath gives the path below the storage root; getImageRootPath puts the external
		// storage directory in front.
		assertEquals("/aldator/assets/images/settings/", CVGeneralMethods.getAssetPath(ctx, R.string.settings_root));
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/aldator/assets/images/",
				CVGeneralMethods.getImageRootPath(ctx));
	}

	@Test
	public void getBitmapFromSDCARDDecodesAFreshBitmapEachCall() throws Exception {
		// The file is written at the storage root plus the settings root plus bg.png, which is the
		// path the call below reads.
		writePng(new File(Environment.getExternalStorageDirectory(), "aldator/assets/images/settings/bg.png"));
		final String root = CVGeneralMethods.getAssetPath(ctx, R.string.settings_root);
		final Bitmap first = CVGeneralMethods.getBitmapFromSDCARD(ctx, root, "bg.png");
		assertEquals(3, first.getWidth());
		// Width 3 proves the file was decoded; a second call returns another Bitmap, not one
		// shared object.
		assertNotSame(first, CVGeneralMethods.getBitmapFromSDCARD(ctx, root, "bg.png"));
	}

	@Test(expected = FileNotFoundException.class)
	public void getBitmapFromSDCARDThrowsForAMissingFile() throws Exception {
		CVGeneralMethods.getBitmapFromSDCARD(ctx, "/aldator/assets/images/", "missing.png");
	}

	/** Writes a 3x2 PNG, creating its folders. */
	public static void writePng(File file) throws Exception {
		// FileOutputStream needs the folders to exist; quality 100 has no effect for PNG.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
