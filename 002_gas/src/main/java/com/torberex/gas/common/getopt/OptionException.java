package com.torberex.gas.common.getopt;

/**
 * A command line that does not match the declared options, or an option declaration that cannot
 * be used.
 */
public class OptionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public OptionException(String message) {
		super(message);
	}

	public OptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
