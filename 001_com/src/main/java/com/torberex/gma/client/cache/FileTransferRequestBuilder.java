/*
 * Collects the parameters of one file transfer over a stream dvm connection and starts it. Each
 * setter stores one value and returns the builder, so calls can be chained. start creates a
 * FileTransfer with the connection's next id and registers it in the connection's transfer map. It
 * then begins the download with the stored listener, name, extensions and in-memory flag, and
 * lowers the next id by one. All of this happens while holding the map as a monitor, so allocating
 * the id and registering the transfer form one step for any code that locks the same map. start
 * returns null when the download throws UnsupportedEncodingException.
 */
package com.torberex.gma.client.cache;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.FileTransfer;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.UnsupportedEncodingException;

public class FileTransferRequestBuilder {

    private final StreamDvmConnection mDvmConnection;
    /**
     * A null value is passed to download unchanged. The Fgl manager sets it to null whenever the
     * requested name contains a dot.
     */
    private String mExtensions;
    /**
     * Defaults to false unless setInMemory is called, and is passed straight to download.
     */
    private boolean mInMemory = false;
    private String mRequestedName;
    /**
     * Supplies the stream the download writes into.
     */
    private FileTransfer.OnCreateOutputStreamListener mOnCreateOutputStreamListener;
    /**
     * Called by the FileTransfer created in start, which receives this listener in its
     * constructor.
     */
    private FileTransfer.OnTransferEndedListener mOnTransferEndedListener;

    public FileTransferRequestBuilder(final StreamDvmConnection streamDvmConnection) {
        Log.v("public FileTransferRequestBuilder(dvmConnection='", streamDvmConnection, "')");
        mDvmConnection = streamDvmConnection;
    }

    public FileTransferRequestBuilder setRequestedName(final String requestedName) {
        Log.v("public FileTransferRequestBuilder setRequestedName(name='", requestedName, "')");
        mRequestedName = requestedName;
        return this;
    }

    public FileTransferRequestBuilder setExtensions(final String extensions) {
        Log.v("public FileTransferRequestBuilder setExtensions(extensions='", extensions, "')");
        mExtensions = extensions;
        return this;
    }

    public FileTransferRequestBuilder setOnCreateOutputStreamListener(final FileTransfer.OnCreateOutputStreamListener onCreateOutputStreamListener) {
        Log.v("public FileTransferRequestBuilder setOnCreateOutputStreamListener(onCreateOutputStreamListener='", onCreateOutputStreamListener, "')");
        mOnCreateOutputStreamListener = onCreateOutputStreamListener;
        return this;
    }

    public FileTransferRequestBuilder setInMemory(final boolean inMemory) {
        Log.v("public FileTransferRequestBuilder setInMemory(inMemory='", inMemory, "')");
        mInMemory = inMemory;
        return this;
    }

    public FileTransferRequestBuilder setOnTransferEndedListener(final FileTransfer.OnTransferEndedListener onTransferEndedListener) {
        Log.v("public FileTransferRequestBuilder setOnTransferEndedListener(onTransferEndedListener='", onTransferEndedListener, "')");
        mOnTransferEndedListener = onTransferEndedListener;
        return this;
    }

    public String getRequestedName() {
        return mRequestedName;
    }

    String getExtensions() {
        return mExtensions;
    }

    public FileTransfer.OnCreateOutputStreamListener getOnCreateOutputStreamListener() {
        return mOnCreateOutputStreamListener;
    }

    boolean isInMemory() {
        return mInMemory;
    }

    FileTransfer.OnTransferEndedListener getOnTransferEndedListener() {
        return mOnTransferEndedListener;
    }

    /**
     * The method locks the builder itself, while the inner block locks the connection's shared
     * transfer map. Only the latter orders this call against other transfers on the same
     * connection.
     */
    public synchronized FileTransfer start() {
        Log.v("public FileTransfer start()");
        try {
            FileTransfer fileTransfer;
            synchronized (mDvmConnection.getFileTransfers()) {
                // The transfer takes the current next id before it is lowered below.
                fileTransfer = new FileTransfer(mDvmConnection, mDvmConnection.getNextFileTransferId(), getOnTransferEndedListener());
                mDvmConnection.getFileTransfers().put(fileTransfer.getId(), fileTransfer);
                fileTransfer.download(getOnCreateOutputStreamListener(), getRequestedName(), getExtensions(), isInMemory());
                // Ids are handed out downward. For example, if the next id is 5, this transfer
                // gets 5 and the next one will get 4.
                mDvmConnection.setNextFileTransferId(mDvmConnection.getNextFileTransferId() - 1);
            }
            return fileTransfer;
        } catch (UnsupportedEncodingException e) {
            Log.e("[CLIENT] The file transfer couldn't be initiated, unsupported encoding");
        }
        // Reached only when download throws UnsupportedEncodingException. The transfer created
        // above has already been put in the map by then.
        return null;
    }
}
