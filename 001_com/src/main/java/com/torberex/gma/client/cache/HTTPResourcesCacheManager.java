/*
 * Fetches a resource by HTTP GET on a worker thread and stores the body in the ResourcesDiskCache,
 * returning a Response read from the new cache entry. The worker builds the request through
 * HttpRequests with redirects and caching enabled and gzip accepted, then unwraps gzip bodies. For
 * a 200 reply, it copies the stream into a cache editor inside the disk cache callback. The
 * worker's branches end in unlock, which sets the flag the calling thread waits on; the caller
 * then disconnects. The connection lives in a field shared by all calls on one instance.
 */
package com.torberex.gma.client.cache;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.http.HttpRequests;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class HTTPResourcesCacheManager extends AbstractCacheManager {

    private final ResourcesDiskCache mResourcesDiskCache;
    /**
     * Written by the worker thread and read by the calling thread after the wait. Each call
     * overwrites it.
     */
    private HttpURLConnection mHttpURLConnection;

    public HTTPResourcesCacheManager(final ResourcesDiskCache resourcesDiskCache) {
        Log.v("public HTTPResourcesCacheManager(resourcesDiskCache='", resourcesDiskCache, "')");
        mResourcesDiskCache = resourcesDiskCache;
    }

    @Override
    public Response askForResourceSynchronously(final AbstractDvmConnection resourceDvmConnection,
                                                final String resourceName) {
        Log.v("public Response askForResourceSynchronously(resourceDvmConnection='", resourceDvmConnection,
              "', resourceName='", resourceName, "')");
        Log.d("[CLIENT][CACHE] Fetching resource URL ", resourceName);
        final Object lock = new Object();
        final boolean[] done = {false};
        final Response response = new Response();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> requestProperties = new HashMap<>();
                // The request headers ask for any content type and allow a gzip-encoded body.
                requestProperties.put("User-Agent", "GMA");
                requestProperties.put("Accept", "*/*");
                requestProperties.put("Accept-Encoding", "gzip");
                try {
                    mHttpURLConnection = new HttpRequests.Builder(resourceDvmConnection, resourceName)
                            .setMethod(HttpRequests.Method.GET)
                            .setFollowRedirects(true)
                            .setUseCache(true)
                            .setRequestProperties(requestProperties).connect();
                    // getResponseCode runs before getInputStream. For error codes,
                    // HttpURLConnection's getInputStream throws, so those replies end in the catch
                    // below with the response still FAILED.
                    Log.d("[CLIENT][CACHE] HTTP response code for ", resourceName, " is ", mHttpURLConnection.getResponseCode());
                    InputStream inputStream = mHttpURLConnection.getInputStream();
                    final String contentEncoding = mHttpURLConnection.getContentEncoding();
                    // Only an exact "gzip" encoding is unwrapped. Any other encoding is passed
                    // through as raw bytes.
                    if (contentEncoding != null && contentEncoding.equals("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                    if (mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        final InputStream finalInputStream = inputStream;
                        mResourcesDiskCache.addWithCallback(resourceName, new ResourcesDiskCache.Callback() {
                            @Override
                            public void onDiskCacheProcessing(final String key, final DiskLruCache.Snapshot snapshot) {
                                Log.v("public void onDiskCacheProcessing(key='", key, "', snapshot='", snapshot, "')");
                                try {
                                    DiskLruCache.Editor editor = mResourcesDiskCache.createEditorFromKey(key);
                                    OutputStream outputStream = editor.newOutputStream(0);
                                    // The finally block closes the output stream first, then
                                    // aborts the editor only if commit was not reached. A partly
                                    // copied body is therefore not kept in the cache.
                                    boolean committed = false;
                                    try {
                                        byte[] buffer = new byte[1024];
                                        int n;
                                        // Copies in 1024-byte chunks. The loop stops when read
                                        // returns -1 at the end of the stream, and would also stop
                                        // on a read of 0.
                                        while ((n = finalInputStream.read(buffer)) > 0) {
                                            outputStream.write(buffer, 0, n);
                                        }
                                        editor.commit();
                                        committed = true;
                                    } finally {
                                        outputStream.close();
                                        if (!committed) {
                                            editor.abort();
                                        }
                                    }
                                    // The response reads the freshly committed cache file, not the
                                    // network stream, so it stays usable after the disconnect. On
                                    // IOException it stays FAILED.
                                    response.fromSnapshot(mResourcesDiskCache.getSnapshotFromKey(resourceName));
                                } catch (IOException e) {
                                    Log.e("[CLIENT][CACHE] An exception has been raised: ", e);
                                } finally {
                                    // unlock runs in finally, so the caller is released even when
                                    // the copy or commit fails.
                                    unlock();
                                }
                            }
                        });
                    } else {
                        // A completed request with any code other than 200 writes nothing to the
                        // cache and leaves the response FAILED.
                        unlock();
                    }
                } catch (Exception e) {
                    Log.e("[CLIENT][CACHE] An exception has been raised: ", e);
                    // Any exception while connecting or reading the headers releases the caller
                    // with a FAILED response.
                    unlock();
                }
            }

            // Sets the done flag under the lock before notifying. The caller's loop then exits
            // whether it began waiting before or after this point.
            private void unlock() {
                Log.v("private void unlock()");
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        }).start();
        try {
            synchronized (lock) {
                while (!done[0]) {
                    lock.wait();
                }
            }
            // Disconnects only after the worker has finished its copy into the cache.
            if (mHttpURLConnection != null) {
                mHttpURLConnection.disconnect();
            }
        } catch (InterruptedException e) {
            Log.e("[CLIENT][CACHE] Lock interrupted while loading resource '", resourceName, "'", e);
            // The interrupt flag is restored, and the connection is disconnected even though the
            // worker thread may still be running.
            Thread.currentThread().interrupt();
            if (mHttpURLConnection != null) {
                mHttpURLConnection.disconnect();
            }
        }
        return response;
    }

    @Override
    public void close() {
        Log.v("public void close()");
        mResourcesDiskCache.close();
    }

}
