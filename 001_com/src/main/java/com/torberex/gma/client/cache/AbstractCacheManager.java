package com.torberex.gma.client.cache;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractCacheManager {

    private static final ReentrantLock REENTRANT_LOCK = new ReentrantLock();

    /**
     * Ask the cache manager to return resource for a given dvm connection and an asked resource name.
     * The caller is responsible for closing the input stream of the returned response
     * @param resourceDvmConnection The dvm connection to be used for asking resource
     * @param askedResourceName The asked resource name
     * @return The returned response
     */
    public Response askForResource(final AbstractDvmConnection resourceDvmConnection,
                                   final String askedResourceName) {
        Log.v("public Response askForResource(resourceDvmConnection='", resourceDvmConnection,
                "', askedResourceName='", askedResourceName, "')");
        REENTRANT_LOCK.lock();
        try {
            Response response = new Response();
            if (!resourceDvmConnection.isClosed()) {
                response = askForResourceSynchronously(resourceDvmConnection, askedResourceName);
            }
            Log.d("[CLIENT][CACHE] Responded with ", response, " for resource ", askedResourceName, " with dvm connection ", resourceDvmConnection.getType().name());
            return response;
        } finally {
            REENTRANT_LOCK.unlock();
        }
    }

    /**
     * Ask synchronously for a resource with the provided dvm connection
     * The caller is responsible for closing the input stream of the returned response
     * @param resourceDvmConnection The dvm connection to be used
     * @param resourceName The resource name
     * @return The returned response
     */
    public abstract Response askForResourceSynchronously(final AbstractDvmConnection resourceDvmConnection,
                                                         final String resourceName);

    /**
     * Close the cache manager
     */
    public abstract void close();

    public enum Status {
        OK, FAILED
    }

    public enum From {
        VM, CACHE
    }

    public class Response {

        private Status mStatus = Status.FAILED;
        private InputStream mInputStream;
        private File mFile;
        private From mFrom = From.VM;

        /**
         * Fill this response with snapshot values
         * @param snapshot The snapshot to be retrieved from
         * @return The filled response
         */
        Response fromSnapshot(final DiskLruCache.Snapshot snapshot) {
            if (snapshot == null) {
                return this;
            }
            mFile = snapshot.getFile(0);
            mInputStream = snapshot.getInputStream(0);
            mStatus = mFile != null ? Status.OK : Status.FAILED;
            return this;
        }

        /**
         * Fill this response from file
         * @param file The file to be retrieved from
         * @return The filled response
         * @throws FileNotFoundException Throws if the file can't be opened for reading
         */
        Response fromFile(final File file) throws FileNotFoundException {
            if (file == null) {
                return this;
            }
            mFile = file;
            mInputStream = new FileInputStream(mFile);
            mStatus = mFile != null ? Status.OK : Status.FAILED;
            return this;
        }

        public void setStatus(final Status status) {
            Log.v("public void setStatus(status='", status, "')");
            mStatus = status;
        }

        public void setFrom(final From from) {
            Log.v("public void setFrom(from='", from, "')");
            mFrom = from;
        }

        public void setInputStream(final InputStream inputStream) {
            Log.v("public void setInputStream(inputStream='", inputStream, "')");
            mInputStream = inputStream;
        }

        public boolean isOK() {
            return mStatus == Status.OK;
        }

        public InputStream getInputStream() {
            return mInputStream;
        }

        public File getFile() {
            return mFile;
        }

        public From getFrom() {
            return mFrom;
        }

        @Override
        public String toString() {
            return "{STATUS=" + mStatus.name() + ", FILE=" + (mFile != null ? mFile.getAbsolutePath() : "NULL") + '}';
        }

    }

}
