/*
 * Immutable lexical token holding an id, source filename, line number and matched text. Error and
 * EOF ids are negative and token classes use ids 1000 to 1004. A single-character token uses its
 * character code as id. tokenString turns an id into readable text for messages, showing an
 * identifier's text as well.
 */
package com.torberex.gas.common.lexer;

public class Token {
	public final static int ERROR_UNCLOSED_STRING = -1001;
    public final static int ERROR_BAD_ESCAPE = -1002;
    public final static int EOF = -1003;
    public final static int IDENT = 1000;
    public final static int STRING = 1001;
    public final static int CHAR = 1002;
    public final static int NUMBER = 1003;
    public final static int DECIMAL = 1004;
    public final static int USER_DEFINED = 10000;

    protected final String filename;
    protected final int lineno;
    protected final int id;
    protected final String text;

    public Token(int id, String filename, int lineno, String text) {
    	// A null filename is stored as "<stdin>", so getFilename never returns null.
    	this.filename = filename == null ? "<stdin>" : filename;
    	this.lineno = lineno;
    	this.id = id;
    	this.text = text;
    }

    public boolean isKeyword() {
    	return false;
    }

    public Keyword keyword() {
    	return null;
    }

    public int id() {
    	return id;
    }

    public String text() {
    	return text;
    }

    public String getFilename() {
		return filename;
	}

	public int getLine() {
		return lineno;
	}

	/**
	 * Only identifiers include their text, for example IDENT(count); every other token is
	 * described by its id alone.
	 */
	public static String tokenString(Token token) {
		if(token.id() == IDENT)
			return "IDENT("+token.text()+")";
		return tokenString(token.id());
    }

    public static String tokenString(int id) {
    	switch(id) {
		case EOF:
			return "EOF.";

		case ERROR_BAD_ESCAPE:
			return "Bad character escape.";

		case ERROR_UNCLOSED_STRING:
			return "Unclosed string.";

		case IDENT:
			return "IDENT";

		case STRING:
			return "STRING";

		case CHAR:
			return "CHAR";

		case NUMBER:
			return "NUMBER";

		case DECIMAL:
			return "DECIMAL";
		}

		// Single-character tokens use the character code as id
		return "" + (char) id;
    }

    public String toString() {
    	return "Token(id:" + id + "), data:" + text + " at (" + filename + ":"+ lineno + ")";
    }
}
