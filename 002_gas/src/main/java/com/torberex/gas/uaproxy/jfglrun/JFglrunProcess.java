/*
 * Runs an in-process program instance as a user-agent process. The constructor connects the
 * program's user interface to a protocol reader and writer that share one
 * AsynchronousJFglrunChannel, so program output and proxy input both pass through it. Steps run
 * directly via interpretPCode, or on a shared ten-thread pool via execute. execute counts requests
 * so that one pool task serves repeated requests.
 */
package com.torberex.gas.uaproxy.jfglrun;

import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.VmState;
import com.torberex.jfglrun.ProgramInstance;
import com.torberex.jfglrun.State;

import java.io.IOException;
import java.nio.channels.AsynchronousByteChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.AsyncContext;

public class JFglrunProcess extends UAProcess implements Runnable {
	private final ProgramInstance inst;
	private final AsynchronousJFglrunChannel dvmChannel;
	private final JFglrunProtocolInputUa uaReader;
	private final JFglrunProtocolOutputUa uaWriter;
	private String ua_cnx_str;
	/**
	 * The pool task is submitted only when this counter goes from 0 to 1.
	 */
	private AtomicInteger run_state;
	/**
	 * Shared by all processes; nextPid is synchronized, so concurrent constructions get distinct
	 * values from 1000 up, which end up in the connection string's procId.
	 */
	private static int pid = 1000;

	private static final ExecutorService JFGLRUN_EXECUTORY = Executors.newFixedThreadPool(10);

	public JFglrunProcess(JFglrunSession session, ProgramInstance inst) {
		super(session);

		this.inst = inst;
		this.ua_cnx_str = null;
		this.dvmChannel = new AsynchronousJFglrunChannel();
		this.uaReader = new JFglrunProtocolInputUa(dvmChannel,"ANSI_X3.4-1968");
		this.uaWriter = new JFglrunProtocolOutputUa(dvmChannel, nextPid());
		inst.getUserInterface().setServerMode(uaReader, uaWriter);
		run_state = new AtomicInteger(0);
	}

	private static synchronized int nextPid() {
		return pid++;
	}

	public void sendConnectionString() throws IOException{
		vmReceiveData();
		this.uaWriter.sendConnectionString();
	}
	
	public String getUserAgentConnectionString() {
		return ua_cnx_str;
	}

	public void execute() {
		if(run_state.incrementAndGet() == 1) {
			logger.debug("VM execute", this);
			JFGLRUN_EXECUTORY.execute(this);
		}
		else {
			logger.debug("VM already executing", this);
		}
	}

	public boolean isClosed() { return !dvmChannel.isOpen(); }

	@Override
	public AsynchronousByteChannel getDvmChannel() { return dvmChannel; }

	@Override
	public void sendEvent(String event) { }

	@Override
	public void sendData(byte[] bdata) {}
	
	@Override
	public synchronized boolean setAsyncContext(AsyncContext ctxt) {
		if (super.setAsyncContext(ctxt)) return true;
		if (isClosed()) { vmReceiveComplete(null, true); return true; }
		return false;
	}

	/**
	 * The first call reads the proxy's connection string, blocking until a write arrives; a null
	 * result leaves the field null, so the next call reads again. The method returns true only
	 * when the program paused.
	 */
	public boolean interpretPCode() throws IOException {
		if(ua_cnx_str == null) {
			this.ua_cnx_str = uaReader.readUserAgentConnectionString();
		}
		State s = inst.execute();
		if(s == State.Error) {
			setState(VmState.ERROR);
			logger.debug("VM run", this, "Error");
		}
		else if(s == State.Finished) {
			logger.debug("VM run", this, "Finished");
		}
		else if(s == State.Paused){
			logger.debug("VM run", this, "Paused");
			return true;
		}				
		return false;
	}

	@Override
	public void run() {
		logger.debug("VM run", this, "Thread started");
		try {
			// Example: two execute calls while running leave the counter at 2. After a Paused step
			// it drops to 1 and the program steps again; after the next Paused step it drops to 0
			// and the task ends. Finished or Error exits without decrementing, so later execute
			// calls only log.
			while(interpretPCode()
					&& (run_state.decrementAndGet() > 0));
			logger.debug("VM run", this, "Thread stopped");
		} catch (IOException e) {
			e.printStackTrace();
			setState(VmState.ERROR);
			run_state.set(0);
			try {
				dvmChannel.close();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
		}			
	}

}
