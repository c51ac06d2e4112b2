package com.torberex.gas.uaproxy;

/**
 * Life cycle of a VM process as seen by the proxy: launched (INIT), connected back (CONNECTED),
 * not connected in time (TIMEOUT), gone (CLOSED) or failed (ERROR).
 */
public enum VmState {
	INIT, CONNECTED, TIMEOUT, CLOSED, ERROR
}
