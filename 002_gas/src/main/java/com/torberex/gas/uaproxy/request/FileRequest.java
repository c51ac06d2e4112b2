/*
 * Base class for handlers that serve static files. The constructor takes the HTTP session, logger
 * and configuration from request attributes, which must be set before construction. getFile maps
 * the path info after a selector onto a directory and refuses paths that escape it or do not
 * exist. sendFile turns a null result into a 400 answer and otherwise streams the file.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.common.SendFile;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.UAMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

abstract class FileRequest extends UARequest {
    protected final HttpSession httpSession;
    protected final Logger logger;
    protected final Configuration config;
    
    
    public FileRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
        httpSession = (HttpSession) request.getAttribute("httpSession");
        logger = (Logger) request.getAttribute("logger");
        config = (Configuration) request.getAttribute("config");
    }


    protected File getFile(final String selector, final String pathPrefix) {
        final String requestPath = request.getPathInfo();
        // Splitting a path info that starts with '/' gives an empty first element, hence the
        // offset of one. For "/i/img/a.png" and selector "i", parts is ["", "i", "img", "a.png"]
        // and the file path becomes "img/a.png".
        final String[] parts = requestPath.split("/");
        final String[] selectorParts = selector.split("/");
        boolean valid = true;
        final int minPartLen = 1 + selectorParts.length;    // The initial '/'
        
        // At least one segment must follow the selector, which also guarantees that path is
        // non-null below.
        if (parts.length <= minPartLen) {
            valid = false;
        }
        for (int i = 0; valid && i < selectorParts.length; i++) {
            if (! parts[i + 1].equals(selectorParts[i])) {
                valid = false;
            }
        }
        if (! valid) {
            return null;
        }
        File path = null;
        
        for (int i = 1 + selectorParts.length; i < parts.length; i++) {
            path = path == null ? new File(parts[i]) : new File(path, parts[i]);
        }
        final File toServe = new File(pathPrefix, path.toString());
        
        if (! isInside(new File(pathPrefix), toServe)) {
            return null;
        }
        if (! toServe.exists()) {
            return null;
        }
        return toServe;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Path.startsWith
     * compares whole name elements, so "/base2/x" is not inside "/base". Any IOException counts as
     * outside.
     */
    private static boolean isInside(final File base, final File file) {
        try {
            final Path basePath = base.getCanonicalFile().toPath();
            return file.getCanonicalFile().toPath().startsWith(basePath);
        } catch (final IOException ioe) {
            return false;
        }
    }
    
    
    protected void sendFile(final String selector, final String pathPrefix) {
        final File toServe = getFile(selector, pathPrefix);
        
        if (toServe == null) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            logger.error("File transfer","Invalid /ua/", selector, " request format.", selector);
            UAMessage.error(response, String.format("Invalid /ua/%s request format.", selector));
            return;
        }
        SendFile.sendFile(toServe, request, response);
    }
}
