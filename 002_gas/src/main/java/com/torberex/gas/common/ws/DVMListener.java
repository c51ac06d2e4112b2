package com.torberex.gas.common.ws;

public interface DVMListener {
	/**
	 * Called back when the DVM process is launched.
	 * 
	 * @warning Must be MT safe!
	 * @param dvm
	 *            The launched DVM
	 */
	public void onLaunched(DVMProxy dvm);

	/**
	 * Called back when the DVM socket is connected to the DVMLauncher.
	 * 
	 * @warning Must be MT safe!
	 * @param dvm
	 *            The connected DVM
	 */
	public void onConnected(DVMProxy dvm);

	/**
	 * Called back when the DVM process is released.
	 * 
	 * @warning Must be MT safe!
	 * @param dvm
	 *            The released DVM
	 */
	public void onReleased(DVMProxy dvm);
}
