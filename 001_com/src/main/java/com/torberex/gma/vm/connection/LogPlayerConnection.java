/*
 * Replays a recorded log in place of a live VM. setHandler() starts a background thread that reads
 * the file as UTF-8 line by line and keeps lines containing "Receiving VM". It turns the text
 * after the marker back into the received message by decoding its \x escapes. The first decoded
 * line sets the VM meta and sends message 1001, and every line is posted to the handler as an AUI
 * chunk, one per second. All write and client-meta methods do nothing, and isIdle() reports true.
 */
package com.torberex.gma.vm.connection;

import android.os.Handler;
import android.os.Message;

import com.torberex.gma.client.model.AbstractNode;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.DvmChunk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LogPlayerConnection extends AbstractDvmConnection
{
	private final File mLogFile;
	/**
	 * Must be set before replay; dispatchEvents posts to it from the reader thread.
	 */
	private Handler mHandler;
	
	// Public constructors
	public LogPlayerConnection(ConnectivityService service, File file) throws IllegalCharsetNameException, UnsupportedCharsetException
	{
		super(service, System.currentTimeMillis());
		Log.v("public LogPlayerConnection(", "service='", service, "', file='", file, "')");
		mLogFile = file;
		
		// The connection registers itself with the service as soon as it is built.
		getConnectivityService().onNewDvmConnection(this);
	}
	
	// Public methods
	@Override
	public void onAfterConnectionOrders()
	{
		Log.v("public void onAfterConnectionOrders()");
		
		
	}
	
	@Override
	public void setHandler(Handler handler)
	{
		Log.v("public void setHandler(", "handler='", handler, "')");
		
		mHandler = handler;
		// Each call starts another replay thread over the same file.
		dispatchEvents();
	}
	
	@Override
	public boolean isIdle()
	{
		// Reported idle at all times, since there is no live VM to wait on.
		return true;
		
	}
	
	@Override
	public void interrupt()
	{
		Log.v("public void interrupt()");
		
		
	}
	
	private void dispatchEvents()
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
					// Try-with-resources closes the file when the loop ends or fails.
					try (FileInputStream fileInputStream = new FileInputStream(mLogFile);
					     BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8)))
					{
					
					String line;
					while ((line = bufferedReader.readLine()) != null)
					{
						if (line.contains("Receiving VM"))
						{
							// Skip the marker and the two characters following it
							String logAsString;
							// A line ending in a literal backslash-n loses those two characters
							// and gets a real newline instead. For example, "Receiving VM: om 1\n"
							// (written with a backslash and n) becomes "om 1" followed by a
							// newline.
							if (line.endsWith("\\n"))
								logAsString = new String((line.substring(line.indexOf("Receiving VM") + "Receiving VM".length() + 2, line.length() - 2) + "\n").getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
							else
								logAsString = new String(line.substring(line.indexOf("Receiving VM") + "Receiving VM".length() + 2).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
							
							// Each "\x" becomes "%" so URLDecoder turns "\x41" into "A". A literal
							// "%" or "+" is encoded first, so that it comes back as itself.
							logAsString = URLDecoder.decode(logAsString.replace("%", "%25").replace("+", "%2B").replaceAll("\\\\x", "%"), "UTF-8");
							
							// Parse the AUI and set the meta
							if (getVMMeta() == null)
							{
								// While getVMMeta() stays null, later lines try again, so message
								// 1001 follows whichever line sets the meta.
								parseVMMeta(logAsString);
								mHandler.sendMessage(Message.obtain(null, 1001));
							}
							
							// The decoded text is mirrored to the debug service only while it
							// runs.
							if(DebugService.isRunning()) {
								DebugService.getInstance().appendLog(logAsString);
							}
							
							// The AUI type byte is used as the message code, with the decoded text
							// as its object.
							mHandler.sendMessage(Message.obtain(null,DvmChunk.Type.AUI.getByte(), logAsString));
							
							try
							{
								// Paces the replay at one message per second; for example, 30
								// matching lines take about 30 s. An interrupt is printed and the
								// replay carries on.
								Thread.sleep(1000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
					}
				}
				catch (Exception e)
				{
					// Any read or decode error ends this replay thread after logging.
					Log.e(e);
				}
			}
		}).start();
	}
	
	@Override
	public String buildClientMetaString(HashMap<String, Object> extraOptions)
	{
		Log.v("public String buildClientMetaString()");
		// No client meta is built, since nothing is sent to a VM.
		return "";
	}
	
	@Override
	public void writeClientMeta(HashMap<String, Object> extraOptions)
	{
		Log.v("public void writeClientMeta(", "extraOptions='", extraOptions, "')");
		
		
	}
	
	@Override
	public void writeMetaFileTransfer()
	{
		Log.v("public void writeMetaFileTransfer()");
		
		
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
	
	@Override
	public void onRuntimeStatusChanged(AbstractNode.RuntimeStatus runtimeStatus)
	{
		Log.v("public void onRuntimeStatusChanged(", "runtimeStatus='", runtimeStatus, "')");
		
		// Not supported
	}
	
	@Override
	public void writeAui(String aui, boolean isUserActivity)
	{
		Log.v("public void writeAui(aui='", aui, "', isUserActivity='", isUserActivity, "')");
	}
	
	@Override
	public String getApplicationURBaseUri()
	{
		// Same fixed gbc bases as the remote connection; no local files are served.
		return "gbc://localhost";
	}
	
	@Override
	public String getRenderingBaseUri()
	{
		return "gbc://";
	}
}
