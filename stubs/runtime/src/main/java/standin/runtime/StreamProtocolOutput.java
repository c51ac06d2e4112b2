/*
 * Stand-in for the outside language runtime (see the README): sends a program's AUI changes to
 * the front end as "om N {...}\n" messages over a stream, numbering them from 0: lines, or AUI
 * chunks once the front end asked for encapsulation (see StreamProtocolInput).
 */
package standin.runtime;

import com.torberex.jgenero.core.DomAttribute;
import com.torberex.jgenero.core.DomNode;
import com.torberex.jgenero.util.GeneroProtocolOutputInterface;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StreamProtocolOutput implements GeneroProtocolOutputInterface {

	private final OutputStream out;
	private final StringBuilder message = new StringBuilder();
	private int count;
	private boolean encapsulated;
	private boolean closing;

	public StreamProtocolOutput(OutputStream out) {
		this.out = out;
	}

	/** From now on every message goes as an AUI chunk. */
	public void setEncapsulated(boolean encapsulated) {
		this.encapsulated = encapsulated;
	}

	/** Writes one chunk of an encapsulated connection. */
	void writeChunk(byte type, byte[] data) throws IOException {
		DataOutputStream chunk = new DataOutputStream(out);
		chunk.writeInt(data.length);
		chunk.writeInt(data.length);
		chunk.writeByte(type);
		chunk.write(data);
		chunk.flush();
	}

	/** Writes one line, e.g. the meta Connection greeting. */
	public void writeLine(String line) throws IOException {
		byte[] data = (line + "\n").getBytes(StandardCharsets.UTF_8);
		if (encapsulated) {
			writeChunk((byte) 1, data);
		} else {
			out.write(data);
			out.flush();
		}
	}

	@Override
	public void begin() {
		message.setLength(0);
		message.append("om ").append(count++).append(" {");
	}

	@Override
	public void syncNew(DomNode nd) {
		if (nd.getDirty() == DomNode.NEW) {
			message.append("{an ").append(nd.getParent() == null ? 0 : nd.getParent().getId()).append(' ')
					.append(AuiSyntax.toText(nd)).append('}');
			clean(nd);
		} else if (nd.getDirty() == DomNode.CHANGED) {
			for (DomNode child = nd.getFirstChild(); child != null; child = child.getNextSibling()) {
				syncNew(child);
			}
		}
	}

	private static void clean(DomNode nd) {
		nd.setDirty(DomNode.CLEAN);
		for (DomAttribute attribute : nd.getAttributes()) {
			attribute.setDirty(false);
		}
		for (DomNode child = nd.getFirstChild(); child != null; child = child.getNextSibling()) {
			clean(child);
		}
	}

	@Override
	public void updateNode(DomNode nd) {
		if (nd.getDirty() != DomNode.CHANGED) {
			return;
		}
		for (DomNode child = nd.getFirstChild(); child != null; child = child.getNextSibling()) {
			updateNode(child);
		}
		StringBuilder changed = new StringBuilder();
		for (DomAttribute attribute : nd.getAttributes()) {
			if (attribute.isDirty()) {
				changed.append('{').append(attribute.getName()).append(" \"").append(attribute.getValueEscaped()).append("\"}");
				attribute.setDirty(false);
			}
		}
		if (changed.length() > 0) {
			message.append("{un ").append(nd.getId()).append(" {").append(changed).append("}}");
		}
		nd.setDirty(DomNode.CLEAN);
	}

	@Override
	public void removeNode(DomNode nd) {
		message.append("{rn ").append(nd.getId()).append('}');
	}

	/**
	 * The program ends: its last message goes only if it holds changes, and then the connection is
	 * closed, which tells the front end (or the server) that the program is over.
	 */
	@Override
	public void close() {
		closing = true;
	}

	@Override
	public void end() throws IOException {
		if (closing && message.charAt(message.length() - 1) == '{') {
			return;
		}
		message.append('}');
		writeLine(message.toString());
	}
}
