/*
 * Tracks one launched DVM process and its socket, and reports changes to an optional listener.
 * setLaunched stores the process and launch time, then setConnected stores the socket and turns
 * that time into a launch-to-connect delay. beginWork and endWork time one unit of work, with
 * execStartTime of zero meaning idle.
 */
package com.torberex.gas.common.ws;

import com.torberex.gas.logger.ContextProvider;

import java.io.IOException;
import java.net.StandardSocketOptions;
import java.nio.channels.AsynchronousSocketChannel;

public class DVMProxy implements ContextProvider {

	// Socket of the DVM once it has connected
	protected AsynchronousSocketChannel socket;
	protected Process process;
	private final String id;
	private final String context;
	private long startupTime;
	private long execStartTime;
	protected DVMListener listener;

	public DVMProxy(String id, DVMListener l) {
		this.socket = null;
		this.process = null;
		this.startupTime = 0;
		this.execStartTime = 0;
		this.id = id;
		this.context = "VM=" + id;
		this.listener = l;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns 0 until a socket is set, because before that startupTime still holds the launch
	 * timestamp and not a duration.
	 */
	public synchronized long getStartupTime() {
		if (socket == null) {
			return 0;
		}
		return startupTime;
	}

	public synchronized void setLaunched(Process p) {
		process = p;
		startupTime = System.currentTimeMillis();
		if (listener != null) {
			listener.onLaunched(this);
		}
	}

	public synchronized void setConnected(final AsynchronousSocketChannel s) throws IOException {
		this.socket = s;
		socket.setOption(StandardSocketOptions.TCP_NODELAY, true);
		// Launched at 1000 ms and connected at 1250 ms gives 250.
		startupTime = System.currentTimeMillis() - startupTime;
		if (listener != null) {
			listener.onConnected(this);
		}
	}

	public synchronized boolean isConnected() {
		return (socket != null);
	}

	/**
	 * The listener is told before the socket is closed.
	 */
	public void release() {
		if (listener != null) {
			listener.onReleased(this);
		}
		if (socket != null) {
			close();
		}
	}

	public AsynchronousSocketChannel getSocket() {
		return socket;
	}

	private void kill() {
		process.destroy();
		process = null;
	}

	private void close() {
		// The socket is cleared only if close succeeds; on failure the reference stays set.
		try {
			socket.close();
			socket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized boolean isBusy() {
		return (execStartTime != 0);
	}

	public synchronized void beginWork() {
		execStartTime = System.currentTimeMillis();
	}

	public synchronized long endWork() {
		// If beginWork was never called, this returns the raw current time.
		long ret = System.currentTimeMillis() - execStartTime;
		execStartTime = 0;
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torberex.gas.logger.ContextProvider#getContext()
	 */
	@Override
	public String getContext() {
		return context;
	}
}
