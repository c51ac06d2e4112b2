package com.torberex.gma.client.cache;

import com.torberex.gma.core.android.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The disk cache of the resources that programs use (images, web component files...), kept by
 * resource name. Requests are queued and taken one at a time by the "ResourcesDiskCache" thread,
 * which hands each one the cached entry, if any, and the key to write it under.
 */
public class ResourcesDiskCache implements Runnable {

    // Default disk cache size (10MB)
    private static final long DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10;

    public interface Callback {
        /** The resource's cache key, and its cached entry or null; called on the cache's thread. */
        void onDiskCacheProcessing(String key, DiskLruCache.Snapshot snapshot);
    }

    public static class ResourcesCacheParams {
        public File diskCacheDir;
        public long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;

        public ResourcesCacheParams(File cacheFolderFile) {
            Log.v("public ResourcesCacheParams(cacheFolderFile='", cacheFolderFile, "')");
            diskCacheDir = cacheFolderFile;
        }
    }

    private static final class PendingData {
        final String mName;
        final Callback mCallback;

        PendingData(String name, Callback callback) {
            mName = name;
            mCallback = callback;
        }
    }

    /** Sentinel compared by identity: when close() queues it, the thread ends. */
    private final PendingData POISON = new PendingData(null, null);
    private final BlockingQueue<PendingData> mPendingData = new LinkedBlockingQueue<>();
    private final Object mDiskCacheLock = new Object();
    private DiskLruCache mDiskLruCache;

    public ResourcesDiskCache(ResourcesCacheParams cacheParams) {
        Log.v("public ResourcesDiskCache(cacheParams='", cacheParams, "')");
        try {
            mDiskLruCache = DiskLruCache.open(cacheParams.diskCacheDir, 1, 1, cacheParams.diskCacheSize);
        } catch (IOException e) {
            // without a cache, every resource is fetched again
            Log.e("[CLIENT][CACHE] Cannot open the resources cache in ", cacheParams.diskCacheDir, ": ", e);
        }
        new Thread(this, "ResourcesDiskCache").start();
    }

    @Override
    public void run() {
        try {
            while (true) {
                PendingData pending = mPendingData.take();
                if (pending == POISON) {
                    break;
                }
                String key = ImageDiskCache.hashKeyForDisk(pending.mName);
                pending.mCallback.onDiskCacheProcessing(key, getSnapshot(key));
            }
        } catch (InterruptedException e) {
            Log.e("[CLIENT][CACHE] Resources cache thread interrupted", e);
        }
    }

    private DiskLruCache.Snapshot getSnapshot(String key) {
        synchronized (mDiskCacheLock) {
            try {
                return mDiskLruCache == null || mDiskLruCache.isClosed() ? null : mDiskLruCache.get(key);
            } catch (IOException e) {
                Log.e("[CLIENT][CACHE] Cannot read the cache entry ", key, ": ", e);
                return null;
            }
        }
    }

    /** Queues the resource; the callback gets its key and cached entry. */
    public void addWithCallback(String resourceName, Callback callback) {
        Log.v("public void addWithCallback(resourceName='", resourceName, "', callback='", callback, "')");
        mPendingData.add(new PendingData(resourceName, callback));
    }

    /** An editor of the entry of that (hashed) key. */
    public DiskLruCache.Editor createEditorFromKey(String key) throws IOException {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache == null || mDiskLruCache.isClosed()) {
                throw new IOException("The resources cache is closed");
            }
            DiskLruCache.Editor editor = mDiskLruCache.edit(key, null);
            if (editor == null) {
                throw new IOException("The cache entry " + key + " is being written");
            }
            return editor;
        }
    }

    /** The cached entry of that resource, or null. */
    public DiskLruCache.Snapshot getSnapshotFromKey(String resourceName) {
        return getSnapshot(ImageDiskCache.hashKeyForDisk(resourceName));
    }

    public void close() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.close();
                } catch (IOException e) {
                    Log.e("[CLIENT][CACHE] Cannot close the resources cache: ", e);
                }
            }
            mPendingData.add(POISON);
        }
    }
}
