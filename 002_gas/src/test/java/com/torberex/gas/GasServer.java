package com.torberex.gas;

import java.io.File;
import java.net.InetSocketAddress;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The host: runs the server's WAR (target/gas.war) in Jetty under the context path /gas, the way a
 * servlet container deploys it. The runtime program is the stand-in stubs/runtime/fglrun unless
 * -Dres.dvm names another. Host and port come from -Dgas.host (localhost) and -Dgas.port (8080).
 * With -Dgas.keystore=<PKCS12 file> (password -Dgas.keystore.password, "changeit") it also serves
 * HTTPS on -Dgas.https.port (8443).
 */
public final class GasServer {

	/** The module folder (002_gas), found from where this class was loaded. */
	public static final File MODULE_DIR;
	static {
		try {
			MODULE_DIR = new File(GasServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
					.getParentFile().getParentFile();
		} catch (java.net.URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	private GasServer() {
	}

	public static Server start(String host, int port) throws Exception {
		if (System.getProperty("res.dvm") == null) {
			System.setProperty("res.dvm", new File(MODULE_DIR, "../stubs/runtime/fglrun").getCanonicalPath());
		}
		Server server = new Server(new InetSocketAddress(host, port));
		String keyStore = System.getProperty("gas.keystore");
		if (keyStore != null) {
			SslContextFactory.Server ssl = new SslContextFactory.Server();
			ssl.setKeyStorePath(keyStore);
			ssl.setKeyStorePassword(System.getProperty("gas.keystore.password", "changeit"));
			HttpConfiguration https = new HttpConfiguration();
			https.addCustomizer(new SecureRequestCustomizer(false));
			ServerConnector connector = new ServerConnector(server, ssl, new HttpConnectionFactory(https));
			connector.setHost(host);
			connector.setPort(Integer.getInteger("gas.https.port", 8443));
			server.addConnector(connector);
		}
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/gas");
		webapp.setWar(new File(MODULE_DIR, "target/gas.war").getPath());
		webapp.addConfiguration(new EnvConfiguration(), new PlusConfiguration(), new AnnotationConfiguration());
		// the server's classes come from the class path that started the host, so tests see them
		webapp.setParentLoaderPriority(true);
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		return server;
	}

	public static int port(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		String host = System.getProperty("gas.host", "localhost");
		Server server = start(host, Integer.getInteger("gas.port", 8080));
		System.out.println("Server started: http://" + host + ":" + port(server) + "/gas/");
		if (server.getConnectors().length > 1) {
			System.out.println("HTTPS: https://" + host + ":" + ((ServerConnector) server.getConnectors()[1]).getLocalPort() + "/gas/");
		}
		server.join();
	}
}
