/*
 * CVFileDownloader creates the downloads, assets and splash directories on external storage when
 * it is constructed. For each download(id, url, fileName), it records the request under its id and
 * starts a CVFileDownloadTask that saves url plus fileName into the downloads directory. When a
 * task has saved its file, the worker-thread callback unzips it into the assets directory. That
 * callback then reports the final status to native code and posts a running count to the UI
 * handler. showProgressBar announces the expected count, afterAllDownloadsComplete stores the
 * asset directory size, and cleanupDownloadsOnDestroy empties the downloads directory.
 */
package com.aldator.gameengine.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.SparseArray;

import com.aldator.R;
import com.aldator.game.CVGameConstants;
import com.aldator.utils.CVUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CVDownloader {

    /**
     * file downloading class that is specifically meant for asset
     * downloads or otherwise usually from this application's server
     */
    public static class CVFileDownloader implements CVFileDownloadTask.FileCallback {

        private static final String TAG = CVFileDownloader.class.getSimpleName();
        
        private static final int MAX_DOWNLOADS = 4; 
        
        /**
         * mapping between id of the task and corresponding url & destination
         */
        SparseArray<CVFileDownloadRequest> mRequestMap;
        
        /**
         * the handler instance to send the state information to the UI
         */
        private Handler mHandler;
        
        /**
         * absolute file path to the location where the assets will be downloaded 
         */
        public String mDestLocation;
        
        /**
         * same as {@link CVFileDownloader#mDestLocation} this field has
         * the asset directory where the asset will be extracted to after the download
         */
        public String mAssetLocation;
        
        public String mSplashLocation;
        
        /**
         * Incremented once per finished task in the background callback and sent as the progress
         * count; nothing resets it after construction.
         */
        private int mDownloadCount;
        
        private SharedPreferences.Editor mPrefEditor;
        
        private int mDownloadsInProgress;

        /**
         * constructor to construct the file downloader with the {@link Handler} instance to send the UI related information
         * 
         * @param handler UI thread handler
         */
        public CVFileDownloader(Context context, Handler handler) {
            // Keyed by the caller's id; a second download with the same id replaces the earlier
            // request in this map.
            mRequestMap = new SparseArray<CVFileDownloader.CVFileDownloadRequest>();
            mHandler = handler;
            mDownloadCount = 0;
            
            try {
                // setup the default asset directory for default copy or downloads - later will be used to load assets
                String sdcardPath = CVUtils.getSDCardPath();
                
                // download directory creation
                mDestLocation = sdcardPath + context.getString(R.string.downloads_base, context.getString(R.string.cache_base));
                File destLocation = new File(mDestLocation);
                // An existing directory passes; otherwise a failed mkdirs aborts construction with
                // a RuntimeException.
                if (!destLocation.exists() && !destLocation.mkdirs()) {
                    throw new RuntimeException("Could not create downloads directory");
                }
                
                // asset directory creation
                mAssetLocation = sdcardPath + context.getString(R.string.asset_base);
                File assetLocation = new File(mAssetLocation);
                if (!assetLocation.exists() && !assetLocation.mkdirs()) {
                    throw new RuntimeException("Could not create assets directory");
                }
                
                // splash download directory creation
                mSplashLocation = sdcardPath + context.getString(R.string.splash_base, context.getString(R.string.cache_base));
                File splashFiles = new File(mSplashLocation);
                if(!splashFiles.exists() && !splashFiles.mkdirs()){
                    throw new RuntimeException("Could not create splash download directory");
                }
                
            } catch (FileNotFoundException e) {
                // An unavailable SD card path is rethrown unchecked, so no downloader is built
                // with null locations.
                throw new RuntimeException(e);
            }
            // The editor is kept so afterAllDownloadsComplete can write the asset size later.
            mPrefEditor = context.getSharedPreferences("aldator", Context.MODE_PRIVATE).edit();
        }
        
        /**
         * starts downloading the given file; it is extracted to the asset path once downloaded
         * @param downloadUrl
         */
        public void download(int id, String downloadUrl, String fileName) {
            executeTask(id, downloadUrl, fileName);
        }

        /**
         * executes a download task
         * 
         * @param id
         * @param downloadUrl
         * @param fileName
         */
        private void executeTask(int id, String downloadUrl, String fileName) {
            mRequestMap.put(id, new CVFileDownloadRequest(id, downloadUrl, fileName));
            // The timeout is 24 * 1000 = 24000, and task errors are posted to the handler as
            // GLOBAL_SHOW_ERROR_DIALOG.
            CVFileDownloadTask task = new CVFileDownloadTask(id, this, mHandler, 24 * 1000, CVGameConstants.MessageVerb.GLOBAL_SHOW_ERROR_DIALOG);
            // The URL is plain concatenation, so downloadUrl must end with its separator (a base
            // ending in "/" plus "pack.zip"). The file is saved as mDestLocation + "/" + fileName,
            // the same path the unzip step reads.
            task.execute(new CVFileDownloadTask.FileRequest(downloadUrl + fileName, mDestLocation + "/" + fileName));
        }

        @Override
        public void onProgressUpdateCallback(int progress) {
            
        }

        @Override
        public void onPostExecuteCallback(int id, CVFileDownloadTask.FileResponse response) {
            
        }

        public void cleanupDownloads(){
        }
        
        /**
         * Static so it can run without a downloader instance; it deletes the direct entries and
         * then the directory, without checking the delete results.
         */
        public static void cleanupDownloadsOnDestroy(Context context){
            try {
                String sdcardPath = CVUtils.getSDCardPath();
                String downloadLocation = sdcardPath + context.getString(R.string.downloads_base, context.getString(R.string.cache_base));
                File downloadsDir = new File(downloadLocation);
                if(downloadsDir.exists() && downloadsDir.isDirectory()){
                    for(File file: downloadsDir.listFiles()){
                        file.delete();
                    }
                    downloadsDir.delete();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        private static native void setData(int id, boolean completed);

        @Override
        public void onDoInBackgrondPostProcessCallback(int id, CVFileDownloadTask.FileResponse response) {
            // unzipping the downloaded assets here
            CVFileDownloadRequest downloadRequest = mRequestMap.get(id);
            String fileName = downloadRequest.file;

            try {
                // Extracts the saved archive from the downloads directory into the assets
                // directory.
                CVUtils.unzip(mDestLocation + "/" + fileName, mAssetLocation + "/", true);

            } catch (IOException e) {
                e.printStackTrace();
                // The assets are not in place: not complete, and the error is shown as a failed
                // download's is.
                response.downloadComplete = false;
                mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.GLOBAL_SHOW_ERROR_DIALOG, e));
            }
            // Native code receives the final status: true when the file was saved and unzipped,
            // false when unzipping threw.
            setData(id, response.downloadComplete);
            // The pre-increment makes the first finished download send 1, the second 2, and so on;
            // arg2 is unused and set to -1.
            mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.DOWNLOAD_PROGRESS_UPDATE, ++mDownloadCount, -1));
        }
        
        /**
         * completion of all download tasks
         */
        public void afterAllDownloadsComplete(){
            // Stores the total size of the assets directory under "CVAssetSize" in the "aldator"
            // preferences, written at once by commit.
            mPrefEditor.putLong("CVAssetSize", CVUtils.getFileSize(new File(mAssetLocation))).commit();
        }

        /**
         * asks the UI to show the download progress bar
         *
         * @param noOfDownloads the downloads
         */
        public void showProgressBar(int noOfDownloads) {
            // arg1 carries the expected total, which the UI can compare with the count sent by
            // each DOWNLOAD_PROGRESS_UPDATE.
            mHandler.sendMessage(mHandler.obtainMessage(CVGameConstants.MessageVerb.DOWNLOAD_PROGRESS_SHOW, noOfDownloads, -1));
        }
        
        /**
         * structure to have an item of download request in downloads queue
         */
        private static class CVFileDownloadRequest{
            int id;
            String url;
            String file;
            public CVFileDownloadRequest(int id, String url, String file){
                this.id = id;
                this.url = url;
                this.file = file;
            }
        }

    }
}
