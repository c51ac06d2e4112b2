package com.torberex.gas;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;

/**
 * The server as the README starts it (GasServer), started once for all tests, and a user agent
 * that keeps its cookies like the front ends do.
 */
public final class GasTestServer {

	public static final File ROOT = new File(GasServer.MODULE_DIR, "target/it-gas-root");
	private static String base;

	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.connectTimeout(Duration.ofSeconds(10)).build();
	private final String userAgent;

	public GasTestServer(String userAgent) {
		this.userAgent = userAgent;
	}

	/** http://localhost:port/gas, the server started on first use. */
	public static synchronized String base() throws Exception {
		if (base == null) {
			System.setProperty("jgas.root.path", ROOT.getPath());
			System.setProperty("log.system.path", new File(ROOT, "system").getPath());
			int port;
			try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
				port = free.getLocalPort();
			}
			// the deployment's resources name the server's own port (remote reports)
			System.setProperty("gas.port", String.valueOf(port));
			Server server = GasServer.start("localhost", port);
			base = "http://localhost:" + GasServer.port(server) + "/gas";
		}
		return base;
	}

	public HttpResponse<String> get(String path) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base() + path)).GET());
	}

	public HttpResponse<String> post(String path, String body) throws Exception {
		return post(path, "text/plain", body);
	}

	public HttpResponse<String> post(String path, String contentType, String body) throws Exception {
		return send(HttpRequest.newBuilder(URI.create(base() + path)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofString(body)));
	}

	public HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		return client.send(request.header("User-Agent", userAgent).timeout(Duration.ofSeconds(90)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	/** Starts an application as the front end does; its session id. */
	public String start(String app) throws Exception {
		return get("/" + app + "/ua/r/" + app).headers().firstValue("X-TorbeRex-Id").orElseThrow();
	}

	/** What the runtime stand-in of that session wrote to its log. */
	public static String dvmLog(String sessionId) throws IOException {
		try (Stream<Path> files = Files.walk(new File(ROOT, "log").toPath())) {
			Path log = files.filter(p -> p.getFileName().toString().equals("vm-" + sessionId + ".log")).findFirst()
					.orElseThrow();
			return Files.readString(log);
		}
	}
}
