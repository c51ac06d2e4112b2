/*
 * Serves a resource either from a readable local file or through a file transfer over a stream dvm
 * connection, keeping transferred files in a ResourcesDiskCache. For runtimes at or above 3.2, the
 * requested name carries the cached copy's size and modification time as query values, or zeros
 * when nothing is cached. The reply's source name carries the size and time to store with the
 * entry. The disk cache callback starts the transfer, and the transfer's listeners write into a
 * cache editor, commit or abort it, and finally set the flag the calling thread waits on.
 */
package com.torberex.gma.client.cache;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.FileTransfer;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FglResourcesCacheManager extends AbstractCacheManager {

    /**
     * Runtimes at or above this numeric version get "s" and "t" query values in the requested
     * name. Older runtimes get the plain name, and the entry is then recorded with -1 for both
     * values.
     */
    private static final double MINIMAL_FT_RUNTIME_VERSION = 3.2;
    private final ResourcesDiskCache mResourcesDiskCache;
    /**
     * Semicolon-separated suffixes, sent only with requests whose name contains no dot at all.
     */
    private static final String EXTENSIONS = ".png;.PNG;.jpg;.JPG;.jpeg;.JPEG;.gif;.GIF;.ttf;.TTF;";
    /**
     * Both patterns capture the digits after the last "s=" or "t=" that follows a "?". For
     * example, "a.png?s=1024&t=1700" yields 1024 and 1700. An empty digit run such as "?s=&t="
     * makes the later parse throw, and the catch below turns that into FAILED.
     */
    private final Pattern mSizePattern = Pattern.compile("^.*\\?.*s=(\\d*)\\D?.*$");
    private final Pattern mModificationTimestampPattern = Pattern.compile("^.*\\?.*t=(\\d*)\\D?.*$");

    public FglResourcesCacheManager(final ResourcesDiskCache resourcesDiskCache) {
        Log.v("public FglResourcesCacheManager(resourcesDiskCache='", resourcesDiskCache, "')");
        mResourcesDiskCache = resourcesDiskCache;
    }

    @Override
    public Response askForResourceSynchronously(final AbstractDvmConnection resourceDvmConnection,
                                                final String askedResourceName) {
        Log.v("public Response askForResourceSynchronously(resourceDvmConnection='", resourceDvmConnection,
              "', askedResourceName='", askedResourceName, "')");
        Log.d("[CLIENT][CACHE] Asking for resource ", askedResourceName);
        final Object lock = new Object();
        final boolean[] transferDone = {false};
        final Response response = new Response();
        // Non-stream connections get a FAILED response at once, without touching the disk cache.
        if (!(resourceDvmConnection instanceof StreamDvmConnection)) {
            // Requesting resources by file transfer is only supported with socket connection
            response.setStatus(Status.FAILED);
            return response;
        }
        final StreamDvmConnection streamDvmConnection = (StreamDvmConnection) resourceDvmConnection;
        // Sanitize the resource name
        final String resourceName = askedResourceName.replaceAll("(^file://)", "");
        final File file = new File(resourceName);
        // A readable local file is returned in a new Response opened on it, separate from the
        // shared response. If opening fails, the error is logged and the code falls through to a
        // file transfer.
        if (file.exists() && file.canRead()) {
            Log.d("[CLIENT][CACHE] Found file at ", file.getAbsolutePath(), ", don't ask with file transfer");
            try {
                return new Response().fromFile(file);
            } catch (FileNotFoundException e) {
                Log.e("[CLIENT][CACHE] ", e);
            }
        }
        try {
            // The callback receives the cache key and a snapshot, which this code treats as no
            // cached copy when it is null. All transfer handling happens inside this callback.
            mResourcesDiskCache.addWithCallback(resourceName, new ResourcesDiskCache.Callback() {
                @Override
                public void onDiskCacheProcessing(final String key, final DiskLruCache.Snapshot snapshot) {
                    Log.v("public void onDiskCacheProcessing(key='", key, "', snapshot='", snapshot, "')");
                    // The editor is created only later, inside createOutputStream, but the end
                    // listener must commit or abort it. A mutable holder captured by both
                    // listeners carries it between them.
                    final DiskCacheEditorHolder editorHolder = new DiskCacheEditorHolder();
                    final String requestedName;
                    if (streamDvmConnection.getRuntimeNumericVersion() >= MINIMAL_FT_RUNTIME_VERSION) {
                        if (snapshot == null) {
                            Log.d("[CLIENT][CACHE] No cached resource for ", resourceName, ", creating a new one");
                            // For example, "/res/logo.png" with nothing cached is requested as
                            // "/res/logo.png?s=0&t=0". With a cached entry, the snapshot's stored
                            // size and timestamp replace the zeros.
                            requestedName = resourceName + "?s=" + 0 + "&t=" + 0;
                        } else {
                            Log.d("[CLIENT][CACHE] Got a cache resource ", snapshot);
                            requestedName = resourceName + "?s=" + snapshot.getFileSize() + "&t=" + snapshot.getFileModTimestamp();
                        }
                    } else {
                        requestedName = resourceName;
                    }
                    Log.d("[CLIENT][CACHE] Asking for resource '", requestedName, "'");
                    streamDvmConnection.newFileTransferRequest()
                            .setRequestedName(requestedName)
                            .setExtensions(requestedName.lastIndexOf(".") == -1 ? EXTENSIONS : null)
                            .setOnCreateOutputStreamListener(new FileTransfer.OnCreateOutputStreamListener() {
                                @Override
                                public OutputStream createOutputStream() {
                                    Log.v("public OutputStream createOutputStream()");
                                    try {
                                        // The cache editor is opened only when the transfer asks
                                        // for somewhere to write. On IOException the listener
                                        // returns null, and the holder's editor may stay null.
                                        editorHolder.mEditor = mResourcesDiskCache.createEditorFromKey(key);
                                        return editorHolder.mEditor.newOutputStream(0);
                                    } catch (IOException e) {
                                        Log.e(e);
                                        return null;
                                    }
                                }
                            })
                            .setOnTransferEndedListener(new FileTransfer.OnTransferEndedListener() {
                                @Override
                                public void onTransferEnded(final FileTransfer fileTransfer, final FileTransfer.Status status) {
                                    Log.v("public void onTransferEnded(fileTransfer='", fileTransfer, "', status='", status, "')");
                                    Log.d("[CLIENT][CACHE] File transfer ended: ", fileTransfer.getRequestedFileName(), "  ", status);
                                    try {
                                        // The outcome comes from the transfer's
                                        // getTransferEndedStatus. The status argument is only
                                        // logged.
                                        switch (fileTransfer.getTransferEndedStatus()) {
                                            case OK:
                                                if (streamDvmConnection.getRuntimeNumericVersion() >= MINIMAL_FT_RUNTIME_VERSION) {
                                                    String backResourceName = fileTransfer.getSourceFileName();
                                                    // With no prior entry, the size and timestamp are
                                                    // parsed as long from the source name. The edit is
                                                    // committed, and the response is then filled from a
                                                    // fresh snapshot of the resourceName entry, with its
                                                    // origin marked as VM.
                                                    if (snapshot == null) {
                                                        Matcher sizeMatcher = mSizePattern.matcher(backResourceName);
                                                        Matcher timestampMatcher = mModificationTimestampPattern.matcher(backResourceName);
                                                        if (sizeMatcher.find() && timestampMatcher.find()) {
                                                            long size = Long.parseLong(sizeMatcher.group(1));
                                                            long timestamp = Long.parseLong(timestampMatcher.group(1));
                                                            editorHolder.mEditor.setEntryFileSize(size);
                                                            editorHolder.mEditor.setEntryFileModTimestamp(timestamp);
                                                            editorHolder.mEditor.commit();
                                                            Log.d("[CLIENT][CACHE] Recorded file in disk cache ", resourceName);
                                                            response.fromSnapshot(mResourcesDiskCache.getSnapshotFromKey(resourceName));
                                                            response.setFrom(From.VM);
                                                        } else {
                                                            response.setStatus(Status.FAILED);
                                                            Log.e("[CLIENT][CACHE] Didn't found size or modification timestamp in source filename");
                                                        }
                                                    } else {
                                                        // With a prior entry, a cached reply keeps the
                                                        // existing snapshot and marks the response as coming
                                                        // from CACHE. Any other reply overwrites the entry
                                                        // with the newly transferred file.
                                                        if (fileTransfer.isCached()) {
                                                            Log.d("[CLIENT][CACHE] Resource with name ", requestedName, " is cached, return cached file");
                                                            response.fromSnapshot(snapshot);
                                                            response.setFrom(From.CACHE);
                                                        } else {
                                                            Matcher sizeMatcher = mSizePattern.matcher(backResourceName);
                                                            Matcher timestampMatcher = mModificationTimestampPattern.matcher(backResourceName);
                                                            if (sizeMatcher.find() && timestampMatcher.find()) {
                                                                // Here the values are parsed as int, so a number
                                                                // above 2147483647 throws. The Throwable handler
                                                                // below then sets FAILED.
                                                                int size = Integer.parseInt(sizeMatcher.group(1));
                                                                int timestamp = Integer.parseInt(timestampMatcher.group(1));
                                                                editorHolder.mEditor.setEntryFileSize(size);
                                                                editorHolder.mEditor.setEntryFileModTimestamp(timestamp);
                                                                editorHolder.mEditor.commit();
                                                                Log.d("[CLIENT][CACHE] Override file in disk cache ", resourceName);
                                                                response.fromSnapshot(mResourcesDiskCache.getSnapshotFromKey(resourceName));
                                                                response.setFrom(From.VM);
                                                            } else {
                                                                response.setStatus(Status.FAILED);
                                                                Log.e("[CLIENT][CACHE] Didn't found size or modification timestamp in source filename");
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // If the runtime is < MINIMAL_FT_RUNTIME_VERSION, we don't have the size and the modification timestamp
                                                    editorHolder.mEditor.setEntryFileSize(-1L);
                                                    editorHolder.mEditor.setEntryFileModTimestamp(-1L);
                                                    editorHolder.mEditor.commit();
                                                    Log.d("[CLIENT][CACHE] Recorded file in disk cache ", resourceName);
                                                    // This branch does not call setFrom, so the response
                                                    // keeps its default origin of VM.
                                                    response.fromSnapshot(mResourcesDiskCache.getSnapshotFromKey(resourceName));
                                                }
                                                break;
                                            default:
                                                // Any transfer status other than OK yields FAILED.
                                                // An editor opened for that transfer is aborted
                                                // below.
                                                response.setStatus(Status.FAILED);
                                                break;
                                        }
                                    } catch (Throwable t) {
                                        // This also covers a null editor, for example when
                                        // createOutputStream failed. Calling through the null
                                        // holder throws here and ends as FAILED instead of
                                        // escaping the listener.
                                        response.setStatus(Status.FAILED);
                                        Log.e(t);
                                    }
                                    try {
                                        // An edit that was not committed above holds a failed transfer.
                                        if (editorHolder.mEditor != null && !editorHolder.mEditor.isCommited()) {
                                            editorHolder.mEditor.abort();
                                        }
                                    } catch (IOException e) {
                                        Log.e(e);
                                    }
                                    // The flag is set only after the commit or abort step. The
                                    // caller therefore returns only once the cache entry has
                                    // reached its final state.
                                    synchronized (lock) {
                                        transferDone[0] = true;
                                        lock.notify();
                                    }
                                }
                            })
                            .start();
                }
            });
            // The caller waits only after addWithCallback returns. If the transfer already
            // finished, the flag is set and the loop exits at once.
            synchronized (lock) {
                while (!transferDone[0]) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            // On interrupt, the response is returned as it stands, possibly still FAILED.
            Log.e("[CLIENT][CACHE] Lock interrupted while loading resource '", askedResourceName, "'", e);
        }
        return response;
    }

    @Override
    public void close() {
        Log.v("public void close()");
        // The only resource held is the disk cache, so closing delegates to it.
        mResourcesDiskCache.close();
    }

    private class DiskCacheEditorHolder {
        DiskLruCache.Editor mEditor;
    }

}
