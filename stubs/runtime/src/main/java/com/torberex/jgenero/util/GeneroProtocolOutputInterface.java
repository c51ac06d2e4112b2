/*
 * Stand-in for the outside language runtime (see the README): where a running program sends its
 * AUI tree changes. One message is built between begin and end.
 */
package com.torberex.jgenero.util;

import com.torberex.jgenero.core.DomNode;

import java.io.IOException;

public interface GeneroProtocolOutputInterface {
	void begin() throws IOException;

	/** Appends the nodes under nd that are new to the front end. */
	void syncNew(DomNode nd) throws IOException;

	/** Sends the changed attributes of nd and its descendants. */
	void updateNode(DomNode nd) throws IOException;

	void removeNode(DomNode nd) throws IOException;

	/** The program ends: its user interface goes away with this message. */
	void close() throws IOException;

	void end() throws IOException;
}
