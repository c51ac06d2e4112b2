/*
 * Serves a file from the session's private directory, with a lock step. A request carrying the
 * lock header only registers a lock for the path. A later plain request sends the file, using the
 * path the lock returns in place of the requested one, and then releases the lock.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.common.SendFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements the &#47;ua/ft request.
 *
 */
class FtRequest extends SessionRequest {
    public FtRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
        requestType = RequestType.FT;
    }


    @Override
    public void go() {
        if (! prepareRequest()) {
            return;
        }
        // Starting from "." gives a relative path such as "./dir/f.txt"; with no segments from
        // index 3 on it stays "." and resolves to the private directory itself.
        File path = new File(".");
        for (int i = 3; i < parts.length; i++) {
            path = new File(path, parts[i]);
        }
        String filePath = path.toString();
        
        if (! isInside(new File(gasSession.getPrivateDirectory().toString()),
                       new File(gasSession.getPrivateDirectory(), filePath))) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            sessionLogger.error("File transfer", request, "Invalid path: ", request.getPathInfo());
            return;
        }
        if (request.getHeader("X-TorbeRex-LockFile") != null) {
            // A lock request answers 204 with no body when the lock is added, and 404 when
            // addFTLock refuses it.
            if (! gasSession.addFTLock(filePath)) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                sessionLogger.error("File transfer", request, "Failed to lock file: ", filePath);
                return;
            }
            response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            return;
        }
        final String filePath_org = filePath;
        
        // Search for a lock on this path.
        final String filePath_lock = gasSession.getFTLock(filePath);
        if (filePath_lock != null) {
            filePath = filePath_lock;
        }
        SendFile.sendFile(new File(gasSession.getPrivateDirectory(), filePath), request, response);
        // The lock is removed under the original path, after the file has been sent.
        gasSession.removeFTLock(filePath_org);
    }

    private static boolean isInside(final File base, final File file) {
        try {
            final Path basePath = base.getCanonicalFile().toPath();
            return file.getCanonicalFile().toPath().startsWith(basePath);
        } catch (final IOException ioe) {
            return false;
        }
    }
}
