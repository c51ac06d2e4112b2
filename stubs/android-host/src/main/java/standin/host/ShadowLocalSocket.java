/*
 * Host stand-in (see the README): Android's LocalSocket, backed by a UNIX-domain socket channel
 * of LocalSockets.
 */
package standin.host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.SocketChannel;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {

    private SocketChannel channel;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void __constructor__(int sockType) {
    }

    void setChannel(SocketChannel channel) {
        this.channel = channel;
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        channel = LocalSockets.connect(endpoint.getName());
    }

    @Implementation
    protected boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        checkConnected();
        return LocalSockets.inputOf(channel);
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        checkConnected();
        return LocalSockets.outputOf(channel);
    }

    private void checkConnected() throws IOException {
        if (channel == null) {
            throw new IOException("socket not connected");
        }
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }
}
