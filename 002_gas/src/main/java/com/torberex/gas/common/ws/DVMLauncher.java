package com.torberex.gas.common.ws;

import com.torberex.gas.common.CommandLineUtils;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;

/**
 * Launcher thread responsible of the DVM lifecycle. The thread starts DVMs
 * and accepts their socket connections.
 */
public class DVMLauncher implements Runnable {
	private final String name; // Web Service name
	private int start; // Initial start count
	private final int dvm_available; // DVM_AVAILABLE env
	private final String workDir; // PATH
	private final Logger logger;
	private DVMStarterInterface starter;
	private AsynchronousServerSocketChannel server;
	private String fglappserver; // FGLAPPSERVER=localhost:port-6400
	private int port; // port
	private String[] command; // DVM command
	private final Configuration config;
	private LinkedBlockingQueue<DVMProxy> acceptingDVMs; // Queue for
															// accepting
															// connection
	private final AtomicInteger launched = new AtomicInteger(); // launched, not yet connected
	private final Thread thd;

	public DVMLauncher(Configuration config) throws ServletException {
		start = 0;
		starter = null;
		server = null;
		command = null;
		this.config = config;
		name = config.getServletName();
		logger = Logger.getLogger(config.getLoggerName());
		thd = new Thread(this);
		acceptingDVMs = new LinkedBlockingQueue<DVMProxy>();
		dvm_available = config.getDvmAvailableTimeout();
		workDir = config.getPath();
		assert workDir != null : "Invalid PATH element configuration - must not be null";

		String command = config.getCommand();
		List<String> parameters = config.getParameters();
		int idx = 0;

		if (command != null) {
			List<String> cmdParts = CommandLineUtils.tokenize(command);
			this.command = cmdParts.toArray(new String[cmdParts.size() + parameters.size()]);
			idx = cmdParts.size();
		} else {
			List<String> modParts = CommandLineUtils.tokenize(config.getModule());

			this.command = new String[1 + modParts.size() + parameters.size()];
			idx = 0;
			this.command[idx++] = config.getDvm();
			for (String parameter : modParts) {
				this.command[idx++] = parameter;
			}
		}

		for (String parameter : parameters) {
			this.command[idx++] = parameter;
		}

		try {
			createServer();
		} catch (IOException e) {
			logger.error("DVM Launcher", "Server socket error: ", e.getMessage());
			throw new ServletException(e);
		}
	}

	/**
	 * Start the launcher thread.
	 */
	public void start() {
		thd.start();
	}

	/**
	 * Start the launcher thread, which first pre-starts the given number of
	 * DVMs.
	 * 
	 * @param i
	 *            is the starter interface (starting is externalized and must be
	 *            re-implemented).
	 */
	public void start(int pre_start, DVMStarterInterface i) {
		this.start = pre_start;
		this.starter = i;
		thd.start();
	}

	/**
	 * Stop the launcher thread (which will exit) and then release all DVMs
	 * waiting to connect
	 */
	public void stop() {
		thd.interrupt();
		for (DVMProxy p : acceptingDVMs) {
			p.release();
		}
		try {
			server.close();
		} catch (IOException e) {
			logger.debug("DVM Launcher", "Failed to close server socket: ", e);
		}
	}

	/**
	 * Create the TCP server socket as async and bind on it.
	 * 
	 * @throws IOException
	 */
	private void createServer() throws IOException {
		server = AsynchronousServerSocketChannel.open();
		server.bind(null, 5);
		InetSocketAddress addr = (InetSocketAddress) server.getLocalAddress();
		port = addr.getPort();
		int dvmPort = port - 6400; // DVMs have to connect to us using
									// FGLAPPSERVER
		fglappserver = "localhost:" + dvmPort;
	}

	/**
	 * Launch the DVM passed as a parameter - the new DVM is added to the queue
	 * of accepting DVMs.
	 * 
	 * @param p
	 *            the DVMProxy to launch
	 * @return true when the DVM process is started and added in the queue of
	 *         accepting DVMs
	 */
	public synchronized boolean launchDVM(DVMProxy p) {
		boolean ret = false;
		try {
			ProcessBuilder pb = new ProcessBuilder(command);
			Map<String, String> env = pb.environment();
			env.putAll(config.getEnvironmentVariables());
			env.put("FGLAPPSERVER", fglappserver);
			pb.directory(new File(workDir));

			if (!logger.isConsoleEnabled()) {
				File vmLogFile = new File(logger.getLogDirectory(), "vm-" + name + "-" + p.getId() + ".log");
				pb.redirectErrorStream(true);
				pb.redirectOutput(vmLogFile);
			} else {
				pb.inheritIO();
			}

			Process process = pb.start();
			process.getInputStream().close();
			p.setLaunched(process);
			launched.incrementAndGet();
			ret = acceptingDVMs.add(p);
		} catch (IOException e) {
			config.setCriticalError("Failed to start DVM. Service disabled.");
			logger.error("DVM Launcher", p, "Failed to start process: ", e.getMessage());
			p.release();
		}

		return ret;
	}

	/**
	 * Takes each launched DVM from the queue and waits for it to connect to
	 * the server socket within the DVM_AVAILABLE timeout.
	 */
	@Override
	public void run() {
		AsynchronousSocketChannel s = null;

		logger.info("DVM Launcher", "Starting DVM server thread");

		try {
			while (true) {
				if (start > 0) {
					if (!starter.startDVM()) {
						config.setCriticalError("Failed to start DVM. Disabled");
						return;
					}
					start--;
				}
				
				DVMProxy p = acceptingDVMs.take();
				logger.debug("DVM Launcher", p, "Waiting for DVM to connect");

				Future<AsynchronousSocketChannel> listen = server.accept();
				try {
					s = listen.get(dvm_available, TimeUnit.SECONDS);
					p.setConnected(s);
				} catch (IOException ex) {
					logger.error("DVM Launcher", p, "Failed to initialize socket: " + ex.getMessage());
					try {
						s.close();
					} catch (IOException e) {
						logger.debug("DVM Launcher", p, "Failed to close socket..: ", e);
					}
					p.release();
				} catch (ExecutionException ex) {
					logger.error("DVM Launcher", p, "Failed to accept connection: ", ex);
					p.release();
				} catch (TimeoutException o) {
					logger.error("DVM Launcher", p, "DVM_AVAILABLE timeout expired");
					listen.cancel(true);
					p.release();
				} finally {
					launched.decrementAndGet();
				}
			}
		} catch (InterruptedException e) {
			logger.debug("DVM Launcher", "Thread interrupted.");
		} catch (Exception e) {
			logger.error("DVM Launcher", "Unexpected exception caught: ", e);
		}
	}

	/**
	 * Return the number of launched DVMs waiting to connect.
	 * 
	 * @return The number of DVMs in the accepting queue, and the one being accepted.
	 */
	public int getLaunchedDVMCount() {
		return launched.get();
	}
}
