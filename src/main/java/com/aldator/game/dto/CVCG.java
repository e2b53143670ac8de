/*
 * Holds a CoreGraphics-style rectangle that is built only through CGRectMake, with fields
 * reachable only through toString.
 */
package com.aldator.game.dto;

/**
 * Android porting class for the CoreGraphics geometry types of the native Objective-C code.
 */
public final class CVCG {
	private CVCG() {
	}

	public static class CGRect {
		private float x;
		private float y;
		private float width;
		private float height;

		public static CGRect CGRectMake(float x, float y, float width, float height) {
			final CGRect rect = new CGRect();
			rect.x = x;
			rect.y = y;
			rect.width = width;
			rect.height = height;
			return rect;
		}

		@Override
		public String toString() {
			// %f prints six decimals in the default locale. Example: CGRectMake(1, 2, 3, 4) gives
			// x: 1.000000 where the locale uses a point.
			return String.format("CGRect{x: %f, y: %f, width: %f, height: %f}", x, y, width, height);
		}
	}
}
