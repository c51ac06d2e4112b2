/*
 * Runs a fixed pool of DVMProxy objects spread over three bounded queues: proxies holds free
 * proxies, instanceDVMs holds connected ones and pendingDVMs holds connected ones idle and ready
 * to serve. init must be called before start or startDVM because it creates the queues and fills
 * the free pool. startDVM takes a free proxy and hands it to the launcher. onConnected then marks
 * it as an instance and ready. A request moves it through beginRequest and finishedRequest to a
 * ResponseWorker, and endedResponse queues it as ready again. Failures and timeouts release it,
 * and onReleased returns it to the free pool.
 */
package com.torberex.gas.gwsproxy;

import com.torberex.gas.common.ws.DVMLauncher;
import com.torberex.gas.common.ws.DVMListener;
import com.torberex.gas.common.ws.DVMProxy;
import com.torberex.gas.common.ws.DVMStarterInterface;
import com.torberex.gas.common.ws.RequestListener;
import com.torberex.gas.common.ws.ResponseListener;
import com.torberex.gas.common.ws.ResponseWorker;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Category;
import com.torberex.gas.logger.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;

/**
 * DVMManager class - Manages DVM instances : start, pre-start on startup, track running DVM and manage pool
 * 
 */
class DVMManager implements DVMListener, DVMStarterInterface, RequestListener, ResponseListener {

	/**
	 * Each AvgTimeComputer uses the first sample as the average, then folds later samples in
	 * batches: with 8, the eighth later sample gives (average + those 8 samples) / 9.
	 */
	private static final int REQUEST_TIME_GRANULARITY = 8;
	private final AvgTimeComputer avgRequestTime;
	/**
	 * Example with 5: average 100, then samples 100, 100, 100, 100 and 200 give (100 + 400 + 200)
	 * / 6 = 116 ms.
	 */
	private static final int START_TIME_GRANULARITY = 5;
	private final AvgTimeComputer avgStartupTime;
	private DVMLauncher launcher;

	/**
	 * Fair queue, so callers waiting in getReady2ServeDVM get DVMs in the order they started
	 * waiting.
	 */
	private ArrayBlockingQueue<DVMProxy> pendingDVMs;
	private ArrayBlockingQueue<DVMProxy> proxies;
	private ArrayBlockingQueue<DVMProxy> instanceDVMs;
	private Logger logger;
	/**
	 * Number of DVMs launched at startup; checkStarted compares the connected count against it.
	 */
	private int start;
	/**
	 * Created in start, so initialDVMStarted must not be called before start.
	 */
	private AtomicBoolean started;
	/**
	 * REQUEST_RESULT timeout given to every ResponseWorker; zero or negative means it is disabled.
	 */
	private final int requestResult; 

	DVMManager(Configuration config) throws ServletException {
		logger = config.getLogger();
		launcher = new DVMLauncher(config);
		avgStartupTime = new AvgTimeComputer(logger, START_TIME_GRANULARITY, "startup");
		avgRequestTime = new AvgTimeComputer(logger, REQUEST_TIME_GRANULARITY, "request");
		requestResult = config.getRequestResultTimeout();
		if (requestResult <= 0) {
			logger.info("DVM Manager", "REQUEST_RESULT timeout disabled by configuration.");
		}
	}

	public void init(Configuration config) throws ServletException {
		int max = config.getPoolMaxAvailable();
		// -1 means MAX_AVAILABLE could not be read, and it would also be an illegal queue
		// capacity.
		if (max == -1) {
			throw new ServletException("ConfigError : MAX_AVAILABLE invalid");
		}

		instanceDVMs = new ArrayBlockingQueue<DVMProxy>(max);
		pendingDVMs = new ArrayBlockingQueue<DVMProxy>(max, true);
		proxies = new ArrayBlockingQueue<DVMProxy>(max);
		// Creates exactly max proxies named "0" to "max-1"; no other proxies are created, so max
		// bounds the whole pool.
		for (int i = 0; i < max; ++i) {
			proxies.add(new DVMProxy(String.valueOf(i), this));
		}
	}

	public void start(int start) {
		this.start = start;
		// With zero initial DVMs the pool counts as started at once; otherwise checkStarted flips
		// it later.
		started = new AtomicBoolean(start == 0);
		// launch the initial DVMs
		launcher.start(start, this);
	}

	public void stop() {
		launcher.stop();
		for (DVMProxy p : instanceDVMs) {
			p.release();
		}
	}

	public boolean initialDVMStarted() {
		return started.get();
	}

	private void checkStarted() {
		// For example, with start 2 the flag turns true when the second DVM connects, and it stays
		// true after later releases.
		if (!started.get() && instanceDVMs.size() >= start) {
			started.set(true);
		}
	}

	@Override
	public boolean startDVM() {
		// Takes a free proxy without waiting rather than blocking the caller.
		DVMProxy p = proxies.poll(); // null if no free proxy
		logger.debug("DVM Manager", p, "Starting DVM");
		if (!launcher.launchDVM(p)) {
			logger.error("DVM Manager", p, "Failed to start process");
			p.release();
			return false;
		}
		return true;
	}

	/**
	 * Get DVM started count
	 *
	 * @return int Return DVM starting count
	 */
	public int getDVMStartingCount() {
		return launcher.getLaunchedDVMCount();
	}

	/**
	 * Get DVM instance count
	 *
	 * @return int Return DVM instance count
	 */
	public int getDVMInstanceCount() {
		return instanceDVMs.size();
	}

	/**
	 * Get DVM ready to serve
	 *
	 * @return DVMProxy Returns next ready DVM in pending queue null if timeout
	 */
	public DVMProxy getReady2ServeDVM(int timeout) throws InterruptedException {
		// Zero means wait with no limit for an idle DVM.
		if (timeout == 0) {
			DVMProxy ret =  pendingDVMs.take();
			logger.debug("DVM Manager", ret, "Return pending DVM from queue");
			return ret;
		}
		// Otherwise waits up to timeout seconds and returns null if none became ready.
		DVMProxy ret =  pendingDVMs.poll(timeout, TimeUnit.SECONDS);
		if(ret == null) {
			logger.debug("DVM Manager", "No pending DVM in queue");			
		}
		else {
			logger.debug("DVM Manager", ret, "Return pending DVM from queue");
		}
		return ret;
	}

	/**
	 * Get Ready to serve DVM count
	 *
	 * @return int Return Ready DVM instance count
	 */
	public int getReady2ServeDVMCount() {
		return pendingDVMs.size();
	}

	/**
	 * Push back ready 2 serve dvm
	 *
	 * @param dvm proxy
	 */
	public void pushBackReady2ServeDVM(DVMProxy dvm) {
		try {
			logger.debug("DVM Manager", dvm, "Push DVM in pending queue");
			// Blocks if the ready queue is full.
			pendingDVMs.put(dvm);
		} catch (InterruptedException e) {
			// If interrupted while waiting, the DVM is not queued; it is released and returned to
			// the free pool.
			e.printStackTrace();
			dvm.release();
			proxies.add(dvm);
		}
	}

	public long getRequestExecutionTime() {
		return avgRequestTime.getAverageTime();
	}

	public long getDVMStartupTime() {
		return avgStartupTime.getAverageTime();
	}

	/* callbacks */
	@Override
	public void onLaunched(DVMProxy p) {
		logger.debug("DVM Manager", p, "DVM launched");
	}

	@Override
	public void onConnected(DVMProxy p) {
		logger.debug("DVM Manager", p, "DVM connected");
		// A connected DVM counts as an instance and is ready at once, and its startup time goes
		// into the startup average.
		instanceDVMs.add(p);
		try {
			pendingDVMs.put(p); // startup finished, available
			avgStartupTime.compute(p.getStartupTime());
			checkStarted();
		} catch (InterruptedException e) {
			e.printStackTrace();
			logger.error("DVM Manager", p, "DVM failed to connect: ", e.getMessage());
		}
	}

	@Override
	public void onReleased(DVMProxy p) {
		logger.debug("DVM Manager", p, "DVM released");
		// Removes the proxy from both the ready and the instance queues before freeing it, so it
		// can be launched again.
		pendingDVMs.remove(p);
		instanceDVMs.remove(p);
		proxies.add(p);
	}

	@Override
	public void beginRequest(DVMProxy p) {
		p.beginWork();
		logger.debug("DVM Manager", p, "Request started");
	}

	@Override
	public void forwardedRequest(DVMProxy p, byte[] data, int size) {
		logger.debug("DVM Manager", p, "Forward request, size=", size);
		logger.logRaw(Category.DEBUG, "DVM Manager", p, "Forward request, data=", data, size);
	}

	@Override
	public void finishedRequest(DVMProxy p, AsyncContext ctx) {
		logger.debug("DVM Manager", p, "Request finished");
		// Builds a new worker for each request; it reports back to this manager through the
		// ResponseListener callbacks.
		ResponseWorker resp = new ResponseWorker(p, this, requestResult);
		resp.startResponse(ctx);
	}

	@Override
	public void failedRequest(DVMProxy p, Throwable e) {
		logger.error("DVM Manager", p, "Request failed: ", e.getMessage());
		// do not re-use a proxy with a failed request
		p.release();
	}

	@Override
	public void beginResponse(DVMProxy p) {
		logger.debug("DVM Manager", p, "Response started");
	}

	@Override
	public void forwardedResponse(DVMProxy p, byte[] data, int size) {
		logger.debug("DVM Manager", p, "Response received, size=", size);
		logger.logRaw(Category.DEBUG, "DVM Manager", p, "Response received, data=", data, size);
	}

	@Override
	public void endedResponse(DVMProxy p) {
		// endWork returns the time spent since beginWork, in milliseconds, which goes into the
		// request average before the DVM is queued as ready again.
		long execTime = p.endWork();
		logger.debug("DVM Manager", p, "Response finished, time=", (float) execTime / 1000);
		avgRequestTime.compute(execTime);
		pushBackReady2ServeDVM(p);
	}

	@Override
	public void failedResponse(DVMProxy p, Throwable e) {
		logger.error("DVM Manager", p, "Response failed: ", e.getMessage());
		// do not re-use a proxy with a failed response
		p.release();
	}

	@Override
	public void timeoutResponse(DVMProxy p) {
		logger.error("DVM Manager", p, "REQUEST_RESULT timeout expired");
		// do not re-use a proxy with a timeout response
		p.release();
	}
}
