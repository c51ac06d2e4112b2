/*
 * Checked exception raised by Lexer's checkToken and nextToken variants when the current token is
 * not the expected one.
 */
package com.torberex.gas.common.lexer;

public class ParseError extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseError(String msg) {
		super(msg);
	}
}
