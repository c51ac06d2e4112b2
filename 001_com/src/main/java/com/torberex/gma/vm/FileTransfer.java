/*
 * Moves one file between this side and the VM over a StreamDvmConnection; every chunk carries this
 * transfer's id. For a download, download sends a GETFILE request, and process then handles the
 * ACK, BODY and EOF chunks. It writes them to memory, to a stream supplied by a listener, or to a
 * file inside the allowed writable paths. When the VM sends GETFILE, uploadFile streams the file
 * back as ACK, BODY chunks and EOF. Each local ending, whether OK, an error, a STATUS from the
 * peer or cancel, goes through transferFinished, which closes the stream, notifies the listener
 * and removes the transfer from the connection.
 */
package com.torberex.gma.vm;

import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.UriHelper;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FileTransfer
{
	/**
	 * Name the peer sends in an ACK when the file is cached. The transfer then ends at once with
	 * OK, and isCached reports true.
	 */
	private static final String							CACHED_FLAG					= "!!__cached__!!";

	private final StreamDvmConnection					mDvmConnection;
	private final int									mId;
	private String										mRequestedName				= null;
	private String										mSourceFileName				= null;
	private File										mTransferedFile				= null;
	/**
	 * When true, an ACK opens a ByteArrayOutputStream, and getMemoryBuffer returns its bytes.
	 */
	private boolean										mInMemory					= false;
	private java.io.OutputStream						mOutputStream				= null;
	private OnTransferEndedListener						mOnTransferEndedListener	= null;
	/**
	 * Stays NOT_AVAILABLE until transferFinished records the final status.
	 */
	private Status										mStatus						= Status.NOT_AVAILABLE;
	private boolean										mIsCached					= false;

	private OnCreateOutputStreamListener				mOnCreateOutputStreamListener;

	public FileTransfer(final StreamDvmConnection dvmConnection, final int id, final OnTransferEndedListener listener)
	{
		Log.v("public FileTransfer(dvmConnection='", dvmConnection, "', id='", id, "', listener='", listener, "')");
		this.mDvmConnection = dvmConnection;
		this.mId = id;
		this.mOnTransferEndedListener = listener;
	}

	/**
	 * @return the id
	 */
	public int getId()
	{
		return mId;
	}

	/**
	 * @return the requestedFileName
	 */
	public String getRequestedFileName()
	{
		return mRequestedName;
	}

	/**
	 * @return the sourceFileName
	 */
	public String getSourceFileName()
	{
		return mSourceFileName;
	}

	/**
	 * @return the inMemory
	 */
	public boolean isInMemory()
	{
		return mInMemory;
	}

	/**
	 * Returns null unless the transfer is in memory, and expects the ACK to have created the
	 * buffer already.
	 */
	public byte[] getMemoryBuffer()
	{
		return mInMemory ? ((ByteArrayOutputStream) mOutputStream).toByteArray() : null;
	}

	public Status getTransferEndedStatus()
	{
		return mStatus;
	}

	public boolean isCached()
	{
		return mIsCached;
	}

	public void notifyTransferEndedListener()
	{
		Log.v("public void notifyTransferEndedListener()");
		if(mOnTransferEndedListener != null)
			mOnTransferEndedListener.onTransferEnded(this, mStatus);
	}

	/**
	 * Only sends the request; the reply comes back through process as ACK, BODY, EOF or STATUS. A
	 * null extensions value is sent as an empty string.
	 */
	public void download(final OnCreateOutputStreamListener onCreateOutputStreamListener, final String requestedName, final String extensions, final boolean inMemory) throws UnsupportedEncodingException
	{
		Log.v("public void download(onCreateOutputStreamListener='", onCreateOutputStreamListener, "', requestedName='", requestedName, "', extensions='", extensions, "', inMemory='", inMemory, "')");
		this.mOnCreateOutputStreamListener = onCreateOutputStreamListener;
		this.mRequestedName = requestedName;
		this.mInMemory = inMemory;
		final DvmFileTransferChunk dvmChunk = DvmFileTransferChunk.createGetFile(this.getId(), AbstractDvmConnection.getEncoding(), this.mRequestedName, extensions == null ? "" : extensions);
		mDvmConnection.getDvmWriter().write(dvmChunk);
	}

	public void process(final Type type, final ByteBuffer buffer) throws FileNotFoundException
	{
		Log.v("public void process(type='", type, "', buffer='", buffer, "')");
		switch(type)
		{
			case SENDFILE:
			{
				buffer.getInt(); // leading int value is skipped
				mSourceFileName = readString(buffer);
				try
				{
					// A stream that already exists is reused. Otherwise the listener supplies one
					// or createOutputStream opens a file, and the ACK echoes the source name back.
					if(mOutputStream == null)
						mOutputStream = mOnCreateOutputStreamListener != null ? mOnCreateOutputStreamListener.createOutputStream() : createOutputStream();
					write(DvmFileTransferChunk.createAck(this.getId(), AbstractDvmConnection.getEncoding(), mSourceFileName));
				}
				catch(final IOException e)
				{
					Log.e("[VM] Unable to open the file '", mSourceFileName, "' for writing", e);
					write(DvmFileTransferChunk.createStatus(this.getId(), Status.DESTINATION_ERROR));
					transferFinished(Status.DESTINATION_ERROR);
				}
				break;
			}
			case GETFILE:
			{
				final String requestedName = readString(buffer);
				final String extensionsString = readString(buffer);
				// Extensions arrive as one colon-separated string, so "png:jpg" gives {"png",
				// "jpg"}. An empty string gives an empty array instead of the {""} that split
				// would return.
				final String[] extensions = extensionsString.isEmpty() ? new String[0] : extensionsString.split(":");
				uploadFile(requestedName, extensions);
				break;
			}
			case BODY:
			{
				try
				{
					if(mOutputStream != null)
					{
						// Writes from the current position to the end of the backing array, so the
						// chunk must fill its array exactly. For example, a 100-byte array at
						// position 12 writes 88 bytes.
						mOutputStream.write(buffer.array(), buffer.position(), buffer.array().length - buffer.position());
					}
					else
					{
						throw new IOException("Output stream isn't defined");
					}
				}
				catch(final IOException e)
				{
					Log.e("[VM] Unable to write to the file '", mSourceFileName, "'", e);
					write(DvmFileTransferChunk.createStatus(this.getId(), Status.DESTINATION_ERROR));
					transferFinished(Status.DESTINATION_ERROR);
				}
				break;
			}
			case EOF:
			{
				try
				{
					if(mOutputStream != null)
					{
						// OK is reported to the peer only after the close succeeds; a failed close
						// reports DESTINATION_ERROR instead.
						mOutputStream.close();
						write(DvmFileTransferChunk.createStatus(this.getId(), Status.OK));
						transferFinished(Status.OK);
					}
					else
					{
						throw new IOException("Output stream isn't defined");
					}
				}
				catch(final IOException e)
				{
					Log.e("[VM] Unable to close the file'", mSourceFileName, "'", e);
					write(DvmFileTransferChunk.createStatus(this.getId(), Status.DESTINATION_ERROR));
					transferFinished(Status.DESTINATION_ERROR);
				}
				break;
			}
			case STATUS:
			{
				// A status code that Status does not list becomes null.
				transferFinished(Status.fromValue(buffer.getInt()));
				break;
			}
			case ACK:
			{
				mSourceFileName = readString(buffer);
				// The marker is compared without regard to case.
				if(mSourceFileName.equalsIgnoreCase(CACHED_FLAG))
				{
					mIsCached = true;
					transferFinished(Status.OK);
				}
				else if(mInMemory)
				{
					// In memory mode replaces any stream that is already set with a fresh buffer.
					mOutputStream = new ByteArrayOutputStream();
				}
				else
				{
					try
					{
						if(mOutputStream == null)
							mOutputStream = mOnCreateOutputStreamListener != null ? mOnCreateOutputStreamListener.createOutputStream() : createOutputStream();
					}
					catch(final IOException e)
					{
						Log.e("[VM] Unable to open the file '", mSourceFileName, "' for writing", e);
						write(DvmFileTransferChunk.createStatus(this.getId(), Status.DESTINATION_ERROR));
						transferFinished(Status.DESTINATION_ERROR);
					}
				}
				break;
			}
			default:
			{
				Log.e("[VM] Unknown file transfer state", type.getByte());
				break;
			}
		}
	}

	private void uploadFile(final String fileName, final String[] extensions) throws FileNotFoundException
	{
		Log.v("private void uploadFile(path='", fileName, "', extensions='", extensions, "')");
		// The path is resolved through UriHelper with the connection's activity. A null stream is
		// reported to the peer as SOURCE_ERROR.
		final java.io.InputStream is = UriHelper.getInputStreamFromPath(mDvmConnection.getActivity(), fileName, extensions);
		if(is != null)
		{
			try
			{
				int read = 0;
				write(DvmFileTransferChunk.createAck(this.getId(), AbstractDvmConnection.getEncoding(), fileName));
				while(read != -1)
				{
					// Sends at most 32768 bytes per BODY chunk. If each read fills the buffer, a
					// 70000-byte file goes out as 32768, 32768 and 4464 bytes, followed by EOF.
					final byte buffer[] = new byte[32768];
					read = is.read(buffer);
					if(read != -1)
					{
						write(new DvmFileTransferChunk(Type.BODY, this.getId(), buffer, 0, read));
					}
				}
				write(new DvmFileTransferChunk(Type.EOF, this.getId()));
			}
			catch(final FileNotFoundException e)
			{
				Log.e("[VM] File '", fileName, "' not found on the disk", e);
				write(DvmFileTransferChunk.createStatus(this.getId(), Status.SOURCE_ERROR));
			}
			catch(final IOException e)
			{
				write(DvmFileTransferChunk.createStatus(this.getId(), Status.SOURCE_ERROR));
			}
			finally
			{
				try
				{
					is.close();
				}
				catch(final IOException e)
				{
					Log.e("[VM] Unable to close the file '", fileName, "'", e);
				}
			}
		}
		else
		{
			write(DvmFileTransferChunk.createStatus(this.getId(), Status.SOURCE_ERROR));
		}
	}

	private String readString(final ByteBuffer buffer)
	{
		Log.v("private String readString(buffer='", buffer, "')");
		// A string is an int length followed by that many bytes, and the last byte is left out of
		// the text. For example, length 5 decodes 4 bytes and advances the position by 5, while
		// length 0 yields "" and moves nothing.
		final int length = buffer.getInt();
		int size = length;
		if(size > 0)
		{
			size--;
		}
		String str = "";
		try
		{
			str = new String(buffer.array(), buffer.position(), size, AbstractDvmConnection.getEncoding());
		}
		catch(final UnsupportedEncodingException e)
		{
			// On a decode failure the result stays "" but the position still advances past the
			// string.
			Log.e("[VM] Unable to decode the file transfer string", e);
		}
		((Buffer) buffer).position(buffer.position() + length);
		return str;
	}

	private void write(final DvmChunk chunk)
	{
		Log.v("private void write(chunk='", chunk, "')");
		mDvmConnection.getDvmWriter().write(chunk);
	}

	private void transferFinished(final Status status)
	{
		Log.v("private void transferFinished(status='", status, "')");
		// The status is recorded first, so the listener and getStatus both see it.
		mStatus = status;
		if(mOutputStream != null)
		{
			try
			{
				mOutputStream.close();
			}
			catch(final IOException e)
			{
				Log.e("[VM] Unable to close the file '", mSourceFileName, "'", e);
			}
		}
		notifyTransferEndedListener();
		mDvmConnection.discardFileTransfer(this.getId());
	}

	public void cancel()
	{
		Log.v("public void cancel()");
		// Ends the transfer locally only; no status chunk is sent to the peer.
		transferFinished(com.torberex.gma.vm.FileTransfer.Status.ABORTED);
	}


	private FileOutputStream createOutputStream() throws IOException
	{
		Log.v("private FileOutputStream createOutputStream()");
		String writeFileName;

		// The locally requested name takes precedence over the source name sent by the peer.
		if(mRequestedName == null)
		{
			writeFileName = mSourceFileName;
		}
		else
		{
			writeFileName = mRequestedName;
		}

		// Allow only writing of files inside the known writable paths
		writeFileName = writeFileName.replaceAll("\\\\", "/");
		File outputFile = new File(writeFileName);
		mTransferedFile = new File(outputFile.getPath());
		if(!isFileWritable(mTransferedFile))
		{
			throw new IOException("File not writable in path " + mTransferedFile.getPath());
		}
		else
		{
			// Create all parent directory
			File dir = mTransferedFile.getParentFile();
			// Parent directories are created only after the path passes the writable check; if
			// mkdirs fails, the FileOutputStream constructor fails next.
			if(dir != null && !dir.exists())
			{
				if(dir.mkdirs())
					Log.d("[VM] Created parent directory '" + dir.getPath() + "'");
			}
			return new FileOutputStream(mTransferedFile);
		}
	}
	
	/**
	 * The four roots under which received files may be written, resolved from the connectivity
	 * service and the connection id.
	 */
	private String[] getWritablePaths()
	{
		final String writablePaths[] = {
			com.torberex.gma.core.Path.getPublicAppdataCachePath(mDvmConnection.getConnectivityService()),
			com.torberex.gma.core.Path.getPublicRootPath(mDvmConnection.getConnectivityService()),
			com.torberex.gma.core.Path.getPrivateFglResourcesCachePath(mDvmConnection.getConnectivityService()),
			com.torberex.gma.core.Path.getPrivateAppCacheRootPath(mDvmConnection.getConnectivityService(), mDvmConnection.getId())
		};
			
		return writablePaths;
	}
	
	private boolean isFileWritable(java.io.File file)
	{
		final String[] writablePaths = getWritablePaths();
		
		for(String writablePath : writablePaths)
		{
			try
			{
				File writableFile = new File(writablePath);
				final String filePath = file.getCanonicalPath();
				final String writableCanonical = writableFile.getCanonicalPath();
				// Compares canonical paths, so ".." segments and links are resolved before the
				// check. The separator is appended so that a root /x/cache admits /x/cache/a but
				// not /x/cache2/a.
				if(filePath.equals(writableCanonical) || filePath.startsWith(writableCanonical.endsWith(File.separator) ? writableCanonical : writableCanonical + File.separator))
					return true;
			}
			catch(IOException e)
			{
				// Any error while resolving canonical paths denies the write instead of trying the
				// remaining roots.
				return false;
			}

		}
		
		return false;
	}

	public File getTransferedFile()
	{
		return mTransferedFile;
	}

	public Status getStatus()
	{
		return mStatus;
	}

	public static interface OnCreateOutputStreamListener
	{
		public abstract OutputStream createOutputStream();
	}

	public static interface OnTransferEndedListener
	{
		public abstract void onTransferEnded(final FileTransfer fileTransfer, Status status);
	}

	public enum Type
	{
		UNKNOWN((byte)0x000),
		SENDFILE((byte)0x001),
		GETFILE((byte)0x002),
		BODY((byte)0x003),
		EOF((byte)0x004),
		STATUS((byte)0x005),
		ACK((byte)0x006);

		private final byte mByte;

		private Type(final byte value)
		{
			mByte = value;
		}

		public final byte getByte()
		{
			return mByte;
		}

		/**
		 * Byte values outside 1 to 6 map to UNKNOWN, which process logs and otherwise ignores.
		 */
		public static Type fromByte(final byte value)
		{
			Log.v("public Type fromByte(value='", value, "')");
			if(value == SENDFILE.getByte())
				return SENDFILE;
			if(value == GETFILE.getByte())
				return GETFILE;
			if(value == BODY.getByte())
				return BODY;
			if(value == EOF.getByte())
				return EOF;
			if(value == STATUS.getByte())
				return STATUS;
			if(value == ACK.getByte())
				return ACK;
			return UNKNOWN;
		}
	};

	/**
	 * Integer codes exchanged in STATUS chunks; fromValue maps them back and returns null for a
	 * code not listed here.
	 */
	public enum Status
	{
		OK(				0),
		INTERRUPTED(	1),
		SOCKET_ERROR(	2),
		ABORTED(		3),
		SOURCE_ERROR(	4),
		DESTINATION_ERROR(5),
		INVALID_STATE(	6),
		NOT_AVAILABLE(	7);


		private final int mValue;

		private Status(final int value)
		{
			mValue = value;
		}

		public final int getValue()
		{
			return mValue;
		}

		public static Status fromValue(final int value)
		{
			Log.v("public Status fromValue(value='", value, "')");
			for(final Status status : Status.values())
			{
				if(status.mValue == value)
				{
					return status;
				}
			}
			return null;
		}
	};


}
