package com.torberex.gma.vm.connection;

import android.os.Handler;
import android.util.SparseArray;

import com.torberex.gma.client.cache.FileTransferRequestBuilder;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.DvmChunk;
import com.torberex.gma.vm.DvmRawChunk;
import com.torberex.gma.vm.FileTransfer;
import com.torberex.gma.vm.StreamDvmReader;
import com.torberex.gma.vm.StreamDvmWriter;
import com.torberex.gma.vm.server.AbstractFglServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;

/**
 * This is the StreamDvmConnection class. It represents a specific DVM
 * connection stream with its dedicated reader and writer.
 * 
 * 
 * @see ConnectivityService
 * @see StreamDvmReader
 * @see StreamDvmWriter
 */
abstract public class StreamDvmConnection extends AbstractDvmConnection {

	private StreamDvmReader mDvmReader;
	private StreamDvmWriter mDvmWriter;
	private final AbstractFglServer mFGLServer;
	private boolean mIsClientMetaEncapsulated;
	private final SparseArray<FileTransfer> mFileTransfers = new SparseArray<FileTransfer>();
	/**
	 * Stays -1 until setNextFileTransferId is called.
	 */
	private int mNextFileTransferId = -1;

	StreamDvmConnection(final AbstractFglServer server) {
		// Computed in a static helper because the super call must come first. Uses the pending
		// application's id when a launch is pending, otherwise the current time in milliseconds.
		super(server.getConnectivityService(), getConnectionId(server));
		mFGLServer = server;
		Log.v("public StreamDvmConnection(server='", server, "')");
	}

	private static long getConnectionId(final AbstractFglServer server) {
		return server.getApplicationSettings() != null
				? server.getApplicationSettings().getId()
				: System.currentTimeMillis();
	}

	/**
	 * Starts a new DVM connection.
	 *
	 */
	protected void start(BufferedInputStream inputStream, BufferedOutputStream outputStream) {
		Log.v("protected void start(inputStream='", inputStream,
				"', outputStream='", outputStream, "')");

		// Checked before the reader and writer are created, so an unusable encoding leaves no
		// threads running.
		if (!Charset.isSupported(getEncoding())) {
			throw new UnsupportedCharsetException(getEncoding());
		}

		// setHandler, closeConnection, interrupt, onClosed and the write methods all use these
		// fields, so they can only be called after start.
		mDvmReader = new StreamDvmReader(this, inputStream);
		mDvmWriter = new StreamDvmWriter(this, outputStream, getProcId());

		// Start DVM reader and writer threads
		mDvmReader.start();
		mDvmWriter.start();
	}

	/**
	 * This event is raised when the server receives metadata from a VM.
	 * This action fires the event OnNewDvmConnection from the
	 * ConnectivityService instance.
	 * 
	 */
	public void onVMMetaReceived() {
		Log.v("public void onVMMetaReceived()");
		getConnectivityService().onNewDvmConnection(this);
	}

	/**
	 * Gets the DvmWriter instance.
	 * 
	 * @return Current instance of {@link StreamDvmWriter}.
	 */
	public StreamDvmWriter getDvmWriter() {
		return mDvmWriter;
	}

	/**
	 * Gets the DvmReader instance.
	 * 
	 * @return Current instance of {@link StreamDvmReader}.
	 */
	public StreamDvmReader getDvmReader() {
		return mDvmReader;
	}

	public AbstractFglServer getFGLServer() {
		return mFGLServer;
	}

	@Override
	public void writeClientMeta(final HashMap<String, Object> extraOptions) {
		Log.v("public void writeClientMeta(extraOptions='", extraOptions, "')");
		try {
			// Encapsulated meta is sent as an AUI chunk encoded in the connection encoding.
			// Otherwise it is written raw.
			if (isClientMetaEncapsulated()) {
				mDvmWriter.write(new DvmChunk(DvmChunk.Type.AUI, buildClientMetaString(extraOptions).getBytes(getEncoding())));
			} else {
				mDvmWriter.write(new DvmRawChunk(buildClientMetaString(extraOptions)));
			}
		} catch (final UnsupportedEncodingException e) {
			Log.e("[VM][CONNECTION] ASCII encoding not supported. This shouldn't happen", e);
		}
	}

	@Override
	public void writeMetaFileTransfer() {
		Log.v("public void writeMetaFileTransfer()");
		try {
			mDvmWriter.write(new DvmRawChunk("filetransfer\n"));
		} catch (final UnsupportedEncodingException e) {
			Log.e("[VM][CONNECTION] ASCII encoding not supported. This shouldn't happen", e);
		}
	}

	public void setClientMetaIsEncapsulated(final boolean isClientMetaEncapsulated) {
		Log.v("public void setClientMetaIsEncapsulated(isClientMetaEncapsulated='", isClientMetaEncapsulated, "')");
		mIsClientMetaEncapsulated = isClientMetaEncapsulated;
	}

	public boolean isClientMetaEncapsulated() {
		return mIsClientMetaEncapsulated;
	}

	@Override
	public void setHandler(final Handler handler) {
		Log.v("public void setHandler(handler='", handler, "')");
		mDvmReader.setHandler(handler);
	}

	@Override
	public void closeConnection() {
		Log.v("public void closeConnection()");
		// The CLOSE chunk is queued on the writer before the base class handles the close.
		mDvmWriter.write(new DvmChunk(DvmChunk.Type.CLOSE));
		super.closeConnection();
	}

	@Override
	public void onClosed() {
		// Runs after the base handling. Closing one stream connection also closes every
		// HttpDvmConnection held by the service.
		super.onClosed();
		Log.v("public void onClosed()");
		mDvmReader.stop();
		mDvmWriter.stop();
		final ConnectivityService currentService = getConnectivityService();
		if (currentService != null)
			currentService.closeDvmConnections(HttpDvmConnection.class);
	}

	@Override
	public void interrupt() {
		Log.v("public void interrupt()");
		mDvmWriter.write(new DvmChunk(DvmChunk.Type.INTERRUPT));
	}

	@Override
	public void writeAui(final String mData, boolean writeSize) {
		Log.v("public void writeAui(content='", mData, "')");
		mDvmWriter.writeAui(mData);
	}

	/**
	 * Builds a new request builder allowing to create file transfers requests to be sent to the VM.
	 * 
	 * @return a new FileTransferRequestBuilder instance
	 */
	public FileTransferRequestBuilder newFileTransferRequest() {
		return new FileTransferRequestBuilder(this);
	}

	/**
	 * Returns a file transfer instance for a given file transfer transaction id, or creates a new one if no file transfer is associated with the id
	 * yet.
	 * 
	 * @param fileTransferId
	 *            the file transfer transaction id
	 * @return a FileTransfer instance to manage a file transfer between client and server
	 */
	public FileTransfer doFileTransfer(final int fileTransferId) {
		Log.v("public FileTransfer doFileTransfer(id='", fileTransferId,
				"')");

		// Get-or-create runs under the array's lock, so concurrent callers with the same id
		// receive the same FileTransfer instance.
		synchronized (mFileTransfers) {
			FileTransfer fileTransfer = mFileTransfers.get(fileTransferId);

			if (fileTransfer == null) {
				fileTransfer = new FileTransfer(this, fileTransferId, null);
				mFileTransfers.put(fileTransferId, fileTransfer);
			}

			return fileTransfer;
		}
	}

	public void discardFileTransfer(final int fileTransferId) {
		Log.v("public void discardFileTransfer(id='", fileTransferId, "')");

		synchronized (mFileTransfers) {
			mFileTransfers.delete(fileTransferId);
		}
	}

	/**
	 * Returns the live array that doFileTransfer and discardFileTransfer change while holding its
	 * lock. Callers reading it should hold the same lock.
	 */
	public SparseArray<FileTransfer> getFileTransfers() {
		return mFileTransfers;
	}

	public int getNextFileTransferId() {
		return mNextFileTransferId;
	}

	public void setNextFileTransferId(final int fileTransferId) {
		Log.v("public void setNextFileTransferId(nextFileTransferId='",
				fileTransferId, "')");
		mNextFileTransferId = fileTransferId;
	}

	@Override
	public void onAfterConnectionOrders() {
		Log.v("public void onAfterConnectionOrders()");
		// Nothing to do here
	}

	@Override
	public boolean isIdle() {
		// A stream connection always reports itself as idle.
		return true;
	}
}
