/*
 * An AsyncTask that fetches one URL with an Apache HTTP GET and streams the body into a file,
 * reporting through a FileCallback. On success it sets downloadComplete and calls
 * onDoInBackgrondPostProcessCallback on the worker thread. onPostExecute then hands the same
 * response object to onPostExecuteCallback on the main thread. Failures post the exception to the
 * handler under the given message code and leave downloadComplete false. The id given at
 * construction is passed back unchanged, so one callback can serve many tasks.
 */
package com.aldator.gameengine.game;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.aldator.gameengine.network.CVHttpHelper;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class CVFileDownloadTask extends AsyncTask<CVFileDownloadTask.FileRequest, Integer, CVFileDownloadTask.FileResponse> {

    private static final String TAG = CVFileDownloadTask.class.getSimpleName();

    /**
     * id of this task, passed back in the callbacks
     */
    private int mId;

    /**
     * instance of the callback for this task - generic
     */
    private FileCallback mCallback;

    /**
     * handler instance to send the error message related to download
     */
    private Handler mHandler;

    /**
     * Http client timeout (connection/socket timeout)
     */
    private int mTimeout;

    /**
     * specific message when error occurs within the downloads
     */
    private int mErrorMsgWhat;

    public static class FileRequest {
        /**
         * destination url from where the file should be downloaded
         */
        public String dowloadUrl;

        /**
         * destination path where the file should be saved
         */
        public String fileSavePath;

        /**
         * with URL and the save path are saved in the request object
         * 
         * @param assetUrl
         * @param fileSavePath
         */
        public FileRequest(String assetUrl, String fileSavePath) {
            dowloadUrl = assetUrl;
            this.fileSavePath = fileSavePath;
        }
    }

    /**
     * downloadComplete starts false and is set true only after a full write; the post-process
     * callback may set it back to false.
     */
    public static class FileResponse {
        public boolean downloadComplete;
    }

    /**
     * interface has been identified to work closely with callbacks for the
     * downloads
     */
    public interface FileCallback {

        void onPostExecuteCallback(int id, FileResponse response);

        void onProgressUpdateCallback(int percent);

        void onDoInBackgrondPostProcessCallback(int id, FileResponse response);
    }

    /**
     * constructor meant for download specific initializations
     * 
     * @param id
     * @param callback
     * @param handler
     * @param taskTimeout
     * @param errorMessage
     */
    public CVFileDownloadTask(int id, FileCallback callback, Handler handler, int taskTimeout,
            int errorMessage) {
        // crucial params required for the task
        mId = id;
        mCallback = callback;
        mHandler = handler;
        mTimeout = taskTimeout;
        mErrorMsgWhat = errorMessage;
    }

    @Override
    protected FileResponse doInBackground(FileRequest... params) {
        InputStream input = null;
        OutputStream output = null;

        // execute must receive exactly one FileRequest: none throws IllegalArgumentException, and
        // two or more throw UnsupportedOperationException.
        if (params == null || params.length == 0) {
            throw new IllegalArgumentException("request is empty");
        }

        if (params.length > 1) {
            throw new UnsupportedOperationException("multiple requests not supported");
        }

        FileRequest request = params[0];

        FileResponse response = new FileResponse();

        // The timeout from the constructor becomes the client's connection parameters.
        HttpParams httpParameters = CVHttpHelper.setConnectionParams(mTimeout);
        HttpClient client = new DefaultHttpClient(httpParameters);
        try {

            // download the file
            HttpGet get = new HttpGet(request.dowloadUrl);

            HttpResponse resp = client.execute(get);
            // A reply other than 2xx, or one without a body, is no file: it fails as an I/O error,
            // and nothing is saved.
            if (resp.getStatusLine().getStatusCode() >= 300 || resp.getEntity() == null) {
                throw new HttpResponseException(resp.getStatusLine().getStatusCode(), resp.getStatusLine().getReasonPhrase());
            }
            // The content length is -1 when the server does not send it, and progress is then
            // never published.
            long lengthOfFile = resp.getEntity().getContentLength();
            
            input = new BufferedInputStream(resp.getEntity().getContent(), 8192);
            output = new FileOutputStream(request.fileSavePath);

            long total = 0;
            // The body is read in 1024-byte chunks through an 8192-byte buffered stream.
            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                // write data to file
                total += count;

                // publishing the progress, when the length is known (-1 if not)....
                if (lengthOfFile > 0)
                    publishProgress((int) (total * 100 / lengthOfFile));

                output.write(data, 0, count);
            }
            data = null;

            output.flush();
            // Reached only when the loop ends normally; an exception mid-stream leaves the partial
            // file and a false flag.
            response.downloadComplete = true;
            // Runs on this worker thread before finally closes the streams, so the callback sees a
            // flushed file whose stream is still open.
            mCallback.onDoInBackgrondPostProcessCallback(mId, response);
            Log.i(TAG, "Finished downloading:" + request.dowloadUrl);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            mHandler.sendMessage(mHandler.obtainMessage(mErrorMsgWhat, e));
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.sendMessage(mHandler.obtainMessage(mErrorMsgWhat, e));
        } finally {
            // Close errors are ignored, and the connection manager is shut down on every path.
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
            }
            client.getConnectionManager().shutdown();
        }

        return response;
    }

    @Override
    protected void onPostExecute(FileResponse result) {
        // handle the data after doInbackground...
        mCallback.onPostExecuteCallback(mId, result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // publishProgress is always called with one value, so only the first element is forwarded.
        mCallback.onProgressUpdateCallback(values[0]);
    }
}
