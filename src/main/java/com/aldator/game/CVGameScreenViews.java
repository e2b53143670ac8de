/*
 * Keeps up to ten on-screen game controls in an array indexed by ViewTag values. It shows, hides,
 * enables or slides one view, or all of them when the id is ViewTag.ALL_VIEWS. Hiding all with
 * animate records which views were visible in wasVisible, and a later animated show of all brings
 * back only those. Each slide moves 50 px over 250 ms, downward for views tagged BOTTOM and upward
 * for TOP. Animated hides must therefore come before animated shows.
 */
package com.aldator.game;

import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldator.R;

/**
 * Actual implementation of shortcuts to the GameScreenViews.
 * 
 */
public class CVGameScreenViews {
    private static final String TAG = CVGameScreenViews.class.getSimpleName();
    /**
     * Matches ViewTag values 0 to 9, so any tag below ALL_VIEWS indexes views directly.
     */
    private final static int NO_OF_VIEWS = 10;
    
    
    static class UserDetails {
        ImageView avatar;
        TextView level;
        TextView userName;
        ProgressBar progress;
        TextView xp;
        
    }
    
    static class EconomyDisplay {
        ImageView milk;
        TextView goldCount;
        TextView milkCount;
    }
    
    static class Redesign {
        // action bar buttons
        ImageView rotate;
        ImageView delete;
        ImageView done;
    }
    
    /**
     * Slots are filled from outside this class and may stay null. Every method checks for null
     * before touching a view.
     */
    View[] views = new View[NO_OF_VIEWS];
    /**
     * Written only by animate(ALL_VIEWS, INVISIBLE). An animated show, of one view or of all,
     * reads these flags, so a view never marked true is not shown by animate.
     */
    boolean[] wasVisible = new boolean[NO_OF_VIEWS];
    private final static int ANIM_DURATION = 250;
    private final static int DISTANCE = 50;
    /**
     * The four-argument constructor takes pixel offsets in the order fromX, toX, fromY, toY.
     * Hiding moves a bottom view from 0 to +50 px and a top view from 0 to −50 px, and the show
     * animations reverse this. A single instance of each animation is shared by all views.
     */
    private TranslateAnimation mBottomHideAnim = new TranslateAnimation(0, 0, 0, DISTANCE);
    private TranslateAnimation mBottomShowAnim;
    private TranslateAnimation mTopHideAnim;
    private TranslateAnimation mTopShowAnim;
    
    public CVGameScreenViews() {
        mBottomHideAnim.setDuration(ANIM_DURATION);
        
        mBottomShowAnim = new TranslateAnimation(0, 0, DISTANCE, 0);
        mBottomShowAnim.setDuration(ANIM_DURATION);
        
        mTopHideAnim = new TranslateAnimation(0, 0, 0, -DISTANCE);
        mTopHideAnim.setDuration(ANIM_DURATION);
        
        mTopShowAnim = new TranslateAnimation(0, 0, -DISTANCE, 0);
        mTopShowAnim.setDuration(ANIM_DURATION);
    }
    
    /*
     * Action may be View.VISIBLE or View.INVISIBLE
     */
    void changeVisibility(int viewId, int action) {
        
        assert (action == View.VISIBLE || action == View.INVISIBLE);
        
        // Changes visibility without animation and leaves wasVisible untouched, so a later
        // animate(ALL_VIEWS, VISIBLE) still follows the flags from the last animated hide.
        switch (viewId) {
            case CVGameConstants.ViewTag.ALL_VIEWS: {
                for (byte i = 0; i < NO_OF_VIEWS; i++) {
                    if (views[i] != null) {
                        views[i].setVisibility(action);
                    }
                }
            }
                break;
            default: {
                assert (viewId > -1 && viewId < NO_OF_VIEWS);
                
                if (views[viewId] != null) {
                    views[viewId].setVisibility(action);
                }
            }
                break;
        }
    }
    
    void animate(int viewId, int action) {
        Log.v(TAG, "animate");
        assert (action == View.VISIBLE || action == View.INVISIBLE);
        
        switch (viewId) {
            case CVGameConstants.ViewTag.ALL_VIEWS: {
                for (byte i = 0; i < NO_OF_VIEWS; i++) {
                    // Visibility is recorded before animate0 hides the view. Recording it
                    // afterward would always read INVISIBLE, and the show-all would bring nothing
                    // back.
                    if (action == View.INVISIBLE) {
                        wasVisible[i] = ( (views[i] != null) && (views[i].getVisibility() == View.VISIBLE) );
                    }
                    animate0(views[i], action, wasVisible[i]);
                }
            }
                break;
            default: {
                assert (viewId > -1 && viewId < NO_OF_VIEWS);
                // Uses the flag saved by the last animated hide of all views. If no such hide has
                // run, the flag is false and a VISIBLE request leaves the view as it is.
                animate0(views[viewId], action, wasVisible[viewId]);
            }
                break;
        }
    }
    
    private void animate0(View view, int action, boolean wasVisible) {
        
        if (view != null) {
            // A view without a position tag is skipped entirely, so its visibility is not changed
            // either.
            Object tag = view.getTag(R.id.view_tag_position_key);
            if (tag != null) {
                int position = (Integer) tag;
                
                // Only a view that is currently visible is hidden, so repeating a hide does not
                // replay the slide.
                if ( (action == View.INVISIBLE) && (view.getVisibility() == View.VISIBLE) ) {
                    if (position == CVGameConstants.ScreenPosition.BOTTOM) {
                        view.startAnimation(mBottomHideAnim);
                    }
                    else if (position == CVGameConstants.ScreenPosition.TOP) {
                        view.startAnimation(mTopHideAnim);
                    }
                    view.setVisibility(action);
                }
                else if ( (action == View.VISIBLE) && (wasVisible) ) {
                    if (position == CVGameConstants.ScreenPosition.BOTTOM) {
                        view.startAnimation(mBottomShowAnim);
                    }
                    else if (position == CVGameConstants.ScreenPosition.TOP) {
                        view.startAnimation(mTopShowAnim);
                    }
                    view.setVisibility(action);
                }
            }
        }
    }
    
    /**
     * Toggles only whether views accept input. Visibility and wasVisible are left unchanged.
     */
    public void enable(int viewId, boolean enable) {
        switch (viewId) {
            case CVGameConstants.ViewTag.ALL_VIEWS: {
                for (byte i = 0; i < NO_OF_VIEWS; i++) {
                    if (views[i] != null) {
                        views[i].setEnabled(enable);
                    }
                }
            }
                break;
            default: {
                assert (viewId > -1 && viewId < NO_OF_VIEWS);
                if (views[viewId] != null) {
                    views[viewId].setEnabled(enable);
                }
                break;
            }
        }
    }
}
