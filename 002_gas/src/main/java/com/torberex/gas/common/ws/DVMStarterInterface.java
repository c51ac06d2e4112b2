package com.torberex.gas.common.ws;

public interface DVMStarterInterface {
	/**
	 * Start a new DVM.
	 * 
	 * @return false if the job failed. Decide at your convenience what to do if
	 *         you return false. True if started.
	 */
	public boolean startDVM();
}
