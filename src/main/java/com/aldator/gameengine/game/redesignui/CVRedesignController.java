package com.aldator.gameengine.game.redesignui;

import android.os.Handler;

public class CVRedesignController {
    private Handler mHandler;

    public CVRedesignController(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Flags travel as one boolean array in the order remove, rotate, done.
     */
    public void enableButton(boolean remove, boolean rotate, boolean done) {
        mHandler.sendMessage(mHandler.obtainMessage(41, new boolean[] { remove, rotate, done }));
    }

    /**
     * Codes 40, 41 and 42 must match what the handler expects.
     */
    public void show() {
        mHandler.sendMessage(mHandler.obtainMessage(40));
    }

    public void hide() {
        mHandler.sendMessage(mHandler.obtainMessage(42));
    }

    public static native void setStatus(int status);
}
