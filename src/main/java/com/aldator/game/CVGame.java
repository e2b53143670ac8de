package com.aldator.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.aldator.CVContextParameters;
import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.dto.CVJNIInitData;
import com.aldator.game.dto.CVObjectsForJNICache;
import com.aldator.game.dto.CVUserStats;
import com.aldator.gameengine.configstate.CVGameState;
import com.aldator.gameengine.game.CVDownloader;
import com.aldator.gameengine.game.CVGameManager;
import com.aldator.gameengine.game.CVSplashManager;
import com.aldator.gameengine.game.DataState.CVDataSender;
import com.aldator.gameengine.game.activityindicator.CVActivityIndicator;
import com.aldator.gameengine.game.buildui.CVBuildScreen;
import com.aldator.gameengine.game.buildui.CVVirtualItemInfo;
import com.aldator.gameengine.game.chooseacandy.CVBasicVirtualItem;
import com.aldator.gameengine.game.chooseacandy.CVChooseAnItem;
import com.aldator.gameengine.game.dialog.CVDialogManager;
import com.aldator.gameengine.game.earningui.CVMilkItemInfo;
import com.aldator.gameengine.game.farmobjectstate.CVStatusPanel;
import com.aldator.gameengine.game.farmobjectstate.CVStatusPanelNativeData;
import com.aldator.gameengine.game.gamescreenui.CVMainGameUI;
import com.aldator.gameengine.game.redesignui.CVRedesignController;
import com.aldator.gameengine.game.settings.CVSettingsManager;
import com.aldator.gameengine.game.tutorial.CVTutorial;
import com.aldator.gameengine.graphics.CVTextureLoader;
import com.aldator.gameengine.graphics.CVTextureObject;
import com.aldator.gameengine.network.CVNetManager;
import com.aldator.gameengine.utilities.CVAlert;
import com.aldator.gameengine.utilities.CVToast;
import com.aldator.jni.CVAppDelegate;
import com.aldator.jni.CVCallbackBridge;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

import java.io.FileNotFoundException;

/**
 * The Class CVGame.
 */
public class CVGame
{
    
    /** The m_game renderer. */
    private CVGameRenderer m_gameRenderer;
    
    /** The m_surface view. */
    private CVGLSurfaceView m_surfaceView;
    
    /** The m_game thread. */
    private CVGameThread mGameThread;
    
    /** The m_handler. */
    private Handler m_handler;
    
    /** The m_text manager. */
    private CVTextureLoader.TextureManager m_textManager;
    
    /** The m_boostrap complete. */
    private boolean m_boostrapComplete = false;
    
    /** The Constant TAG. */
    private static final String TAG = CVGame.class.getSimpleName();
    
    /** The m_running. */
    private boolean m_running = false;
    
    /** The m_game. */
    private Thread m_game;
    
    /**
     * Sets the surface view.
     *
     * @param theView the new surface view
     */
    public void setSurfaceView(CVGLSurfaceView theView)
    {
        m_surfaceView = theView;
    }
    
    /**
     * Sets up the texture manager, renderer, context parameters and the objects
     * shared with the native code. Runs only once.
     *
     * @param theContext the context
     * @param canvasWidth            the view width
     * @param canvasHeight            the view height
     * @param surfaceWidth the game width
     * @param surfaceHeight the game height
     * @param aUserName            the user name
     * @param aNewUser            whether the user is new
     * @param aDeviceId the device id
     * @param threadHandler the thread handler
     * @param theAppContext            the application context
     * @param aRestarting whether the game is restarting
     */
    public void bootstrap(Context theContext, 
            int canvasWidth, 
            int canvasHeight, 
            int surfaceWidth, 
            int surfaceHeight,
            String aUserName,
            boolean aNewUser,
            String aDeviceId, 
            Handler threadHandler,
            Context theAppContext, 
            boolean aRestarting)
    {
        // The flag is set only at the very end, so if any step below throws, a later call runs the
        // whole setup again, including replacing the registry objects.
        if (m_boostrapComplete == false)
        {
            m_handler = threadHandler;

            // Uses m_handler, so that must be assigned first. m_surfaceView must be set through
            // setSurfaceView before this call, or null is passed here and to the renderer.
            m_textManager = new CVTextureLoader.TextureManager(theAppContext, m_surfaceView, CVGeneralMethods.getAssetPath(theAppContext, R.string.image_base), CVGeneralMethods.getImageRootPath(theAppContext), new CVTextureLoader.IBitmapLoader()
                {
                    public Bitmap getBitmap(Context theContext, String imageRoot, String aTextureName) throws FileNotFoundException
                    {
                        return CVGeneralMethods.getBitmapFromSDCARD(theContext, imageRoot, aTextureName);
                    }
                }, m_handler, CVGameConstants.MessageVerb.GLOBAL_SHOW_ERROR_DIALOG);

            // Needs the texture manager created just above.
            m_gameRenderer = new CVGameRenderer(this, surfaceWidth, surfaceHeight, m_surfaceView, m_textManager);

            // These static registry objects are replaced with fresh ones, so any earlier user
            // stats or context parameters are dropped.
            CVObjectRegistry.userStats = new CVUserStats();

            CVObjectRegistry.friendsUserStats = new CVUserStats();
            CVObjectRegistry.contextParams = new CVContextParameters();

            CVObjectRegistry.contextParams.viewWidth = canvasWidth;
            CVObjectRegistry.contextParams.viewHeight = canvasHeight;
            CVObjectRegistry.contextParams.gameWidth = surfaceWidth;
            CVObjectRegistry.contextParams.gameHeight = surfaceHeight;
            // The 1.0f forces float division; plain int division would truncate, e.g. 800 / 480
            // would give 1 instead of about 1.67. A canvas width of 1280 over a surface width of
            // 640 gives a scale of 2.0. A zero surface size gives Infinity or NaN rather than an
            // exception.
            CVObjectRegistry.contextParams.viewScaleX = 1.0f * canvasWidth / surfaceWidth;
            CVObjectRegistry.contextParams.viewScaleY = 1.0f * canvasHeight / surfaceHeight;
            CVObjectRegistry.contextParams.context = theAppContext;
            CVObjectRegistry.contextParams.userName = aUserName;
            CVObjectRegistry.contextParams.newUser = aNewUser;
            CVObjectRegistry.contextParams.deviceId = aDeviceId;
            CVObjectRegistry.contextParams.userAgent = CVUtils.getUserAgentString(theContext);

            // Need a touch filter
            m_touchFilter = new CVTouchFilter();

            final CVObjectsForJNICache jniCache = new CVObjectsForJNICache();
           
            jniCache.chooseAnItem = new CVChooseAnItem(threadHandler);
            jniCache.clsTexObj = CVTextureObject.class;
            jniCache.fileDownloader = new CVDownloader.CVFileDownloader(theAppContext, threadHandler);
            jniCache.gameRenderer = m_gameRenderer;
            jniCache.mainGameUI = new CVMainGameUI(threadHandler);
            jniCache.netManager = new CVNetManager(threadHandler);
            jniCache.splashManager = new CVSplashManager(threadHandler);
            jniCache.textureMgr = m_textManager;
            jniCache.tutorial = new CVTutorial(threadHandler);
            jniCache.buildScreen = new CVBuildScreen();
            jniCache.clsBasicVirtualItem = CVBasicVirtualItem.class;
            jniCache.clsVirtualItemInfo = CVVirtualItemInfo.class;
            jniCache.clsMilkItemInfo = CVMilkItemInfo.class;

            jniCache.dialogManager = new CVDialogManager(theAppContext,threadHandler);
            jniCache.redesignController = new CVRedesignController(threadHandler);
            jniCache.statusPanel = new CVStatusPanel(theAppContext, threadHandler);
            jniCache.alert = new CVAlert(theAppContext, threadHandler);
            jniCache.clsStatusPanelData = CVStatusPanelNativeData.class;

            jniCache.activityIndicator = new CVActivityIndicator(threadHandler);
            jniCache.gameManager = new CVGameManager(threadHandler);
            jniCache.gameState = new CVGameState(theContext);
            jniCache.toast = new CVToast(threadHandler);
            jniCache.settingsManager = new CVSettingsManager(theContext.getSharedPreferences("aldator", Context.MODE_PRIVATE));
            jniCache.dataSender = new CVDataSender(theContext);
            
            // start the music only when the registry is created for the first time
            if(false == CVObjectRegistry.isInstanceAvailable())
            {
                CVObjectRegistry.getInstance().getSoundManager(theAppContext).playMusic(theAppContext);
                Log.d(TAG, "-------- sound created");
            }
            CVObjectRegistry.getInstance().getSoundManager(theAppContext).loadSound(theAppContext);
           
           //then initialize the below sound manager for use thru out the code.
            jniCache.soundManager = CVObjectRegistry.getInstance().getSoundManager(theAppContext);
            
           //then keep reference of build screen and tutorial
            CVObjectRegistry.getInstance().buildScreen = jniCache.buildScreen;
            CVObjectRegistry.getInstance().tutorial = jniCache.tutorial;
            
            // Share our objects with the native code
            CVCallbackBridge.cacheJavaObjects(jniCache);

            // Initialize the native side
            CVAppDelegate.init(new CVJNIInitData(surfaceWidth, surfaceHeight, aUserName, aNewUser, aDeviceId, jniCache.fileDownloader.mAssetLocation, jniCache.fileDownloader.mDestLocation, jniCache.fileDownloader.mSplashLocation, theAppContext.getString(R.string.ANIMAL_PROTECTION), theAppContext.getString(R.string.SOIL_PROTECTION),
                    CVUtils.getAppVersionName(theAppContext), aRestarting));

            m_boostrapComplete = true;
        }
    }

    /** The m_touch filter. */
    private CVTouchFilter m_touchFilter;
    
    /**
     * Gets the renderer.
     *
     * @return the renderer
     */
    public CVGameRenderer getRenderer()
    {
        return m_gameRenderer;
    }

    /** The mutex. */
    private Object mutex = new Object();
    
    /** The m_runnable. */
    private Runnable m_runnable;

    /**
     * Marks the game as running.
     */
    public void start()
    {
        // Repeated calls do nothing while already running. The assert executes only when
        // assertions are enabled.
        if (!m_running)
        {
            assert (m_game == null);
            // This is only a request to the VM; a collection is not guaranteed.
            Runtime.getRuntime().gc();
            Log.d(TAG, "Starting game");
            m_running = true;
        }
    }
    
    /**
     * On surface ready.
     */
    public void onSurfaceReady()
    {
        start();
    }

    /**
     * Marks the game as stopped.
     */
    public void stop()
    {
        if (m_running)
        {
            m_running = false;
        }
    }

    /**
     * On pause; does nothing.
     */
    public void onPause()
    {
        if (m_running)
        {
        }
    }

    /**
     * On resume; does nothing.
     *
     * @param context the context
     * @param wipe the wipe
     */
    public void onResume(Context context, boolean wipe)
    {
    }

    /**
     * Checks if is paused.
     *
     * @return true, if is paused
     */
    public boolean isPaused()
    {
        // Also true before the first call to start().
        return !m_running;
    }

    /**
     * Touch event
     *
     * @param event Event to handle
     * @return always true
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches are dropped while stopped, but the event is still reported as consumed.
        // m_touchFilter exists only after bootstrap.
        if (m_running)
        {
        	m_touchFilter.updateTouch(event);
        }
        
        return true;
    }

    /**
     * On surface lost.
     */
    public void onSurfaceLost()
    {
        // Requires bootstrap to have run; textures are reloaded again in onSurfaceCreated.
        m_textManager.invalidateAll();
    }

    /**
     * On surface created.
     */
    public void onSurfaceCreated()
    {
        // A new surface counts as a resume only while running: textures are reloaded, then any
        // pending runnable runs before the handler is told loading has finished.
        if (m_running)
        {
            // On resume.
            m_textManager.reloadTextures();
            this.onDrawFrame();
            // loading finished, with the flag that re-shows hidden dialogs
            final Message validationMsg = m_handler.obtainMessage(CVGameConstants.MessageVerb.HIDE_PROGRESS_DIALOG);
            validationMsg.arg1 = CVGameConstants.ksmiSURFACE_CREATED;
            m_handler.sendMessage(validationMsg);
        }
    }

    /**
     * Runs the pending runnable, if any, once.
     */
    public void onDrawFrame()
    {
        synchronized(mutex)
        {
            // Runs the pending runnable at most once, while holding the lock, so setRunnable
            // blocks until it returns. The lock is reentrant, so a runnable may call setRunnable
            // on the same thread, but the runnable it sets is cleared right after it returns.
            if (m_runnable != null) {
                
                m_runnable.run();
                m_runnable = null;
            }
        }
    }

    /**
     * Sets a runnable to run on the next frame.
     *
     * @param theRunnable the new runnable
     */
    public void setRunnable(Runnable theRunnable) {
        synchronized (mutex) {
            // Replaces any runnable not yet run, so only the last one set before the next
            // onDrawFrame is executed.
            m_runnable = theRunnable;
        }
    }

}
