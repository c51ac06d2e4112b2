/*
 * Stand-in for the outside language runtime program (the DVM; see the README). Started as
 *   fglrun <module> [arguments]
 * in the program's directory, it plays the runtime's part towards the server or the front end:
 * - FGLSERVER=host:N set: an application. It connects to host:6400+N, greets with
 *   "meta Connection {...}", reads the front end's "meta Client" line (encapsulated messages
 *   follow when it asks for them), then runs the program
 *   script <module> (see com.torberex.jfglrun.ProgramInstance), answering every message. A "run"
 *   order connects a second time for the child program and waits for its end.
 * - FGLAPPSERVER=host:N set: a web service. It connects to host:6400+N and answers each HTTP
 *   request it gets there (see WebService).
 * Everything it receives is logged on the standard error.
 */
package standin.runtime;

import com.torberex.jfglrun.PCodeException;
import com.torberex.jfglrun.Program;
import com.torberex.jfglrun.ProgramInstance;
import com.torberex.jfglrun.State;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public final class Dvm {

	private static final int BASE_PORT = 6400;
	private static final AtomicInteger CHILDREN = new AtomicInteger();

	private Dvm() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: fglrun <module> [arguments]");
			System.exit(1);
		}
		String directory = System.getProperty("user.dir");
		String appServer = System.getenv("FGLAPPSERVER");
		String server = System.getenv("FGLSERVER");
		if (appServer != null) {
			Socket socket = connect(appServer);
			WebService.serve(socket.getInputStream(), socket.getOutputStream(), new File(directory, args[0]));
			socket.close();
		} else if (server != null) {
			runConnected(server, directory, args[0], null);
		} else {
			System.err.println("fglrun: neither FGLSERVER nor FGLAPPSERVER is set");
			System.exit(1);
		}
	}

	/** host:N means TCP port 6400+N on host. */
	private static Socket connect(String server) throws IOException {
		int colon = server.lastIndexOf(':');
		String host = colon < 0 ? server : server.substring(0, colon);
		int display = colon < 0 ? 0 : Integer.parseInt(server.substring(colon + 1));
		Socket socket = new Socket(host.isEmpty() ? "localhost" : host, BASE_PORT + display);
		socket.setTcpNoDelay(true);
		return socket;
	}

	private static void runConnected(final String server, final String directory, String module,
			String procIdParent) throws IOException, PCodeException {
		try (Socket socket = connect(server)) {
			run(socket.getInputStream(), socket.getOutputStream(), directory, module, procIdParent,
					(childModule, parentProcId) -> runConnected(server, directory, childModule, parentProcId));
		}
	}

	/** How a child program reaches the front end: it connects again, as its parent did. */
	public interface Connector {
		void run(String module, String procIdParent) throws Exception;
	}

	/** This process's program id, host:pid, with the child's number for a child program. */
	static String procId(Integer child) {
		String name = ManagementFactory.getRuntimeMXBean().getName();
		String pid = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
		String host = name.contains("@") ? name.substring(name.indexOf('@') + 1) : "localhost";
		return host + ":" + pid + (child == null ? "" : "-" + child);
	}

	/**
	 * Plays the runtime's part on an open connection to the front end: greets, reads its
	 * "meta Client" line, then runs the program until it ends. A child program names the procId of
	 * its parent; without a connector, the program can't start children.
	 */
	public static State run(InputStream in, OutputStream out, String directory, String module, String procIdParent,
			Connector children) throws IOException, PCodeException {
		String procId = procId(procIdParent == null ? null : CHILDREN.incrementAndGet());
		StreamProtocolOutput output = new StreamProtocolOutput(out);
		StreamProtocolInput input = new StreamProtocolInput(in, "dvm " + procId);
		output.writeLine("meta Connection {{encoding \"UTF-8\"} {protocolVersion \"102\"} {interfaceVersion \"110\"}"
				+ " {runtimeVersion \"3.20.13\"} {compression \"none\"} {encapsulation \"1\"} {filetransfer \"1\"}"
				+ " {procId \"" + procId + "\"}"
				+ (procIdParent == null ? "" : " {procIdParent \"" + procIdParent + "\"}") + "}");
		String clientMeta = input.readMessage();
		// as the runtime does, an empty message (the one that wakes it for a debugger) is skipped
		while (clientMeta != null && clientMeta.isEmpty()) {
			clientMeta = input.readMessage();
		}
		if (clientMeta == null) {
			return State.Finished;
		}
		boolean encapsulated = clientMeta.contains("{encapsulation \"1\"}");
		input.setEncapsulated(encapsulated);
		output.setEncapsulated(encapsulated);
		input.setFileTransfers(new FileTransfers(new File(directory), output));
		Program program = new Program(module);
		program.config.setApplicationDir(directory);
		program.config.setApplicationName(module);
		program.loadFromConfig();
		try (ProgramInstance instance = program.newInstance()) {
			instance.getUserInterface().setServerMode(input, output);
			if (children != null) {
				instance.setChildLauncher((childModule, childArguments) -> {
					System.err.println("[dvm " + procId + "] starting child program " + childModule);
					try {
						children.run(childModule, procId);
					} catch (Exception e) {
						System.err.println("[dvm " + procId + "] child program failed: " + e);
					}
				});
			}
			State state;
			do {
				state = instance.execute();
			} while (state == State.Paused);
			System.err.println("[dvm " + procId + "] " + module + ": " + state);
			return state;
		}
	}
}
