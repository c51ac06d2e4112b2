package com.torberex.gas.gwsproxy;

import com.torberex.gas.common.ws.DVMProxy;
import com.torberex.gas.common.ws.RequestWorker;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Logger;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.AsyncContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Single pool thread: hands queued async requests to ready DVMs, and starts or stops one DVM at a
 * time to keep the pool between min and max.
 */
final class PoolManager implements Runnable {
	private static final int NO_DATA_INTERVAL_TIME = 1000; //1 second
	private static final int DVM_FREE_MIN_TIME = 5000;
	private static final int DVM_FREE_MAX_TIME = 600000; //10 minutes

	/**
	 * Bounded to MAX_INCOMING_REQUEST_QUEUE (1024). add() throws when full, and addRequest answers
	 * that with 429.
	 */
	private final ArrayBlockingQueue<AsyncContext> incoming = new ArrayBlockingQueue<AsyncContext>(MAX_INCOMING_REQUEST_QUEUE);
	private final Logger logger;
	
	private final int min;
	private final int max;
	private final int start;
	private final int requestResult;

	private static final int REQUEST_FREQUENCY_GRANULARITY = 8;
	private final AvgFrequencyComputer avgReqFrequency;
	
	private static final int MAX_INCOMING_REQUEST_QUEUE = 1024;
	private static final int RESPONSE_TIME = 3;
	
	private final Thread thd;
	private final DVMManager dvmMgr;
	private AtomicLong lastIncomingConnectionTime;
	private long lastReady2ServeTime;
	
	PoolManager(Configuration config) throws ServletException {
		logger = Logger.getLogger(config.getLoggerName()+".pool");
		thd = new Thread(this);
		
		avgReqFrequency = new AvgFrequencyComputer(logger, REQUEST_FREQUENCY_GRANULARITY, "request");
		
		dvmMgr = new DVMManager(config);
		dvmMgr.init(config);

		min = config.getPoolMinAvailable();
		max = config.getPoolMaxAvailable();
		start = config.getPoolStart();
		
		requestResult = config.getRequestResultTimeout();
		if (requestResult == -1)
			logger.info("Pool Manager", "REQUEST_RESULT timeout disabled by configuration");

		lastIncomingConnectionTime = new AtomicLong(0);
	}
	
	public void start() {
		thd.start();
	}

	public void stop() {
		thd.interrupt();
	}

	public void addRequest(HttpServletRequest req) throws IOException {
		avgReqFrequency.compute();
		lastIncomingConnectionTime.set(System.currentTimeMillis());
		// Going async lets the servlet thread return while the request waits in the queue.
		AsyncContext ctx = req.startAsync();
		//Never timeout
		ctx.setTimeout(0);
		try {
			incoming.add(ctx);
		} catch (IllegalStateException e) {
			logger.error("Pool Manager", req, "Queue is full - Can't process request");
			HttpServletResponse resp = (HttpServletResponse)ctx.getResponse();
			resp.sendError(429, "Too Many Requests");
			ctx.complete();
		}
	}

	/**
	 * A request taken from the queue but not yet owned by a worker. Only the pool thread touches
	 * it, and it counts as pending.
	 */
	private AsyncContext conn = null;
	private int getPendingConnectionCount() {
		return incoming.size() + (conn != null ? 1 : 0);
	}
	
	@Override
	public void run() {

		// Backdated by NO_DATA_INTERVAL_TIME so the no-data check in computeDVMStart can fire on
		// the first pass.
		lastReady2ServeTime = System.currentTimeMillis()-NO_DATA_INTERVAL_TIME;
		try {
			logger.debug("Pool Manager", "Starting pool manager thread");
			dvmMgr.start(start);
			if (start > 0) {
				logger.info("Pool Manager", "Waiting for initial DVMs to startup");
				// Requests are still dispatched while the initial DVMs come up.
				while (!dvmMgr.initialDVMStarted() && !Thread.interrupted()) {
					processNextRequest();
				}
				logger.info("Pool Manager", "all initial DVMs have been started");
			}
			while (!Thread.interrupted()) {
				int ready2ServeDVMCount, pendingConnectionCount, startingDVMCount, totalDVMCount;
				ready2ServeDVMCount = dvmMgr.getReady2ServeDVMCount();
				pendingConnectionCount = getPendingConnectionCount();
				startingDVMCount = dvmMgr.getDVMStartingCount();
				totalDVMCount = dvmMgr.getDVMInstanceCount();
				// Shrink only when fully idle and nothing is starting, at most one DVM per pass.
				if (pendingConnectionCount == 0 && startingDVMCount == 0 && ready2ServeDVMCount > min) {
					boolean stop = computeDVMShutdown();
					if (stop) {
						logger.debug("Pool Manager", "Stopping one DVM from pool");
						DVMProxy dvm = dvmMgr.getReady2ServeDVM(0);
						dvm.release();
						ready2ServeDVMCount--;
					}
				} else if (pendingConnectionCount > 0 && ready2ServeDVMCount == 0 && totalDVMCount + startingDVMCount < max) {
					boolean start = computeDVMStart(pendingConnectionCount);
					if (start) {
						if (!dvmMgr.startDVM())
							logger.error("Pool Manager","Failed to start a new DVM");
						else
							startingDVMCount++;
					}
				} else if (startingDVMCount == 0 && totalDVMCount + startingDVMCount < min) {
					if (!dvmMgr.startDVM())
						logger.error("Pool Manager","Failed to start a new DVM to reach minimum");
					else
						startingDVMCount++;
				}
				processNextRequest();
			}
		} catch (InterruptedException e) {
			logger.debug("Pool Manager","Pool thread interrupted: ",e.getMessage());
		} catch (Exception e) {
			logger.error("Pool Manager","Unexpected exception caught: ",e.getMessage());
		}
		// Reached on interrupt and on any exception, so the DVMs are always stopped.
		dvmMgr.stop();
		// Requests still waiting would never be answered: complete them now.
		if (this.conn != null) {
			rejectPending(this.conn);
			this.conn = null;
		}
		AsyncContext pending;
		while ((pending = incoming.poll()) != null)
			rejectPending(pending);
	}

	private void rejectPending(AsyncContext ctx) {
		try {
			((HttpServletResponse)ctx.getResponse()).sendError(503, "Service Unavailable");
		} catch (IOException e) {
			logger.error("Pool Manager","Failed to reject pending request: ",e.getMessage());
		} finally {
			ctx.complete();
		}
	}
	
	/**
	 * Returns true once a DVM was taken, even if the worker did not start.
	 */
	private boolean processNextRequest() throws InterruptedException {
		if (this.conn == null) {
			this.conn = incoming.poll(1, TimeUnit.SECONDS);
			if (this.conn == null)
				return false;
		}
		DVMProxy dvm = dvmMgr.getReady2ServeDVM(1);
		if (dvm == null)
			return false;
		
		lastReady2ServeTime = System.currentTimeMillis();
		RequestWorker req = new RequestWorker(dvmMgr, dvm);
		// On failure conn is kept for the next pass and the DVM goes back to the ready set.
		if (!req.startRequest(this.conn)) // worker thread has not been started 
			dvmMgr.pushBackReady2ServeDVM(dvm); // we need to put back used DVM
		else
			// unset conn : worker thread is the new owner of request 
			this.conn = null;
		return true;
	}
	
	/**
	 * Example: 6 pending, avgReqTime 200 ms, 2 running plus 1 starting gives execTime = 6*200/3 =
	 * 400 ms, so a start needs avgStartupTime <= 133 ms. Each trigger sets lastReady2ServeTime to
	 * 0, which blocks the timing branches until the next dispatch.
	 */
	private boolean computeDVMStart(long pendingConnectionCount) {
		boolean ret = false;

		long avgReqTime = dvmMgr.getRequestExecutionTime();
		long totalDVMCount = dvmMgr.getDVMInstanceCount();
		long startingDVMCount = dvmMgr.getDVMStartingCount();
		long now = System.currentTimeMillis();
		if (avgReqTime > 0 && totalDVMCount+startingDVMCount > 0) {
			//At least one dvm has started
			long avgStartupTime = dvmMgr.getDVMStartupTime();
			if (pendingConnectionCount > startingDVMCount){
				//We have more connection than starting DVM
				long execTime = (pendingConnectionCount * avgReqTime) / (totalDVMCount + startingDVMCount);
				//Ratio between DVM startup time and Request execution time has to be computed on numbers of started DVM
				if (execTime >= (RESPONSE_TIME * avgStartupTime)) {
					logger.debug("Pool Manager","Start new DVM");
					ret = true;
					lastReady2ServeTime = 0;
				}
			} else {
				// Last status was ready and some time has already elapsed
				// That means that requests have not been executed yet or
				// have not been processed
				if (lastReady2ServeTime > 0 && now - lastReady2ServeTime >= RESPONSE_TIME * avgReqTime) {
					// no requests has been processed by a DVM for
					// RESPONSE_TIME*avgReqTime
					logger.debug("Pool Manager","Requests seem to be locked, start new DVM");
					ret = true;
					lastReady2ServeTime = 0;
				}
			}
		} else {
			// Last status was ready and some time has already elapsed
			// That means that request has not been executed yet
			if (lastReady2ServeTime > 0 && now - lastReady2ServeTime >= NO_DATA_INTERVAL_TIME) {
				logger.debug("Pool Manager","Not enough data to compute pool, start new DVM");
				ret = true;
				lastReady2ServeTime = 0;
			}
		}
		return ret;
	}

	/**
	 * Stops a DVM after no request for max(startup time, 5 s) and also for min(3 x average
	 * frequency, 10 min). Example: average frequency 4000 gives 12000 ms. Resetting the
	 * last-request time spaces further stops by a full interval.
	 */
	private boolean computeDVMShutdown() {
		boolean ret = false;
		long startTime = dvmMgr.getDVMStartupTime();
		long now = System.currentTimeMillis();
		long last = now - lastIncomingConnectionTime.get();
		if (last > (startTime > DVM_FREE_MIN_TIME ? startTime : DVM_FREE_MIN_TIME)) {
			//Last incoming request was more than startup time or MIN time ago : try to shutdown DVM
			long reqFreq = avgReqFrequency.getAverageFrequency() * RESPONSE_TIME;
			if (reqFreq > 0) {
				if (last > (reqFreq < DVM_FREE_MAX_TIME ? reqFreq : DVM_FREE_MAX_TIME)) {
					ret = true;
					if (last < DVM_FREE_MAX_TIME) // After DVM_FREE_MAX_TIME the variable is no longer updated... so we will
													// shutdown proxy one by one each second
						lastIncomingConnectionTime.set(now);
					else
						logger.debug("Pool Manager","No activity: shutdown proxy each second");
				}
			} else {
				//average frequency is not yet computable: using average request time
				long reqTime = dvmMgr.getRequestExecutionTime() * RESPONSE_TIME;
				if (reqTime > 0) {
					if (last > (reqTime < DVM_FREE_MAX_TIME ? reqTime : DVM_FREE_MAX_TIME)) {
						ret = true;
						if (last < DVM_FREE_MAX_TIME) // After DVM_FREE_MAX_TIME the variable is no longer updated... so we will
														// shutdown proxy one by one each second
							lastIncomingConnectionTime.set(now);
						else
							logger.debug("Pool Manager","No activity: shutdown proxy each second");
					}
				}
			}
		}
		return ret;
	}
}
