/*
 * Token made when an identifier's text matches a registered Keyword: it carries the keyword's id
 * instead of IDENT and returns the Keyword object, so parsers can compare keywords by identity.
 */
package com.torberex.gas.common.lexer;

class KeywordToken extends Token {
	private final Keyword keyword;

	public KeywordToken(Keyword keyword, String filename, int lineno, String text) {
		super(keyword.getId(), filename, lineno, text);
		this.keyword = keyword;
	}

	@Override
	public boolean isKeyword() {
		return true;
	}

	@Override
	public Keyword keyword() {
		return keyword;
	}

	@Override
	public String toString() {
		return "Keyword(id:" + id + ", " + text + " at (" + filename + ":" + lineno + ")";
	}


}
