/*
 * Creates JFglrunProcess objects that share the session's single program instance, registers each
 * with the session and marks it CONNECTED. The session provides no private output streams and no
 * new tasks: getPrivateOutputStream always throws, and getNewTask returns null.
 */
package com.torberex.gas.uaproxy.jfglrun;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.UASession;
import com.torberex.gas.uaproxy.VmState;
import com.torberex.jfglrun.ProgramInstance;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class JFglrunSession extends UASession {

	private ProgramInstance inst;

	public JFglrunSession(ProgramInstance inst, Configuration config,
			String urlPrefix, String startupUrl, Map<String, String[]> urlParameters) throws UAException {
		super(config, urlPrefix, startupUrl, urlParameters);	
		this.inst = inst;

	}

	public JFglrunProcess createNew() {

		JFglrunProcess proc = new JFglrunProcess(this, inst);

		storeVMProcess(proc);
		// The process is stored before its state is set.
		proc.setState(VmState.CONNECTED);
		return proc;
	}

	@Override
	public OutputStream getPrivateOutputStream(String f) throws IOException {
		throw new IOException("Can't open " + f + " for writing.");
	}

	@Override
	public UAProcess getNewTask(int timeout) {
		return null;
	}

	@Override
	protected void finished() {
		// Adds nothing to the inherited shutdown.
		super.finished();

	}
}
