/*
 * Downloads one splash file with CVFileDownloadTask and reports only its final success flag to
 * native code. It ignores progress and the background callback, acting only on the main-thread
 * post-execute callback, which also runs after a failure.
 */
package com.aldator.gameengine.game;

import android.os.Handler;

import com.aldator.game.CVGameConstants;

public class CVSplashManager implements CVFileDownloadTask.FileCallback {

    private Handler mHandler;

    public CVSplashManager(Handler handler) {
        mHandler = handler;
    }

    public void downloadSplash(String requestUrl, String requestName, final String filePath) {
        // The id is -1 because these callbacks never read it; the timeout and error message code
        // match the asset downloads.
        CVFileDownloadTask task = new CVFileDownloadTask(-1, this, mHandler, 24 * 1000, CVGameConstants.MessageVerb.GLOBAL_SHOW_ERROR_DIALOG);
        // requestUrl and requestName are joined directly, and the file is saved at filePath
        // exactly as given.
        task.execute(new CVFileDownloadTask.FileRequest(requestUrl + requestName, filePath));
    }

    private static native void setData(boolean downloadComplete);

    @Override
    public void onPostExecuteCallback(int id, CVFileDownloadTask.FileResponse response) {
        // notify the same data to jni
        setData(response.downloadComplete);
    }

    @Override
    public void onProgressUpdateCallback(int percent) {
    }

    @Override
    public void onDoInBackgrondPostProcessCallback(int id, CVFileDownloadTask.FileResponse response) {
    }
}
