/*
 * Stand-in for the outside language runtime (see the README): where a running program receives
 * the front end's events, one "event _om N{}{{Event 0{{idRef "12"}...}}...}" line at a time.
 */
package com.torberex.jgenero.util;

import com.torberex.jgenero.core.DomNode;

import java.io.IOException;

import standin.runtime.AuiSyntax;

public abstract class GeneroProtocolInputStream {

	private final String charsetName;

	public GeneroProtocolInputStream(String charsetName) {
		this.charsetName = charsetName;
	}

	public String getCharsetName() {
		return charsetName;
	}

	/**
	 * The _om node of one event line, whose children are the events; null for anything else.
	 */
	public DomNode tokenizeEvent(String line) {
		String text = line.trim();
		if (!text.startsWith("event ")) {
			return null;
		}
		return new AuiSyntax(text.substring("event ".length())).node();
	}

	/** The next events from the front end, or null when it is gone. */
	public abstract DomNode waitForEvent() throws IOException;
}
