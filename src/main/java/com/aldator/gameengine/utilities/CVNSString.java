package com.aldator.gameengine.utilities;

import java.util.Arrays;

/**
 * Android porting class for native Objective-C (OSX/iOS) NSString class.
 */
public final class CVNSString {
	/**
	 * The string from which this instance is formed.
	 */
	private String mString;

	/**
	 * Constructor.
	 * 
	 * @param inString
	 *            The string from which this instance is formed.
	 */
	public CVNSString(final String inString) {
		mString = inString;
	}

	/**
	 * Returns a new string with the file type deleted from the string. It is easy to confuse this method with the stringByDeletingLastPathComponent string deletes method. This method simply chops off the very end of the string, assuming it is a file extension.
	 * 
	 * @return Returns this method returns a new string object without the file type extension.
	 */
	public CVNSString stringByDeletingPathExtension() {
		String string = new String(mString);
		final int len = string.length();
		// Only a dot in the last path part (a trailing slash aside) starts an extension; a dot in
		// a folder name counts as no dot.
		final int dot = string.lastIndexOf('.');
		final int dotLastIndx = dot > string.lastIndexOf('/', len - 2) ? dot : -1;
		
		CVNSString retString;
		// With a trailing slash: "/" stays "/", "a.b/" gives "a", and "dir/" gives "dir" ("x.y/dir/"
		// gives "x.y/dir").
		if(string.endsWith("/")) {
			int endLen = (len == 1 ? len : dotLastIndx > 0 ? dotLastIndx : string.length()-1);
			retString = new CVNSString(string.substring(0, endLen));
		}
		else {
			// Cuts at the last dot: "icon.png" gives "icon" and "a.b.c" gives "a.b"; a leading-dot
			// name or a name with no dot ("x.y/file") is returned unchanged.
			if(dotLastIndx > 0) {
				retString = new CVNSString(string.substring(0, dotLastIndx));
			}
			else if(dotLastIndx == 0) {
				retString = new CVNSString(string);
			}
			else {
				retString = new CVNSString(string);
			}
		}
		return retString;
	}

	/**
	 * Returns a newly allocated string that keeps only the characters of the receiver that are in the given character set.
	 */
	public CVNSString stringByRetainingCharactersInSet(final CVNSCharacterSet inCharacterSet) {
		final StringBuilder retStringBuilder = new StringBuilder(mString.length());
		final char [] chrs = mString.toCharArray();
		final char [] charSetChrs = inCharacterSet.toCharArray();
		for(char chr : chrs) {
			// binarySearch gives correct results only if the set's array is sorted ascending.
			final int idx = Arrays.binarySearch(charSetChrs, chr);
			if(idx >= 0) {
				retStringBuilder.append(chr);
			}
		}
		return new CVNSString(retStringBuilder.toString());
	}

	/**
	 * Returns a newly allocated string with every character of the given character set removed, wherever it occurs in the receiver.
	 */
	public CVNSString stringByTrimmingCharactersInSet(final CVNSCharacterSet inCharacterSet) {
		final StringBuilder retStringBuilder = new StringBuilder(mString.length());
		final char [] chrs = mString.toCharArray();
		final char [] charSetChrs = inCharacterSet.toCharArray();
		for(char chr : chrs) {
			// Removes matching characters anywhere, not only at the ends: "a1b2" with digits gives
			// "ab".
			final int idx = Arrays.binarySearch(charSetChrs, chr);
			if(idx < 0) {
				retStringBuilder.append(chr);
			}
		}
		return new CVNSString(retStringBuilder.toString());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return mString;
	}
}
