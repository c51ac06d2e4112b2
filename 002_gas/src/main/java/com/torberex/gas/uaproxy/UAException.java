package com.torberex.gas.uaproxy;

/**
 * Failure while serving a UA request: the VM could not be started, reached or written to, or the
 * client sent data the protocol does not allow.
 */
public class UAException extends Exception {

	private static final long serialVersionUID = 1L;

	public UAException(String message) {
		super(message);
	}

	public UAException(String message, Throwable cause) {
		super(message, cause);
	}
}
