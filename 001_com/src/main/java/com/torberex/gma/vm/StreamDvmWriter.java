/*
 * Writes outgoing DvmChunks to an output stream from a dedicated thread. Callers on other threads
 * queue chunks through write, writeAui or writeEmpty. run takes them from a blocking queue one at
 * a time, writes each one and flushes. stop empties the queue and adds a sentinel, so the thread
 * ends after the chunk it is writing and later writes are ignored.
 */
package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StreamDvmWriter implements Runnable
{
    /**
     * A sentinel compared by identity in run; it is never written to the stream.
     */
    private static final Object POISON      = new Object();
    /**
     * A single newline byte, sent by writeEmpty as an AUI chunk.
     */
    private static final byte[] EMPTY_ORDER = {'\n'};

    private final  DataOutputStream    mOutputStream;
    private        int                 mCommandId    = 0;
    private        boolean             mIsStopped    = false;

    private final  BlockingQueue<Object> mPendingData = new LinkedBlockingQueue<Object>();

    public StreamDvmWriter(StreamDvmConnection dvmConnection, BufferedOutputStream outputStream, String procId)
    {
        Log.v("public StreamDvmWriter(dvmConnection='", dvmConnection, "', outputStream='", outputStream, "', procId='", procId, "')");
        mOutputStream = new DataOutputStream(outputStream);
    }

    public void start()
    {
        Log.v("public void start()");
        new Thread(this, "StreamDvmWriter").start();
    }

    @Override
    public void run()
    {
        try
        {
            for (;;)
            {
                // take blocks until a chunk or the sentinel is queued. An IOException from the
                // stream ends the thread, and chunks queued after that are never written.
                final Object msg = mPendingData.take();

                if (msg == POISON)
                {
                    break;
                }

                ((DvmChunk)msg).write(mOutputStream);
                mOutputStream.flush();
            }
        }
        catch (InterruptedException e)
        {
            Log.e("[VM] Interrupting BlockingQueue.take should never happen", e);
        }
        catch (IOException e)
        {
            Log.e(e);
        }

        Log.d("DVM writer thread stopped");
    }

    public final void writeEmpty()
    {
        Log.v("public void writeEmpty()");
        write(new DvmChunk(DvmChunk.Type.AUI, EMPTY_ORDER));
        Log.d("[VM] AUI written");
    }

    /**
     * Wraps the content in an event command numbered by mCommandId, which grows by one per call.
     * The first call with "x" sends "event _om 0{}{x}\n", and the next call uses 1.
     */
    public final void writeAui (String aui)
    {
        Log.v("public void writeAui(content='", aui, "')");
        final String command = "event _om " + (mCommandId++) + "{}{" + aui + "}\n";
        Log.d(command);

        // Log _om events
        if (DebugService.isRunning())
        {
            DebugService.getInstance().appendLog(command);
        }
        try
        {
            final byte[] data = command.getBytes(StreamDvmConnection.getEncoding());
            write (new DvmChunk(DvmChunk.Type.AUI, data));

            Log.d("[VM] AUI written");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("[VM] Unsupported encoding. Shouldn't happen", e);
        }
    }

    public void write(DvmChunk chunk) {
        Log.v("public void write(chunk='", chunk, "')");
        // Chunks offered after stop are dropped rather than queued behind the sentinel.
        if (!mIsStopped){
            try
            {
                mPendingData.put(chunk);
            }
            catch (InterruptedException e)
            {
                Log.e("[VM] Interrupting BlockingQueue.put should never happen", e);
            }
        }
    }

    public void stop()
    {
        Log.v("public void stop()");
        Log.d("Stop dvm writer thread");
        mIsStopped = true;
        // Clearing before adding the sentinel discards unsent chunks, so the writer stops after at
        // most the chunk it is writing.
        mPendingData.clear();
        mPendingData.add(POISON);
    }
}
