package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.UAProcess;

import java.nio.channels.CompletionHandler;

/**
 * Asynchronous completion handler used to wait for data coming from the vm
 * process
 *
 */
public abstract class ReceiveHandler implements CompletionHandler<Integer, UAProcess> {

	protected final UAProcess vm;
	protected final Logger logger;

	/**
	 * The logger is taken from vm, so vm must not be null.
	 */
	public ReceiveHandler(UAProcess vm) {
		this.vm = vm;
		this.logger = vm.getLogger();
		logger.debug("Vm ReceiveHandler created", vm);
	}

	public abstract void go();

	@Override
	public void failed(Throwable exc, UAProcess vm) {
		// The registration is cleared before the failure is reported, so vmReceiveFailed sees no
		// pending receive handler.
		vm.clearReceiveHandler();
		vm.vmReceiveFailed(exc);
	}
}
