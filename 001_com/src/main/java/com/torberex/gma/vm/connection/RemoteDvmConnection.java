package com.torberex.gma.vm.connection;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.vm.server.RemoteFglServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RemoteDvmConnection extends StreamDvmConnection
{
	// Private members
	private final InetAddress mLocalAddress;
	/**
	 * Listening port of the server socket, not the ephemeral port of the accepted socket.
	 */
	private final int mPort;
	
	// Private constructors
	private RemoteDvmConnection(RemoteFglServer server, Socket socket) throws IllegalCharsetNameException, UnsupportedCharsetException
	{
		super(server);
		Log.v("private RemoteDvmConnection(", "server='", server, "', ", "socket='", socket, "')");

		// Get connection information
		mLocalAddress = socket.getLocalAddress();
		mPort = server.getServerSocket().getLocalPort();
	}
	
	@Override
	public String buildClientMetaString(HashMap<String, Object> extraOptions)
	{
		Log.v("public String buildClientMetaString()");
		
		final String hostName = NetHelper.getHostName();
		final int connectionCount = getConnectivityService().getConnectionCount() + 1;
		// Six %s placeholders, filled in order: host, host-name, hw-addr, host-addr, app-id and
		// the extra attributes. Encoding, connection count and port are concatenated in directly.
		final String format = "meta Client{" +
							  "{name \"GMA\"}" +
							  "{encoding \"" + getEncoding() + "\"}" +
							  "{version \"1.40.17\"}" +
							  "{host \"%s\"}" +
							  "{connections \"" + connectionCount + "\"}" +
							  "{port \"" + mPort + "\"}" +
							  "{frontEndID2 \"{" + FRONT_END_ID2 + "}\"}" +
							  "{encapsulation \"1\"}" +
							  "{filetransfer \"1\"}" +
							  "{clientInfo \"" +
									"host-name=%s^" +
									"hw-addr=%s^" +
									"host-addr=%s^" +
									"user-name=android^" +
									"app-id=%s^" +
									"cx-mode=direct\"" +
							  "}" +
							  "%s" +
							  "}\n";
		
		// Argument order must match the placeholders. The extra attributes go in through %s, so
		// any % inside them is copied as text.
		return String.format(format, hostName, hostName, buildHardwareAddressString(mLocalAddress), mLocalAddress.getHostAddress(), buildApplicationIdString(getProcId()), formatClientMetaAttributes(extraOptions));
	}
	
	@Override
	public List<String> getFileSearchPath()
	{
		return Collections.emptyList();
	}
	
	@Override
	public List<String> getWebComponentUris()
	{
		return Collections.emptyList();
	}
	
	// Accessors
	@Override
	public String getApplicationURBaseUri()
	{
		return "gbc://localhost";
	}

	@Override
	public String getRenderingBaseUri()
	{
		return "gbc://";
	}
	
	@Override
	public void onRuntimeStatusChanged(AbstractNode.RuntimeStatus runtimeStatus)
	{
		Log.v("public void onRuntimeStatusChanged(", "runtimeStatus='", runtimeStatus, "')");
		
		// Not supported
	}

	// Inner classes
	public static class Builder extends AbstractDvmConnection.Builder
	{
		// Private members
		private final RemoteDvmConnection mRemoteDvmConnection;
		/**
		 * Kept only so that start() can hand both streams to the connection.
		 */
		private BufferedInputStream mBufferedInputStream;
		private BufferedOutputStream mBufferedOutputStream;
		
		// Constructors
		public Builder(RemoteFglServer server, Socket socket, BufferedInputStream bufferedInputStream, BufferedOutputStream bufferedOutputStream) throws IOException
		{
			Log.v("public Builder(", "server='", server, "', ", "socket='", socket, "', ", "bufferedInputStream='", bufferedInputStream, "', ", "bufferedOutputStream='", bufferedOutputStream, "')");
			
			// Built eagerly, so charset errors or a missing server socket surface from this
			// constructor.
			mRemoteDvmConnection = new RemoteDvmConnection(server, socket);
			mBufferedInputStream = bufferedInputStream;
			mBufferedOutputStream = bufferedOutputStream;
		}
		
		@Override
		public RemoteDvmConnection getDvmConnection()
		{
			return mRemoteDvmConnection;
		}
		
		@Override
		public void start()
		{
			Log.v("public void start()");
			
			try
			{
				// Errors are recorded on the connection before it is closed, rather than being
				// rethrown.
				mRemoteDvmConnection.start(mBufferedInputStream, mBufferedOutputStream);
			}
			catch (Exception e)
			{
				mRemoteDvmConnection.addRaisedException(e);
				mRemoteDvmConnection.close();
			}
		}
	}
}
