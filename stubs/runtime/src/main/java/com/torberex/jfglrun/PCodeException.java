/*
 * Stand-in for the outside language runtime (see the README): a program that cannot be loaded.
 */
package com.torberex.jfglrun;

public class PCodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public PCodeException(String message) {
		super(message);
	}
}
