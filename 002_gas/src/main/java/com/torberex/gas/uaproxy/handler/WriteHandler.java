package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAProcess;

/**
 * Subclasses decide how the current request body reaches the vm.
 */
public abstract class WriteHandler {

	protected final UAProcess vm;

	public WriteHandler(UAProcess vm) {
		this.vm = vm;
	}

	/**
	 * Perform writing of HTTP request data to DVM socket.
	 * 
	 * @throws UAException
	 */
	public abstract void go() throws UAException;
}
