/*
 * Reads DVM traffic from an input stream on its own thread and turns it into Android Messages for
 * an application Handler. It starts in raw mode, reading newline-terminated text lines until a
 * meta line arrives. It then switches to encapsulated mode, where length-prefixed chunks are
 * decoded into AUI lines, file-transfer data and control events. Every event goes through
 * postEvent, which queues it under mHandlerLock until setHandler supplies a Handler, so events
 * produced early are still delivered in order. stop discards the queue and blocks any further
 * events.
 */
package com.torberex.gma.vm;

import android.os.Handler;
import android.os.Message;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.RemoteDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class StreamDvmReader implements Runnable
{
    public enum Type
    {
        META("meta"),
        META_FILE_TRANSFER("filetransfer"),
        UNKNOWN(null);

        private final String mStartWithFlagl;

        private Type(String startWithFlag)
        {
            mStartWithFlagl = startWithFlag;
        }

        public String getStartWithFlag()
        {
            return mStartWithFlagl;
        }

        /**
         * Checks the flagged constants in declaration order and returns the first whose flag
         * starts the line. For example, "filetransfer 3\n" gives META_FILE_TRANSFER and
         * "metadata\n" gives META, while a line matching neither gives UNKNOWN.
         */
        public static Type fromValue(final String value)
        {
            Log.v("public Type fromValue(value='", value, "')");

            for (Type type : values())
            {
                // UNKNOWN has no flag and only serves as the fallback
                if (type.getStartWithFlag() != null && value.startsWith (type.getStartWithFlag()))
                {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Pairs a raw line, with its trailing newline kept, with the Type its prefix selected.
     */
    @SuppressWarnings("unused")
    public class RawData
    {
        private final Type   mType;
        private final String mData;

        RawData(final Type type, final String data)
        {
            mType = type;
            mData = data;
        }

        public Type getType()
        {
            return mType;
        }

        public String getData()
        {
            return mData;
        }
    }


    private Handler mApplicationHandler;
    private boolean mIsStopped;

    private final int                                  DEFAULT_BUFFER_SIZE = 4096;
    /**
     * Holds the tail of an AUI line that ended without a newline in one chunk, until a later chunk
     * supplies the newline.
     */
    private final ByteArrayOutputStream                mAuiDataBuffer = new ByteArrayOutputStream(DEFAULT_BUFFER_SIZE);
    /**
     * Events waiting for a handler; this list is only touched while mHandlerLock is held.
     */
    private final LinkedList<Message>                  mPendingData   = new LinkedList<Message>();
    private final Object                               mHandlerLock   = new Object();
    /**
     * run switches this on once meta handling is done and never switches it off; only the reader
     * thread reads or writes it.
     */
    private       boolean                              mIsEncapsulated = false;

    private final StreamDvmConnection                  mDvmConnection;
    private final DataInputStream                      mInputStream;

    public StreamDvmReader(StreamDvmConnection dvmConnection, BufferedInputStream inputStream)
    {
        Log.v("public StreamDvmReader(dvmConnection='", dvmConnection, "', inputStream='", inputStream, "')");
        mDvmConnection = dvmConnection;
        mInputStream = new DataInputStream(inputStream);
    }

    /**
     * The charset check runs on the caller's thread, so an unsupported encoding surfaces as an
     * exception from start rather than inside the reader thread.
     */
    public void start()
    {
        Log.v("public void start()");
        Log.d("[STREAM-DEBUG] Starting the stream dvm reader thread");
        if ( !Charset.isSupported (StreamDvmConnection.getEncoding()) )
        {
            throw new UnsupportedCharsetException(StreamDvmConnection.getEncoding());
        }

        new Thread(this, "StreamDvmReader").start();
    }

    /**
     * Setting the handler at once flushes any events queued before it existed.
     */
    public void setHandler (Handler handler)
    {
        Log.v("public void setHandler(handler='", handler, "')");

        synchronized (mHandlerLock)
        {
            mApplicationHandler = handler;
            tryDispatchEvents();
        }
    }

    /**
     * Keeps reading chunks until one yields a message to return. PING chunks, file-transfer chunks
     * and AUI chunks without a newline produce no message, so the loop reads again.
     */
    private Message readEncapsulatedPacket() throws IOException
    {
        Log.v("private Message readEncapsulatedPacket()");

        Message poModelMsg = null;

        while (poModelMsg == null)
        {
            final DvmChunk dvmChunk = readChunk();

            switch (dvmChunk.mType)
            {
                case AUI:
                {
                    // Splits the chunk at each newline. With an empty buffer and data "a\nb\nc",
                    // the first pass builds "a\n", the second posts it and builds "b\n", and "c"
                    // is buffered. "b\n" is returned and posted by run, and a later chunk "d\n"
                    // then yields "cd\n".
                    int offset = 0;
                    while (offset < dvmChunk.mData.length)
                    {
                        int newLineOffset = -1;
                        for (int i=offset; i<dvmChunk.mData.length; i++)
                        {
                            if (dvmChunk.mData[i] == '\n')
                            {
                                newLineOffset = i;
                                break;
                            }
                        }

                        if (newLineOffset >= 0)
                        {
                            // Only the last complete line of a chunk is returned, so any earlier
                            // line is posted here and none is lost.
                            if (poModelMsg != null)
                            {
                                postEvent(poModelMsg);
                            }
                            // The length includes the newline itself, so each message string ends
                            // with '\n'.
                            int length = newLineOffset - offset + 1;
                            if (mAuiDataBuffer.size() == 0)
                            {
                                poModelMsg = Message.obtain(null,
                                    DvmChunk.Type.AUI.getByte(),
                                    new String(dvmChunk.mData, offset, length, AbstractDvmConnection.getEncoding()));
                            }
                            else
                            {
                                // A tail carried over from earlier chunks is joined with the start
                                // of this line before decoding, so a multi-byte character split
                                // across chunks is decoded whole. The buffer is then reset for the
                                // next line.
                                mAuiDataBuffer.write(dvmChunk.mData, offset, length);

                                poModelMsg = Message.obtain(null, DvmChunk.Type.AUI.getByte(), mAuiDataBuffer.toString(AbstractDvmConnection.getEncoding()));
                                mAuiDataBuffer.reset();
                            }
                            Log.d(poModelMsg.obj);

                            // Log incoming AUI
                            if (DebugService.isRunning())
                            {
                                DebugService.getInstance().appendLog((String) poModelMsg.obj);
                            }

                            offset = newLineOffset + 1;
                        }
                        else
                        {
                            // No newline is left, so the rest of the chunk waits in the buffer and
                            // the split loop stops.
                            mAuiDataBuffer.write(dvmChunk.mData, offset, dvmChunk.mData.length - offset);
                            break;
                        }
                    }
                    break;
                }
                case PING:
                {
                    break;
                }
                case FILE_TRANSFER:
                {
                    // The payload is one type byte, then a four-byte big-endian transfer id
                    // (ByteBuffer's default order), then data that the transfer reads from the
                    // buffer's current position.
                    final ByteBuffer buff = ByteBuffer.wrap(dvmChunk.mData);

                    final FileTransfer.Type type = FileTransfer.Type.fromByte(buff.get());
                    final int id = buff.getInt();

                    final FileTransfer fileTransfer = mDvmConnection.doFileTransfer(id);
                    fileTransfer.process (type, buff);
                    break;
                }
                default:
                {
                    // Any other chunk type becomes a bare message whose what is the chunk type
                    // byte, with no payload.
                    poModelMsg = Message.obtain(null, dvmChunk.mType.getByte());
                    break;
                }
            }
        }

        return poModelMsg;
    }

    /**
     * Reads one frame: a four-byte length, a four-byte data length that must be at least length,
     * one type byte, then length payload bytes. The array is sized to the data length, but only
     * the first length bytes are filled. For example, length 5 and data length 8 give an 8-byte
     * array ending in 3 zero bytes.
     */
    private DvmChunk readChunk() throws IOException
    {
        Log.v("private DvmChunk readChunk()");

        final DvmChunk dvmChunk = new DvmChunk();
        int length = -1;
        int dataLength = -1;
        int numRead = 0;
        int numReadSum = 0;
        do
        {
            if (length == -1)
            {
                length = mInputStream.readInt();
                if (length < 0)
                {
                    throw new IOException("Invalid chunk length: " + length);
                }
            }
            if (dataLength == -1)
            {
                dataLength = mInputStream.readInt();
                if (dataLength < 0 || dataLength < length)
                {
                    throw new IOException("Invalid chunk data length: " + dataLength + " (length: " + length + ")");
                }
                dvmChunk.mData = new byte[dataLength];
            }
            // The type byte is read only while the chunk's type is still UNKNOWN, so later passes
            // of the loop go straight to the payload.
            if (dvmChunk.mType == DvmChunk.Type.UNKNOWN)
            {
                dvmChunk.mType = DvmChunk.Type.fromByte (mInputStream.readByte());
            }


            // read may return fewer bytes than asked for, so the loop reads into the next free
            // offset until length bytes are in. With length 0 the read returns 0 and the loop ends
            // at once.
            numRead = mInputStream.read(dvmChunk.mData, numReadSum, length - numReadSum);
            if (numRead < 0)
            {
                throw new IOException("Unexpected end of stream while reading chunk");
            }

            numReadSum += numRead;
        } while ((length == -1) || (dvmChunk.mType == null) || ((numRead > 0) && (numReadSum < length)));

        return dvmChunk;
    }

    /**
     * Reads byte by byte up to and including '\n', so the decoded string keeps its newline. End of
     * stream before the newline makes readByte throw, which ends the reader thread.
     */
    private RawData readRawString() throws IOException
    {
        Log.v("private String readRawString()");

        int c;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        do
        {
            c = mInputStream.readByte();
            data.write(c);

        } while (c != '\n');

        final String str = data.toString(StreamDvmConnection.getEncoding());

        // Log incoming To Orders
        if (DebugService.isRunning())
        {
            DebugService.getInstance().appendLog(str);
        }

        final Type type = Type.fromValue(str);

        return new RawData(type, str);
    }

    /**
     * Each pass handles one raw line or one encapsulated message, then posts an event with what
     * 1002. Any IOException instead posts a CLOSE message, closes the connection and ends the
     * thread.
     */
    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                if (mIsEncapsulated)
                {
                    final Message message = readEncapsulatedPacket();
                    postEvent(message);
                }
                else
                {
                    final RawData data = readRawString();
                    Log.d("[STREAM-DEBUG] Got raw data ", data.getType().name());

                    // Raw lines of UNKNOWN type match no case and are dropped, though the 1002
                    // event is still posted after the pass.
                    switch (data.getType())
                    {
                        // With universal rendering over a RemoteDvmConnection, the reader writes
                        // the meta file transfer and stays in raw mode until a "filetransfer" line
                        // arrives. In every other case it switches to chunks now and posts
                        // bootstrap event 1001. In both cases the meta line itself is then posted
                        // as an AUI message.
                        case META:
                        {
                            Log.d("[STREAM-DEBUG] Parse VM meta");
                            mDvmConnection.parseVMMeta(data.getData());
                            switch (mDvmConnection.getRendering().getType())
                            {
                                case UNIVERSAL:
                                {
                                    if (mDvmConnection instanceof RemoteDvmConnection)
                                    {
                                        Log.d("[STREAM-DEBUG] Enabled meta filetransfer as connection is a remote dvm connection and rendering is universal");
                                        mDvmConnection.writeMetaFileTransfer();
                                    }
                                    else
                                    {
                                        mIsEncapsulated = true;
                                        Log.d("[STREAM-DEBUG] Enabling encapsulation");
                                        Log.d("[STREAM-DEBUG] Processing bootstrap after writing the client meta info");
                                        postEvent(Message.obtain(mApplicationHandler, 1001));
                                    }
                                    break;
                                }
                                default:
                                {
                                    mIsEncapsulated = true;
                                    Log.d("[STREAM-DEBUG] Enabling encapsulation");
                                    Log.d("[STREAM-DEBUG] Processing bootstrap after writing the client meta info");
                                    postEvent(Message.obtain(mApplicationHandler, 1001));
                                    break;
                                }
                            }
                            Log.d("[STREAM-DEBUG] Notify application meta has been received");
                            postEvent(Message.obtain(mApplicationHandler, DvmChunk.Type.AUI.getByte(), data.getData()));
                            mDvmConnection.onVMMetaReceived();
                            break;
                        }
                        // Ends the remote handshake: this reader and the connection both switch to
                        // encapsulated mode, then bootstrap event 1001 is posted.
                        case META_FILE_TRANSFER:
                        {
                            mIsEncapsulated = true;
                            Log.d("[STREAM-DEBUG] Enabling encapsulation after meta filetransfer");
                            mDvmConnection.setClientMetaIsEncapsulated(true);
                            Log.d("[STREAM-DEBUG] Processing bootstrap after meta filetransfer");
                            postEvent(Message.obtain(mApplicationHandler, 1001));
                            break;
                        }
                    }
                }
            }
            catch (IOException e)
            {
                postEvent (Message.obtain(null, DvmChunk.Type.CLOSE.getByte()));
                mDvmConnection.close();
                Log.d("DVM reader thread stopped");
                break;
            }
            postEvent(Message.obtain(null, 1002));
        }
    }

    /**
     * Sends queued events to the handler in arrival order; with no handler, they stay queued. The
     * lock is reentrant, so calling this from postEvent or setHandler while they hold it is
     * allowed.
     */
    private void tryDispatchEvents()
    {
        Log.v("private void tryDispatchEvents()");
        synchronized (mHandlerLock)
        {
            if (mApplicationHandler != null)
            {
                while (!mPendingData.isEmpty())
                {
                    try
                    {
                        final Message message = mPendingData.pop();
                        mApplicationHandler.sendMessage(message);
                    }
                    catch (NoSuchElementException  e)
                    {
                        Log.w("[STREAM-DEBUG] - No element in the pending list of orders");
                    }
                }
            }
        }
    }

    /**
     * After stop, events are discarded instead of queued.
     */
    private void postEvent (Message msg)
    {
        Log.v("public void postEvent(msg='", msg, "')");
        synchronized (mHandlerLock)
        {
            if (!mIsStopped)
            {
                mPendingData.add(msg);
                tryDispatchEvents();
            }
        }
    }

    /**
     * The queue is cleared and mIsStopped is set under the lock before the stream is closed. So if
     * the close makes the pending read fail, the CLOSE event that run then posts is dropped.
     */
    public void stop()
    {
        Log.v("public void stop()");
        Log.d("Stop dvm reader thread");
        synchronized (mHandlerLock)
        {
            mPendingData.clear();
            mIsStopped  = true;
        }
        try
        {
            mInputStream.close();
        }
        catch (IOException e)
        {
            Log.d(e);
        }
    }
}
