/*
 * Bridges a debugger client socket to the embedded VM's local debug port. start() runs run() on
 * its own thread, which binds to the FglRun service and waits up to 5 s for the bind callback to
 * notify mLock. It then waits for a newline from the client, sends the attach message and retries
 * opening a DebugDvmConnection. Once connected, it copies client bytes to the VM while the
 * DebugDvmConnection thread copies VM replies back through getOutputStream(). stop() unwinds each
 * step and can be reached from run() or from EmbeddedDvmConnection.onClosed().
 */
package com.torberex.gma.vm.connection;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.FglRun;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Locale;

public class DebugConnection implements Runnable
{
	// Constants
	public static final String BROADCAST_RECEIVER_DEBUGGER = "com.torberex.gma.vm.connection.DebugConnection.BROADCAST_RECEIVER_DEBUGGER";
	
	// Private members
	private final Socket mSocket;
	/**
	 * Wraps the caller's buffered stream; run() is the only reader, first up to the initial
	 * newline and then in 1024-byte chunks.
	 */
	private final DataInputStream mInputStream;
	/**
	 * Shared with DebugDvmConnection, which writes VM output to it from its own thread.
	 */
	private final DataOutputStream mOutputStream;
	private final Thread mThread;
	/**
	 * Used both to wait for the service bind callback and to hand over mDebugDvmConnection to a
	 * single caller in stop().
	 */
	private final Object mLock = new Object();
	private BroadcastReceiver mBroadcastReceiver;
	private EmbeddedDvmConnection mEmbeddedDvmConnection;
	private DebugDvmConnection mDebugDvmConnection;
	/**
	 * Set only by onServiceConnected; the send methods touch it only while mBound is true.
	 */
	private Messenger mService = null;
	private boolean mBound;
	/**
	 * Records that bindService was called, so stop() unbinds at most once even when the bind never
	 * completed.
	 */
	private boolean mBindCalled;
	
	// Constructors
	public DebugConnection(Socket socket, BufferedInputStream inputStream, BufferedOutputStream outputStream, EmbeddedDvmConnection embeddedDvmConnection)
	{
		Log.v("public DebugConnection(", "socket='", socket, "', ", "inputStream='", inputStream, "', ", "outputStream='", outputStream, "', ", "embeddedDvmConnection='", embeddedDvmConnection, "')");
		
		mSocket = socket;
		mInputStream = new DataInputStream(inputStream);
		mOutputStream = new DataOutputStream(outputStream);
		mThread = new Thread(this, DebugConnection.class.getSimpleName());
		mEmbeddedDvmConnection = embeddedDvmConnection;
	}
	
	// Public methods
	public void attachDebugger()
	{
		// A RemoteException is only logged, so run() carries on as though the message had been
		// delivered.
		Log.v("public void attachDebugger()");
		
		// Check if service is available
		if (!mBound)
			return;
		
		// Send attach debugger message (what = 1)
		final Message msg = Message.obtain(null, 1, 0, 0);
		try
		{
			mService.send(msg);
		}
		catch (final RemoteException e)
		{
			Log.e(e);
		}
	}
	
	/**
	 * Returns without sending when not bound, so stop() can call it whatever state run() reached.
	 */
	public void detachDebugger()
	{
		Log.v("public void detachDebugger()");
		
		// Check if service is available
		if (!mBound)
			return;
		
		// Send detach debugger message (what = 2)
		final Message msg = Message.obtain(null, 2, 0, 0);
		try
		{
			mService.send(msg);
		}
		catch (final RemoteException e)
		{
			Log.e(e);
		}
	}
	
	/**
	 * Reached from run() only when a single read from the client is exactly "interrupt\n",
	 * ignoring case.
	 */
	public void interruptDebugger()
	{
		Log.v("public void interruptDebugger()");
		
		// Check if service is available
		if (!mBound)
			return;
		
		// Send interrupt debugger message (what = 3)
		final Message msg = Message.obtain(null, 3, 0, 0);
		try
		{
			mService.send(msg);
		}
		catch (final RemoteException e)
		{
			Log.e(e);
		}
	}
	
	@Override
	public void run()
	{
		final ConnectivityService service;
		int timer;
		
		// stop() is still called here: it has no receiver to unregister and nothing to unbind, so
		// it only detaches and closes the client socket.
		if (mEmbeddedDvmConnection == null)
		{
			Log.e("[VM][CONNECTION] No embedded dvm connection");
			stop();
			return;
		}
		
		// Register broadcast receiver
		mBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.v("public void onReceive(", "context='", context, "', ", "intent='", intent, "')");
				
				// Any broadcast with the debugger action makes the embedded connection's writer
				// emit an empty message.
				mEmbeddedDvmConnection.getDvmWriter().writeEmpty();
			}
		};
		// Next, the embedded connection gets a back-reference to this object, so that closing it
		// also stops this bridge.
		ConnectivityService.getInstance().registerReceiver(mBroadcastReceiver, new IntentFilter(BROADCAST_RECEIVER_DEBUGGER));
		
		// Set debug connection
		mEmbeddedDvmConnection.setDebugConnection(this);
		
		try
		{
			service = ConnectivityService.getInstance();
			if (service == null)
			{
				Log.e("[VM][CONNECTION] Unable to get the service instance");
				stop();
				return;
			}
			
			// Bind to the fgl process service
			final Intent intent = new Intent(service, FglRun.class);
			// Set before bindService so that a later stop() unbinds even if the bind callback
			// never arrives.
			mBindCalled = true;
			service.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			
			// Wait for the service to be bound
			synchronized (mLock)
			{
				// Either service callback wakes this wait. If onServiceConnected ran before the
				// wait started, the wait simply times out after 5 s and the mBound check below
				// still passes.
				mLock.wait(5000);
			}
			
			// We must be bound
			if (!mBound)
			{
				// The bind failed, timed out or was disconnected.
				Log.e("[VM][CONNECTION] Cannot bound fgl process");
				stop();
				return;
			}
			Log.i("Debug connection is listening");
			
			// The bytes up to the first newline are discarded. End of stream there throws
			// EOFException, which the outer catch logs before stop().
			try
			{
				// Wait for the debugger client to send a newline
				while (mInputStream.readByte() != (byte) '\n');
				
				// The attach message goes out before the connect loop, which then gives the debug
				// port up to five attempts.
				attachDebugger();
				
				// Try to connect to the embedded dvm socket
				timer = 5;
				try
				{
					// A new Socket(host, port) returns already connected, so the loop ends on the
					// first successful construction.
					while ((timer > 0) && ((mDebugDvmConnection == null) || !mDebugDvmConnection.getSocket().isConnected()))
					{
						try
						{
							mDebugDvmConnection = new DebugDvmConnection(this);
						}
						catch (ConnectException e)
						{
							Log.i("Cannot connect to the dvm socket on " + DebugDvmConnection.VM_DEBUG_PORT);
							Log.i("Waiting " + timer + " seconds to connect");
							timer--;
							Thread.sleep(1000);
						}
					}
					
					// Checked again because the loop also exits when the attempts run out.
					if ((mDebugDvmConnection != null) && mDebugDvmConnection.getSocket().isConnected())
					{
						// Start debug dvm connection
						mDebugDvmConnection.start();
						
						byte[] buffer = new byte[1024];
						int numRead;
						// read returns -1 when the client closes its side, which leaves the loop
						// and falls through to stop().
						while ((numRead = mInputStream.read(buffer)) != -1)
						{
							// The whole chunk must match. A command split across reads, or sent
							// with other bytes, is forwarded to the VM as raw data.
							if ((new String(buffer, 0, numRead)).toLowerCase(Locale.US).equals("interrupt\n"))
							{
								interruptDebugger();
							}
							else
							{
								// Flushed per chunk so the VM sees each client request at once.
								mDebugDvmConnection.getOutputStream().write(buffer, 0, numRead);
								mDebugDvmConnection.getOutputStream().flush();
							}
						}
					}
					else
					{
						Log.e("[VM][CONNECTION] Cannot connect to the debug dvm socket on " + DebugDvmConnection.VM_DEBUG_PORT);
						stop();
						return;
					}
				}
				catch (IOException e)
				{
					// Also covers write failures once the VM side has been stopped.
					Log.d("[VM][CONNECTION] Debug socket closed");
				}
			}
			catch (SocketException e)
			{
				// The debug socket was closed
				Log.d("[VM][CONNECTION] Socket closed");
			}
		}
		catch (Exception e)
		{
			// Catches anything else, including InterruptedException from the wait or sleep and EOF
			// before the first newline.
			Log.e(e);
		}
		
		// Stop the debugger
		stop();
	}
	
	/**
	 * Must be called once; Thread.start throws if the thread was already started.
	 */
	public void start()
	{
		Log.v("public void start()");
		
		// Start the thread
		mThread.start();
	}
	
	/**
	 * May run twice (from run() and from onClosed()). Each step tolerates that: errors from
	 * unregistering the receiver are caught, the mBindCalled flag guards the unbind, and the DVM
	 * link is swapped out under the lock.
	 */
	public void stop()
	{
		Log.v("public void stop()");
		
		// Unregister broadcast receiver
		final ConnectivityService service = ConnectivityService.getInstance();
		if (service != null)
		{
			try
			{
				if (mBroadcastReceiver != null)
					service.unregisterReceiver(mBroadcastReceiver);
			} catch (IllegalArgumentException e) {
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// here it is only logged.
				Log.d(e.getMessage());
			}
		}
		
		// Detach debugger
		detachDebugger();
		
		// Unbind from service
		if (mBindCalled && (service != null))
		{
			// Cleared first so a concurrent or repeated stop() does not unbind again.
			mBindCalled = false;
			try
			{
				service.unbindService(mConnection);
				mBound = false;
			}
			catch (IllegalArgumentException e)
			{
				// unbindService throws when the connection is not bound; mBound ends up false in
				// either case.
				mBound = false;
			}
		}

		// Stop the connection on the embedded dvm
		final DebugDvmConnection debugDvmConnection;
		// Only the caller that finds a non-null link stops it.
		synchronized (mLock)
		{
			debugDvmConnection = mDebugDvmConnection;
			mDebugDvmConnection = null;
		}
		if (debugDvmConnection != null)
		{
			debugDvmConnection.stop();
		}
		
		// Clean embedded dvm connection's debug connection reference
		if (mEmbeddedDvmConnection != null)
			mEmbeddedDvmConnection.setDebugConnection(null);

		// Closing the client socket also unblocks a pending read in run() when stop() came from
		// another thread.
		closeSocket();
	}
	
	// Accessors
	public DataOutputStream getOutputStream()
	{
		// DebugDvmConnection writes the VM's replies to the debugger client through this stream.
		return mOutputStream;
	}
	
	// Private methods
	private void closeSocket()
	{
		Log.v("private void closeSocket()");
		
		try
		{
			mSocket.close();
		}
		catch (IOException e)
		{
			Log.e("[VM][CONNECTION] Unable to close the debug connection socket", e);
		}
	}
	
	// Inner classes
	private ServiceConnection mConnection = new ServiceConnection()
	{
		// Wraps the binder for sending messages, marks the service bound and wakes run() waiting
		// on mLock.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Log.v("public void onServiceConnected(", "className='", className, "', ", "service='", service, "')");
			
			mService = new Messenger(service);
			mBound = true;
			
			synchronized (mLock)
			{
				mLock.notify();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			Log.v("public void onServiceDisconnected(", "className='", className, "')");
			
			mService = null;
			mBound = false;
			
			synchronized (mLock)
			{
				mLock.notify();
			}
		}
	};
}
