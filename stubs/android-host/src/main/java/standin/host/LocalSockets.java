/*
 * Host stand-in (see the README): where the host keeps the local (UNIX-domain) sockets that stand
 * for Android's abstract-namespace local sockets: one socket file a name, in a folder of the
 * temporary directory.
 */
package standin.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public final class LocalSockets {

    private LocalSockets() {
    }

    /** The socket file of the abstract name. */
    public static UnixDomainSocketAddress addressOf(String name) {
        File folder = new File(System.getProperty("java.io.tmpdir"), "gma-local-sockets");
        folder.mkdirs();
        return UnixDomainSocketAddress.of(new File(folder, name).toPath());
    }

    /** Connects to the local socket of that name, e.g. a FGLSERVER "abstractunix://name". */
    public static SocketChannel connect(String name) throws IOException {
        return SocketChannel.open(addressOf(name));
    }

    /** A stream that reads the channel; reads and writes may run on two threads at once. */
    public static InputStream inputOf(final SocketChannel channel) {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    return 0;
                }
                return channel.read(ByteBuffer.wrap(b, off, len));
            }

            @Override
            public void close() throws IOException {
                channel.close();
            }
        };
    }

    public static OutputStream outputOf(final SocketChannel channel) {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
            }

            @Override
            public void close() throws IOException {
                channel.close();
            }
        };
    }
}
