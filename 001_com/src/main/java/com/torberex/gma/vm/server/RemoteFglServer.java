/*
 * Runs a TCP listener on its own thread and routes each accepted socket by the first bytes the
 * client sends. "meta" starts a remote DVM connection. "fgldb" attaches a debug connection to the
 * first embedded DVM connection found. "feinfo" answers with package information lines. HTTP
 * GET/POST and unknown tokens are closed. The constructor binds the socket and then starts the
 * thread; stop() wakes the blocked accept() by connecting and sending byte 66, then joins the
 * thread. A local broadcast announces start and stop.
 */
package com.torberex.gma.vm.server;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.DebugHelper;
import com.torberex.gma.core.helpers.NotificationsHelper;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.DebugConnection;
import com.torberex.gma.vm.connection.EmbeddedDvmConnection;
import com.torberex.gma.vm.connection.RemoteDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Locale;

/**
 * This server manage incoming DVM connections. On the common server (embedded), this server also serves
 * FGL debug connections.
 */
public class RemoteFglServer extends AbstractFglServer implements Runnable {
	/**
	 * Port used by the service-only constructor.
	 */
	public static final int							DEFAULT_PORT					= 6400;

	private static final String					META_MARK							= "meta";
	private static final String					FGLDB_MARK						= "fgldb";
	private static final String					FEINFO_MARK						= "feinfo";

	private static final String					GET_MARK							= "GET";
	private static final String					POST_MARK							= "POST";

	/**
	 * Action of the local broadcast sent by notifyReceivers; its IS_STARTED boolean extra is true
	 * on start and false on stop.
	 */
	public static final String					RECEIVER_NOTIFICATION	= "com.torberex.gma.vm.server.RemoteFglServer.RECEIVER_NOTIFICATION";
	private static final String					IS_STARTED						= "IS_STARTED";

	public enum State {
		START,
		STOP
	}

	private ServerSocket	mServerSocket;
	private final Thread	mThread;
	private boolean				mStopped	= false;
	private final int			mPort;

	public RemoteFglServer(final ConnectivityService service) throws IOException {
		this(service, DEFAULT_PORT);
		Log.v("public RemoteFglServer(service='", service, "')");
	}

	/**
	 * Binding happens here, before any thread exists. A port that cannot be bound shows a toast
	 * and rethrows, so the caller gets the IOException and no server thread is created.
	 */
	public RemoteFglServer(final ConnectivityService service, final int port) throws IOException {
		super(service);
		Log.v("public RemoteFglServer(service='", service, "', port='", port, "')");

		Log.i("Create a new server socket");
		mPort = port;
		try {
			mServerSocket = new ServerSocket(port);
		} catch (IOException e) {
			Log.e("[VM][SERVER] Unable to listen on port '" + port + "'", e);
			Boast.showText(service, String.format(service.getString(R.string.error_unable_to_listen_on_port), Integer.toString(port)),
					Toast.LENGTH_LONG);
			throw e;
		}
		try {
			mServerSocket.setReuseAddress(true);
		} catch (SocketException e) {
			Log.e("[VM][SERVER] Unable to set SO_REUSEADDR on the server socket started on port '" + port + "'", e);
			Boast.showText(service, R.string.error_unable_to_configure_server_socket, Toast.LENGTH_LONG);
			throw e;
		}
		// Started last so that mPort and mServerSocket, which run() and stop() read, are already
		// set.
		mThread = new Thread(this, "RemoteFglServer");
		mThread.start();
	}

	public Thread getThread() {
		return mThread;
	}

	public ServerSocket getServerSocket() {
		return mServerSocket;
	}

	@SuppressWarnings("resource")
	@Override
	public void run() {
		try {
			Looper.prepare();
			// The toast is posted to the service's handler rather than shown from this worker
			// thread.
			getConnectivityService().getHandler().post(new Runnable() {
				@Override
				public void run() {
					Boast.showText(getConnectivityService(),
							getConnectivityService().getString(R.string.waiting_for_incoming_connections, String.valueOf(mServerSocket.getLocalPort())));
				}
			});
			notifyReceivers(State.START);
			// we transmit to the activity we are ready
			while (!mStopped) {
				final Socket socket = mServerSocket.accept();
				try {
				socket.setTcpNoDelay(true);
				final BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
				final BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());

				// stop() sends a B to the server port to end the waiting
				// we leave the loop before processing the data
				in.mark(1);
				// mark(1)/reset peeks one byte and leaves it in the buffer, so a normal client's
				// first byte still reaches its handler. Any client whose first byte is 'B' also
				// ends the loop.
				final int firstByte = in.read();
				in.reset();
				// Matches the byte written by stop(); breaking here skips all routing for that
				// socket.
				if (firstByte == 66) { // B
					Log.d("[VM][SERVER] Detected end of waiting. Stopping server socket...");
					break;
				}

				// read first bytes to detect DVM connections ('meta') incoming
				// or HTTP touch ('GET') or ('POST')
				in.mark(16);
				// Six bytes cover the longest token, "feinfo". After reset the chosen handler
				// reads the token itself from the same buffered stream. "fgldb" and "feinfo" are
				// matched case-insensitively, so "FGLDB " lowercases to "fgldb " and matches,
				// while "meta", "GET" and "POST" are case-sensitive.
				final byte data[] = new byte[6];
				in.read(data);
				final String firstPacket = new String(data, RemoteDvmConnection.getEncoding());
				in.reset();
				if (firstPacket.startsWith(META_MARK)) {
					// Incoming DVM connection
					Log.i("New remote DVM connected");
					// The already-peeked buffered streams are handed over. When the connection
					// closes, the callback closes the socket and reports the connection if it
					// raised exceptions.
					new RemoteDvmConnection.Builder(this, socket, in, out)
							.setOnConnectionStateChanged(new AbstractDvmConnection.OnConnectionStateChanged() {
								@Override
								public void onConnectionClosed(final AbstractDvmConnection abstractDvmConnection) {
									Log.v("public void onConnectionClosed(abstractDvmConnection='", abstractDvmConnection, "')");
									try {
										socket.close();
									} catch (IOException e) {
										Log.e(e);
									}
									if (abstractDvmConnection.raisedExceptions()) {
										NotificationsHelper.onException((StreamDvmConnection) abstractDvmConnection);
									}
								}
							}).start();
				} else if (firstPacket.toLowerCase(Locale.US).startsWith(FGLDB_MARK)) {
					// FGLDB uses embedded DVM. So we hook up FGLDB on the first embedded DVM connection
					// encountered.
					boolean hasAnEmbeddedDvmConnection = false;
					// Only the first embedded connection in the service's list gets the debugger.
					// With none running, the socket is closed.
					for (final AbstractDvmConnection abstractDvmConnection : getConnectivityService().getDvmConnections()) {
						if (abstractDvmConnection instanceof EmbeddedDvmConnection) {
							// we found an embedded DVM connection
							hasAnEmbeddedDvmConnection = true;
							final DebugConnection debugConnection = new DebugConnection(socket, in, out, (EmbeddedDvmConnection) abstractDvmConnection);
							debugConnection.start();
							break;
						}
					}
					if (!hasAnEmbeddedDvmConnection) {
						Log.i("FGLDB is only available for running embedded dvm connections");
						socket.close();
					}
				} else if (firstPacket.toLowerCase(Locale.US).startsWith(FEINFO_MARK)) {
					// FGL environment query
					final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
					for (final String information : DebugHelper.getPackageInformations(getConnectivityService())) {
						writer.write(information);
						writer.newLine();
					}
					writer.flush();
					socket.close();
				} else if (firstPacket.startsWith(GET_MARK) || firstPacket.startsWith(POST_MARK)) {
					// HTTP requests are not handled
					Log.e("[VM][SERVER] HTTP tokens not yet supported on common server");
					socket.close();
				} else {
					// unknown token
					Log.e("[VM][SERVER] Unknown incomming socket token: '", firstPacket, "'");
					socket.close();
				}
				} catch (IOException e) {
					// A failure while handling one client closes only that socket; the loop keeps
					// accepting.
					Log.e("[VM][SERVER] An exception occurred while handling an incoming connection :", e);
					try {
						socket.close();
					} catch (IOException ignored) {
					}
				}
			}
		} catch (IOException e) {
			// An IOException outside per-client handling, such as from accept(), ends the loop and
			// is reported by a toast.
			getConnectivityService().getHandler().post(new Runnable() {
				@Override
				public void run() {
					Boast.showText(getConnectivityService(), R.string.server_socket_for_remote_connections_closed);
				}
			});
		}
		// Reached after the 'B' break or an accept failure. STOP is broadcast, then the server
		// socket is closed and cleared.
		notifyReceivers(State.STOP);
		Log.d("[VM][SERVER] RemoteFglServer thread stopped");
		try {
			mServerSocket.close();
			mServerSocket = null;
		} catch (IOException e) {
			Log.e("[VM][SERVER] An exception occurred while closing the server socket :", e);
		}
	}

	/**
	 * Uses the service as context, so receivers registered on the same local broadcast manager get
	 * the state change.
	 */
	private void notifyReceivers(final State state) {
		Log.v("private void notifyReceivers(state='", state, "')");

		final Intent intent = new Intent(RECEIVER_NOTIFICATION);
		intent.putExtra(IS_STARTED, state == State.START);
		LocalBroadcastManager.getInstance(getConnectivityService()).sendBroadcast(intent);
	}

	@Override
	public void stop() {
		Log.v("public void stop()");

		// send a B on the wait port
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Connects from a separate thread to the server's own bound address and port,
					// so the wake-up byte is sent while this method waits.
					final Socket socket = new Socket(mServerSocket.getInetAddress(), mPort);
					socket.getOutputStream().write(66);
					socket.getOutputStream().flush();
					socket.close();
				} catch (IOException e) {
					Log.e(e);
				}
			}
		}).start();

		// join() blocks the caller until run() has closed the server socket and broadcast STOP.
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
		// Always the loopback address.
		return "127.0.0.1";
	}
}
