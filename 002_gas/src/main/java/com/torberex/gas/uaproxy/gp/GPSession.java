package com.torberex.gas.uaproxy.gp;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.UASession;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * UASession extension which allows locally embedded/hosted applications in a
 * thread instead of a DVM
 *
 */
public class GPSession extends UASession {
	
	private Class<?> cls;
	
	public GPSession(Class<?> cls, Configuration config, String urlPrefix, String startupUrl, Map<String, String[]> urlParameters)
			throws UAException {
		super(config, urlPrefix, startupUrl, urlParameters);
		this.cls = cls;
	}

	/**
	 * Exposes the inherited frontEndId1 so GPProcess can pass it to the app at startup.
	 */
	public String getFrontEndId1(){
		return frontEndId1;
	}
	
	@Override
	public OutputStream getPrivateOutputStream(String f) throws IOException {
		// Embedded apps get no private output files: every request fails with IOException.
		throw new IOException("Can't open " + f + " for writing.");
	}

	@Override
	public UAProcess getNewTask(int timeout) {
		// Dummy implementation. Not used in the context of embedded applications.
		return null;
	}

	@Override
	protected void finished() {
		super.finished();
	}
}
