/*
 * Keeps a third-party SDK key in one private constant that callers read through a static getter;
 * the private constructor means the class is never instantiated.
 */
package com.aldator.utils;

/**
 * Keys of the third-party services the game registers with.
 */
public final class CVApiRegistration {
	/**
	 * Placeholder: the game's AdWhirl SDK key is not known, so none is set.
	 */
	private static final String ADWHIRL_APP_SDK_KEY = "";

	private CVApiRegistration() {
	}

	public static String getAdwhirlAppSDKKey() {
		return ADWHIRL_APP_SDK_KEY;
	}
}
