/*
 * Declares the static native calls into the game engine: init with its start data, a render call,
 * the pause, resume and destroy events, and delivery of a push message with its user, action,
 * object and subject ids and a toast flag.
 */
package com.aldator.jni;

import com.aldator.game.dto.CVJNIInitData;

/**
 * Entry points of the native game engine; the library is loaded by CVGameActivity.
 */
public class CVAppDelegate {

    public static native void init(CVJNIInitData data);

    public static native void gameRender();

    public static native void onPause();

    public static native void onResume();

    public static native void onDestroy();

    public static native void pushMessage(String message, String userName,
            int actionId, int objectId, int subjectId, int toast);
}
