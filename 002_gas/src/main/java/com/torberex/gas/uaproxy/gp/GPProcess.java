package com.torberex.gas.uaproxy.gp;

import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.VmState;
import com.torberex.gas.uaproxy.handler.VmType;

import java.io.IOException;
import java.nio.channels.AsynchronousByteChannel;

/**
 * Class implementing DVM process for Genero Platform embedded app execution.
 * An AsynchronousGPChannel links Request/Response handling and the DVM
 * implemented in a separate thread directly in the UA
 */
public class GPProcess extends UAProcess implements Runnable {
	private final IJFglrun app;
	private final Thread thd;
	private final AsynchronousGPChannel dvmChannel;

	/**
	 * Constructor
	 * 
	 * @param session
	 *            Associated UA session
	 * @param app
	 *            Thread context providing Io and function run in a thread
	 * @throws Exception
	 */
	public GPProcess(GPSession session, IJFglrun app) throws Exception {
		super(session);
		this.app = app;
		// The channel must exist before the thread starts, because run() hands it to the app.
		dvmChannel = new AsynchronousGPChannel();
		// The app thread is started here, so it may already be running before the constructor
		// returns.
		thd = new Thread(this);
		thd.start();
	}

	@Override
	public AsynchronousByteChannel getDvmChannel() {
		return dvmChannel;
	}

	@Override
	public VmState getState() {
		return state;
	}

	@Override
	public void setState(VmState state) {
		logger.debug("VM State", this, "Move state ", this.state, " -> ", state);
		this.state = state;

		// CLOSED or ERROR closes the channel for GP-type processes and detaches this process from
		// its session. Other states only record the change.
		switch (this.state) {
		case CLOSED:
		case ERROR:
			/*
			 * Make sure vm is stopped
			 */
			if (vmType == VmType.GP) {
				try {
					dvmChannel.close();
				} catch (IOException io) {
				}
			}
			session.removeVMProcess(this);
			break;
		// $CASES-OMITTED$
		default:
		}
	}
	
	@Override
	public void sendEvent(String event) {
		//Not used in GP mode but required by UAProcess
	}

	@Override
	public void sendData(byte[] bdata) {
		
	}

	public IJFglrun getFglrun(){
		return app;
	}
	
	public void start(){
		if (thd.getState() == Thread.State.NEW) {
			thd.start();
		}
	}
	
	@Override
	public void run() {
		try {
			// Encoding is fixed to ANSI_X3.4-1968. The session must be a GPSession or this cast
			// throws. Any exception is printed and the thread ends.
			app.initializeServlet(dvmChannel, "ANSI_X3.4-1968",((GPSession) session).getFrontEndId1());
			app.startApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The app has ended: an empty write completes the pending read as the end of the stream,
		// which closes this process as a runtime's end does.
		dvmChannel.writeData("");
	}
}
