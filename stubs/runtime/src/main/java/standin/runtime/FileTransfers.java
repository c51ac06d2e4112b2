/*
 * Stand-in for the outside language runtime (see the README): the runtime's side of the file
 * transfers that a front end asks for over an encapsulated connection. A request (chunk type 5,
 * then the transfer type byte and the transfer id) of type GETFILE names a file of the program's
 * directory, with "?s=<size>&t=<modification time>" when the front end holds a copy, and the
 * extensions to try (";"-separated). The answer: STATUS source error when there is no such file,
 * ACK "!!__cached__!!" when the front end's copy is current, else ACK "<name>?s=..&t=..", the file
 * in BODY chunks and EOF. The front end's STATUS ends the transfer.
 */
package standin.runtime;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FileTransfers {

	private static final byte GETFILE = 2, BODY = 3, EOF = 4, STATUS = 5, ACK = 6;
	private static final int SOURCE_ERROR = 4;
	private static final int BODY_SIZE = 32768;
	private static final Pattern HELD_COPY = Pattern.compile("\\?s=(\\d+)&t=(\\d+)$");

	private final File directory;
	private final StreamProtocolOutput output;

	FileTransfers(File directory, StreamProtocolOutput output) {
		this.directory = directory;
		this.output = output;
	}

	/** Answers one file transfer chunk of the front end; returns what it was, for the log. */
	String answer(byte[] chunk) throws IOException {
		ByteBuffer in = ByteBuffer.wrap(chunk);
		byte type = in.get();
		int id = in.getInt();
		if (type != GETFILE) {
			return "filetransfer " + id + (type == STATUS ? " status " + in.getInt() : " type " + type);
		}
		String requested = readString(in);
		String extensions = readString(in);
		Matcher held = HELD_COPY.matcher(requested);
		boolean hasCopy = held.find();
		String name = hasCopy ? requested.substring(0, held.start()) : requested;
		File file = find(name, extensions);
		if (file == null) {
			send(STATUS, id, ByteBuffer.allocate(4).putInt(SOURCE_ERROR).array());
			return "filetransfer " + id + " get " + requested + ": no such file";
		}
		long size = file.length();
		long time = file.lastModified() / 1000;
		if (hasCopy && Long.parseLong(held.group(1)) == size && Long.parseLong(held.group(2)) == time) {
			send(ACK, id, string("!!__cached__!!"));
			return "filetransfer " + id + " get " + requested + ": cached";
		}
		send(ACK, id, string(name + "?s=" + size + "&t=" + time));
		byte[] content = Files.readAllBytes(file.toPath());
		for (int offset = 0; offset < content.length; offset += BODY_SIZE) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(content, offset, Math.min(BODY_SIZE, content.length - offset));
			send(BODY, id, body.toByteArray());
		}
		send(EOF, id, new byte[0]);
		return "filetransfer " + id + " get " + requested + ": sent " + size + " bytes";
	}

	private File find(String name, String extensions) {
		File file = new File(directory, name);
		if (file.isFile()) {
			return file;
		}
		for (String extension : extensions.split(";")) {
			File withExtension = new File(directory, name + extension);
			if (!extension.isEmpty() && withExtension.isFile()) {
				return withExtension;
			}
		}
		return null;
	}

	private void send(byte type, int id, byte[] data) throws IOException {
		ByteArrayOutputStream chunk = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(chunk);
		out.writeByte(type);
		out.writeInt(id);
		out.write(data);
		output.writeChunk((byte) 5, chunk.toByteArray());
	}

	private static String readString(ByteBuffer in) {
		int length = in.getInt();
		String text = new String(in.array(), in.position(), Math.max(0, length - 1), StandardCharsets.UTF_8);
		in.position(in.position() + length);
		return text;
	}

	private static byte[] string(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(4 + bytes.length + 1).putInt(bytes.length + 1).put(bytes).put((byte) 0).array();
	}
}
