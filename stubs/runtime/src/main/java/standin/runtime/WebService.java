/*
 * Stand-in for the outside language runtime (see the README): a web service program. It reads
 * the HTTP requests that the server forwards on its connection, one at a time, and answers each
 * with its method, path, query and body echoed back as text/plain. It ends at the end of the
 * stream.
 */
package standin.runtime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class WebService {

	private WebService() {
	}

	public static void serve(InputStream in, OutputStream out, File module) throws IOException {
		if (!module.isFile()) {
			System.err.println("[ws] no program " + module);
			return;
		}
		String requestLine;
		while ((requestLine = readLine(in)) != null) {
			Map<String, String> headers = new LinkedHashMap<String, String>();
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			String length = headers.get("content-length");
			byte[] body = readBody(in, length == null ? 0 : Integer.parseInt(length));
			System.err.println("[ws] received: " + requestLine + " " + headers + " body " + body.length + " bytes");
			String[] parts = requestLine.split(" ");
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			answer.write((parts[0] + " " + parts[1] + "\n").getBytes(StandardCharsets.UTF_8));
			answer.write(body);
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: " + answer.size()
					+ "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			answer.writeTo(out);
			out.flush();
		}
	}

	private static byte[] readBody(InputStream in, int length) throws IOException {
		byte[] body = new byte[length];
		int read = 0;
		while (read < length) {
			int n = in.read(body, read, length - read);
			if (n < 0) {
				throw new IOException("request body cut short");
			}
			read += n;
		}
		return body;
	}

	/** One CRLF-terminated line, without its end; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return c < 0 && sb.length() == 0 ? null : sb.toString();
	}
}
