/*
 * Runs a game loop on its own thread. Each pass calls the native CVAppDelegate.gameRender, sleeps
 * 5 ms, and then blocks on mPauseLock while paused. pauseGame, resumeGame and stopGame change the
 * flags under that lock; the last two wake a waiting loop with notifyAll.
 */
package com.aldator.game;

import com.aldator.jni.CVAppDelegate;

public class CVGameThread implements Runnable {
    
    private boolean mPaused = false;
    private boolean mFinished = false;
    
    private Object mPauseLock = new Object();
    
    private final static int SLEEP_TIME_ASYNC = 32;
    private final static int SLEEP_TIME_SYNC = 5;
    
    public CVGameThread() {
        mFinished = false;
        mPaused = false;
    }
    
    @Override
    public void run() {
        // run clears mFinished on entry, so stopGame takes effect only when it is called after the
        // loop has started.
        mFinished = false;
        while (!mFinished) {
            CVAppDelegate.gameRender();

            try {
                Thread.sleep(SLEEP_TIME_SYNC);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            // The pause flag is checked only here. A pause requested during gameRender or the
            // sleep lets the current pass finish first.
            synchronized ( mPauseLock ) {
                if (mPaused) {
                    while (mPaused) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException ie) {
                        }
                    }
                }
            }
        }
    }
    
    public void resumeGame() {
        synchronized ( mPauseLock ) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }
    
    public boolean getPaused() {
        return mPaused;
    }
    
    public void stopGame() {
        synchronized ( mPauseLock ) {
            // Clearing mPaused as well lets a paused loop leave its wait, reach the loop test and
            // exit on mFinished.
            mPaused = false;
            mFinished = true;
            mPauseLock.notifyAll();
        }
    }
    
    public void pauseGame() {
        synchronized (mPauseLock) {
            mPaused = true;
        }
    }
}
