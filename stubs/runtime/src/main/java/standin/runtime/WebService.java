/*
 * Stand-in for the outside language runtime (see the README): a web service program. It reads
 * the HTTP requests that the server forwards on its connection, one at a time, and answers each
 * from the request itself. It ends at the end of the stream. The program file's first order says
 * what the service does:
 *   echo      answer 200 with the method, path, query and body as text/plain, and the number of
 *             requests this process served in the header X-Dvm-Requests
 *   delegate  a delegation service: the server asks it about each request it received, giving
 *             the original URL (url=...&query). A query with user=<name> is let through (307) with
 *             that name as the REMOTE_USER environment variable; any other gets a sign-in page
 *             (HTML) whose form asks the original URL again with the user's name.
 */
package standin.runtime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebService {

	private WebService() {
	}

	public static void serve(InputStream in, OutputStream out, File module) throws IOException {
		if (!module.isFile()) {
			System.err.println("[ws] no program " + module);
			return;
		}
		String kind = null;
		for (String line : Files.readAllLines(module.toPath(), StandardCharsets.UTF_8)) {
			if (kind == null && !line.trim().isEmpty() && !line.trim().startsWith("#")) {
				kind = line.trim();
			}
		}
		int served = 0;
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
			served++;
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			String status = "200 OK";
			String extraHeader = "X-Dvm-Requests: " + served;
			String contentType = "text/plain";
			if ("delegate".equals(kind)) {
				Matcher user = Pattern.compile("[?&]user=([^&]*)").matcher(parts[1]);
				if (user.find()) {
					status = "307 Temporary Redirect";
					extraHeader = "X-TorbeRex-Environment-Variable-REMOTE_USER: " + URLDecoder.decode(user.group(1), "UTF-8");
				} else {
					Matcher url = Pattern.compile("[?&]url=([^&]*)").matcher(parts[1]);
					String original = url.find() ? URLDecoder.decode(url.group(1), "UTF-8") : "";
					contentType = "text/html";
					answer.write(("<html><body><form action=\"" + original.replace("\"", "&quot;")
							+ "\">Sign in as <input name=\"user\"><button>Sign in</button></form></body></html>").getBytes(StandardCharsets.UTF_8));
				}
			} else {
				answer.write((parts[0] + " " + parts[1] + "\n").getBytes(StandardCharsets.UTF_8));
				answer.write(body);
			}
			out.write(("HTTP/1.1 " + status + "\r\n" + extraHeader + "\r\nContent-Type: " + contentType + "; charset=UTF-8"
					+ "\r\nContent-Length: " + answer.size() + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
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
