/*
 * Tracks the bitmaps one screen decodes so their memory can be freed together. add stores each
 * one, nulls included. recycleAll recycles the non-null ones and then clears the list, so the
 * recycler can be filled and emptied again.
 */
package com.aldator.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Collects the bitmaps of a screen so they can all be recycled when it is destroyed.
 */
public class CVBitmapRecycler {
	private final ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	/**
	 * Keeps the bitmap; null (a file that failed to decode) is accepted and skipped later.
	 */
	public void add(final Bitmap bitmap) {
		mBitmaps.add(bitmap);
	}

	/**
	 * Recycles every kept bitmap and empties the list.
	 */
	public void recycleAll() {
		for (Bitmap bitmap : mBitmaps) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		mBitmaps.clear();
	}
}
