package com.torberex.gma.vm.connection;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.NetHelper;
import com.torberex.gma.vm.server.EmbeddedFglServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class EmbeddedDvmConnection extends StreamDvmConnection
{
	// Private members
	private ArrayList<String> mFileSearchPath = new ArrayList<String>();
	private DebugConnection mDebugConnection;
	
	// Private constructors
	private EmbeddedDvmConnection(EmbeddedFglServer server) throws IllegalCharsetNameException, UnsupportedCharsetException
	{
		super(server);
		Log.v("public EmbeddedDvmConnection(", "server='", server, "')");

		// Set file search path
		mFileSearchPath.add(server.getApplicationSettings().getApplicationDirectory());
		
		// In addition, if FGLIMAGEPATH is defined, append it as a search path
		final String fglImagePath = server.getApplicationSettings().getEnvironmentVariables().get("FGLIMAGEPATH");
		
		// For example, "/a:/b" yields [app dir, "/a", "/b"]; an empty entry such as in "/a::/b" is
		// kept as an empty string.
		if (fglImagePath != null)
			mFileSearchPath.addAll(Arrays.asList(fglImagePath.split(":")));
	}
	
	// Public methods
	@Override
	public void onClosed()
	{
		Log.v("public void onClosed()");
		
		// Stops the debug bridge before the base close. DebugConnection.stop() also clears this
		// reference through setDebugConnection(null).
		if (mDebugConnection != null)
		{
			mDebugConnection.stop();
			mDebugConnection = null;
		}
		
		super.onClosed();
	}
	
	@Override
	public final String buildClientMetaString(HashMap<String, Object> extraOptions)
	{
		Log.v("public String buildClientMetaString(" + "extraOptions='" + extraOptions + "')");
		
		final String hostName = NetHelper.getHostName();
		// Reports the current count plus one; with 2 connections open, "3" is sent.
		final int connectionCount = getConnectivityService().getConnectionCount() + 1;
		
		// A single line ending in a newline, with the extra options formatted just before the
		// closing brace.
		return  "meta Client{{name \"GMA\"}" +
				"{encoding \"" + getEncoding() + "\"}" +
				"{version \"1.40.17\"}" +
				"{host \"" + hostName + "\"}" +
				"{connections \"" + connectionCount + "\"}" +
				"{frontEndID2 \"{" + FRONT_END_ID2 + "}\"}" +
				"{encapsulation \"1\"}" +
				"{filetransfer \"1\"}" +
				"{clientInfo \"host-name=" + hostName + "^user-name=android^app-id=" + buildApplicationIdString(getProcId()) + "^cx-mode=direct\"}" +
				formatClientMetaAttributes(extraOptions) + "}\n";
	}
	
	@Override
	public List<String> getFileSearchPath()
	{
		// Returns the live list, so any change by a caller alters later lookups and URIs.
		return mFileSearchPath;
	}
	
	@Override
	public List<String> getWebComponentUris()
	{
		final ArrayList<String> webComponentsUri = new ArrayList<String>();
		
		webComponentsUri.add("file://" + Path.getPrivateFglDirPath(getConnectivityService()));
		
		for (String path: mFileSearchPath)
			webComponentsUri.add("file://" + path);
		
		return webComponentsUri;
	}
	
	// Accessors
	void setDebugConnection(DebugConnection debugConnection)
	{
		// Package-private: DebugConnection passes itself when its thread starts and null from
		// stop().
		Log.v("public void setDebugConnection(", "debugConnection='", debugConnection, "')");
		
		mDebugConnection = debugConnection;
	}
	
	@Override
	public String getApplicationURBaseUri()
	{
		return "file://" + Path.getPrivateFglURPath(getActivity());
	}

	@Override
	public String getRenderingBaseUri()
	{
		return getApplicationURBaseUri();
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
		private final EmbeddedDvmConnection mEmbeddedDvmConnection;
		private final BufferedInputStream mBufferedInputStream;
		private final BufferedOutputStream mBufferedOutputStream;
		
		// Constructors
		public Builder(EmbeddedFglServer server, BufferedInputStream bufferedInputStream, BufferedOutputStream bufferedOutputStream) throws IOException
		{
			Log.v("public Builder(", "server='", server, ", ", "bufferedInputStream='", bufferedInputStream, "', ", "bufferedOutputStream='", bufferedOutputStream, "')");
			
			// Built in the Builder constructor, so charset errors from the connection surface
			// here.
			mEmbeddedDvmConnection = new EmbeddedDvmConnection(server);
			mBufferedInputStream = bufferedInputStream;
			mBufferedOutputStream = bufferedOutputStream;
		}
		
		@Override
		public EmbeddedDvmConnection getDvmConnection()
		{
			return mEmbeddedDvmConnection;
		}
		
		@Override
		public void start()
		{
			Log.v("public void start()");
			
			// Failures are stored on the connection and it is closed, rather than the exception
			// being rethrown.
			try
			{
				mEmbeddedDvmConnection.start(mBufferedInputStream, mBufferedOutputStream);
			}
			catch (Exception e)
			{
				mEmbeddedDvmConnection.addRaisedException(e);
				mEmbeddedDvmConnection.close();
			}
		}
	}
}
