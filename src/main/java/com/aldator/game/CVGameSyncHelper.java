package com.aldator.game;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A helper class for thread synchronization.
 */
public class CVGameSyncHelper {
    private CyclicBarrierSync mSync = new CyclicBarrierSync();
    
    /**
     * Notifies the paused threads to wake up, if any.
     */
    public void proceed() {
        mSync.proceed();
    }
    
    /**
     * Blocks the caller until {@link #proceed()} is called or 28 ms have passed.
     */
    public void await() {
        mSync.await();
    }
    
    /**
     * Synchronization of two threads using a CyclicBarrier with two parties.
     * The class is used only locally here.
     */
    private static class CyclicBarrierSync {
        /**
         * Two parties, so the caller of await and the caller of proceed must both arrive before
         * either passes.
         */
        CyclicBarrier mRenderBarrier;
        
        CyclicBarrierSync() {
            mRenderBarrier = new CyclicBarrier(2);
        }
        
        void await() {
            try {
                mRenderBarrier.await(28, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ie) {
                // An interrupt breaks the barrier too; the thread keeps its interrupt status.
                mRenderBarrier.reset();
                Thread.currentThread().interrupt();
            } catch (BrokenBarrierException bbe) {
                mRenderBarrier.reset();
            } catch (TimeoutException te) {
                // A timed-out await leaves the barrier broken. Without reset, every later await
                // would fail at once with BrokenBarrierException instead of waiting.
                mRenderBarrier.reset();
                
            }
        }
        
        void proceed() {
            try {
                // Joining only when a thread is waiting keeps proceed from blocking when no thread
                // is paused. This await has no timeout.
                if (mRenderBarrier.getNumberWaiting() > 0) {
                    mRenderBarrier.await();
                }
            } catch (InterruptedException ie) {
            } catch (BrokenBarrierException bbe) {
            }
        }
    }
    
    /**
     * An alternative synchronization using wait/notify on a mutex.
     */
    @SuppressWarnings( "unused" )
    private static class ClassicSync {
        Object mMutex;
        
        ClassicSync() {
            mMutex = new Object();
        }
        
        void await() {
            synchronized (mMutex) {
                try {
                    mMutex.wait(28);
                } catch (InterruptedException ie) {
                    
                    ie.printStackTrace();
                }
            }
            
        }
        
        void proceed() {
            synchronized (mMutex) {
                // A notify with no waiter is lost, so a later await still waits the full 28 ms.
                mMutex.notifyAll();
            }
        }
    }
}
