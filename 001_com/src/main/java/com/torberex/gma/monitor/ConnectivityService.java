/*
 * Runs as a single started service that owns the embedded and remote program servers, a resources
 * disk cache and two lists of DVM connections, one for starting and one for active. onStartCommand
 * builds these once, guarded by the static instance, and then parseStartupParameters turns the
 * startup Bundle into preference changes plus one of these: an HTTP connection, an application
 * launch, the deployed autostart application or the monitor screen. Connections report back
 * through onStartingDvmConnection, onNewDvmConnection and onDvmConnectionClosed, which move them
 * between the lists and post UI work to the main handler. Binding with TYPE FGLRUN registers
 * callbacks whose death is reported per connection id, while other binds get a LocalBinder. A
 * process-wide uncaught exception handler shows a popup, closes connections and exits.
 */
package com.torberex.gma.monitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.torberex.gma.client.GeneroNativeActivity;
import com.torberex.gma.client.GeneroURActivity;
import com.torberex.gma.client.UncaughtExceptionPopupActivity;
import com.torberex.gma.client.cache.FglResourcesCacheManager;
import com.torberex.gma.client.cache.ResourcesDiskCache;
import com.torberex.gma.client.ur.URRuntimeConnectionType;
import com.torberex.gma.core.IFglRunService;
import com.torberex.gma.core.IFglRunServiceCallback;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.R;
import com.torberex.gma.core.android.Log;
import com.torberex.gma.core.helpers.FileHelper;
import com.torberex.gma.core.helpers.NotificationsHelper;
import com.torberex.gma.monitor.debug.DebugService;
import com.torberex.gma.vm.FileTransfer;
import com.torberex.gma.vm.android.FglLogPopupActivity;
import com.torberex.gma.vm.android.FglRunCallbackListWithDiedCallback;
import com.torberex.gma.vm.android.IFglRunCallbackDied;
import com.torberex.gma.vm.connection.AbstractDvmConnection;
import com.torberex.gma.vm.connection.EmbeddedDvmConnection;
import com.torberex.gma.vm.connection.HttpDvmConnection;
import com.torberex.gma.vm.connection.StreamDvmConnection;
import com.torberex.gma.vm.server.EmbeddedFglServer;
import com.torberex.gma.vm.server.RemoteFglServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ConnectivityService extends Service
{
	/**
	 * Keys read by parseStartupParameters from the Bundle stored under STARTUP_PARAMETERS;
	 * PORT_PARAM is read from the intent extras directly, and every Bundle key starting with
	 * ENV_PREFIX_PARAM becomes an environment variable.
	 */
	public static final String LOCALE_PARAM = "LOCALE";
	public static final String IS_QA_PARAM = "IS_QA";
	public static final String IS_UR_PARAM = "IS_UR";
	public static final String UR_URL_PARAM = "UR_URL";
	public static final String PATH_PARAM = "PATH";
	public static final String TIMEOUT_PARAM = "TIMEOUT";
	public static final String PORT_PARAM = "PORT";
	public static final String ENV_PREFIX_PARAM = "ENV_";
	public static final String PARAMETERS_PARAM = "PARAMETERS";
	public static final String CONNECTION_TYPE_PARAM = "CONNECTION_TYPE_PARAM";
	public static final String MESSAGE_PARAM = "MESSAGE";
	public static final String DEBUG_SERVICE_PARAM = "DEBUG_SERVICE";
	public static final String STARTUP_PARAMETERS = "STARTUP_PARAMETERS";
	public static final String URL_PARAM = "URL";

	/**
	 * Set by the first onStartCommand and cleared in onDestroy; while it is non-null, later start
	 * commands are ignored and onBind does not restart the service.
	 */
	private static ConnectivityService mInstance;

	/**
	 * Connections that have called onStartingDvmConnection but not yet onNewDvmConnection; guarded
	 * by its own monitor.
	 */
	private final ArrayList<AbstractDvmConnection> mStartingDvmConnections = new ArrayList<>();
	/**
	 * Active connections, searched by id and closed by closeDvmConnections; every access here
	 * synchronizes on the list itself.
	 */
	private final ArrayList<AbstractDvmConnection> mDvmConnections = new ArrayList<>();
	private EmbeddedFglServer mEmbeddedFglServer = null;
	private RemoteFglServer mRemoteFglServer = null;
	/**
	 * Bound to the looper of the thread that constructs the service, and used to run activity
	 * launches and stopSelf after connection events.
	 */
	private Handler mHandler = new Handler();
	private FglResourcesCacheManager mFGLResourcesCacheManager;
	/**
	 * When true, the monitor is still shown after a launch requested by the startup parameters,
	 * and restoreDefaultUncaughtExceptionHandler has been called by parseStartupParameters.
	 */
	private boolean mQAEnabled = false;
	private IBinder mBinder = new LocalBinder();
	/**
	 * Handler that was installed before the constructor replaced it, kept so
	 * restoreDefaultUncaughtExceptionHandler can put it back.
	 */
	private final Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

	/**
	 * Called when a registered fglrun callback's process dies; the cookie is the Bundle built in
	 * registerCallback, so the connection id travels with the callback.
	 */
	private final IFglRunCallbackDied mRemoteCallbackDiedCallback = new IFglRunCallbackDied<IFglRunServiceCallback>()
	{
		@Override
		public void remoteCallbackDied(IFglRunServiceCallback fglRunCallback, Object cookie)
		{
			Log.v("public void remoteCallbackDied(fglRunCallback='", fglRunCallback, "', cookie='", cookie, "')");
			long connectionId;
			// A cookie that is not a Bundle yields -1, which only logs an error and skips the
			// notifications below.
			if(cookie instanceof Bundle)
			{
				connectionId = ((Bundle)cookie).getLong("CONNECTION_ID");
			}
			else
			{
				connectionId = -1;
			}

			if(connectionId == -1)
			{
				Log.e("[MONITOR] FglRun process died but connection id is -1. Something went wrong with the IPC");
			}
			else
			{
				// Shows stderr output of the dead process before telling receivers and the
				// embedded server that the connection is gone.
				showVMLogsIfNecessary(connectionId);

				// Notify the receivers that the application is no longer running
				Intent intent = new Intent("RECEIVER_NOTIFICATION");
				intent.putExtra("IS_RUNNING", false);
				sendBroadcast(intent);

				// Notify the embedded fgl server
				if(mEmbeddedFglServer != null)
				{
					mEmbeddedFglServer.processKilled(connectionId);
				}
			}
		}
	};

	/**
	 * Callback list that reports a registered callback's death to mRemoteCallbackDiedCallback
	 * together with its cookie.
	 */
	private final FglRunCallbackListWithDiedCallback<IFglRunServiceCallback> mDiedableCallbacks;

	public void restoreDefaultUncaughtExceptionHandler()
	{
		Log.v("public void restoreDefaultUncaughtExceptionHandler()");
		Thread.setDefaultUncaughtExceptionHandler(mDefaultUncaughtExceptionHandler);
	}

	/**
	 * Replaces the default uncaught exception handler for the whole process as soon as the service
	 * object exists, keeping the previous one for later restoration.
	 */
	public ConnectivityService()
	{
		Log.v("public ConnectivityService()");
		mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
		mDiedableCallbacks = new FglRunCallbackListWithDiedCallback<>(mRemoteCallbackDiedCallback);
	}

	public static ConnectivityService getInstance()
	{
		return mInstance;
	}

	public FglResourcesCacheManager getFglResourcesCacheManager()
	{
		return mFGLResourcesCacheManager;
	}

	/**
	 * Initializes the service once: embedded server, remote server unless autostart is deployed,
	 * cache manager, then the startup parameters. Any server socket failure stops the service and
	 * skips the rest.
	 */
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.v("public int onStartCommand(intent='", intent, "', flags='", flags, "', startId='", startId, "')");
		Log.w("onStartCommand ", intent != null ? intent : "(null), ", flags, ", ", startId);
		// A second start while an instance is live does nothing, so its startup parameters are
		// dropped.
		if(mInstance != null)
		{
			Log.e("[MONITOR] Tried to start another connectivity service. Another one is already running");
			return START_NOT_STICKY;
		}

		Log.d("[MONITOR] Starting connectivity service");
		mInstance = this;

		try
		{
			mEmbeddedFglServer = new EmbeddedFglServer(this);
		}
		catch(IOException e)
		{
			Log.e("[MONITOR] Unable to initialize the local server socket", e);
			stopSelf();
			return START_NOT_STICKY;
		}

		try
		{
			if(!isAutoStart())
			{
				// Listening port for the remote server defaults to 6400 when the intent is null or
				// has no PORT extra.
				int port = intent != null ? intent.getIntExtra(PORT_PARAM, 6400) : 6400;
				startRemoteFglServer(port);
			}
		}
		catch(IOException e)
		{
			Log.e("[MONITOR] Unable to start the server socket", e);
			stopSelf();
			return START_NOT_STICKY;
		}

		Log.d("[CACHE] Created FGL cache manager");
		File cacheDir = new File(Path.getPrivateFglResourcesCachePath(this));
		ResourcesDiskCache.ResourcesCacheParams resourceCacheParams = new ResourcesDiskCache.ResourcesCacheParams(cacheDir);
		ResourcesDiskCache resourcesDiskCache = new ResourcesDiskCache(resourceCacheParams);
		mFGLResourcesCacheManager = new FglResourcesCacheManager(resourcesDiskCache);

		// A missing intent or STARTUP_PARAMETERS extra is treated as an empty Bundle, so the
		// parsing below still runs: preference defaults, autostart or the monitor screen.
		Bundle startupParameters = intent != null ? intent.getBundleExtra(STARTUP_PARAMETERS) : null;
		if(startupParameters == null)
		{
			startupParameters = Bundle.EMPTY;
		}
		parseStartupParameters(startupParameters);

		return START_NOT_STICKY;
	}

	/**
	 * Applies startup parameters in order: debug service, message, locale, preference updates,
	 * then at most one launch (URL wins over PATH), then autostart or the monitor. showMonitor
	 * stays true unless a launch is requested while QA is off.
	 */
	public void parseStartupParameters(Bundle params)
	{
		Log.v("public void parseStartupParameters(params='", params, "')");

		boolean showMonitor = true;

		// Start a debug service
		String debugServiceParam = params.getString(DEBUG_SERVICE_PARAM);
		// Only the exact value "enable" starts the debug service, and only if none is running yet.
		boolean startDebugService = debugServiceParam != null ? debugServiceParam.equals("enable") : false;
		if(DebugService.getInstance() == null)
		{
			if(startDebugService)
			{
				Intent debugServiceIntent = new Intent(this, DebugService.class);
				startService(debugServiceIntent);
			}
		}

		// Message
		if(params.containsKey(MESSAGE_PARAM))
		{
			String message = params.getString(MESSAGE_PARAM);
			Log.d(message);
		}

		// Locale
		if(params.containsKey(LOCALE_PARAM))
		{
			String locale = params.getString(LOCALE_PARAM);
			if(locale != null)
			{
				final Resources res = getResources();
				final Configuration conf = res.getConfiguration();
				final DisplayMetrics dm = res.getDisplayMetrics();
				// A value such as "fr_FR" gives language fr and country FR; "fr" gives the
				// language alone; parts after the second are ignored.
				final String[] loc = locale.split("_");
				conf.setLocale(loc.length > 1 ? new Locale(loc[0], loc[1]) : new Locale(loc[0]));
				res.updateConfiguration(conf, dm);
			}
		}

		// Get the default shared preferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sharedPref.edit();

		// Set the deployed ur connection type, if any
		URRuntimeConnectionType urRuntimeConnectionType = getDeployURRuntimeConnectionType();
		// A deployed UR connection type forces the UR switch on and stores that type, applied
		// before any QA clearing below.
		if(urRuntimeConnectionType != null)
		{
			edit.putBoolean("settings_frontends_toggle_ur_switch", true);
			edit.putString("settings_ur_runtime_connection_type_list", urRuntimeConnectionType.name());
			edit.apply();
		}

		// If the QA parameter is given, clear the preferences
		if(params.containsKey(IS_QA_PARAM))
		{
			String isQA = params.getString(IS_QA_PARAM);
			if(isQA != null && isQA.equals("enable"))
			{
				setQAEnabled(true);
				// Restore the default uncaught exception handler
				restoreDefaultUncaughtExceptionHandler();
			}
			Log.d("[MONITOR] Has qa is enabled, clear shared preferences");
			edit.clear();
			edit.apply();
		}

		// Is universal rendering
		if(params.containsKey(IS_UR_PARAM))
		{
			// Boolean.valueOf gives true only for "true" in any case; any other value, or null,
			// turns the UR switch off.
			edit.putBoolean("settings_frontends_toggle_ur_switch", Boolean.valueOf(params.getString(IS_UR_PARAM)));
			edit.apply();
		}

		// Universal rendering URL
		if(params.containsKey(UR_URL_PARAM))
		{
			String urUrl = params.getString(UR_URL_PARAM);

			// Automatically select the external mode
			edit.putString("settings_ur_runtime_connection_type_list", URRuntimeConnectionType.HTTP.name());

			edit.putString("settings_ur_external_http_server_url", urUrl);
			edit.apply();
		}

		// Connect to program server
		String url = params.getString(URL_PARAM);
		if(url != null)
		{
			URL startURL;
			try
			{
				startURL = new URL(url);
				// Builds and starts an HTTP connection to the given URL; when it closes after
				// raising exceptions, a notification is produced for it.
				new HttpDvmConnection.Builder(this, startURL).setOnConnectionStateChanged(new AbstractDvmConnection.OnConnectionStateChanged()
				{
					@Override
					public void onConnectionClosed(AbstractDvmConnection abstractDvmConnection)
					{
						Log.v("public void onConnectionClosed(abstractDvmConnection='", abstractDvmConnection, "')");
						if(abstractDvmConnection.raisedExceptions())
						{
							NotificationsHelper.onException((HttpDvmConnection)abstractDvmConnection);
						}
					}
				}).start();
				// Only show the monitor if qa is active
				showMonitor = mQAEnabled;
			}
			catch(MalformedURLException e)
			{
				// A malformed URL is logged and leaves showMonitor true, so the monitor opens
				// instead.
				Log.e(e);
			}
		}
		else
		{
			final String path = params.getString(PATH_PARAM);
			if(path != null)
			{
				ArrayList<String> arguments = null;
				String applicationArguments = params.getString(PARAMETERS_PARAM);

				if(applicationArguments != null)
				{
					// Arguments are split on runs of whitespace after trimming, so "  a   b "
					// becomes [a, b].
					arguments = new ArrayList<>(Arrays.asList(applicationArguments.trim().split("\\s+")));
				}

				// Gets environment variables
				HashMap<String, String> envVariables = null;
				for(String param : params.keySet())
				{
					if(param.startsWith(ENV_PREFIX_PARAM))
					{
						if(envVariables == null)
						{
							envVariables = new HashMap<>();
						}
						// The four-character "ENV_" prefix is stripped, so a key ENV_FOO sets
						// variable FOO to that key's string value; the map stays null when no such
						// key exists.
						envVariables.put(param.substring(4), params.getString(param));
					}
				}

				AbstractDvmConnection.Type connectionType = AbstractDvmConnection.Type.EMBEDDED;
				String connectionTypeString = params.getString(CONNECTION_TYPE_PARAM);
				if(connectionTypeString != null)
				{
					// Without a connection type the launch is EMBEDDED; a given value must match
					// an AbstractDvmConnection.Type constant name.
					connectionType = AbstractDvmConnection.Type.valueOf(connectionTypeString);
				}
				startApplication(connectionType, path, arguments, envVariables);
				// Only show the monitor if qa is active
				showMonitor = mQAEnabled;
			}
		}

		// if preference not already set, set the default one now
		if(!sharedPref.contains("settings_ur_runtime_connection_type_list"))
		{
			edit.putString("settings_ur_runtime_connection_type_list", URRuntimeConnectionType.DEFAULT.name());
			edit.apply();
		}

		if(isAutoStart())
		{
			// In autostart mode the deployed application, a path relative to the private apps
			// folder, is always launched embedded and the monitor is never shown.
			String autostartPath = Path.getPrivateAppsPath(this) + File.separatorChar + getDeployAutostartApplicationPath();
			startApplication(AbstractDvmConnection.Type.EMBEDDED, autostartPath, null, null);
		}
		else
		{
			if(showMonitor)
			{
				Intent homeIntent = new Intent(this, MonitorActivity.class);
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
			}
		}
	}

	public void startRemoteFglServer() throws IOException
	{
		Log.v("public void startRemoteFglServer()");
		mRemoteFglServer = new RemoteFglServer(this);
	}

	public void startRemoteFglServer(int port) throws IOException
	{
		Log.v("public void startRemoteFglServer(port='", port, "')");
		mRemoteFglServer = new RemoteFglServer(this, port);
	}

	/**
	 * Autostart is on whenever the deployed autostart path resource is non-empty.
	 */
	public boolean isAutoStart()
	{
		return !getDeployAutostartApplicationPath().isEmpty();
	}

	private String getDeployAutostartApplicationPath()
	{
		return getResources().getString(R.string.deploy_autostart_application_path);
	}

	/**
	 * Resource value is upper-cased with Locale.US before lookup, so "http" maps to HTTP; an empty
	 * value or an unknown name yields null.
	 */
	private URRuntimeConnectionType getDeployURRuntimeConnectionType()
	{
		String deployURRuntimeConnectionType = getResources().getString(R.string.deploy_ur_runtime_connection_type);
		if(!deployURRuntimeConnectionType.isEmpty())
		{
			URRuntimeConnectionType urRuntimeConnectionType;
			try
			{
				urRuntimeConnectionType = URRuntimeConnectionType.valueOf(deployURRuntimeConnectionType.toUpperCase(Locale.US));
			}
			catch(IllegalArgumentException e)
			{
				urRuntimeConnectionType = null;
			}
			return urRuntimeConnectionType;
		}
		return null;
	}

	/**
	 * Sends REMOTE launches to the remote server and every other type to the embedded server,
	 * returning the server's connection id, or -1 when the file is missing, not a valid executable
	 * or unreadable.
	 */
	public long startApplication(AbstractDvmConnection.Type connectionType, String executablePath, ArrayList<String> arguments, Map<String, String> env)
	{
		Log.v("public long startApplication(executablePath='", executablePath, "', parameters='", arguments, "', environmentVariables='", env, "')");
		try
		{
			if(connectionType == AbstractDvmConnection.Type.REMOTE)
			{
				Log.d("[MONITOR] Starting application with the embedded VM as REMOTE");
				return mRemoteFglServer.startApplication(executablePath, arguments, env);
			}

			Log.d("[MONITOR] Starting application with the embedded VM as EMBEDDED");
			return mEmbeddedFglServer.startApplication(executablePath, arguments, env);
		}
		catch(FileNotFoundException e)
		{
			Log.e("[MONITOR] Application not found: ", new File(executablePath).getPath(), e);
			return -1;
		}
		catch(IllegalArgumentException e)
		{
			Log.e("[MONITOR] File '", new File(executablePath).getPath(), "' isn't a valid Genero executable", e);
			return -1;
		}
		catch(IOException e)
		{
			Log.e("[MONITOR] Unable to read the XCF file: ", new File(executablePath).getPath(), e);
			return -1;
		}
	}

	/**
	 * Binder handed to fglrun processes so they can register a callback per connection.
	 */
	public final IFglRunService.Stub mFglrunBinder = new IFglRunService.Stub()
	{
		@Override
		public void registerCallback(IFglRunServiceCallback fglRunCallback) throws RemoteException
		{
			Log.v("public void registerCallback(callback='", fglRunCallback, "')");
			// Save the connection id for the callback
			Bundle bundle = new Bundle();
			// The callback's connection id is saved as the cookie so mRemoteCallbackDiedCallback
			// can identify the connection after its process is gone.
			bundle.putLong("CONNECTION_ID", fglRunCallback.getConnectionId());
			mDiedableCallbacks.register(fglRunCallback, bundle);
		}

		@Override
		public void unregisterCallback(IFglRunServiceCallback fglRunCallback)
		{
			Log.v("public void unregisterCallback(callback='", fglRunCallback, "')");
			mDiedableCallbacks.unregister(fglRunCallback);
		}
	};

	@Override
	public final IBinder onBind(Intent intent)
	{
		Log.v("public IBinder onBind(intent='", intent, "')");
		Log.i("onBind ", intent != null ? intent : "(null)");

		if(intent != null && intent.hasExtra("TYPE"))
		{
			if(intent.getStringExtra("TYPE").equals("FGLRUN"))
			{
				return mFglrunBinder;
			}
		}

		if(mInstance == null)
		{
			startService(intent);
		}
		return mBinder;
	}

	/**
	 * Closes connections before stopping the servers and cache, then clears the static instance so
	 * a later start can initialize again.
	 */
	@Override
	public final void onDestroy()
	{
		Log.v("public void onDestroy()");
		Log.i("Stops the connectivity service");
		closeDvmConnections();
		if(mEmbeddedFglServer != null)
		{
			mEmbeddedFglServer.stop();
		}
		if(mRemoteFglServer != null)
		{
			mRemoteFglServer.stop();
		}
		if(mFGLResourcesCacheManager != null)
		{
			mFGLResourcesCacheManager.close();
		}
		mInstance = null;
		super.onDestroy();
	}

	public void closeDvmConnections()
	{
		Log.v("public void closeDvmConnections()");
		closeDvmConnections(null);
	}

	/**
	 * Closes active connections whose class matches clazz, or all of them when clazz is null. It
	 * iterates a copy so the loop is unaffected if the list changes while connections close; the
	 * monitor is reentrant for the same thread.
	 */
	public void closeDvmConnections(Class clazz)
	{
		Log.v("public void closeDvmConnections()");
		synchronized(mDvmConnections)
		{
			for(AbstractDvmConnection dvmConnection : new ArrayList<>(mDvmConnections))
			{
				if(clazz == null || clazz.isInstance(dvmConnection))
				{
					dvmConnection.close();
				}
			}
		}
	}

	/**
	 * First step of a connection's lifecycle; it stays in the starting list until
	 * onNewDvmConnection moves it.
	 */
	public void onStartingDvmConnection(final AbstractDvmConnection dvmConnection)
	{
		Log.v("public void onStartingDvmConnection(dvmConnection='", dvmConnection, "')");
		Log.d("[MONITOR] On starting dvm connection ", dvmConnection.getClass().getSimpleName());
		synchronized(mStartingDvmConnections)
		{
			mStartingDvmConnections.add(dvmConnection);
		}
	}

	/**
	 * Moves a connection from starting to active, adding before removing so a lookup never misses
	 * it, then prunes cache folders and posts the activity launch.
	 */
	public void onNewDvmConnection(final AbstractDvmConnection dvmConnection)
	{
		Log.v("public void onNewDvmConnection(dvmConnection='", dvmConnection, "')");
		Log.d("[MONITOR] On new dvm connection ", dvmConnection.getClass().getSimpleName());

		synchronized(mDvmConnections)
		{
			mDvmConnections.add(dvmConnection);
		}

		synchronized(mStartingDvmConnections)
		{
			mStartingDvmConnections.remove(dvmConnection);
		}

		// Remove the invalid connection cache folders
		String[] list = new File(Path.getPrivateCacheConnectionsPath(this)).list();
		// Folders are named by connection id: with folders 3, 7 and tmp and only connection 7
		// active, folder 3 is deleted and tmp is skipped as non-numeric.
		for(String filename : list)
		{
			try
			{
				long connectionId = Long.parseLong(filename);
				if(getDvmConnection(connectionId) == null)
				{
					Path.deleteApplicationCacheFolders(this, connectionId);
				}
			}
			catch(NumberFormatException e)
			{
			}
		}

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// In autostart mode the embedded server stops accepting once the first connection
				// is active.
				if(isAutoStart())
				{
					//Stop fglserver socket when deployed application
					if(mEmbeddedFglServer != null)
					{
						mEmbeddedFglServer.stop();
						mEmbeddedFglServer = null;
					}
				}

				Class<?> mclass;
				// UNIVERSAL rendering opens the UR activity; every other type opens the native
				// activity.
				switch(dvmConnection.getRendering().getType())
				{
					case UNIVERSAL:
						// Decide which class to use to display the view: native or ur
						mclass = GeneroURActivity.class;
						break;
					default:
						mclass = GeneroNativeActivity.class;
						break;
				}

				// Intent to start the rendering activity
				Intent intent;
				Context context;
				// Child connections open their activity from the parent's activity; top-level ones
				// start from the service, which needs FLAG_ACTIVITY_NEW_TASK.
				if(dvmConnection.getParentDvmConnection() != null)
				{
					context = dvmConnection.getParentDvmConnection().getActivity();
					intent = new Intent(context, mclass);
				}
				else
				{
					context = ConnectivityService.this;
					intent = new Intent(context, mclass);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra("dvmConnectionId", dvmConnection.getId());

				// Start the activity
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Releases waiting file transfers, removes the connection from the active list and, in
	 * autostart mode, stops the service when an embedded connection closes.
	 */
	public void onDvmConnectionClosed(final AbstractDvmConnection dvmConnection)
	{
		Log.v("public void onClosed(dvmConnection='", dvmConnection, "')");
		Log.d("[MONITOR] On dvm connection closed ", dvmConnection.getClass().getSimpleName());

		if(mFGLResourcesCacheManager != null && dvmConnection instanceof StreamDvmConnection)
		{
			StreamDvmConnection streamDvmConnection = (StreamDvmConnection)dvmConnection;

			// Notify any FileTransfer still waiting for resources on this DvmConnection
			SparseArray<FileTransfer> fileTransfers = streamDvmConnection.getFileTransfers();
			// Only transfers still NOT_AVAILABLE get their end listener notified and are
			// discarded; completed ones are left in place.
			for(int index = fileTransfers.size() - 1; index >= 0; index--)
			{
				final FileTransfer fileTransfer = fileTransfers.get(fileTransfers.keyAt(index));
				if(fileTransfer != null && fileTransfer.getStatus() == FileTransfer.Status.NOT_AVAILABLE)
				{
					fileTransfer.notifyTransferEndedListener();
					streamDvmConnection.discardFileTransfer(fileTransfer.getId());
				}
			}
		}

		synchronized(mDvmConnections)
		{
			mDvmConnections.remove(dvmConnection);
		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(isAutoStart())
				{
					if(dvmConnection instanceof EmbeddedDvmConnection)
					{
						Log.d("[MONITOR] Deployed app disconnected, closing");
						stopSelf();
					}
				}
			}
		});
	}

	/**
	 * Linear search by id over connections not yet active; null when absent.
	 */
	public AbstractDvmConnection getStartingDvmConnection(long id)
	{
		synchronized(mStartingDvmConnections)
		{
			for(AbstractDvmConnection dvmConnection : mStartingDvmConnections)
			{
				if(dvmConnection.getId() == id)
				{
					return dvmConnection;
				}
			}
			return null;
		}
	}

	/**
	 * Linear search by id over active connections; null when absent.
	 */
	public AbstractDvmConnection getDvmConnection(long id)
	{
		synchronized(mDvmConnections)
		{
			for(AbstractDvmConnection dvmConnection : mDvmConnections)
			{
				if(dvmConnection.getId() == id)
				{
					return dvmConnection;
				}
			}
			return null;
		}
	}

	public int getConnectionCount()
	{
		synchronized(mDvmConnections)
		{
			return mDvmConnections.size();
		}
	}

	public RemoteFglServer getRemoteFglServer()
	{
		return mRemoteFglServer;
	}

	/**
	 * Returns the live list, not a copy; the lock is only held during the return, so callers
	 * iterating it should synchronize on it as this class does.
	 */
	public List<AbstractDvmConnection> getDvmConnections()
	{
		synchronized(mDvmConnections)
		{
			return mDvmConnections;
		}
	}

	public Handler getHandler()
	{
		return mHandler;
	}

	public void setQAEnabled(boolean qaEnabled)
	{
		Log.v("public void setQAEnabled(qaEnabled='", qaEnabled, "')");
		mQAEnabled = qaEnabled;
	}

	public boolean isQAEnabled()
	{
		return mQAEnabled;
	}

	/**
	 * Opens a popup with stderr.log for the connection only when the file exists, is non-empty and
	 * contains no "WARNING".
	 */
	public void showVMLogsIfNecessary(long connectionId)
	{
		Log.v("public void showVMLogsIfNecessary(id='", connectionId, "')");
		String appVMLogsCachePath = Path.getPrivateAppVMLogsCachePath(this, connectionId);
		File logFile = new File(appVMLogsCachePath, "stderr.log");
		String fileContent = FileHelper.readFile(logFile);
		if(logFile.exists() && !fileContent.contains("WARNING") && logFile.length() != 0)
		{
			Intent intent = new Intent(this, FglLogPopupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("STDERR_MESSAGE", fileContent);
			startActivity(intent);
		}
	}

	/**
	 * Gives clients in the same process direct access to this service instance.
	 */
	public class LocalBinder extends Binder
	{
		public ConnectivityService getService()
		{
			return ConnectivityService.this;
		}
	}

	/**
	 * Process-wide handler installed by the constructor; it reports the error on the main thread
	 * and then ends the process.
	 */
	private static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
	{
		private static final Object mLock = new Object();

		@Override
		public void uncaughtException(Thread thread, final Throwable ex)
		{
			Log.v("public void uncaughtException(thread='", thread, "', ex='", ex, "')");
			ex.printStackTrace();

			// The report is always built on the main thread, posting there when the crash happened
			// on another thread.
			if(Looper.getMainLooper().getThread() == Thread.currentThread())
			{
				treatUncaughtException(ex);
			}
			else
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						treatUncaughtException(ex);
					}
				});
			}
		}

		/**
		 * Builds a report from the exception, its cause and stack frames, logs it, shows the popup
		 * with the pid and debug-service state, closes connections and exits with status 2.
		 */
		private void treatUncaughtException(Throwable ex)
		{
			Log.v("private void treatUncaughtException(ex='", ex, "')");
			StringBuilder builder = new StringBuilder();
			builder.append(ex.toString()).append("\n\n");
			builder.append("Cause: ").append(ex.getCause()).append("\n");
			for(int i = 0; i < ex.getStackTrace().length; ++i)
			{
				builder.append("\n").append(ex.getStackTrace()[i].toString());
			}

			Log.e("[MONITOR] ################ ERROR START ################");
			Log.e(builder.toString());
			Log.e("[MONITOR] ################ ERROR END ################");

			final ConnectivityService connectivityService = ConnectivityService.getInstance();
			// Without a live service instance no popup is shown and the process still exits.
			if(connectivityService != null)
			{
				connectivityService.startActivity(new Intent(connectivityService, UncaughtExceptionPopupActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(UncaughtExceptionPopupActivity.ERROR, builder.toString())
						.putExtra(UncaughtExceptionPopupActivity.PROCESS_ID, android.os.Process.myPid())
						.putExtra(UncaughtExceptionPopupActivity.DEBUG_SERVICE_ENABLED, DebugService.isRunning()));
				connectivityService.closeDvmConnections();
			}
			System.exit(2);
		}
	}

	/**
	 * This and the following lifecycle overrides only log and defer to the base class.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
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
	public void onLowMemory()
	{
		Log.v("public void onLowMemory()");
		Log.w("onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent)
	{
		Log.v("public void onRebind(intent='", intent, "')");
		Log.w("onRebind ", intent != null ? intent : "(null)");
		super.onRebind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		Log.v("public void onTaskRemoved(rootIntent='", rootIntent, "')");
		Log.w("onTaskRemoved ", rootIntent != null ? rootIntent : "(null)");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level)
	{
		Log.v("public void onTrimMemory(level='", level, "')");
		Log.w("onTrimMemory ", level);
		super.onTrimMemory(level);
	}

	/**
	 * Returns the base result, so onRebind is not requested for later binds.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.v("public boolean onUnbind(intent='", intent, "')");
		Log.w("onUnbind ", intent != null ? intent : "(null)");
		return super.onUnbind(intent);
	}
}
