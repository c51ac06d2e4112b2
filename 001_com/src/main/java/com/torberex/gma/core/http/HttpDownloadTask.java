/*
 * Downloads one URL into a file as an AsyncTask. onPreExecute takes a partial wake lock.
 * doInBackground opens a GET through HttpRequests.Builder and streams the body into the target
 * file while publishing percent progress. onPostExecute releases the lock and passes the boolean
 * result to the optional callback. The result is true only when the server answered 200 and the
 * read loop reached the end of the body.
 */
package com.torberex.gma.core.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.http.HttpRequests;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * Passed to HttpRequests.Builder, which gets the connectivity service and the allowed
     * certificates from it.
     */
    private final AbstractDvmConnection mConnection;

    public interface Callback {
        /**
         * @param isSuccessful if the task went well <code>true</code> <code>false</code> otherwise
         */
        void onPostExecute(Boolean isSuccessful);
    }

    /**
     * A weak reference, so the task does not keep the Context alive; it is read only in
     * onPreExecute.
     */
    private WeakReference<Context> mWeakReferenceContext;
    private File mTargetFile;
    private PowerManager.WakeLock mWakeLock;
    private final Callback mOnPostExecuteCallback;

    public HttpDownloadTask(Context context, AbstractDvmConnection connection, File targetFile, Callback onPostExecuteCallback) {
        Log.v("public HttpDownloadTask(context='", context, "', connection='", connection, "', targetFile='", targetFile, "', onPostExecuteCallback='", onPostExecuteCallback, "')");

        mWeakReferenceContext = new WeakReference<>(context);
        mTargetFile = targetFile;
        mOnPostExecuteCallback = onPostExecuteCallback;
        mConnection = connection;
    }

    /**
     * Only sUrl[0] is used, and further strings are ignored. A certificate refusal, a non-200
     * status, cancellation or any exception all give false.
     */
    @Override
    protected Boolean doInBackground(String... sUrl) {
        Log.v("protected Boolean doInBackground(sUrl='", sUrl, "')");
        OutputStream output = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(sUrl[0]);

            try {
                connection = new HttpRequests.Builder(
                        mConnection,
                        url
                ).setMethod(HttpRequests.Method.GET).connect();
            } catch (HttpRequests.CertificateNotAllowedException e) {
                Log.d("Stopping HTTP connection: certificate not allowed");
                return false;
            }

            // The Builder does not follow redirects by default, so a 3xx reply also ends here as a
            // failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("[CORE] Download file '", mTargetFile, "' error response: " + connection.getResponseCode());

                return false;
            }

            Log.d("[CORE] Download file '", mTargetFile, "' response: " + connection.getResponseCode());

            // This is -1 when the server sends no length, which turns progress reporting off
            // below.
            int fileLength = connection.getContentLength();

            inputStream = connection.getInputStream();
            // With append set to false, any existing file is truncated before writing.
            output = new FileOutputStream(mTargetFile, false /* append */);

            long totalReadBytesCount = 0;
            byte data[] = new byte[4096];
            int byteCount = 0;

            while ((byteCount = inputStream.read(data)) != -1) {

                // Checked once per chunk, so cancellation takes effect after at most one more read
                // of up to 4096 bytes.
                if (isCancelled()) {
                    Log.e("[CORE] Download of file '", mTargetFile, "' cancelled");
                    inputStream.close();
                    return false;
                }

                // The running total is a long so that total * 100 cannot overflow. For example,
                // 4096 bytes read of 10000 gives 4096 * 100 / 10000 = 40 percent.
                totalReadBytesCount += byteCount;

                // publishing the progress
                if (fileLength > 0) {
                    // only if total file length is known
                    publishProgress((int) (totalReadBytesCount * 100 / fileLength));
                }

                output.write(data, 0, byteCount);
            }

            return true;
        } catch (Exception e) {
            Log.e("[CORE] Download of file '", mTargetFile, "' error: ", e);
            return false;
        } finally {
            // The output is closed before the input, and an IOException from either is ignored.
            // The disconnect below runs in every case.
            try {
                if (output != null)
                    output.close();

                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Log.v("protected void onProgressUpdate(progress='", progress, "')");
        Log.d("[CORE] Download of file '", mTargetFile, "' progress: ", progress);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.v("protected void onPreExecute()");
        // take CPU lock to prevent CPU from going off if the user presses the power button during download
        PowerManager pm = (PowerManager) mWeakReferenceContext.get().getSystemService(Context.POWER_SERVICE);

        if (pm != null) {
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // The 600,000 ms timeout lets the lock lapse on its own if it is not released earlier.
            mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.v("protected void onPostExecute(result='", result, "')");
        Log.d("[CORE] Download of file '", mTargetFile, "' finished with ", result ? "success" : "error. Please see previous error logs");
        // This runs on the main thread after the background work; the callback then receives the
        // same result that was just logged.
        mWakeLock.release();

        if (mOnPostExecuteCallback != null) {
            mOnPostExecuteCallback.onPostExecute(result);
        }
    }
}
