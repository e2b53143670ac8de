/*
 * Runs an OpenGL ES 1.x renderer on a dedicated thread that owns the EGL display, context and
 * surface. The UI-thread callbacks (surface callbacks, onPause/onResume, queueEvent,
 * onDetachedFromWindow) only change fields under the view's monitor and call notifyAll. The GL
 * thread's next() reads that state under the same monitor and returns one step at a time, and
 * run() carries each step out outside the lock. setRenderer must be called once after
 * construction, because it starts the thread, and the view calls the renderer only from that
 * thread.
 */
package com.aldator.game;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES10;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aldator.gameengine.graphics.CVTextureObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's OpenGL ES 1.x view: a SurfaceView with its own GL thread (EGL14). The renderer's
 * surface callbacks follow the window's surface and the activity's onPause/onResume; frames are
 * drawn continuously; queued events run on the GL thread even when no frame is drawn.
 */
public class CVGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /** Callbacks made on the GL thread. */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        /** The surface, and with it every texture, is gone. */
        void onSurfaceLost();

        CVTextureObject loadTexture(GL10 gl, String texFilePath);
    }

    /** GL10 calls go to the GLES10 method of the same name. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[] {GL10.class}, new InvocationHandler() {
                // Each call looks up the static GLES10 method whose name and parameter types match
                // the GL10 method, then invokes it with a null target and the same arguments.
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    // The lookup is reflective and repeated on every call, so a GL10 method with
                    // no GLES10 twin fails only when it is first called, with the reflection error
                    // reaching the caller.
                    return GLES10.class.getMethod(m.getName(), m.getParameterTypes()).invoke(null, args);
                }
            });

    /**
     * Steps returned by next(). next() tests them in the order EXIT, EVENT, LOSE, CREATE, CHANGE,
     * DRAW, and the numeric values serve only as switch labels.
     */
    private static final int EXIT = 0, EVENT = 1, CREATE = 2, CHANGE = 3, DRAW = 4, LOSE = 5;

    private Renderer mRenderer;
    private final LinkedList<Runnable> mEvents = new LinkedList<Runnable>();
    /**
     * Written by next() under the lock and run by run() right after that call returns.
     */
    private Runnable mEvent;
    /** Set while the window system gives this view a surface. */
    private SurfaceHolder mHolder;
    /**
     * Last size from surfaceChanged. It stays 0 until the first surfaceChanged, and CHANGE and
     * DRAW both wait for a width above 0.
     */
    private int mWidth, mHeight;
    /**
     * mSizeChanged is set by surfaceChanged and by a CREATE with a known size, and it is consumed
     * by CHANGE.
     */
    private boolean mPaused, mSizeChanged, mExit;
    private EGLDisplay mDisplay;
    private EGLContext mContext;
    private EGLSurface mSurface;

    public CVGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Starts the GL thread. */
    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
        new Thread(this, "GLThread").start();
    }

    /**
     * Events run in FIFO order on the GL thread. They run ahead of any surface step, so they still
     * run while the view is paused or has no surface.
     */
    public synchronized void queueEvent(Runnable r) {
        mEvents.add(r);
        notifyAll();
    }

    /** Frames are drawn continuously, so this only wakes the GL thread. */
    public synchronized void requestRender() {
        notifyAll();
    }

    /** Shows what was drawn so far; called on the GL thread from the renderer's callbacks. */
    public boolean swapBuffers() {
        // Meant for the GL thread while a surface exists, because the EGL context is current only
        // on that thread, between createSurface and releaseSurface.
        return EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    /** The GL thread releases the surface and tells the renderer onSurfaceLost. */
    public synchronized void onPause() {
        mPaused = true;
        notifyAll();
    }

    /** The GL thread creates the surface again: onSurfaceCreated, then onSurfaceChanged. */
    public synchronized void onResume() {
        mPaused = false;
        notifyAll();
    }

    public synchronized void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        notifyAll();
    }

    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mWidth = width;
        mHeight = height;
        mSizeChanged = true;
        notifyAll();
    }

    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        notifyAll();
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (this) {
            mExit = true;
            notifyAll();
        }
        super.onDetachedFromWindow();
    }

    /** Waits for the GL thread's next step; queued events come first. */
    private synchronized int next() throws InterruptedException {
        while (true) {
            // ready means the window has given a surface and the activity is not paused.
            boolean ready = mHolder != null && !mPaused;
            if (mExit) {
                return EXIT;
            } else if (!mEvents.isEmpty()) {
                mEvent = mEvents.removeFirst();
                return EVENT;
            } else if (!ready && mSurface != null) {
                return LOSE;
            } else if (ready && mSurface == null) {
                // This makes a new surface get onSurfaceChanged right after onSurfaceCreated
                // whenever a size is known. Example: after a pause and resume with 800x480 already
                // stored, CREATE sets mSizeChanged, the next call returns CHANGE with 800x480,
                // then DRAW follows.
                mSizeChanged |= mWidth > 0;
                return CREATE;
            } else if (ready && mSizeChanged) {
                // Cleared under the lock, so a surfaceChanged arriving during onSurfaceChanged
                // sets the flag again and causes one more CHANGE.
                mSizeChanged = false;
                return CHANGE;
            } else if (ready && mWidth > 0) {
                return DRAW;
            }
            // Releases the monitor, and every setter above calls notifyAll to end the wait.
            wait();
        }
    }

    public void run() {
        try {
            // next() tests EXIT first, so a detach ends the loop after the step in progress.
            for (int step = next(); step != EXIT; step = next()) {
                switch (step) {
                case EVENT:
                    // The event runs outside the lock, so it may call queueEvent or other
                    // synchronized methods of this view.
                    mEvent.run();
                    break;
                case CREATE:
                    createSurface();
                    // The renderer gets no EGL10 config: the surface is made with EGL14.
                    mRenderer.onSurfaceCreated(GL, null);
                    break;
                case CHANGE:
                    mRenderer.onSurfaceChanged(GL, mWidth, mHeight);
                    break;
                case DRAW:
                    mRenderer.onDrawFrame(GL);
                    swapBuffers();
                    break;
                case LOSE:
                    releaseSurface();
                    // releaseSurface runs first, so no GL context is current during onSurfaceLost.
                    mRenderer.onSurfaceLost();
                    break;
                }
            }
        } catch (InterruptedException e) {
        }
        // Reached after EXIT or an interrupt. It releases any EGL objects still held without
        // calling onSurfaceLost.
        releaseSurface();
    }

    private void createSurface() {
        // version receives the EGL major and minor numbers at indices 0 and 1. It is then reused
        // as the num_config output at index 0.
        int[] version = new int[2];
        android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGL14.eglInitialize(mDisplay, version, 0, version, 1);
        // Requests a depth buffer of at least 16 bits, leaves every other attribute at its
        // default, and keeps the first of at most one matching config.
        EGL14.eglChooseConfig(mDisplay, new int[] {EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_NONE}, 0, configs, 0, 1, version, 0);
        // The empty attribute list leaves EGL_CONTEXT_CLIENT_VERSION at its default of 1, which
        // matches the GLES10 calls made through GL.
        mContext = EGL14.eglCreateContext(mDisplay, configs[0], EGL14.EGL_NO_CONTEXT, new int[] {EGL14.EGL_NONE}, 0);
        // mHolder was found non-null by next() just before CREATE was returned.
        mSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], mHolder, new int[] {EGL14.EGL_NONE}, 0);
        // From here on, GL calls work only on this thread.
        EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
    }

    private void releaseSurface() {
        // The null check lets releaseSurface be called for LOSE and again at thread exit without a
        // double destroy. The display stays initialized, and createSurface initializes it again.
        if (mSurface != null) {
            // The context and surface are unbound before being destroyed.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mDisplay, mSurface);
            EGL14.eglDestroyContext(mDisplay, mContext);
            mSurface = null;
        }
    }
}
