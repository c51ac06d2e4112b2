/*
 * Hand-written scanner over an in-memory string that keeps one lookahead character. setInput
 * resets position and line, then reads the first character. Each yylex call skips spaces, newlines
 * and '#' comments and returns one token: an identifier or keyword, a quoted string with escapes
 * translated, an integer or decimal number, or a single character whose code is its id; an EOF
 * token follows the input. nextToken and checkToken form a small parser API around the last token
 * read.
 */
package com.torberex.gas.common.lexer;

public class Lexer {
	private String filename;
	private String src;
	/**
	 * Lookahead character; after input runs out it keeps the last character read and eof is set.
	 */
	private char c;
	private boolean eof = false;
	/**
	 * Count of characters not yet read; reaching zero makes nextChar report end of input.
	 */
	private int srclen;
	private int srcp = 0;
	private final StringBuilder sb_yytext = new StringBuilder();
	private int lineno;
	private Keywords keywords = null;

	private Token getToken(int id) {
		String text = sb_yytext.toString();
		if(id == Token.IDENT && keywords != null) {
			Keyword kw = keywords.get(text);
			if(kw != null)
				return new KeywordToken(kw, filename, lineno, text);
		}

		return new Token(id, filename, lineno, text);
	}

	public Token yylex() {
		sb_yytext.setLength(0);

		while (!eof) {
			if (c == '\n') {
				lineno++;
				nextChar();
				continue;
			}
			if(Character.isSpaceChar(c)) {
				nextChar();
				continue;
			}
			break;
		}

		// A comment runs to the end of the line; the newline is counted and consumed, then
		// scanning restarts by recursion.
		if (!eof && c == '#') {
			while (nextChar() && c != '\n')
				;
			if (!eof)
				lineno++;
			nextChar();
			return yylex();
		}

		if (eof) {
			return getToken(Token.EOF);
		}

		if (c == '_' || Character.isLetter(c)) {
			sb_yytext.append(c);
			while (nextChar() && (c == '_' || Character.isLetterOrDigit(c))) {
				sb_yytext.append(c);
			}
			return getToken(Token.IDENT);
		}
		else if (c == '"') {
			// Quotes are not stored. After a backslash, n, r, t and f become control characters
			// and any other character is kept literally, so \" yields a quote.
			while (nextChar() && c != '"') {
				if (c == '\\') {
					if (!nextChar()) {
						// A backslash as the last input character ends the token as a bad escape.
						return getToken(Token.ERROR_BAD_ESCAPE);
					}

					switch (c) {
					case 'n':
						c = '\n';
						break;
					case 'r':
						c = '\r';
						break;
					case 't':
						c = '\t';
						break;
					case 'f':
						c = '\f';
						break;
					}
				}

				sb_yytext.append(c);
			}

			if (eof) {
				return getToken(Token.ERROR_UNCLOSED_STRING);
			}

			// Consumes the closing quote so the next call starts after it.
			nextChar();

			return getToken(Token.STRING);
		} else if (Character.isDigit(c)) {
			sb_yytext.append(c);
			while (nextChar() && Character.isDigit(c)) {
				sb_yytext.append(c);
			}

			// Digits alone give NUMBER ("4"); one dot switches to DECIMAL with any trailing
			// digits, so "3.54" and "2." are both DECIMAL.
			if (c != '.') {
				return getToken(Token.NUMBER);
			}

			sb_yytext.append(c);
			while (nextChar() && Character.isDigit(c)) {
				sb_yytext.append(c);
			}
			return getToken(Token.DECIMAL);

		} else {
			// Any other character becomes its own token with the character code as id, for example
			// '(' gives id 40.
			int rv = c;
			sb_yytext.append(c);
			if(c == '\n')
				lineno++;
			nextChar();
			return getToken(rv);
		}
	}

	public String yytext() {
		return sb_yytext.toString();
	}

	public void setInput(String src) {
		setInput("<stdin>", 1, src);
	}

	public void setInput(String filename, String src) {
		setInput(filename, 1, src);
	}

	public void setInput(String filename, int lineno, String src) {
		this.filename = filename;
		this.lineno = lineno;
		this.src = src;
		this.srclen = src.length();
		this.eof = false;
		this.srcp = 0;
		nextChar();
	}

	public void setKeywords(Keywords keywords) {
		this.keywords = keywords;
	}

	public Lexer(final String src) {
		setInput(src);
	}
	public Lexer(final String filename, final String src) {
		setInput(filename, src);
	}
	public Lexer(final String filename, int lineno, final String src) {
		setInput(filename, lineno, src);
	}

	/**
	 * Returns false once all characters are consumed, setting eof; later calls keep returning
	 * false without touching the string.
	 */
	private boolean nextChar() {
		if (eof)
			return false;
		if(srclen == 0) {
			eof = true;
			return false;
		}
		if(srclen > 0)
			srclen--;
		c = src.charAt(srcp++);
		return true;
	}

	/**
	 * Prefers a registered keyword's name for the token's id and otherwise falls back to Token's
	 * generic naming; used to build parse error messages.
	 */
	public String tokenString(Token token) {
		String ts = null;
		if(keywords != null) {
			Keyword kw = keywords.get(token.id());
			if(kw != null)
				ts = kw.getName();
		}
		if(ts == null)
			ts = Token.tokenString(token);
		return ts;
	}

	public String tokenString(int id) {
		String ts = null;
		if(keywords != null) {
			Keyword kw = keywords.get(id);
			if(kw != null)
				ts = kw.getName();
		}
		if(ts == null)
			ts = Token.tokenString(id);
		return ts;
	}

	/**
	 * Last token returned by nextToken; the checkToken methods read it, so nextToken must be
	 * called before any check.
	 */
	private Token token = null;

	public Token nextToken() {
		token = yylex();
		return token;
	}

	/**
	 * Compares only ids, so any identifier satisfies a check for IDENT whatever its text.
	 */
	public Token checkToken(int id) throws ParseError {
		if (token.id() != id)
			throw new ParseError("Parse Error: '"+tokenString(id)+"' expected, found "+tokenString(token));
		return token;
	}

	public Token checkToken(Token expected) throws ParseError {
		return checkToken(expected.id());
	}

	/**
	 * Matches by object identity with the token's Keyword, so the expected keyword must be the
	 * same instance registered in Keywords.
	 */
	public Token checkToken(Keyword expected) throws ParseError {
		if (!token.isKeyword() || expected != token.keyword())
			throw new ParseError("Parse Error: "+expected.toString()+" expected, found "+token.toString());
		return token;
	}

	public Token nextToken(int id) throws ParseError {
		nextToken();
		return checkToken(id);
	}

	public Token nextToken(Token expected) throws ParseError {
	    return nextToken(expected.id());
	}

	public Token nextToken(Keyword expected) throws ParseError {
		nextToken();
		return checkToken(expected);
	}

	public Token currentToken() {
		return token;
	}

	/**
	 * Demo that tokenizes a fixed sample and prints each token's id and text until EOF.
	 */
	public static void main(String[] args) {
		Lexer l = new Lexer("String", "(hello);world  \"hello\\\"\", 3.54, 4, 2.");
		Token token;
		System.out.println("Tokenize: (hello);world  \"hello\\\"\", 3.54, 4, 2.");
		while((token=l.yylex()).id() != Token.EOF) {
			System.out.println("Token: " + token.id() + " " + token.text());
		}
	}
}
