/*
 * Loads image files into OpenGL ES textures and caches them by name, so repeat requests reuse one
 * upload until the entry is released. getTextureObject loads on the calling thread, which must own
 * the GL context, while getTextureObjectOnGlThread queues the load on the surface view's GL thread
 * and blocks until it is done. Both go through getTextureObject0, which loads the texture plus any
 * JSON animation info beside it and reports file errors as messages to the given handler. After a
 * context loss, invalidateAll marks cached entries with id -1, and reloadTextures regenerates
 * those textures and hands the new ids to native code.
 */
package com.aldator.gameengine.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.Log;

import com.aldator.game.CVGLSurfaceView;
import com.aldator.utils.CVUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class CVTextureLoader {

    /**
     * Supplies the decoded source bitmap; loadTexture passes the relative image path and the
     * texture name, then recycles the bitmap after measuring it.
     */
    public static interface IBitmapLoader {
        public Bitmap getBitmap(Context ctx, String imagePath, String texName)
                throws FileNotFoundException;
    }

    public static class TextureManager {

        private static final String TAG = TextureManager.class.getSimpleName();

        Context                             mCtx;
        /**
         * Name-to-texture map; every access in this class is synchronized on the manager.
         */
        HashMap<String, CVTextureObject>    mTexCache;

        private CVGLSurfaceView mGameView;
        private String          mImagePath;
        /**
         * Prefix for .pvr load paths only; other images come through the bitmap loader with
         * mImagePath, and animation JSON uses the SD card path plus mImagePath.
         */
        private String          mImageAbsPath;
        private Handler         mHandler;
        private IBitmapLoader   mBitmapLoader;
        /**
         * The what code of the error message, whose obj is the caught exception.
         */
        private int             mErrorMsgWhat;

        public TextureManager(Context ctx, CVGLSurfaceView gameView, String imagePath, String imageAbsPath,
                IBitmapLoader bitmapLoader, Handler handler, int what) {
            mCtx = ctx;
            mTexCache = new HashMap<String, CVTextureObject>(10);
            mGameView = gameView;
            mImagePath = imagePath;
            mImageAbsPath = imageAbsPath;
            mBitmapLoader = bitmapLoader;
            mHandler = handler;
            mErrorMsgWhat = what;
        }

        /**
         * Runs the GL upload on the caller's thread while holding the lock. If loadTexture throws,
         * the holder stays empty, nothing is cached and null is returned, so a later call tries
         * again.
         */
        public synchronized CVTextureObject getTextureObject(String inTextureName) {
            CVTextureObject texObj = mTexCache.get(inTextureName);
            if (texObj == null) {
                TexObjHolder holder = new TexObjHolder();
                getTextureObject0(inTextureName, holder);
                if (holder.texObj != null) {
                    mTexCache.put(inTextureName, holder.texObj);
                    texObj = holder.texObj;
                }
            }
            return texObj;
        }

        /**
         * Blocks the caller until the queued load finishes on the GL thread. It must not be called
         * from the GL thread itself: the queued task could never run, and the barrier would wait
         * forever. The lock is held only around the cache, not while waiting, so the GL thread can
         * run the other methods of this class before the queued load.
         */
        public CVTextureObject getTextureObjectOnGlThread(String inTextureName) {
            CVTextureObject texObj;
            synchronized (this) {
                texObj = mTexCache.get(inTextureName);
            }
            // Two callers that miss at the same time both queue a load; the later put replaces the
            // earlier entry.
            if (texObj == null) {
                // Two parties, this caller and the queued task; the barrier also makes the task's
                // write to holder visible here once both have arrived.
                final CyclicBarrier barrier = new CyclicBarrier(2);
                final TexObjHolder  holder  = new TexObjHolder();

                mGameView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        getTextureObject0(inTextureName, holder);
                        try {
                            barrier.await();
                        } catch (InterruptedException e) {
                            /* do nothing */
                        } catch (BrokenBarrierException e) {
                            /* do nothing */
                        }
                    }
                });

                // If this wait is interrupted it ends early; holder may still be empty, and then
                // null is returned and nothing is cached.
                try {
                    barrier.await();
                } catch (InterruptedException e) {
                    /* do nothing */
                } catch (BrokenBarrierException e) {
                    /* do nothing */
                }
                if (holder.texObj != null) {
                    synchronized (this) {
                        mTexCache.put(inTextureName, holder.texObj);
                    }
                    texObj = holder.texObj;
                }
            }
            return texObj;
        }

        /**
         * Fills a holder instead of returning so the queued Runnable can pass its result back.
         * holder.texObj stays null only when the texture itself fails; a failed JSON read still
         * leaves the texture in the holder.
         */
        final void getTextureObject0(String inTextureName, TexObjHolder holder) {
            try {
                holder.texObj = loadTexture(inTextureName);
                loadAnimationInfo(inTextureName, holder.texObj);
            } catch (FileNotFoundException e) {
                mHandler.sendMessage(mHandler.obtainMessage(mErrorMsgWhat, e));
            } catch (IOException e) {
                mHandler.sendMessage(mHandler.obtainMessage(mErrorMsgWhat, e));
            }
        }

        public synchronized void releaseTextureObject(String texName) {
            mTexCache.remove(texName);
        }

        CVTextureObject loadTexture(String texFilePath) throws FileNotFoundException {
            int[] texIds = null;

            // .pvr files are read natively from the absolute path; every other format comes from
            // the bitmap loader.
            final String texLoadPath = mImageAbsPath + texFilePath;
            CVTextureObject texObj;
            if(texFilePath.endsWith(".pvr")) {
                texObj = loadPvrTexture(texLoadPath);
            }
            else {
                Bitmap srcBitmap = mBitmapLoader.getBitmap(mCtx, mImagePath, texFilePath);
                // The texture is uploaded from a copy whose sides come from CVUtils.nextPowerOf2,
                // while mWidth and mHeight below keep the source bitmap's size.
                Bitmap pow2Bitmap = getBitmapWithPowerOf2Rect(srcBitmap);

                texObj = new CVTextureObject();
                texObj.mHeight = srcBitmap.getHeight();
                texObj.mWidth = srcBitmap.getWidth();
                // The source is recycled here, so an IBitmapLoader must hand over a bitmap nothing
                // else still uses.
                srcBitmap.recycle();

                texIds = new int[1];
                GLES10.glGenTextures(1, texIds, 0);
                GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texIds[0]);
                GLES11.glTexParameteri(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
                GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, pow2Bitmap, 0);

                texObj.mTexID = texIds[0];
                // Id 0 means no texture name was generated; the object is still returned carrying
                // it.
                if( texIds[0] == 0 ) {
                    Log.w(TAG, "texId 0 for texture:" + texFilePath);
                }
                pow2Bitmap.recycle();

            }

            // The name stays the relative path, which reloadTextures later passes back to
            // loadTexture.
            texObj.mTexName = texFilePath;
            return texObj;
        }

        void loadAnimationInfo(String texFilePath, CVTextureObject texObj) throws FileNotFoundException, IOException {
            // Replaces everything from the last dot with .json, so ui/tree.png maps to
            // ui/tree.json under the SD card image folder; a name with no dot makes lastIndexOf
            // return -1 and substring throw.
            final String animInfoFilePath = CVUtils.getSDCardPath() + mImagePath +
                    texFilePath.substring(0, texFilePath.lastIndexOf('.')) + ".json";
            File infoFile = new File(animInfoFilePath);
            // Without a JSON file, mJsonData keeps its empty default.
            if( infoFile.exists() && infoFile.isFile() ) {
                FileInputStream infoFis = new FileInputStream(animInfoFilePath);
                texObj.mJsonData = CVUtils.getString(infoFis);
            }
        }

        /**
         * Draws the source at the top-left with an identity matrix; the rest of the new ARGB_8888
         * bitmap stays transparent.
         */
        private Bitmap getBitmapWithPowerOf2Rect(Bitmap srcBitmap) {
            Bitmap pow2Bitmap = Bitmap.createBitmap(CVUtils.nextPowerOf2(srcBitmap.getWidth()),
                    CVUtils.nextPowerOf2(srcBitmap.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pow2Bitmap);
            canvas.drawBitmap(srcBitmap, new Matrix(), null);
            return pow2Bitmap;
        }

        /**
         * Only marks entries stale with -1 and makes no GL calls; reloadTextures must follow on
         * the GL thread to give them usable ids.
         */
        public synchronized void invalidateAll() {
            for (CVTextureObject texObj : mTexCache.values()) {
                texObj.mTexID = -1;
            }
        }

        /**
         * Updates each stale object in place, copying only the new id, so code holding the object
         * sees it; width, height and JSON data are kept from the first load.
         */
        public synchronized void reloadTextures() {
            try {
                List<CVTextureObject> invalidTexObjs = new ArrayList<CVTextureObject>(mTexCache.size());
                for (CVTextureObject texObj : mTexCache.values()) {
                    if (texObj.mTexID == -1) {
                        CVTextureObject newObj = loadTexture(texObj.mTexName);
                        texObj.mTexID = newObj.mTexID;
                        invalidTexObjs.add(texObj);
                    }
                }

                // Native code gets parallel arrays, name i matching id i, and is called only when
                // at least one texture was reloaded.
                int numOfInvalidTexObjs = invalidTexObjs.size();
                if( numOfInvalidTexObjs > 0 ) {
                    String[] texNames = new String[numOfInvalidTexObjs];
                    int[] texIds = new int[numOfInvalidTexObjs];
                    int i = 0;
                    for(CVTextureObject texObj : invalidTexObjs) {
                        texNames[i] = texObj.mTexName;
                        texIds[i] = texObj.mTexID;
                        ++i;
                    }
                    reloadNativeTextures(texNames, texIds);
                }
            } catch (FileNotFoundException e) {
                mHandler.sendMessage(mHandler.obtainMessage(mErrorMsgWhat, e));
            }
        }

        /**
         * Queues reloadTextures on the GL thread and returns without waiting; the lock here covers
         * only the queueing.
         */
        public synchronized void reloadTexturesOnGlThread() {
            mGameView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    reloadTextures();
                }
            });
        }

        static native CVTextureObject loadPvrTexture(String texLoadPath);
        static native void reloadNativeTextures(String[] texNames, int[] texIds);

        /**
         * Mutable box that lets the queued Runnable hand its result back to the waiting caller.
         */
        class TexObjHolder {
            CVTextureObject texObj;
        }

    }
}
