package com.torberex.gma;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The server (002_gas) as its README start runs it: GasServer runs target/gas.war in Jetty, in a
 * JVM of its own, on the class path that the server's build wrote (target/server.classpath). Started
 * once, on free ports (HTTP, and HTTPS with a self-signed certificate made by keytool), and stopped
 * when the tests end.
 */
final class GasProcess {

    private static final File GAS = new File("../002_gas").getAbsoluteFile();
    private static String base;
    private static String httpsBase;

    private GasProcess() {
    }

    /** http://localhost:port/gas */
    static synchronized String base() throws Exception {
        if (base != null) {
            return base;
        }
        int port;
        int httpsPort;
        try (ServerSocket free = new ServerSocket(0); ServerSocket freeHttps = new ServerSocket(0)) {
            port = free.getLocalPort();
            httpsPort = freeHttps.getLocalPort();
        }
        File keyStore = new File("target/gas.p12").getAbsoluteFile();
        if (!keyStore.isFile() && new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "gas", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit").inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        String classPath = new File(GAS, "target/classes") + File.pathSeparator + new File(GAS, "target/test-classes")
                + File.pathSeparator + new String(Files.readAllBytes(new File(GAS, "target/server.classpath").toPath()),
                        StandardCharsets.UTF_8).trim();
        File root = new File("target/gas-root").getAbsoluteFile();
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", classPath, "-Dgas.port=" + port, "-Dgas.https.port=" + httpsPort, "-Dgas.keystore=" + keyStore, "-Djgas.root.path=" + root,
                "-Dlog.system.path=" + new File(root, "system"), "com.torberex.gas.GasServer")
                .directory(GAS).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        CompletableFuture<Boolean> started = new CompletableFuture<>();
        Thread output = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) {
                    System.out.println("[gas] " + line);
                    if (line.startsWith("Server started")) {
                        started.complete(true);
                    }
                }
            } catch (IOException e) {
                started.completeExceptionally(e);
            }
            started.complete(false);
        }, "gas-output");
        output.setDaemon(true);
        output.start();
        if (!started.get(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the server did not start");
        }
        base = "http://localhost:" + port + "/gas";
        httpsBase = "https://localhost:" + httpsPort + "/gas";
        return base;
    }

    /** https://localhost:port/gas */
    static synchronized String httpsBase() throws Exception {
        base();
        return httpsBase;
    }
}
