/*
 * Describes a reserved word by the token id it gets, the exact text the lexer matches and a
 * description.
 */
package com.torberex.gas.common.lexer;

public interface Keyword {
	public int getId();
	public String getName();
	public String getDescription();
}
