package com.torberex.gas.uaproxy.request;

import com.torberex.gas.common.FileUtils;
import com.torberex.gas.common.SendFile;
import com.torberex.gas.config.GBCConfig;
import com.torberex.gas.uaproxy.UAMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements the &#47;ua&#47;aw HTTP request handler.
 * 
 * <p>
 * The goal of this requests is to expose the GBC's JS, CSS and image files to a WEB browser.
 * You provide in the request the path to find the file relative to the GBC root directory.
 * </p>
 *
 */
class AWRequest extends FileRequest {
    public AWRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
    }


    @Override
    public void go() {
        final String requestPath = request.getPathInfo();
        final String[] parts = requestPath.split("/");
        
        if (parts.length < 4) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            logger.error("GBC", request, "Invalid /ua/aw request format.");
            UAMessage.error(response, "Invalid /ua/aw request format.");
            return;
        }
        // The GBC config name is always '(app-gbc)'.
        final String gbcName = "(app-gbc)";
        File path = null;
        
        for (int i = 3; i < parts.length; i++) {
            path = path == null ? new File(parts[i]) : new File(path, parts[i]);
        }
        
        final GBCConfig gbcConfig = config.getGbcConfig(gbcName);
        
        if (gbcConfig == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            logger.error("GBC", request, "File not found ", path.getPath());
            UAMessage.error(response, "GBC file not found " + path.getPath());
            return;
        }
        File filePath = FileUtils.asFile(gbcConfig.getDirectory().toString(), "gbc", path.toString());
        if (! isInside(new File(gbcConfig.getDirectory().toString()), filePath)) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            logger.error("GBC", request, "File not found ", path.getPath());
            UAMessage.error(response, "GBC file not found " + path.getPath());
            return;
        }
        SendFile.sendFile(filePath, request, response);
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
