/*
 * Runs a native VM program as an Android service and ends the whole process when that program
 * finishes. onStartCommand reads the application path, name, connection id, parameters and
 * environment from the start intent. It binds to ConnectivityService so it can register a callback
 * that reports the connection id, then calls native main on a worker thread, sending a running and
 * then a not-running broadcast around it. The static mInstance holds the single running service,
 * and a second start is refused. Clients bind to get a Messenger whose handler forwards debugger
 * commands to native code and switches foreground mode with the notification built at start.
 */
package com.torberex.gma.vm;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import com.torberex.gma.core.IFglRunService;
import com.torberex.gma.core.IFglRunServiceCallback;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Boast;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.ForegroundServiceNotificationHelper;
import com.torberex.gma.monitor.ConnectivityService;

import java.util.ArrayList;
import java.util.List;

public class FglRun extends Service
{
	/**
	 * Channel name passed to ForegroundServiceNotificationHelper together with CHANNEL_ID when the
	 * notification is built in onStartCommand.
	 */
	private static final String	CHANNEL_NAME					= "GMA FGLRUN channel";

	// Native DVM main function
	private static native int main(final String fglDir, final String vmLogsDir, final String appPath, final String appName, final List<String> appParameters, final List<String> environment);
	private static native void stop();
	/**
	 * The three debugger functions are reached only through the ATTACH_DEBUGGER, DETACH_DEBUGGER
	 * and INTERRUPT_DEBUGGER messages handled by IncomingHandler.
	 */
	private static native void attachDebugger();
	private static native void detachDebugger();
	private static native void interruptDebugger();

	/**
	 * Set only in onStartCommand once the intent carries complete application information. It
	 * serves as the static Context for IncomingHandler and as the guard that refuses a second
	 * start, and it is cleared just before each System.exit.
	 */
	private static FglRun mInstance = null;
	/**
	 * Read from the CONNECTION_ID extra; a missing extra reads as -1 and aborts the start. It is
	 * returned to the connectivity service through mCallback and also picks the VM log directory.
	 */
	private long mConnectionId;
	private IFglRunService mService = null;
	/**
	 * Registered with the connectivity service in onServiceConnected, so that service can query
	 * which connection this VM serves.
	 */
	private IFglRunServiceCallback mCallback = new IFglRunServiceCallback.Stub() {

		@Override
		public long getConnectionId() throws RemoteException
		{
			return mConnectionId;
		}
	};
	
	private Notification mNotification;
	
	/**
	 * Broadcast action sent with IS_RUNNING true just before native main starts and with
	 * IS_RUNNING false after it returns.
	 */
	public static final String RECEIVER_NOTIFICATION = "RECEIVER_NOTIFICATION";
	public static final String IS_RUNNING = "IS_RUNNING";

	public static final String ENVIRONMENT = "ENVIRONMENT";
	public static final String PARAMETERS = "PARAMETERS";
	public static final String CONNECTION_ID = "CONNECTION_ID";
	public static final String APPLICATION_PATH = "APPLICATION_PATH";
	public static final String APPLICATION_NAME = "APPLICATION_NAME";

	public static final String STDOUT = "stdout.log";
	public static final String STDERR = "stderr.log";

	public static final String CHANNEL_ID = "GMA_FGLRUN_CHANNEL_1";

	/**
	 * Message codes handled by IncomingHandler; clients send them through the Messenger returned
	 * by onBind.
	 */
	public static final int ATTACH_DEBUGGER = 1;
	public static final int DETACH_DEBUGGER = 2;
	public static final int INTERRUPT_DEBUGGER = 3;

	public static final int START_FOREGROUND = 4;
	public static final int STOP_FOREGROUND = 5;
	public static final int STOP = 6;

	/**
	 * mService stays null until the bind made in onStartCommand completes, and becomes null again
	 * after a disconnect. A failed callback registration is only logged, and the VM keeps running.
	 */
	private ServiceConnection mConnectivityConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName componentName, final IBinder binder)
		{
			mService = IFglRunService.Stub.asInterface(binder);
			Log.d("[VM] Fglrun service attached to connectivity service");
			try
			{
				mService.registerCallback(mCallback);
			}
			catch(RemoteException e)
			{
				Log.e("[VM] Something went wrong wen trying to register FglRun service callback");
			}
			Log.d("[VM] Fglrun connected to connectivity service");
		}

		@Override
		public void onServiceDisconnected(final ComponentName componentName)
		{
			Log.v("public void onServiceDisconnected(className='", componentName, "')");
			mService = null;
			Log.d("[VM] Fglrun service detached to connectivity service");
			Log.d("[VM] Fglrun disconnected to connectivity service");
		}
	};

	public FglRun()
	{
	}

	static
	{
		// Loads the native library holding main and the debugger functions when the class is first
		// used; if the library is missing, class initialization fails.
		System.loadLibrary("com_torberex_gma_vm_FglRun");
	}

	/**
	 * IncomingHandler uses the no-argument Handler constructor, so its messages run on the looper
	 * of the thread that constructs the service.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	static class IncomingHandler extends Handler
	{
		@Override
		public void handleMessage(final Message msg)
		{
			Log.v("public void handleMessage(msg='", msg, "')");
			// START_FOREGROUND and STOP_FOREGROUND call through mInstance, so they rely on
			// onStartCommand having set it. START_FOREGROUND also expects the notification built
			// there.
			switch(msg.what)
			{
				case ATTACH_DEBUGGER:
					FglRun.attachDebugger();
					Boast.showText(FglRun.getContext(), R.string.debugger_attached, Toast.LENGTH_LONG);
					break;
				case DETACH_DEBUGGER:
					FglRun.detachDebugger();
					Boast.showText(FglRun.getContext(), R.string.debugger_detached, Toast.LENGTH_LONG);
					break;
				case INTERRUPT_DEBUGGER:
					FglRun.interruptDebugger();
					Boast.showText(FglRun.getContext(), R.string.debugger_interrupted, Toast.LENGTH_LONG);
					break;
				case START_FOREGROUND:
					mInstance.startForeground(NOTIFICATION_ID, mInstance.getNotification());
					break;
				case STOP_FOREGROUND:
					mInstance.stopForeground(true);
					break;
				// STOP ends the process at once without waiting for native main to return, so no
				// not-running broadcast is sent.
				case STOP:
					FglRun.mInstance = null;
					System.exit(0);
					break;
				default:
					super.handleMessage(msg);
			}

			// Sent after every message, unknown codes included, except STOP, which exits before
			// reaching this point.
			final Intent receiverIntent = new Intent("com.torberex.gma.vm.connection.DebugConnection.BROADCAST_RECEIVER_DEBUGGER");
			FglRun.getContext().sendBroadcast(receiverIntent);
		}
	}
	/**
	 * Id passed to startForeground for the notification built in onStartCommand.
	 */
	private static final int NOTIFICATION_ID = 2000;

	/**
	 * Returns the running service, or null before a successful start and after STOP.
	 */
	public static Context getContext()
	{
		return mInstance;
	}

	public Notification getNotification()
	{
		return mNotification;
	}

	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		Log.v("public int onStartCommand(intent='", intent, "', flags='", flags, "', startId='", startId, "')");
		Thread.currentThread().setName("FglRun (Service)");
		Log.w("onStartCommand ", intent != null ? intent : "(null), ", flags, ", ", startId);
		// A start while a VM already runs only shows a toast. If a different instance received the
		// start, that instance stops itself and the running one keeps going.
		if(mInstance != null)
		{
			Log.e("[VM] An embedded DVM connection already exists");
			Boast.showText(this, R.string.vm_already_running, Toast.LENGTH_LONG);
			if(mInstance != this)
			{
				this.stopSelf();
			}
			return START_NOT_STICKY;
		}

		// A null intent means the system restarted the service; with no application information
		// there is nothing to run.
		if(intent == null)
		{
			Log.i("Android tried to restart the forcefully exited process");
			this.stopSelf();
			return START_NOT_STICKY;
		}
		final String appPath = intent.getStringExtra(APPLICATION_PATH);
		final String appName = intent.getStringExtra(APPLICATION_NAME);
		this.mConnectionId = intent.getLongExtra(CONNECTION_ID, -1);
		// All three values are required. For example, an intent without CONNECTION_ID reads -1
		// here and falls to the error branch.
		if(appPath != null && appName != null && mConnectionId != -1)
		{
			// Set before the worker thread starts, so a second start arriving while the VM
			// launches is refused.
			mInstance = this;
			final List<String> parameters;
			// Absent PARAMETERS or ENVIRONMENT extras become empty lists before they are handed to
			// native main.
			if(intent.hasExtra(PARAMETERS))
			{
				parameters = intent.getStringArrayListExtra(PARAMETERS);
			}
			else
			{
				parameters = new ArrayList<String>();
			}
			final List<String> environment;
			if(intent.hasExtra(ENVIRONMENT))
			{
				environment = intent.getStringArrayListExtra(ENVIRONMENT);
			}
			else
			{
				environment = new ArrayList<String>();
			}
			final Intent ConnectivityServiceIntent = new Intent(this, ConnectivityService.class);
			ConnectivityServiceIntent.putExtra("TYPE", "FGLRUN");
			// Binding is asynchronous: the callback is registered later, in onServiceConnected,
			// which may run after native main has already started.
			Log.i("BINDING CONNECTIVITY SERVICE=", this.bindService(ConnectivityServiceIntent, mConnectivityConnection, BIND_IMPORTANT));
			// Built before the worker thread runs, so a later START_FOREGROUND message has a
			// notification to show.
			mNotification = ForegroundServiceNotificationHelper.getForegroundNotification(this, CHANNEL_ID, CHANNEL_NAME);


			// Start native main
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					// Get Paths
					final String fglDirPath = Path.getPrivateFglDirPath(FglRun.this);
					// VM logs go to a cache directory keyed by the connection id.
					final String vmLogsDirPath = Path.getPrivateAppVMLogsCachePath(FglRun.this, mConnectionId);
					Log.d("[VM] ========= STARTING VM =========");
					Log.d("[VM] FGL_DIR = ", fglDirPath);
					Log.d("[VM] VM_LOGS_CACHE_DIR = ", vmLogsDirPath);
					Log.d("[VM] APP_PATH = ", appPath);
					Log.d("[VM] APP_NAME = ", appName);
					for(final String parameter : parameters)
					{
						Log.d("[VM] PARAMETER = ", parameter);
					}
					for(final String env : environment)
					{
						Log.d("[VM] ENVIRONMENT = ", env);
					}
					Log.d("[VM] ===============================");

					final Intent intentNotifFglrunRunning = new Intent(RECEIVER_NOTIFICATION);
					intentNotifFglrunRunning.putExtra(IS_RUNNING, true);
					sendBroadcast(intentNotifFglrunRunning);

					// Blocks this worker thread for the whole run of the program; the returned int
					// is ignored.
					FglRun.main(fglDirPath, vmLogsDirPath, appPath, appName, parameters, environment);
					Log.i("FglRun execution finished. Exiting process");

					final Intent intentNotifFglrunStopped = new Intent(RECEIVER_NOTIFICATION);
					intentNotifFglrunStopped.putExtra(IS_RUNNING, false);
					sendBroadcast(intentNotifFglrunStopped);

					FglRun.mInstance = null;
					// Ends the entire process rather than only stopping the service.
					System.exit(0);
				}
			}, "FglRun.main").start();
		}
		else
		{
			Log.e("[VM] Unable to start fglrun without complete application information: appName = '", appName, "' appPath = '", appPath, "'");
			Boast.showText(this, R.string.incomplete_application_information, Toast.LENGTH_LONG);
			this.stopSelf();
			return START_NOT_STICKY;
		}
	  // Every path returns START_NOT_STICKY, so after the process is killed the system recreates
	  // the service only if start intents are still pending.
	  return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		Log.v("public IBinder onBind(intent='", intent, "')");
		Log.w("onBind ", intent == null ? "(null)" : intent);
		Log.d("[VM] FglRun service bound");
		// Every binding gets the same Messenger, so messages from all clients reach the single
		// IncomingHandler.
		return mMessenger.getBinder();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		Log.w("onConfigurationChanged ", newConfig != null ? newConfig : "(null)");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate()
	{
		Log.v("public void onCreate()");
		Log.w("onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		Log.v("public void onDestroy()");
		Log.w("onDestroy");
		super.onDestroy();
		FglRun.mInstance = null;
		// Destroying the service also ends the process, which stops a native main still running on
		// its worker thread.
		System.exit(0);
	}

	@Override
	public void onLowMemory()
	{
		Log.v("public void onLowMemory()");
		Log.w("onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onRebind(final Intent intent)
	{
		Log.v("public void onRebind(intent='", intent, "')");
		Log.w("onRebind ", intent != null ? intent : "(null)");
		super.onRebind(intent);
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent)
	{
		Log.v("public void onTaskRemoved(rootIntent='", rootIntent, "')");
		Log.w("onTaskRemoved ", rootIntent != null ? rootIntent : "(null)");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(final int level)
	{
		Log.v("public void onTrimMemory(level='", level, "')");
		Log.w("onTrimMemory ", level);
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(final Intent intent)
	{
		Log.v("public boolean onUnbind(intent='", intent, "')");
		Log.w("onUnbind ", intent != null ? intent : "(null)");
		// Asks to stop when a client unbinds. The service is destroyed once no client remains
		// bound, and onDestroy then ends the process.
		this.stopSelf();
		return super.onUnbind(intent);
	}

}
