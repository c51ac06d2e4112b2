/*
 * Runs the DVM side of a session. The constructor opens a listening socket on a free local port
 * and derives the FGLSERVER value from it. start then launches the DVM with that value and other
 * environment variables, waits for its first connection and stores it as a VM process. After that,
 * an accept loop takes further VM connections and hands each over through a one-slot queue that
 * getNewTask drains. finished closes the listening socket, which ends the loop, and asks a remote
 * report server to delete the session's private content.
 */
package com.torberex.gas.uaproxy.vm;

import com.torberex.gas.common.CommandLineUtils;
import com.torberex.gas.common.StringUtils;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Category;
import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.UASession;
import com.torberex.gas.uaproxy.VmState;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.net.URL;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.CompletionHandler;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VmSession extends UASession {

    /**
     * "localhost:" followed by the listening port minus 6400, set once in the constructor.
     */
    private final String fglServer;
    private final AsynchronousServerSocketChannel fglServerSocket;
    /**
     * Holds one VM at a time, so incomingVM blocks while an earlier VM still waits here. The
     * accept loop re-registers only after incomingVM returns, so no further VM connection is
     * accepted until getNewTask takes the queued one. Meanwhile, the backlog of 5 lets connections
     * wait.
     */
    private final ArrayBlockingQueue<UAProcess> pendingUAProcesses = new ArrayBlockingQueue<UAProcess>(1);

    public VmSession(Configuration config, String urlPrefix, String startupUrl, Map<String, String[]> urlParameters)
                    throws UAException {
        super(config, urlPrefix, startupUrl, urlParameters);

        // Open a new server socket.
        try {
            // Open a new socket channel.
            this.fglServerSocket = AsynchronousServerSocketChannel.open();
            // Bind it to a free port with a backlog of 5 incoming connections.
            this.fglServerSocket.bind(null, 5);
        } catch (IOException ioe) {
            // A failure to open or bind aborts construction of the session.
            throw new UAException("Failed to create VM server listening socket", ioe);
        }
        try {
            InetSocketAddress addr = (InetSocketAddress) this.fglServerSocket.getLocalAddress();
            // Example: listening port 6410 gives "localhost:10".
            this.fglServer = "localhost" + ":" + (addr.getPort() - 6400);
        } catch (IOException ioe) {
            throw new UAException("Failed to retrieve VM server socket local port. Can not build FGLSERVER.", ioe);
        }
    }

    public String getFglServer() {
        return this.fglServer;
    }

    /**
     * Launches the DVM and waits for it to connect. On success it returns a CONNECTED, stored
     * VmProcess. On the connection timeout it returns an unstored VmProcess in the TIMEOUT state.
     * A failed accept or socket setup throws after closing any accepted socket. A failed launch
     * also sets a critical error on the configuration.
     */
    public UAProcess start(HashMap<String, String> httpEnvironment, HashMap<String, String> delegateEnvironment)
                    throws UAException {
        boolean timeout = false;
        boolean invalid = false;

        // Start process
        int idx = 0;
        // The command line is the tokenized configured command, or else the DVM executable
        // followed by the tokenized module. The configured parameters come next, then the
        // session's args when URL parameters are allowed; idx always points at the next free slot.
        List<String> parameters = this.config.getParameters();
        String[] command = null;
        String cmd = this.config.getCommand();
        if (cmd != null) {
            List<String> cmdParts = CommandLineUtils.tokenize(cmd);
            int commandLength = cmdParts.size() + parameters.size();
            if (this.config.allowUrlParameters()) {
                commandLength += args.length;
            }
            // toArray into a larger array copies the tokens to the front, and the loops below fill
            // the rest. Example: command "run.sh -v" with one parameter "p" and URL parameters off
            // gives run.sh, -v, p, with idx starting at 2.
            command = cmdParts.toArray(new String[commandLength]);
            idx = cmdParts.size();
        } else {
            String fglrun = this.config.getDvm();
            List<String> modParts = CommandLineUtils.tokenize(this.config.getModule());
            int commandLength = 1 + modParts.size() + parameters.size();
            if (this.config.allowUrlParameters()) {
                commandLength += args.length;
            }
            // Example: DVM "fglrun", module "main x" and one parameter "p" give a length of 4:
            // fglrun, main, x, p.
            command = new String[commandLength];
            command[idx++] = fglrun;
            for (String parameter : modParts) {
                command[idx++] = parameter;
            }
        }
        for (String parameter : parameters) {
            command[idx++] = parameter;
        }
        if (this.config.allowUrlParameters()) {
            for (String arg : args) {
                    command[idx++] = arg;
            }
        }

        ProcessBuilder pb = new ProcessBuilder(command);
        // The DVM runs in the configured application path.
        pb.directory(new File(this.config.getPath()));
        this.sessionLogger.debug("Start process", this, "Directory: ", this.config.getPath(), "Command line: ",
                        StringUtils.join(command, ' '));
        // Output goes to vm-<id>.log with stderr merged only when file logging is on and console
        // logging is off. When console logging is on, the server's streams are inherited. With
        // neither, both are discarded.
        if (this.sessionLogger.isFileEnabled()) {
            if (!this.sessionLogger.isConsoleEnabled()) {
                File logDir = this.sessionLogger.getLogDirectory();
                File vmLogFile = new File(logDir, String.format("vm-%s.log", this.getId()));

                pb.redirectErrorStream(true);
                pb.redirectOutput(vmLogFile);
            } else {
                pb.inheritIO();
            }
        } else if (this.sessionLogger.isConsoleEnabled()) {
            pb.inheritIO();
        } else {
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        Map<String, String> env = pb.environment();
        // Later puts replace earlier ones. The order is HTTP values, delegate values, the fixed
        // FGL and GRE values, configured custom variables, then front-end ids, so a configured
        // variable can override even FGLSERVER.
        env.putAll(httpEnvironment);
        if (delegateEnvironment != null) {
            env.putAll(delegateEnvironment);
        }
        // The DVM gets the address derived from the listening socket on which the accept below
        // waits.
        env.put("FGLSERVER", this.fglServer);
        env.put("FGL_PRIVATE_DIR", getFglFilesDirectory().getPath());
        env.put("FGL_PRIVATE_URL_PREFIX", getFglFilesUrlPrefix());
        env.put("FGL_PUBLIC_DIR", this.config.getPublicDirectory().getPath());
        env.put("FGL_PUBLIC_URL_PREFIX", getPublicUrlPrefix());
        env.put("FGL_PUBLIC_IMAGEPATH", this.config.getPublicImagePath());
        env.put("GRE_PRIVATE_DIR", getPrivateReportsDirectory().getPath());
        env.put("GRE_PRIVATE_URL_PREFIX", getPrivateReportsUrlPrefix());
        env.put("GRE_PUBLIC_DIR", getPublicReportsDirectory().getPath());
        env.put("GRE_PUBLIC_URL_PREFIX", getPublicReportsUrlPrefix());
        env.put("GRE_REPORT_VIEWER_URL_PREFIX", getReportViewerUrlPrefix());
        env.put("GRE_PRIVATE_R_DIR", getPrivateRReportsDirectory().getPath());
        env.put("GRE_PRIVATE_R_URL_PREFIX", getPrivateRReportsUrlPrefix());
        env.put("GRE_PUBLIC_R_DIR", getPublicRReportsDirectory().getPath());
        env.put("GRE_PUBLIC_R_URL_PREFIX", getPublicRReportsUrlPrefix());
        env.put("GRE_REPORT_VIEWER_R_URL_PREFIX", getRReportViewerUrlPrefix());
        env.put("FGL_VMPROXY_START_URL", getStartupUrl());


        // Set custom environment variables
        Map<String, String> configEnv = this.config.getEnvironmentVariables();
        for (Map.Entry<String, String> envVar : configEnv.entrySet()) {
            env.put(envVar.getKey(), envVar.getValue());
        }

        if (this.frontEndId1 != null) {
            env.put("_FGLFEID", this.frontEndId1);
        }
        if (this.frontEndId2 != null) {
            env.put("_FGLFEID2", this.frontEndId2);
        }

        if (this.sessionLogger.isCategoryEnabled(Category.DEBUG)) {

            StringBuilder sb = new StringBuilder();
            // The TreeSet sorts the names, so the dump lists variables alphabetically; it is built
            // only when the DEBUG category is on.
            for (String key : new TreeSet<String>(env.keySet())) {
                sb.append(key + "=" + env.get(key) + "\n");
            }
            this.sessionLogger.debug("Environment", this, sb);
        }

        try {
            Process dvm = pb.start();
            if (dvm == null) { // should never happen
                this.sessionLogger.error("Failed to start vm");
                throw new UAException("Failed to start VM process. DVM is null");
            }
            // Closes the parent's end of the child's standard output; where that output goes is
            // set by the redirects above.
            dvm.getInputStream().close();
        } catch (IOException ioe) {
            // A launch failure flags the whole configuration with a critical error before
            // throwing.
            this.config.setCriticalError("Failed to start DVM. Disabled.");
            this.sessionLogger.error("Start process", this, "Failed to start process: ", ioe);
            throw new UAException("Failed to start VM process.", ioe);
        }

        // wait for the VM to connect to the FGL server socket.
        AsynchronousSocketChannel dvmSocket = null;
        Future<AsynchronousSocketChannel> dvmSocketFuture = this.fglServerSocket.accept();
        UAException reason = null;
        try {
            // Waits up to the DVM-available timeout, in seconds, for the first connection.
            // TCP_NODELAY turns off Nagle's algorithm so that small messages are sent at once.
            dvmSocket = dvmSocketFuture.get(this.config.getDvmAvailableTimeout(), TimeUnit.SECONDS);
            dvmSocket.setOption(StandardSocketOptions.TCP_NODELAY, true);
        } catch (InterruptedException | ExecutionException e) {
            invalid = true;
            reason = new UAException("Failed to accept incoming VM connection", e);
            this.sessionLogger.error("Start process", this, "Failed to accept incoming VM connection:", e);
        } catch (TimeoutException te) {
            this.sessionLogger.error("Start process", "DVM_AVAILABLE Timeout expired. VM Connection timed out.");
            // A timeout is not thrown: dvmSocket stays null and a TIMEOUT process is returned
            // below.
            timeout = true;
        } catch (IOException ioe) {
            this.sessionLogger.error("Start process", "Failed to configure accepted socket with TCP_NODELAY", ioe);
            reason = new UAException ("Failed to configure incoming VM connection with TCP_NODELAY", ioe);
            invalid = true;
        }

        // For a failed accept or a failed socket option, any accepted socket is closed and the
        // recorded reason is thrown.
        if (invalid) {
            if (dvmSocket != null) {
                try {
                    dvmSocket.close();
                } catch (IOException ioe) {
                    // ignore
                }
                dvmSocket = null;
            }
            assert reason!= null;
            throw reason;
        }

        VmProcess vm = new VmProcess(this, dvmSocket);

        // The timed-out VmProcess has a null socket and is not stored.
        if (timeout) {
            vm.setState(VmState.TIMEOUT);

            return vm;
        }

        vm.setState(VmState.CONNECTED);
        // Only a connected VM is stored, and this happens before the accept loop starts.
        storeVMProcess(vm);

        // set async i/o on the server socket to accept new incoming connections.
        this.fglServerSocket.accept(this, new CompletionHandler<AsynchronousSocketChannel, VmSession>() {
            @Override
                            public void completed(AsynchronousSocketChannel dvmSocket, VmSession session) {
                // Each accepted socket goes to incomingVM before the next accept is registered
                // with this same handler. Connections are therefore taken one after another until
                // an accept fails.
                session.sessionLogger.debug("Socket", session, "Accepted incoming VM connection.");
                VmSession.this.incomingVM(dvmSocket);
                // Register again to receive other clients.
                VmSession.this.fglServerSocket.accept(session, this);
            }

            @Override
                            public void failed(Throwable exc, VmSession session) {
                // Closing the listening socket, as finished does, fails the pending accept with
                // AsynchronousCloseException. That case and ClosedChannelException are only
                // logged; any other failure closes the listening socket, ending the loop.
                if (exc instanceof AsynchronousCloseException) {
                    session.sessionLogger.vm("Socket", session, "VM Server socket closed.");
                } else if (exc instanceof ClosedChannelException) {
                    session.sessionLogger.error("Socket", "VM Server socket is already closed.");
                }  else {
                    session.sessionLogger.error("Socket", "Failed to accept incoming VM connection:", exc);

                    try {
                        VmSession.this.fglServerSocket.close();
                    } catch (IOException ioe) {
                        session.sessionLogger.error("Socket", session, "Failed to close VM server socket.", ioe);
                    }
                }
            }
        });

        return vm;
    }

    @Override
    public UAProcess getVMProcess(int id) {
        // Looks the VM up by its id among the processes stored through storeVMProcess.
        return this.vmProcesses.get(id);
    }

    @Override
    public String getUrlPrefix() {
        return this.urlPrefix;
    }

    /**
     * called when a VM has connected.
     */
    private void incomingVM(AsynchronousSocketChannel dvmSocket) {
        // The VM is queued first and stored afterwards, and put waits while the one slot is full.
        // If put is interrupted twice, the VM is neither queued nor stored.
        VmProcess vm = new VmProcess(this, dvmSocket);

        try {
            this.sessionLogger.debug("VMSession::incomingVM", this, "Storing VM for later poll");
            this.pendingUAProcesses.put(vm);
            this.sessionLogger.debug("VMSession::incomingVM", this, "VM Stored.");
        } catch (InterruptedException ie) {
            this.sessionLogger.error("incomingVM", this, "Received InterruptedExecption while storing VM Process (Retry).", ie);
            try {
                this.pendingUAProcesses.put(vm);
            // If we're interrupted again, we go out.
            } catch (InterruptedException ie2) {
                this.sessionLogger.error("incomingVM", this, "Received InterruptedExecption while storing VM Process (Second time).", ie2);
                return;
            }
        }

        storeVMProcess(vm);
    }

    @Override
    public UAProcess getNewTask(int timeout) {
        UAProcess rv = null;

        // A timeout of 0 checks the queue without waiting; any other value waits up to that many
        // seconds. The result is null when no VM arrives in time or the wait is interrupted.
        if (timeout == 0) {
            this.sessionLogger.debug("VMSession::getNewTask", this, "Call poll()");
            rv = this.pendingUAProcesses.poll();
            this.sessionLogger.debug("VMSession::getNewTask", this, "Returns ",(rv == null) ? "null" : "A UAProcess");
        } else {
            try {
                this.sessionLogger.debug("VMSession::getNewTask", this, "Call poll for ", timeout, " seconds.");
                rv = this.pendingUAProcesses.poll(timeout, TimeUnit.SECONDS);
                this.sessionLogger.debug("VMSession::getNewTask", this, "Returns ", (rv == null) ? "null" : "A UAProcess");
            } catch (InterruptedException ie) {
                this.sessionLogger.error("VMSession::getNewTask", this, "Received InterruptedExecption while polling for VM", ie);
                return null;
            }
        }

        return rv;
    }

    @Override
    protected void finished() {
        // Superclass cleanup runs first. Closing the listening socket then ends the accept loop.
        super.finished();

        try {
            this.fglServerSocket.close();
        } catch (IOException e) {
            this.sessionLogger.error("Socket", this, "Failed to close FGL server socket.", e);
        }

        // Try to delete the /private content directly from GRE
        String remoteReportUrlPrefix = this.config.getReportRemoteUrlPrefix();
        // The remote report server is contacted only when a non-empty prefix is configured.
        if (remoteReportUrlPrefix != null && remoteReportUrlPrefix.length() > 0) {
            URL proxyUrl = null;
            HttpURLConnection proxyRequest = null;

            try {
                proxyUrl = new URL(remoteReportUrlPrefix + "/private/" + this.id);
                proxyRequest = (HttpURLConnection) proxyUrl.openConnection();

                proxyRequest.setRequestMethod("DELETE");
                // getInputStream sends the request, and an error status raises an IOException that
                // the catch below logs. The loop discards only the bytes available without
                // blocking.
                BufferedInputStream is = new BufferedInputStream(proxyRequest.getInputStream());
                byte[] buffer = new byte[1024];
                while (is.available() > 0) {
                    is.read(buffer);
                }
            } catch (IOException ioe) {
                this.sessionLogger.error("Socket", "Exception caught while notifying GRE of the session termination:", ioe);
            } finally {
                // The connection is released in finally, whether or not the request succeeded.
                if (proxyRequest != null) {
                    proxyRequest.disconnect();
                }
            }
        }
    }

    @Override
    public OutputStream getPrivateOutputStream(String f) throws IOException {
        this.sessionLogger.debug("getPrivateOutputStream", this, new File(getPrivateDirectory(), f).toString());

        // FileOutputStream creates the file or truncates an existing one under the private
        // directory, and the caller must close it.
        return new FileOutputStream(new File(getPrivateDirectory(), f));
    }

}
