/*
 * Host stand-in (see the README): the natives of the embedded runtime (the library
 * com_torberex_gma_vm_FglRun, an engine that can't be had). main runs the program with the
 * runtime stand-in (standin.runtime.Dvm): it connects to FGLSERVER (abstractunix://name, a local
 * socket of LocalSockets) and plays the runtime's part until the program ends, writing an error
 * that stops it to the log folder's stderr.log; stop ends it. The
 * stand-in has no debugger: the debugger calls are only logged.
 */
package standin.host;

import com.torberex.gma.vm.FglRun;
import com.torberex.jfglrun.State;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import standin.runtime.Dvm;

@Implements(FglRun.class)
public class ShadowFglRun extends ShadowService {

    private static final Set<SocketChannel> RUNNING = new CopyOnWriteArraySet<>();

    @Implementation
    protected static int main(String fglDir, String vmLogsDir, String appPath, String appName, List<String> appParameters,
            List<String> environment) {
        String server = null;
        for (String variable : environment) {
            if (variable.startsWith("FGLSERVER=")) {
                server = variable.substring("FGLSERVER=".length()).replace("abstractunix://", "");
            }
        }
        if (server == null) {
            System.err.println("[fglrun] FGLSERVER is not set");
            return 1;
        }
        String error;
        try {
            if (run(server, appPath, appName, null) != State.Error) {
                return 0;
            }
            error = appName + ": the program stopped on an error";
        } catch (Exception e) {
            error = appName + " failed: " + e;
        }
        // as the runtime does, its errors go to the log folder's stderr.log
        System.err.println("[fglrun] " + error);
        try {
            Files.write(new File(vmLogsDir, FglRun.STDERR).toPath(), (error + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("[fglrun] " + vmLogsDir + ": " + e);
        }
        return 1;
    }

    private static State run(final String server, final String directory, String module, String procIdParent) throws Exception {
        SocketChannel channel = LocalSockets.connect(server);
        RUNNING.add(channel);
        try {
            return Dvm.run(LocalSockets.inputOf(channel), LocalSockets.outputOf(channel), directory, module, procIdParent,
                    (childModule, parent) -> run(server, directory, childModule, parent));
        } finally {
            RUNNING.remove(channel);
            channel.close();
        }
    }

    @Implementation
    protected static void stop() {
        for (SocketChannel channel : RUNNING) {
            try {
                channel.close();
            } catch (IOException e) {
                System.err.println("[fglrun] stop: " + e);
            }
        }
    }

    @Implementation
    protected static void attachDebugger() {
        System.err.println("[fglrun] attachDebugger: the runtime stand-in has no debugger");
    }

    @Implementation
    protected static void detachDebugger() {
        System.err.println("[fglrun] detachDebugger: the runtime stand-in has no debugger");
    }

    @Implementation
    protected static void interruptDebugger() {
        System.err.println("[fglrun] interruptDebugger: the runtime stand-in has no debugger");
    }
}
