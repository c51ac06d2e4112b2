package com.torberex.gas.uaproxy;

import com.torberex.gas.common.FileUtils;
import com.torberex.gas.common.ReflectionUtils;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.ContextProvider;
import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.autologout.IVetoableAutoLogout;
import com.torberex.gas.uaproxy.autologout.VetoableAutoLogoutProcess;
import com.torberex.gas.uaproxy.handler.INewTaskListener;
import com.torberex.gas.uaproxy.request.RequestType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * One UA session: owns the VM processes keyed by app id, a private directory named after the
 * session id, and the auto-logout and user-agent timeout state. Subclasses supply the task
 * creation and the private output streams.
 */
public abstract class UASession implements ContextProvider {
	protected final String id;

	// number of created VMPRocess
	private AtomicInteger appCount;

	protected Configuration config;

	/** external url of the request --> http://<server>/<servlet_path>/ua/i */
	protected final String urlPrefix;

	/** external url of the request --> http://<server>/<servlet_path>/ua/r/host/id?fglserver=&Arg=... */
	protected final String startupUrl;

	protected final ConcurrentHashMap<Integer, UAProcess> vmProcesses;

	protected final Logger sessionLogger;

	protected String frontEndId1 = null;
	protected String frontEndId2 = null;
	protected String[] args = new String[0];

	private HttpSession httpSession = null;
	private long lastRequestTimestamp;
	private long autoLogoutTimeout = 0;
	private boolean autoLogoutExpired;

	/**
	 * Constructor.
	 * 
	 * @param conf
	 * @param urlPrefix
	 * @param startupUrl
	 * @param urlParameters
	 * @throws UAException
	 */
	public UASession(Configuration conf, String urlPrefix, String startupUrl, Map<String, String[]> urlParameters)
			throws UAException {
		this.config = conf;
		this.urlPrefix = urlPrefix;
		this.startupUrl = startupUrl;

		this.vmProcesses = new ConcurrentHashMap<Integer, UAProcess>();

		// The id is a random UUID with its dashes removed, so 32 hex characters. It is the private
		// directory name, a URL segment, the logger suffix and the HttpSession attribute key.
		id = UUID.randomUUID().toString().replace("-", "");
		this.sessionLogger = Logger.getLogger("uaproxy-" + id);
		sessionLogger.setConfiguration(conf);
		this.context = "SID=" + id;

		this.appCount = new AtomicInteger(0);

		lastRequestTimestamp = System.currentTimeMillis();
		autoLogoutTimeout = conf.getAutoLogoutTimeout();
		// A negative timeout is clamped to 0, which disables auto-logout in notifyActivity. The
		// value is read in seconds, so 300 becomes 300000 ms.
		if (autoLogoutTimeout < 0) {
			autoLogoutTimeout = 0;
		}
		autoLogoutTimeout *= 1000; // convert into milliseconds
		this.autoLogoutExpired = false;

		// Read the front-end ids and the 'Arg' parameters from the URL
		Set<String> parameterNames = urlParameters.keySet();
		// frontEndId1 and frontEndId2 are taken only when the parameter has exactly one value;
		// otherwise they stay null. All values of Arg are kept, in order.
		for (String parameterName : parameterNames) {
			if (parameterName.equals("frontEndId1")) {
				String[] value = urlParameters.get(parameterName);
				if (value.length == 1) {
					frontEndId1 = value[0];
				}
			} else if (parameterName.equals("frontEndId2")) {
				String[] value = urlParameters.get(parameterName);
				if (value.length == 1) {
					frontEndId2 = value[0];
				}
			} else if (parameterName.equals("Arg")) {
				this.args = urlParameters.get(parameterName);
			}
		}

		// Create a directory for this session
		getPublicDirectory().mkdirs();
		// mkdirs results are ignored. The fgl-files and reports directories sit inside the private
		// directory.
		getPrivateDirectory().mkdirs();
		getFglFilesDirectory().mkdirs();
		getPrivateReportsDirectory().mkdirs();
	}

	/**
	 * Return the ID of the current UASession.
	 * 
	 * @return the ID.
	 */
	public final String getId() {
		return id;
	}

	/**
	 * Get application-specific logger instance.
	 * 
	 * @return logger
	 */
	public final Logger getLogger() {
		return this.sessionLogger;
	}

	/**
	 * Return the ID of the next VM process/app.
	 * 
	 * @return the ID.
	 */
	public final int nextAppId() {
		// App ids start at 0 and are unique within this session, even across threads.
		return appCount.getAndIncrement();
	}

	public final String getStartupUrl() {
		return this.startupUrl;
	}

	/**
	 * Calculate the url prefix of the session: /gas/ua/ft/<session_id>
	 * 
	 * @return the prefix
	 */
	public final String getPrivateUrlPrefix() {
		return String.format("%s/%s/ua/ft/%s", urlPrefix, config.getServletName(), id);
	}

	/**
	 * Directory containing resources for the session.
	 * 
	 * @return the directory
	 */
	public final File getPrivateDirectory() {
		return new File(config.getPrivateDirectory(), this.id);
	}

	/**
	 * Calculate the url prefix of the session: /gas/ua/ft/<session_id>/fgl-files/
	 * 
	 * @return the prefix
	 */
	public final String getFglFilesUrlPrefix() {
		return String.format("%s/fgl-files", getPrivateUrlPrefix());
	}

	/**
	 * Directory containing resources for the session.
	 * 
	 * @return the directory
	 */
	public final File getFglFilesDirectory() {
		return new File(getPrivateDirectory(), "fgl-files");
	}

	/**
	 * Get the report viewer URL.
	 * 
	 * @return the url
	 */
	public final String getReportViewerUrlPrefix() {
		return String.format("%s/%s/ua/report/viewer", urlPrefix, config.getServletName());
	}

	/**
	 * Get the private report URL.
	 * 
	 * @return the url
	 */
	public final String getPrivateReportsUrlPrefix() {
		return String.format("%s/%s/ua/report/private/%s/reports", urlPrefix, config.getServletName(), id);
	}

	/**
	 * Get the private reports directory.
	 * 
	 * @return the directory
	 */
	public final File getPrivateReportsDirectory() {
		return new File(getPrivateDirectory(), "reports");
	}

	/**
	 * Get the public report URL.
	 * 
	 * @return the url
	 */
	public final String getPublicReportsUrlPrefix() {
		return String.format("%s/%s/ua/report/public", urlPrefix, config.getServletName());
	}

	/**
	 * Get the public reports directory.
	 * 
	 * @return the directory
	 */
	public final File getPublicReportsDirectory() {
		return config.getPublicReportsDirectory();
	}

	/**
	 * Same for report-r.
	 * 
	 * @return the url
	 */
	public final String getRReportViewerUrlPrefix() {
		return String.format("%s/%s/ua/report-r/viewer", urlPrefix, config.getServletName());
	}

	/**
	 * Same for report-r.
	 * 
	 * @return the url
	 */
	public final String getPrivateRReportsUrlPrefix() {
		return String.format("%s/%s/ua/report-r/private/%s", urlPrefix, config.getServletName(), id);
	}

	/**
	 * Same for report-r.
	 * 
	 * @return the directory
	 */
	public final File getPrivateRReportsDirectory() {
		// This path is relative to the working directory and does not use the configured private
		// directory.
		return new File("private", id);
	}

	/**
	 * Same for report-r.
	 * 
	 * @return the url
	 */
	public final String getPublicRReportsUrlPrefix() {
		return String.format("%s/%s/ua/report-r/public", urlPrefix, config.getServletName());
	}

	/**
	 * Same for report-r.
	 * 
	 * @return the directory
	 */
	public static final File getPublicRReportsDirectory() {
		return new File("public");
	}

	/**
	 * Get the public URL for images.
	 * 
	 * @return the URL
	 */
	public final String getPublicUrlPrefix() {
		return String.format("%s/%s/ua/i", urlPrefix, config.getServletName());
	}

	/**
	 * Get the public directory for images.
	 * 
	 * @return the directory
	 */
	public final File getPublicDirectory() {
		return config.getPublicDirectory();
	}

	/**
	 * Calculate the url prefix of standard web component resources.
	 * 
	 * @return the prefix
	 */
	public final String getWebComponentUrlPrefix() {
		return String.format("%s/%s/ua/components", urlPrefix, config.getServletName());
	}

	/**
	 * Get the configuration object.
	 * 
	 * @return the {@link Configuration}
	 */
	public final Configuration getConfiguration() {
		return config;
	}

	/**
	 * Listeners are notified before the new process is registered as a listener, so it is not told
	 * about its own creation.
	 */
	public void storeVMProcess(UAProcess vm) {
		this.vmProcesses.put(vm.getId(), vm);
		sessionLogger.debug("Session", this, "Store VMProcess ", vm.getId());
		notifyNewTask();
		addNewTaskListener(vm);
	}

	/**
	 * Removing the last process ends the session through finished(). After that, its directory,
	 * locks and logger are gone.
	 */
	public void removeVMProcess(UAProcess vm) {
		sessionLogger.debug("Session", this, "Removing VMProcess.. ", vm.getId());
		removeNewTaskListener(vm);
		this.vmProcesses.remove(vm.getId());
		sessionLogger.debug("Session", this, "Removed VMProcess ", vm.getId());
		if (this.vmProcesses.isEmpty()) {
			sessionLogger.debug("VM process", this, "count == 0 .. Remove Session ", this.getId());
			finished();
		}
	}

	public Collection<UAProcess> getVMProcesses() {
		return this.vmProcesses.values();
	}

	public UAProcess getVMProcess(int id) {
		return this.vmProcesses.get(id);
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	/**
	 * Set the HttpSession associated to this UASession.
	 * 
	 * @param httpSession
	 *            - session associated to this UASession
	 */
	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	private ScheduledFuture<?> userAgentTimeoutTask = null;

	/**
	 * Each call must pair with an earlier incomingRequest. When the count drops to 0, a user-agent
	 * timeout is scheduled; if it fires, every VM is closed.
	 */
	public void requestProcessed() {
		synchronized (this) {
			sessionLogger.error("Request processed", this, "USER_AGENT timeout: pending requests: " + pendingRequests);
			pendingRequests--;
			sessionLogger.error("Request processed", this, "USER_AGENT timeout: updated pending requests: " + pendingRequests);

			// A timeout that is already scheduled is kept; it is not restarted.
			if (userAgentTimeoutTask != null) {
				return;
			}
			// Start new timeout task
			if (pendingRequests == 0) {
				userAgentTimeoutTask = UAProxy.scheduleTask(new Runnable() {
					@Override
					public void run() {
						sessionLogger.error("Request processed", this, "USER_AGENT timeout expired.");

						sessionLogger.error("Request processed", this, "USER_AGENT : Moving all VMs to CLOSED state.");
						// The loop iterates over a sorted copy of the keys, so VMs close in
						// ascending id order and removing entries does not disturb the iteration.
						for (int vmid : new TreeSet<>(vmProcesses.keySet())) {
							UAProcess vm = vmProcesses.remove(vmid);
							if (vm != null) {
								vm.setState(VmState.CLOSED);
							}
						}
					}
				}, config.getUserAgentTimeout());
				sessionLogger.debug("Request processed", this, "USER_AGENT timeout started.");
			}
		}
	}

	private int pendingRequests = 0;

	public void incomingRequest() {
		synchronized (this) {
			pendingRequests++;
			sessionLogger.debug("Session request", this, "USER_AGENT timeout: pending requests: " + pendingRequests);

			// cancel(false) stops only a pending timeout. One that is already running finishes
			// closing the VMs.
			if (userAgentTimeoutTask != null) {
				userAgentTimeoutTask.cancel(false);
				userAgentTimeoutTask = null;
				sessionLogger.debug("Session request", this, "USER_AGENT timeout stopped.");
			}
		}

	}

	private boolean autoLogoutRunning = false;

	/**
	 * PING requests and idle or timer requests never refresh the timestamp, so they cannot keep a
	 * session alive past the auto-logout timeout.
	 */
	public void notifyActivity(RequestType requestType, boolean idleOrTimerRequest) {
		if (autoLogoutExpired) {
			// Do nothing: already expired
			return;
		}

		if (autoLogoutTimeout <= 0) {
			// Do nothing: auto-logout not enabled
			return;
		}

		// A zero timestamp only initializes the timer; that call never triggers a logout.
		if (lastRequestTimestamp == 0) {
			// Data is not initialized
			lastRequestTimestamp = System.currentTimeMillis();
			return;
		}

		/*
		 * if current time (last requestProcessing time) "minus" lastRequestTimestamp (previous requestProcessing time)
		 * is > autoLogoutTimeout:
		 */
		if ((System.currentTimeMillis() - lastRequestTimestamp) > autoLogoutTimeout) {
			// Only one thread runs the veto check at a time. Concurrent callers return without
			// waiting.
			synchronized (this) {
				// check if autoLogout is already running ... to avoid running a second was running
				// Both requestProcessing and idle requests can get here
				if (autoLogoutRunning) {
					return;
				}
				autoLogoutRunning = true;
			}

			IVetoableAutoLogout val = null;
			if (config.getAutoLogoutClass() != null) {
				val = (IVetoableAutoLogout) ReflectionUtils.newInstance(config.getAutoLogoutClass());
			}
			// When both are configured, the command replaces the class instance and takes
			// precedence.
			if (config.getAutoLogoutCommand() != null) {
				val = new VetoableAutoLogoutProcess(sessionLogger, config.getAutoLogoutCommand(), config.getAutoLogoutCommandTimeout());

			}
			if (val != null) {
				// true accepts the logout. false vetoes it and restarts the timeout from now.
				if (val.autoLogout()) {
					autoLogoutExpired = true;
				} else {
					lastRequestTimestamp = System.currentTimeMillis();
				}
			} else {
				// With no veto handler configured, the session expires as soon as the timeout is
				// exceeded.
				autoLogoutExpired = true;
			}

			if (autoLogoutExpired) {
				// Force VM to go to CLOSED state
				for (int vmid : new TreeSet<>(vmProcesses.keySet())) {
					UAProcess vm = vmProcesses.remove(vmid);
					vm.setState(VmState.CLOSED);
				}
			}

			// The flag is reset so that after a veto a later timeout can run the check again.
			synchronized (this) {
				// no more running
				autoLogoutRunning = false;
			}

		} else {
			if ((requestType != RequestType.PING) && !idleOrTimerRequest) {
				lastRequestTimestamp = System.currentTimeMillis();
			}
		}
	}

	public boolean autoLogoutExpired() {
		return autoLogoutExpired;
	}

	public abstract UAProcess getNewTask(int appId);

	private final List<INewTaskListener> newTaskListeners = new ArrayList<>();

	public void addNewTaskListener(INewTaskListener listener) {
		synchronized (newTaskListeners) {
			this.newTaskListeners.add(listener);
		}
	}

	public void removeNewTaskListener(INewTaskListener listener) {
		synchronized (newTaskListeners) {
			this.newTaskListeners.remove(listener);
		}
	}

	/**
	 * Listeners are called on a snapshot, outside the lock, so a listener may add or remove
	 * listeners without deadlock or concurrent modification.
	 */
	private void notifyNewTask() {
		ArrayList<INewTaskListener> listeners;
		synchronized (newTaskListeners) {
			listeners = new ArrayList<>(newTaskListeners);
		}
		for (INewTaskListener listener : listeners) {
			listener.newTask();
		}
	}

	public abstract OutputStream getPrivateOutputStream(String fileName) throws IOException;

	/**
	 * setHttpSession must have been called first; the assert checks this only when assertions are
	 * enabled. Lock copies are deleted before the directory, and the logger is disposed even when
	 * deletion fails.
	 */
	protected void finished() {
		try {
			assert (httpSession != null);
			this.httpSession.removeAttribute(getId());

			clearFTLocks();

			FileUtils.remove(getPrivateDirectory());
		} catch (IOException ioe) {
			sessionLogger.error("Session", this, "Failed to remove temporary directory: ", ioe);
		}
		Logger.dispose(this.sessionLogger);
	}

	public void valueBound(HttpSessionBindingEvent event) {
		sessionLogger.debug("Session", this, "Session bound.");
	}

	/**
	 * Unbinding from the HttpSession closes every VM still held, in ascending id order.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		sessionLogger.debug("Session", this, "Session unbound.");
		for (int vmid : new TreeSet<>(vmProcesses.keySet())) {
			UAProcess vm = vmProcesses.remove(vmid);
			vm.setState(VmState.CLOSED);
		}
	}

	private final String context;

	@Override
	public String getContext() {
		return this.context;
	}

	private final HashMap<String, String> ftlocks = new HashMap<>();
	private AtomicInteger lock_id = new AtomicInteger(0);

	/**
	 * Add a lock copying the content of the file.
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean addFTLock(String filePath) {
		String extension = FileUtils.getExtension(filePath);
		// Example: "out.pdf" with counter 3 and extension "pdf" gives "out.pdf.$ftlock.3.pdf". The
		// counter keeps each copy's name distinct, and the original extension stays last.
		String filePath_lock = filePath + ".$ftlock." + lock_id.getAndIncrement();
		if (extension != null) {
			filePath_lock = filePath_lock + "." + extension;
		}
		try {
			FileUtils.copy(new File(getPrivateDirectory(), filePath), new File(getPrivateDirectory(), filePath_lock));
		} catch (IOException ioe) {
			sessionLogger.error("Session", this, "Failed to copy " + filePath + " to " + filePath_lock);
			return false;
		}
		// The map records the lock only after the copy succeeds. A failed copy leaves no entry.
		synchronized (ftlocks) {
			ftlocks.put(filePath, filePath_lock);
		}
		return true;
	}

	/**
	 * Return the path to the lock file corresponding to the given path.
	 * 
	 * @param filePath
	 *            Relative to the private directory
	 * @return
	 */
	public String getFTLock(String filePath) {
		synchronized (ftlocks) {
			sessionLogger.error("Session", this, "get filePath -> ", filePath);
			sessionLogger.error("Session", this, "get filePath_lock -> ", ftlocks.get(filePath));
			return ftlocks.get(filePath);
		}
	}

	/**
	 * Remove, after a delay, the lock corresponding to the given path, if it exists in the locks map.
	 * 
	 * @param filePath
	 */
	public void removeFTLock(String filePath) {
		// The lock copy outlives this call by 10 seconds.
		removeLater(filePath, 10);
	}

	void removeFTLock_impl(String filePath) {
		// A path with no lock, or one already removed, is a no-op.
		String filePath_lock;
		synchronized (ftlocks) {
			filePath_lock = ftlocks.remove(filePath);
		}
		sessionLogger.error("Session", this, "remove filePath -> ", filePath);
		sessionLogger.error("Session", this, "remove filePath_lock -> ", filePath_lock);
		if (filePath_lock == null) {
			return;
		}
		sessionLogger.error("Session", this, "delete filePath_lock -> ", filePath_lock);
		try {
			Files.deleteIfExists(new File(getPrivateDirectory(), filePath_lock).toPath());
		} catch (IOException e) {
			// Ignore
		}
	}

	/**
	 * Remove all the locks associated with this session.
	 */
	private void clearFTLocks() {
		synchronized (ftlocks) {
			for (String filePath : new ArrayList<>(ftlocks.keySet())) {
				String filePath_lock = ftlocks.remove(filePath);
				try {
					Files.deleteIfExists(new File(getPrivateDirectory(), filePath_lock).toPath());
				} catch (IOException e) {
					// Ignore
				}
			}
		}
	}

	/**
	 * A single thread is shared by all sessions, so delayed lock removals run one after another.
	 */
	static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	private void removeLater(String fname, int delay) {
		class FileRemover implements Runnable {
			private final String filePath;

			public FileRemover(String filePath) {
				this.filePath = filePath;
			}

			@Override
			public void run() {
				removeFTLock_impl(filePath);
			}

		}

		executor.schedule(new FileRemover(fname), 10, TimeUnit.SECONDS);
	}
}
