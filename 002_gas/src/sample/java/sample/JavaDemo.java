package sample;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import com.torberex.gas.uaproxy.gp.AsynchronousGPChannel;
import com.torberex.gas.uaproxy.gp.IJFglrun;

import standin.runtime.Dvm;

/**
 * An application of the sample deployment that runs in the server's JVM (xcf CLASS): it plays the
 * runtime's part on the server's in-memory channel, running the program script javademo.42r that
 * lies beside this class, as the runtime stand-in does on a socket.
 */
public class JavaDemo implements IJFglrun {

	private final Map<String, String> attributes = new HashMap<>();
	private String fgldir;
	private AsynchronousGPChannel channel;

	public JavaDemo(String className) {
	}

	@Override
	public void setFgldir(String fgldir) {
		this.fgldir = fgldir;
	}

	@Override
	public void initializeServlet(AsynchronousGPChannel c, String encoding, String frontEndId) {
		this.channel = c;
	}

	@Override
	public Map<String, String> getAttributes() {
		return attributes;
	}

	@Override
	public void startApp() {
		InputStream in = new InputStream() {
			private InputStream pending = new ByteArrayInputStream(new byte[0]);

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			/** What the front end sent last, waiting for its next message when all was read. */
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				while (pending.available() == 0) {
					try {
						pending = new ByteArrayInputStream(channel.readData().getBytes());
					} catch (InterruptedException e) {
						return -1;
					}
				}
				return pending.read(b, off, len);
			}
		};
		OutputStream out = new ByteArrayOutputStream() {
			@Override
			public void flush() {
				channel.writeData(toString());
				reset();
			}
		};
		try {
			Dvm.run(in, out, new File(fgldir, "classes/sample").getPath(), "javademo.42r", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
