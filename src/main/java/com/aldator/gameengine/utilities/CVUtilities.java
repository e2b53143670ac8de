package com.aldator.gameengine.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.aldator.R;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CVUtilities {
	private static final String TAG = CVUtilities.class.getSimpleName();
	/**
	 * SimpleDateFormat is not thread-safe, so calls sharing this static instance must not overlap.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Checks if Game Build has expired for test versions
	 * @param 	dateStr
	 * @return	true if build has expired else false.
	 */
	public static boolean isBuildExpired(String dateStr) {
		boolean isBuildExpired = false;

		try {
			Date buildExpiryDate = dateFormat.parse(dateStr);
			Date nowDate = new Date();
			isBuildExpired = nowDate.after(buildExpiryDate);
		} catch (ParseException ex) {
			// A date that does not match the pattern is treated as not expired.
			Log.w(TAG, "Failed to parse build expiry date", ex);
		}

		return isBuildExpired;
	}

	/**
	 * Finds the least power of 2 for given integer.
	 * @param 	inNum
	 * @return	least power of 2 for given integer.
	 */
	public static int nextPowerOf2(int inNum) {
		return CVUtils.nextPowerOf2(inNum);
	}
	public static String getIconImageName(String aName) {
		// Drops the extension and all digits, then appends "Icon.png": "crop12.png" gives
		// "cropIcon.png".
		return new CVNSString(aName).stringByDeletingPathExtension().toString().replaceAll("[0-9]", "")+"Icon.png";
	}
	/**
	 * Creates and returns a bitmap of the icon image for the given file name
	 * @param inImageName file name the icon name is derived from, relative to the image root path
	 * @return a bitmap of the icon image
	 */
	public static Bitmap getProductIcon(String inImageName, int iconType, Context context) {
		
		String	img = null;
		// PRODUCT gives "wheat.jpg" → "wheat.png", CROPS gives "wheat3.jpg" → "wheatIcon.png", and
		// GOLD_EARNING uses the name as is. Any other type leaves img null, so the path ends in
		// "null".
		switch(iconType) {
		case ProductIconType.PRODUCT:
			img = new CVNSString(inImageName).stringByDeletingPathExtension()+".png";break;
		case ProductIconType.CROPS:
			img = new CVNSString(inImageName).stringByDeletingPathExtension().stringByTrimmingCharactersInSet(CVNSCharacterSet.decimalDigitCharacterSet()).toString()+"Icon.png";break;
		case ProductIconType.GOLD_EARNING:
			img = inImageName;break;
		}

		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(new StringBuilder().append(CVGeneralMethods.getImageRootPath(context)).append(img).toString());
	}

	/**
	 * Converts time stored in seconds to a human readable string
	 * 
	 * @param	context
	 * @param 	InSeconds
	 * @param	inPrecision
	 */
	public static String getTimeInString(Context context, int InSeconds, int inPrecision) {
		int count=0,days, hours, minutes, seconds;

		// Example: 90061 s is 1 day, 1 h, 1 min, 1 s; with precision 2 only the day and hour parts
		// are printed.
		seconds = InSeconds % 60;
		minutes = (InSeconds / 60) % 60;
		hours = (InSeconds / 3600) % 24;
		days = InSeconds / (60 * 60 * 24);
		StringBuilder strBuilder = new StringBuilder();

		// Zero units are skipped and do not count toward precision: 86401 s with precision 2 gives
		// days and seconds. Zero or negative input gives "".
		if (( days > 0)) {
			count++;
			strBuilder.append(days).append(context.getString(R.string.SL_TIME_DAY)).append(" ");
			// A precision of 1 or less stops after the first non-zero unit; each part keeps a
			// trailing space.
			if(inPrecision <= count) {
				return strBuilder.toString();
			}
		}

		if ((hours > 0)) {
			count++;
			strBuilder.append(hours).append(context.getString(R.string.SL_TIME_HOUR)).append(" ");
			if(inPrecision <= count) {
				return strBuilder.toString();
			}
		}

		if ((minutes > 0)) {
			count++;
			strBuilder.append(minutes).append(context.getString(R.string.SL_TIME_MINUTE)).append(" ");
			if(inPrecision <= count) {
				return strBuilder.toString();
			}
		}

		if ((seconds > 0)) {
			count++;
			strBuilder.append(seconds).append(context.getString(R.string.SL_TIME_SECOND)).append(" ");
			if(inPrecision <= count) {
				return strBuilder.toString();
			}
		}
		return strBuilder.toString();
	}

	/**
	 * Converts time stored in seconds to a human readable string
	 * 
	 * @param	context
	 * @param 	InSeconds
	 */
	public static String getTimeInString(Context context, int InSeconds) {
		// Defaults to the two largest non-zero units.
		return getTimeInString(context, InSeconds, 2);
	}
	
	public static final class ProductIconType {
		public static final int CROPS = 0x0;
		public static final int PRODUCT = 0x1;
		public static final int GOLD_EARNING = 0x2;
	}
}
