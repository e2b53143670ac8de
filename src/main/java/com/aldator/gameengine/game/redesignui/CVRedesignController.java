/*
 * Forwards redesign-view requests to a UI Handler as messages, so callers only enqueue work that
 * the Handler's thread performs later. A static native setter carries a status value the other
 * way.
 */
package com.aldator.gameengine.game.redesignui;

import android.os.Handler;

import com.aldator.game.CVGameConstants;

public class CVRedesignController {
    private Handler mHandler;

    public CVRedesignController(Handler handler) {
        this.mHandler = handler;
    }

    public void enableButton(boolean remove, boolean rotate, boolean done) {
        // The three flags travel as one boolean array in the message's obj, in the order remove,
        // rotate, done.
        mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.REDESIGN_ENABLE_BTN, new boolean[] { remove, rotate, done }));
    }

    public void show() {
        mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.REDESIGN_VIEW_SHOW));
    }

    public void hide() {
        mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.REDESIGN_VIEW_HIDE));
    }

    public static native void setStatus(int status);
}
