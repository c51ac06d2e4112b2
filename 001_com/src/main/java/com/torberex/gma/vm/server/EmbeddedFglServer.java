/*
 * Accepts local connections from launched programs on a Unix socket named by a random UUID. The
 * constructor opens the socket and starts a thread that runs run. That loop peeks at the first
 * byte of each client: END_WAITING ends it, otherwise the socket becomes an EmbeddedDvmConnection
 * if a launch is pending, or is closed if not. stop sends the sentinel from a helper thread and
 * joins the loop thread. processKilled clears the pending launch so that another can start.
 */
package com.torberex.gma.vm.server;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.widget.Toast;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NotificationsHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.EmbeddedDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * This class represents the server providing a local socket server to
 * accept DVM connection orders. Application are lauched with the environment
 * variable FGLSERVER set as a unix socket.
 * 
 * 
 */
public class EmbeddedFglServer extends AbstractFglServer implements Runnable {

	private LocalServerSocket mServerSocket;
	private static final int DVM_WAIT_TIMEOUT = 2000;

	private final Thread mThread;

	/**
	 * Instantiates the local server,
	 * 
	 * @param messenger
	 * @throws IOException
	 */
	public EmbeddedFglServer(final ConnectivityService messenger)	throws IOException {
		super(messenger);
		Log.v("public EmbeddedFglServer(service='", messenger, "')");

		Log.i("Create a new local server socket");

		// LocalServerSocket(String) binds in the abstract namespace, and a fresh UUID gives each
		// server instance its own name.
		final String unixSocketAddr = UUID.randomUUID().toString();
		try {
			mServerSocket = new LocalServerSocket(unixSocketAddr);
		} catch (final IOException e) {
			Log.e("[VM][SERVER] Unable to listen on local port '"
							+ unixSocketAddr + "'", e);
			Boast.showText(messenger,	String.format(
							messenger
									.getString(R.string.error_unable_to_listen_on_port),
							unixSocketAddr), Toast.LENGTH_LONG);
			// Rethrowing after the toast makes construction fail before any accept thread starts.
			throw e;
		}

		mThread = new Thread(this, "EmbeddedFglServer");
		mThread.start();
	}

	@Override
	public void run() {
		Log.i("Waiting for new incoming local connections");
		Log.d("[VM][SERVER] Listening on port '",
				mServerSocket.getLocalSocketAddress().getName(), "'");
		try {
			while (true) {
				Log.d("[VM][SERVER] Waiting for incoming connection on local server socket");

				final LocalSocket socket = mServerSocket.accept();

				final BufferedInputStream inputStream = new BufferedInputStream(socket.getInputStream());
				final BufferedOutputStream outputStream = new BufferedOutputStream(socket.getOutputStream());

				// mark, read and reset peek at one byte without consuming it, so a program's first
				// byte still reaches the connection's reader. A client that closes at once reads
				// -1, which is not the sentinel.
				inputStream.mark(1);
				int peekedByte = inputStream.read();
				inputStream.reset();
				if (peekedByte == END_WAITING) {
					Log.d("[VM][SERVER] Detected end of waiting. Stopping local server socket...");
					break;
				}

				// Pending settings from startApplication decide whether the socket becomes a
				// connection; the settings are not cleared here.
				if (getApplicationSettings() != null) {
					new EmbeddedDvmConnection.Builder(this,
							new BufferedInputStream(inputStream),
							new BufferedOutputStream(outputStream))
							.setOnConnectionStateChanged(new AbstractDvmConnection.OnConnectionStateChanged() {

								@Override
								public void onConnectionClosed(AbstractDvmConnection connection) {
									Log.v("public void onConnectionClosed(abstractDvmConnection='", connection, "')");
									try {
										socket.close();
									} catch (IOException e) {
										Log.e(e);
									}

									if (connection.raisedExceptions()) {
										NotificationsHelper.onException((StreamDvmConnection)connection);
									}
								}
							})
							.start();
				} else {
					// the DVM takes more than TIMEOUT to connect, drop the connection
					Log.e("[VM][SERVER] Unexpected incomming local DVM connection. Dropping. The DVM may have taken more than ", DVM_WAIT_TIMEOUT, "ms to connect");
					try {
						socket.close();
					} catch (final IOException e) {
					}
				}

				Log.i("New local DVM connected");
			}
		} catch (final IOException e) {
			Log.e(e);
		}

		Log.d("[VM][SERVER] EmbeddedFglServer thread stopped");

		try {
			mServerSocket.close();
			mServerSocket = null;
		} catch (final IOException e) {
			Log.e("[VM][SERVER] An exception occurred while closing the local server socket :", e);
		}
	}

	/**
	 * Stops listening for new DVM connection on the local server socket.
	 * 
	 */
	@Override
	public void stop() {
		Log.v("public void stop()");

		// accept blocks, so the loop can only be woken by a client. This helper thread connects to
		// the server's own address and writes END_WAITING, and then the caller waits for the loop
		// thread to end.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Open a local socket to send close order
				LocalSocket writeSocket;
				try {
					writeSocket = new LocalSocket();
					writeSocket.connect(mServerSocket.getLocalSocketAddress());

					writeSocket.getOutputStream().write(AbstractFglServer.END_WAITING);
					writeSocket.getOutputStream().flush();
					writeSocket.close();
				} catch (IOException e) {
					Log.e(e);
				}
			}
		}).start();

		if (mThread.isAlive()) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				Log.e(e);
			}
		}
	}

	@Override
	public String getFGLServer() {
		return "abstractunix://" + mServerSocket.getLocalSocketAddress().getName();
	}

	public void processKilled(final long id) {
		Log.v("public void processKilled(connectionId='", id, "')");
		// Lets a new startApplication go ahead once the launched process is gone.
		initPendingSettings();
	}
}
