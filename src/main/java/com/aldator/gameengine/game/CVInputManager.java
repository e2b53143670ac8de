/*
 * Defines integer codes for taps, drags and pinches, and forwards an event with two coordinate
 * pairs and a zoom scale to a static native method.
 */
package com.aldator.gameengine.game;

/**
 * Used to pass game input events to the native side
 */
public class CVInputManager {

	private static final String TAG = CVInputManager.class.getSimpleName();
	
	/** Default value */
	public static final int EVENT_SINGLE_TAP = 0;
	public static final int EVENT_DRAG_BEGIN = 1;
	public static final int EVENT_DRAG = 2;
	public static final int EVENT_DRAG_END = 3;
	public static final int EVENT_DOUBLE_TAP = 4;
	public static final int EVENT_PINCH_IN = 5;
	public static final int EVENT_PINCH_OUT = 6;
	public static final int EVENT_DRAG_MULTI = 7;

    /**
     * The codes 0 to 7 above are the event values that callers pass here.
     */
    public native static void pushEvent(int event,
    		float xF, float yF,
    		float pxF, float pyF,
    		float zoomScale);
}
