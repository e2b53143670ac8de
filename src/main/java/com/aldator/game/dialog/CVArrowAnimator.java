/*
 * Builds looping slide-in translate animations for four directions and caches each one under its
 * type constant. getAnimation creates an animation on first request only, so later calls for the
 * same direction return the same Animation object. createAnimation fixes the 50-pixel start
 * offset, one-second duration and endless repeat.
 */
package com.aldator.game.dialog;

import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 箭頭動畫
 */
public class CVArrowAnimator {

    public static final int ANIMATION_TOP_TO_BOTTOM = 1;

    public static final int ANIMATION_BOTTOM_TO_TOP = 2;

    public static final int ANIMATION_LEFT_TO_RIGHT = 3;

    public static final int ANIMATION_RIGHT_TO_LEFT = 4;

    private static final int DISTANCE = 50;

    /**
     * Keyed by the type constants 1 to 4, which fit the initial capacity of 4.
     */
    private SparseArray<Animation> animationCache = new SparseArray<Animation>(4);

    public Animation getAnimation(int type) {
        // Valid types are 1 to 4, the four ANIMATION_ constants.
        assert type > 0 && type < 5;
        Animation animation = animationCache.get(type);
        // Callers asking for the same type share this one instance and its running state.
        if (animation == null)
            animationCache.put(type, animation = createAnimation(type));
        return animation;
    }

    private Animation createAnimation(int type) {
        Animation animation = null;
        switch (type) {
        case ANIMATION_TOP_TO_BOTTOM:
            // fromXDelta toXDelta fromYDelta toYDelta
            animation = new TranslateAnimation(0.0f, 0.0f, -DISTANCE, 0.0f);
            break;
        case ANIMATION_BOTTOM_TO_TOP:
            animation = new TranslateAnimation(0.0f, 0.0f, DISTANCE, 0.0f);
            break;
        case ANIMATION_LEFT_TO_RIGHT:
            animation = new TranslateAnimation(-DISTANCE, 0.0f, 0.0f, 0.0f);
            break;
        case ANIMATION_RIGHT_TO_LEFT:
            animation = new TranslateAnimation(DISTANCE, 0.0f, 0.0f, 0.0f);
            break;
        default:
            break;
        }
        animation.setDuration(1000);
        // Each repeat restarts from the offset, so the arrow jumps back and slides in again.
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }
}
