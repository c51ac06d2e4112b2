/*
 * Opens a TCP connection to the VM debug port on the loopback address and relays the VM's output
 * to the owning DebugConnection. The constructor connects synchronously, so a refused connection
 * throws ConnectException, which DebugConnection retries. run() on the class's own thread sends a
 * handshake line, then copies every chunk the VM writes to DebugConnection.getOutputStream() until
 * end of stream. The opposite direction is written by DebugConnection through getOutputStream().
 */
package com.torberex.gma.vm.connection;

import com.torberex.gma.core.android.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class DebugDvmConnection implements Runnable
{
	// Constants
	public static final String LOCALHOST = "127.0.0.1";
	public static final int VM_DEBUG_PORT = 4711;
	
	// Private members
	private DebugConnection mDebugConnection;
	private Socket mVmDebugSocket;
	private DataOutputStream mVmDebuggerOutputStream;
	private DataInputStream mVmDebuggerInputStream;
	private Thread mVmDebugThread;
	
	// Constructors
	public DebugDvmConnection(DebugConnection debugConnection) throws IOException
	{
		Log.v("public DebugDvmConnection(", "debugConnection='", debugConnection, "')");
		
		mVmDebugThread = new Thread(this, DebugDvmConnection.class.getSimpleName());
		mDebugConnection = debugConnection;
		// Blocks until connected or refused; no timeout is given.
		mVmDebugSocket = new Socket(LOCALHOST, VM_DEBUG_PORT);
	}
	
	// Public methods
	@Override
	public void run()
	{
		if (mVmDebugSocket == null)
		{
			Log.e("[VM][CONNECTION] Unable to start the debug dvm connection");
			return;
		}

		try
		{
			if (mVmDebugSocket.isConnected())
			{
				Log.d("[VM][CONNECTION] DVM debug connected");
				
				// The streams exist only from here on; getOutputStream() returns null until run()
				// has reached this point.
				mVmDebuggerOutputStream = new DataOutputStream(mVmDebugSocket.getOutputStream());
				mVmDebuggerInputStream = new DataInputStream(mVmDebugSocket.getInputStream());
				
				// Send the debugger handshake
				mVmDebuggerOutputStream.write("FGLDB\n".getBytes());
				
				int numRead;
				byte[] buffer = new byte[1024];
				try
				{
					while (true)
					{
						// Blocks until the VM sends data; -1 means the VM closed the socket.
						numRead = mVmDebuggerInputStream.read(buffer);
						if (numRead == -1)
							break;
						
						// Send response
						mDebugConnection.getOutputStream().write(buffer, 0, numRead);
						mDebugConnection.getOutputStream().flush();
					}
				}
				catch (IOException e)
				{
					// The debug dvm socket was closed
					Log.d("[VM][CONNECTION] DVM debug socket closed");
				}
			}
			else
			{
				Log.e("[VM][CONNECTION] Unable to connect to the dvm debug socket");
			}
		}
		catch (IOException e)
		{
			Log.e(e);
		}
		
		// Reached on every exit path, so the socket is closed when the relay ends.
		stop();
	}
	
	public void start()
	{
		Log.v("public void start()");
		
		// Start the thread
		mVmDebugThread.start();
	}
	
	/**
	 * Can be called both from run() and from DebugConnection.stop(). Closing an already closed
	 * socket or stream does nothing.
	 */
	public void stop()
	{
		Log.v("public void stop()");
		
		try
		{
			if (mVmDebugSocket != null)
			{
				if (mVmDebuggerOutputStream != null)
					mVmDebuggerOutputStream.close();
				if (mVmDebuggerInputStream != null)
					mVmDebuggerInputStream.close();
				mVmDebugSocket.close();
			}
		}
		catch (IOException e)
		{
			Log.e("[VM][CONNECTION] Error while closing the dvm debug socket", e);
		}
	}
	
	// Accessors
	public DataOutputStream getOutputStream()
	{
		return mVmDebuggerOutputStream;
	}
	
	public Socket getSocket()
	{
		return mVmDebugSocket;
	}
}
