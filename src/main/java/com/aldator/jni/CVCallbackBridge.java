/*
 * Declares a static native method that passes a CVObjectsForJNICache to native code and returns an
 * int.
 */
package com.aldator.jni;

import com.aldator.game.dto.CVObjectsForJNICache;

public class CVCallbackBridge {

    public native static int cacheJavaObjects(CVObjectsForJNICache objectsToCache);
    
}
