/*
 * Stand-in for the outside language runtime (see the README): reads the front end's messages, one
 * line each, logs every one, and hands the events to the program. "close" or the end of the
 * stream ends the program; "interrupt" is only logged; any other line counts as a message without
 * events.
 */
package standin.runtime;

import com.torberex.jgenero.core.DomNode;
import com.torberex.jgenero.util.GeneroProtocolInputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class StreamProtocolInput extends GeneroProtocolInputStream {

	private final BufferedReader in;
	private final String name;

	public StreamProtocolInput(InputStream in, String name) {
		super("UTF-8");
		this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		this.name = name;
	}

	/** The next line, logged; null at the end of the stream. */
	public String readMessage() throws IOException {
		String line = in.readLine();
		System.err.println("[" + name + "] received: " + (line == null ? "<end of stream>" : line));
		return line;
	}

	@Override
	public DomNode waitForEvent() throws IOException {
		while (true) {
			String line = readMessage();
			if (line == null || line.equals("close")) {
				return null;
			}
			if (!line.equals("interrupt")) {
				DomNode events = tokenizeEvent(line);
				return events != null ? events : new DomNode("_om", 0);
			}
		}
	}
}
