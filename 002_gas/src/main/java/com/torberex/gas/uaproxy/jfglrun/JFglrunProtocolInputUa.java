/*
 * Reads protocol text from the program's side of the shared channel, blocking in readData until
 * the proxy writes.
 */
package com.torberex.gas.uaproxy.jfglrun;

import com.torberex.jgenero.core.DomNode;
import com.torberex.jgenero.util.GeneroProtocolInputStream;

import java.io.IOException;

public class JFglrunProtocolInputUa extends GeneroProtocolInputStream {

	private AsynchronousJFglrunChannel msg;

	public JFglrunProtocolInputUa(AsynchronousJFglrunChannel msg, String charsetName) {
		super(charsetName);
		this.msg = msg;
	}

	public String readUserAgentConnectionString() throws IOException {
		String ret = null;
		try {
			// Interruption is printed and yields null rather than an exception.
			ret = msg.readData();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return ret;
    }


	public DomNode waitForEvent() throws IOException {
		String events;
		try {
			events = msg.readData();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		// The text is parsed by the inherited tokenizeEvent.
		DomNode rv= tokenizeEvent(events);
		return rv;
	}



}
