package com.torberex.gas.common.ws;

public interface ResponseListener {
	/**
	 * Begin a new HTTP response pipeline.
	 * 
	 * @param dvm
	 */
	public void beginResponse(DVMProxy dvm);

	/**
	 * The response has been partially read async from the dvm.
	 * 
	 * @param dvm
	 */
	public void forwardedResponse(DVMProxy dvm, byte[] buf, int len);

	/**
	 * Everything is finished.
	 * 
	 * @param dvm
	 */
	public void endedResponse(DVMProxy dvm);

	/**
	 * Something went wrong.
	 * 
	 * @param dvm
	 */
	public void failedResponse(DVMProxy dvm, Throwable exc);
	
	/**
	 * Timeout expired
	 * 
	 * @param dvm
	 */
	public void timeoutResponse(DVMProxy dvm);
}
