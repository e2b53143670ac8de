/*
 * Models a character set as a sorted char array that is built only through static factories.
 */
package com.aldator.gameengine.utilities;

import java.util.Arrays;

/**
 * Android porting class for native Objective-C (OSX/iOS) NSCharacterSet class.
 */
public final class CVNSCharacterSet {
	/**
	 * The characters of the set, sorted ascending.
	 */
	private final char[] mChars;

	private CVNSCharacterSet(final String inChars) {
		mChars = inChars.toCharArray();
		// Sorting once here keeps toCharArray's output ready for Arrays.binarySearch.
		Arrays.sort(mChars);
	}

	/**
	 * Returns a character set containing the decimal digits '0' to '9'.
	 */
	public static CVNSCharacterSet decimalDigitCharacterSet() {
		return new CVNSCharacterSet("0123456789");
	}

	/**
	 * Returns a copy of the characters of the set, sorted ascending for binary search.
	 */
	public char[] toCharArray() {
		// Returns a clone, so callers cannot reorder or change the set's own array.
		return mChars.clone();
	}
}
