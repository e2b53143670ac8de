package com.aldator.game;

import android.content.Context;
import android.graphics.PointF;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.aldator.gameengine.game.CVInputManager;

/**
 * Touch filter.
 * 
 * The purpose for this class is to map the oriented coordinates.
 * 
 *
 */
public class CVTouchFilter {
	/**
	 * Touch handling only ever pushes events to CVInputManager; the mode field below decides which
	 * event type each raw action becomes.
	 */
	private static final String TAG = CVTouchFilter.class.getSimpleName();
    /** no gesture */
    private static final int NONE = 0;
    /** drag */
    private static final int DRAG = 1;
    /** zoom */
    private static final int ZOOM = 2;
    /** tap */
    private static final int TAP = 3;

    /**
     * The touch mode.
     */
    private int mode = NONE;

    /**
     * The point where a previous event occured. This is used for scrolling.
     */
    private PointF mPrevTouchPoint = new PointF();
    
	/**
     * The initial point where an event occured. This is used to detect drag w/ some threshold.
     */
    private PointF mInitialTouchPoint = new PointF();

    /**
     * The point where a previous event for the 2nd finger occured. This is used for scrolling.
     */
    private PointF mPrevTouchPointMulti = new PointF();

    /**
     * The previous distance calculated out of the two pointers previously put down.
     */
    private float mLastDistance;

	/**
	 * True from the first drag event (type 1) until the matching end event (type 3) or finger-up,
	 * so every begin gets exactly one end.
	 */
	private boolean mMoveBegan = false;
	
    /**
     * Updates the touch event based on its content.
     *
     * @param event a touch event
     */
    public void updateTouch(MotionEvent event) {
		// Shift the raw touch coordinates by a fixed offset
    	event.setLocation(event.getX() + 50, event.getY() - 80);
        // Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
            	// Every gesture starts as a tap; it only becomes a drag once MOVE leaves the 10 px
            	// threshold around the initial point.
            	mode = TAP;
            	mPrevTouchPoint.set(event.getX(), event.getY());
            	mInitialTouchPoint.set(event.getX(), event.getY());
            }
            break;

            // A tap pushes type 0 at the lift point, a drag pushes type 3 at the last moved point,
            // and a zoom or a gesture a second finger ended pushes nothing.
            case MotionEvent.ACTION_UP: {
            	// handles the tap case which goes through 'Down' then 'Up'
            	if (mode == TAP) {
            		PointF orientedPt = new PointF(event.getX(), event.getY());
            		pushEvent(0, orientedPt.x, orientedPt.y, orientedPt.x, orientedPt.y, 1);
            	} else {
                	if (mode == DRAG) {
                		pushEvent(3, mPrevTouchPoint.x, mPrevTouchPoint.y, mPrevTouchPoint.x, mPrevTouchPoint.y, 1);
                	}
				}
            	mMoveBegan = false;
            }
            break;

            // A gesture the system cancels ends a begun drag at the last moved point, as a lift
            // would.
            case MotionEvent.ACTION_CANCEL: {
            	if (mMoveBegan) {
            		pushEvent(3, mPrevTouchPoint.x, mPrevTouchPoint.y, mPrevTouchPoint.x, mPrevTouchPoint.y, 1);
            	}
            	mMoveBegan = false;
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
            	mode = ZOOM;
            	mPrevTouchPointMulti.set(event.getX(1), event.getY(1));
            }
            break;

            // Lifting any finger of a multi-touch resets mode to NONE, so the remaining finger
            // must pass the drag threshold from the original down point again.
            case MotionEvent.ACTION_POINTER_UP: {
            	Log.d(TAG, "Up");
            	mode = NONE;
            	PointF orientedPt = new PointF(event.getX(), event.getY());
            	int eventType;
            	if (mMoveBegan) {
            		mMoveBegan = false;
            		eventType = 3;
            	} else {
            		eventType = 0;
            	}
            	if (event.getPointerCount() == 1 || eventType == 4 || eventType == 3) {
            		pushEvent(eventType, orientedPt.x, orientedPt.y, orientedPt.x, orientedPt.y, 1);
            	}
            	// Clearing the distance makes the next zoom's first MOVE only record a baseline
            	// instead of computing a ratio against a stale span.
            	mLastDistance = 0;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
				PointF orientedPt = new PointF(event.getX(), event.getY());
				
				if (mode != DRAG && mode != ZOOM) {
					if (isDrag(mInitialTouchPoint, orientedPt)) {
						mode = DRAG;
					}
				}

                if (mode == DRAG) {
                	// The first drag move sends begin (1) with the current point twice; later
                	// moves send 2 with the previous point as prevX/prevY.
                	if(!mMoveBegan) {
                		mMoveBegan = true;
                		pushEvent(1, orientedPt.x, orientedPt.y, orientedPt.x, orientedPt.y, 1);
                	} else {
                		pushEvent(2, orientedPt.x, orientedPt.y, mPrevTouchPoint.x, mPrevTouchPoint.y, 1);
                	}
                } else if(mode == ZOOM) {
                	// setLocation above already shifted every pointer.
                	PointF secondPt = new PointF(event.getX(1), event.getY(1));
                	float deltaX = event.getX(0) - secondPt.x;
                	float deltaY = event.getY(0) - secondPt.y;
                	float newDistance = FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY);

                	PointF diffpt1 = new PointF();
                	PointF diffpt2 = new PointF();
                	diffpt1.x = mPrevTouchPoint.x - event.getX(0);
                	diffpt1.y = mPrevTouchPoint.y - event.getY(0);
                	diffpt2.x = mPrevTouchPointMulti.x - secondPt.x;
                	diffpt2.y = mPrevTouchPointMulti.y - secondPt.y;
                	boolean bScroll = false;
                	// Diffs are previous minus current, so a positive x means a finger moved left.
                	// Both fingers moving the same way on one axis, without opposite movement on
                	// the other, counts as a two-finger scroll (type 7) rather than a pinch.
                	if (diffpt1.x > 0f && diffpt2.x > 0f &&
                			!(diffpt1.y > 0f && diffpt2.y < 0f)) {
                		bScroll = true;
                	} else if (diffpt1.x < 0f && diffpt2.x < 0f &&
                			!(diffpt1.y < 0f && diffpt2.y > 0f)) {
                		bScroll = true;
                	} else if (!(diffpt1.x > 0f && diffpt2.x < 0f) &&
                			diffpt1.y > 0f && diffpt2.y > 0f)
                	{
                		bScroll = true;
                	} else if (!(diffpt1.x < 0f && diffpt2.x > 0f) &&
                			diffpt1.y < 0f && diffpt2.y < 0f)
                	{
                		bScroll = true;
                	}
                	// A ratio needs a previous span. Going from 100 to 120 gives 1.2 and type 6,
                	// from 100 to 80 gives 0.8 and type 5.
                	if (mLastDistance > 0) {
                		float relativeScale = newDistance/mLastDistance;
                		if(bScroll) {
                			pushEvent(7, event.getX(0), event.getY(0), mPrevTouchPoint.x, mPrevTouchPoint.y, relativeScale);
                		} else {
                			pushEvent(relativeScale<1?5:6, 0, 0, 0, 0, relativeScale);
                		}
                	}
                	mLastDistance = newDistance;
                	mPrevTouchPointMulti = secondPt;
                }
                
                // Updated on every move in every mode, so drag and scroll deltas are always
                // measured against the last move.
                mPrevTouchPoint = orientedPt;
            }
            break;

            default:
                break;
        }
    }

    /**
     * Calculates the spacing based on the motion event.
     *
     * @param event two pointers event
     * @return spacing
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    
    /**
     * Either axis alone is enough; moving 11 px in x with no y movement counts as a drag, while 10
     * px does not.
     */
    private boolean isDrag(PointF fst, PointF snd) {
    	int thres = 10;
        return (Math.abs(fst.x-snd.x) > thres) || (Math.abs(fst.y-snd.y) > thres);
    }

    /**
     * Pushes the event into the game's event queue. The event will then be processed inside the
     * game thread.
     *
     * @param type evetn type
     * @param x x
     * @param y y
     * @param prevX prev x
     * @param prevY prev y
     * @param scale scale
     */
    private void pushEvent(int type, float x, float y, float prevX, float prevY, float scale) {
        CVInputManager.pushEvent(type, x, y, prevX, prevY, scale);
    }

    /**
     * Always reports false; the context is not read.
     */
    public boolean supportsMultitouch(Context context) {
    	return false;
    }
}
