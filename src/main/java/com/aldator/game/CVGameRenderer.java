/*
 * Drives each OpenGL frame through the native engine and paces it. onDrawFrame calls
 * CVAppDelegate.gameRender, then onDraw sleeps so that frames start at least 28 ms apart and
 * counts frames for an FPS log once per second. On surface creation and on every size change, it
 * clears to a dark green, presents that frame, and only then notifies CVGame, so the game hears of
 * the surface after a blank frame is on screen.
 */
package com.aldator.game;

import android.util.Log;

import com.aldator.gameengine.graphics.CVTextureLoader;
import com.aldator.gameengine.graphics.CVTextureObject;
import com.aldator.jni.CVAppDelegate;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class implements our custom renderer.
 */
public class CVGameRenderer implements CVGLSurfaceView.Renderer {
    private static final String TAG = CVGameRenderer.class.getSimpleName();
    int mWidth;
    int mHeight;
    private CVGame mGame;
    long mlStartTime = System.currentTimeMillis();
    long mlEndtime;
    long mlDeltaTime;
    long mlStarttimeFPS = System.currentTimeMillis();
    long mlEndtimeFPS;
    
    CVGLSurfaceView mSurfaceView;
    
    int iFPS = 0;
    
    public CVGameRenderer(CVGame game, int gameWidth, int gameHeight,
            CVGLSurfaceView surfaceView, CVTextureLoader.TextureManager texMgr) {
        mSurfaceView = surfaceView;
        mGame = game;
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
        // Draw our scene.
        CVAppDelegate.gameRender();
        onDraw();
    }
    
    
    /**
     * mlStartTime is reset after the sleep, so mlDeltaTime spans from the end of one onDraw to the
     * start of the next, including gameRender. Example: a 10 ms gap sleeps 18 ms, and a 30 ms gap
     * sleeps not at all. This caps the rate near 1000 / 28, about 35 frames per second.
     */
    void onDraw() {
        mlEndtime = System.currentTimeMillis();
        mlDeltaTime = mlEndtime - mlStartTime;
        
        try {
            // keep at least 28 ms between frames
            if (mlDeltaTime < 28) {
                Thread.sleep(28 - mlDeltaTime);
            }
        } catch (InterruptedException ie) {
            // do nothing
        }
        mlStartTime = System.currentTimeMillis();
        
        printFPSRate();
    }
    
    void drawBlank(GL10 gl) {
        gl.glClearColor(0.1f, 0.3f, 0.1f, 0.6f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG,
                String.format("Surface changed, width: %d, height: %d", width, height));
        // The viewport is set to the new width and height before any drawing, so later frames map
        // onto the whole resized surface.
        updateDimensions(gl, width, height);
        drawBlank(gl);
        // Presents the cleared frame before mGame.onSurfaceReady runs, so the first frame shown
        // after a resize is the blank color.
        mSurfaceView.swapBuffers();
        
        // Notify the game that the surface is ready
        mGame.onSurfaceReady();
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "Surface created");
        drawBlank(gl);
        mSurfaceView.swapBuffers();
        
        mGame.onSurfaceCreated();
    }
    
    public void requestRender() {
        mSurfaceView.requestRender();
    }
    
    private void updateDimensions(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
    }
    
    @Override
    public void onSurfaceLost() {
        mGame.onSurfaceLost();
    }
    
    //
    // Texture loading helper
    //
    @Override
    public CVTextureObject loadTexture(GL10 gl, String texFilePath) {
        return null;
    }
    
    // Pause/Resume
    
    public void onPause() {
        
    }
    
    public void onResume() {
        
    }
    
    /**
     * Counts calls in a window that restarts when the log is written. Example: 36 calls within the
     * first 1000 ms or more log 36, then the count starts again from 0.
     */
    void printFPSRate() {
        iFPS++;
        mlEndtimeFPS = System.currentTimeMillis();
        if (mlEndtimeFPS - mlStarttimeFPS >= 1000) {
            mlStarttimeFPS = mlEndtimeFPS;
            Log.d(TAG, "FPS ==============" + iFPS);
            iFPS = 0;
        }
    }
}
