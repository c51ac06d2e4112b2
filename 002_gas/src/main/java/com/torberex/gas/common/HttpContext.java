/*
 * Labels each instance with a log context 'HTTP=n', where n comes from a shared counter that is
 * incremented under a lock.
 */
package com.torberex.gas.common;

import com.torberex.gas.logger.ContextProvider;

public class HttpContext implements ContextProvider {
	private static int nextVMId = 0;
	
	private static synchronized int getNextId() {
		int rv = nextVMId;
		nextVMId++;
		return rv;
	}
	
	private final String context;
	
	public HttpContext() {
		context = "HTTP=" + getNextId();
	}
	
	
	@Override
	public String getContext() {
		return context;
	}

}
