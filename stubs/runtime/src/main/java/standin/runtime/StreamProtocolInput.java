/*
 * Stand-in for the outside language runtime (see the README): reads the front end's messages and
 * logs every one, then hands the events to the program. A message is a line, or, once the front
 * end asked for encapsulation, a chunk (two 4-byte lengths, a type byte, the data: 1 AUI, 2 ping,
 * 3 interrupt, 4 close, 5 file transfer, see FileTransfers). "close" or the end of the stream ends the program;
 * "interrupt" is only logged; any other line counts as a message without events.
 */
package standin.runtime;

import com.torberex.jgenero.core.DomNode;
import com.torberex.jgenero.util.GeneroProtocolInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamProtocolInput extends GeneroProtocolInputStream {

	private static final String[] CHUNK_TYPES = { "?", "aui", "ping", "interrupt", "close", "filetransfer" };

	private final DataInputStream in;
	private final String name;
	private boolean encapsulated;
	private FileTransfers fileTransfers;

	public StreamProtocolInput(InputStream in, String name) {
		super("UTF-8");
		this.in = new DataInputStream(new BufferedInputStream(in));
		this.name = name;
	}

	/** From now on every message comes as a chunk. */
	public void setEncapsulated(boolean encapsulated) {
		this.encapsulated = encapsulated;
	}

	/** Who answers the front end's file transfer requests. */
	void setFileTransfers(FileTransfers fileTransfers) {
		this.fileTransfers = fileTransfers;
	}

	/** The next message, logged: an AUI line, or the name of another chunk; null at the end. */
	public String readMessage() throws IOException {
		String message = encapsulated || chunkComes() ? readChunk() : readLine();
		System.err.println("[" + name + "] received: " + (message == null ? "<end of stream>" : message));
		return message;
	}

	/** Whether a chunk comes although the lines are not encapsulated yet: no line starts with a 0 byte. */
	private boolean chunkComes() throws IOException {
		in.mark(1);
		int first = in.read();
		in.reset();
		return first == 0;
	}

	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return line.size() == 0 ? null : line.toString("UTF-8");
			}
			line.write(c);
		}
		return line.toString("UTF-8");
	}

	private String readChunk() throws IOException {
		try {
			int length = in.readInt();
			in.readInt();
			int type = in.readByte();
			byte[] data = new byte[length];
			in.readFully(data);
			if (type == 5 && fileTransfers != null) {
				return fileTransfers.answer(data);
			}
			if (type != 1) {
				return type > 0 && type < CHUNK_TYPES.length ? CHUNK_TYPES[type] : "chunk " + type;
			}
			String text = new String(data, StandardCharsets.UTF_8);
			return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
		} catch (EOFException e) {
			return null;
		}
	}

	@Override
	public DomNode waitForEvent() throws IOException {
		while (true) {
			String line = readMessage();
			if (line == null || line.equals("close")) {
				return null;
			}
			if (!line.equals("interrupt") && !line.equals("ping") && !line.startsWith("filetransfer") && !line.isEmpty()) {
				DomNode events = tokenizeEvent(line);
				return events != null ? events : new DomNode("_om", 0);
			}
		}
	}
}
