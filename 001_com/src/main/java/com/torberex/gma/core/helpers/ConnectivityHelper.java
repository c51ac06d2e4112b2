package com.torberex.gma.core.helpers;

import com.torberex.gma.monitor.ConnectivityService;
import com.torberex.gma.vm.server.RemoteFglServer;

/**
 * The state of the connectivity service.
 */
public final class ConnectivityHelper {

    private ConnectivityHelper() {
    }

    /** Whether the service listens for remote runtimes. */
    public static boolean isRemoteFglServerRunning() {
        ConnectivityService service = ConnectivityService.getInstance();
        RemoteFglServer server = service == null ? null : service.getRemoteFglServer();
        return server != null && server.getServerSocket() != null && server.getServerSocket().isBound()
                && !server.getServerSocket().isClosed();
    }
}
