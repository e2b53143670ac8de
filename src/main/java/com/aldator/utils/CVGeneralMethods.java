/*
 * Static helpers that build SD card paths from string resources, decode bitmaps from those paths,
 * read the user id and new-user flag from the "aldator" preferences, and fill CVHttpPostConnect's
 * device id, app version and user name. A path is the SD card root from CVUtils plus a resource
 * format string filled with asset_base. The check methods only fill a value that is still null, so
 * repeated calls keep the first value. The user agent and the arrow animator are process-wide
 * statics shared by every caller.
 */
package com.aldator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.view.View;

import com.aldator.R;
import com.aldator.game.dialog.CVArrowAnimator;
import com.aldator.serverconnect.CVHttpPostConnect;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Static helpers shared by the screens: asset paths, bitmaps from the SD card, the stored user and
 * device data, and the values sent to the server.
 */
public final class CVGeneralMethods {
	/**
	 * Preferences file holding "userid" and "newuser"; other classes and the tests open the same
	 * file by this name.
	 */
	private static final String PREFS_NAME = "aldator";

	/**
	 * One animator shared by every call of startArrowAnimation.
	 */
	private static final CVArrowAnimator sArrowAnimator = new CVArrowAnimator();

	/**
	 * Process-wide and not persisted, so it lasts only as long as the process.
	 */
	private static String sUserAgent;

	private CVGeneralMethods() {
	}

	/**
	 * Path of an asset folder relative to the SD card root: the format string resId filled with
	 * asset_base.
	 */
	public static String getAssetPath(final Context ctx, final int resId) {
		return ctx.getString(resId, ctx.getString(R.string.asset_base));
	}

	/**
	 * Absolute path of the images folder, or null when the SD card is not mounted.
	 */
	public static String getImageRootPath(final Context ctx) {
		try {
			// For image_base this gives the SD card root plus "/aldator/assets/images/", as
			// ResourcesTest checks; an unmounted card raises FileNotFoundException in
			// getSDCardPath, which becomes null here, so callers must check for null before
			// appending file names.
			return CVUtils.getSDCardPath() + getAssetPath(ctx, R.string.image_base);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Decodes SD card root + relRoot + fileName into a new bitmap on every call, so callers may
	 * recycle it.
	 * @throws FileNotFoundException when the card is not mounted or the file is missing
	 */
	public static Bitmap getBitmapFromSDCARD(final Context ctx, final String relRoot,
			final String fileName) throws FileNotFoundException {
		final String path = CVUtils.getSDCardPath() + relRoot + fileName;
		// decodeFile returns null for a missing file; checking first turns that case into an
		// exception naming the full path, while a file that exists but cannot be decoded still
		// yields null.
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * A new drawable of absRoot + the file named by resId; its bitmap is null when the file is
	 * missing.
	 */
	public static Drawable getBmpDrawable(final Context ctx, final String absRoot, final int resId) {
		return new BitmapDrawable(ctx.getResources(),
				BitmapFactory.decodeFile(absRoot + ctx.getString(resId)));
	}

	public static void setBgDrawable(final Context ctx, final View view, final String absRoot,
			final int resId) {
		view.setBackgroundDrawable(getBmpDrawable(ctx, absRoot, resId));
	}

	/**
	 * Lower-case, zero-padded 32 hex digits of the MD5 of the UTF-8 bytes of s.
	 */
	public static String createMD5(final String s) {
		try {
			final byte[] digest = MessageDigest.getInstance("MD5")
					.digest(s.getBytes(StandardCharsets.UTF_8));
			final StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// Masking gives a value from 0 to 255 and %02x pads it, so byte 0x0a prints as
				// "0a" and the 16 digest bytes always give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Wrapped as an unchecked exception so callers need no throws clause for an algorithm
			// every Java platform is required to provide.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Free space on external storage in MB.
	 */
	public static long getAvailableSpaceInSDCARD() {
		final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division truncates: 1,572,864 available bytes (1.5 MB) give 1.
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	public static String getDeviceId(final Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Sets the device id used in server URLs if none is set yet.
	 */
	public static void checkDeviceId(final Context ctx) {
		// Only the first value is kept; later calls leave an id that is already set untouched.
		if (CVHttpPostConnect.getDeviceID() == null) {
			CVHttpPostConnect.setDeviceID(getDeviceId(ctx));
		}
	}

	/**
	 * Sets the app version sent to the server if none is set yet.
	 */
	public static void checkAppVersionId(final Context ctx) {
		// Same rule as checkDeviceId: a version that is already set is kept.
		if (CVHttpPostConnect.getAppVersionID() == null) {
			CVHttpPostConnect.setAppVersionID(CVUtils.getAppVersionName(ctx));
		}
	}

	public static void setUserAgent(final String userAgent) {
		sUserAgent = userAgent;
	}

	/**
	 * The user agent stored by setUserAgent; null before the splash screen stored one.
	 */
	public static String getUserAgent() {
		return sUserAgent;
	}

	/**
	 * Loads the stored user id into CVHttpPostConnect.
	 */
	public static void retriveUsername(final Context ctx) {
		CVHttpPostConnect.setUserName(getUserName(ctx));
	}

	/**
	 * The stored user id, "" when there is none.
	 */
	public static String getUserName(final Context ctx) {
		// A missing key gives "", so callers test for an empty id rather than for null.
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("userid", "");
	}

	public static boolean isNewUser(final Context ctx) {
		// A missing key reads as false, so removing the key, as the game screen does after its
		// continue tap, makes the user count as returning.
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("newuser", false);
	}

	public static String getUserLocalCountryName(final Context ctx) {
		// Takes the first locale of the current configuration and names its country in English,
		// e.g. de_DE gives "Germany"; a locale with no country gives "".
		final Locale locale = ctx.getResources().getConfiguration().getLocales().get(0);
		return locale.getDisplayCountry(Locale.ENGLISH);
	}

	public static String getModelName() {
		return Build.MODEL;
	}

	public static String getApiLevel() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	/**
	 * Starts the endless arrow animation (a slide from above) on the given view.
	 */
	public static void startArrowAnimation(final View arrow) {
		arrow.startAnimation(sArrowAnimator.getAnimation(CVArrowAnimator.ANIMATION_TOP_TO_BOTTOM));
	}
}
