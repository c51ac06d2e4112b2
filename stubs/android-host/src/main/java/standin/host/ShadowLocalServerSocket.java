/*
 * Host stand-in (see the README): Android's LocalServerSocket, which the host cannot create
 * ("socket not created"), backed by a UNIX-domain server socket of LocalSockets.
 */
package standin.host;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {

    private String name;
    private ServerSocketChannel channel;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        this.name = name;
        Path path = LocalSockets.addressOf(name).getPath();
        Files.deleteIfExists(path);
        channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        channel.bind(LocalSockets.addressOf(name));
    }

    @Implementation
    protected LocalSocketAddress getLocalSocketAddress() {
        return new LocalSocketAddress(name);
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        ((ShadowLocalSocket) Shadow.extract(socket)).setChannel(channel.accept());
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        channel.close();
        Files.deleteIfExists(LocalSockets.addressOf(name).getPath());
    }
}
