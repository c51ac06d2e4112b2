package com.torberex.gma;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTPS proxy between the client and a server: it answers each CONNECT request, whatever host
 * it names, and tunnels that connection to the server.
 */
final class ServerProxy implements AutoCloseable {

    private final String host;
    private final int targetPort;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    /** Listens on port, or on a free port for 0. */
    ServerProxy(String host, int targetPort, int port) throws IOException {
        this.host = host;
        this.targetPort = targetPort;
        server = new ServerSocket(port);
        Thread accepting = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    sockets.add(client);
                    InputStream request = client.getInputStream();
                    // CONNECT host:port HTTP/1.1, headers, empty line
                    for (int c, last4 = 0; (c = request.read()) >= 0 && (last4 = last4 << 8 | c) != 0x0d0a0d0a; ) {
                    }
                    Socket target = new Socket(host, targetPort);
                    sockets.add(target);
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                    pump(request, target.getOutputStream());
                    pump(target.getInputStream(), client.getOutputStream());
                }
            } catch (IOException closed) {
                // closed
            }
        }, "proxy");
        accepting.setDaemon(true);
        accepting.start();
    }

    int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private static void pump(InputStream from, OutputStream to) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = from.read(buffer)) > 0; ) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
                to.close();
            } catch (IOException closed) {
                // one side closed
            }
        }, "proxy-pump");
        thread.setDaemon(true);
        thread.start();
    }
}
