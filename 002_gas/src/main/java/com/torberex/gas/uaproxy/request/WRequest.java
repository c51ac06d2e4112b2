/*
 * Serves static GBC front-end files for /ua/w requests. The path info names a GBC and a resource
 * path, and the resource path is rebuilt segment by segment, refusing any ".." segment. The file
 * is sent from the configured GBC directory or, when no such configuration exists, from the web
 * application's /WEB-INF/gbc resources.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.common.SendFile;
import com.torberex.gas.config.GBCConfig;
import com.torberex.gas.logger.Logger;
import com.torberex.gas.uaproxy.UAMessage;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// A w request.
class WRequest extends FileRequest {

    public WRequest(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void go() {
        // Remove context path (ua) & servlet path (w)
        String requestPath = this.request.getPathInfo();
        // Example: path info "/w/mygbc/js/app.js" splits into "", "w", "mygbc", "js", "app.js",
        // giving GBC name "mygbc" and resource path js/app.js. Fewer than four parts means no
        // resource follows the name.
        String[] parts = requestPath.split("/");

        // Expecting a GBC name followed by a resource path
        if (parts.length < 4) {
            this.response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            this.logger.error("GBC", this.request, "Invalid /ua/w request format.");
            UAMessage.error(this.response, "Invalid /ua/w request format.");
            return;
        }
        String gbcName = parts[2];
        File path = null;
        for (int i = 3; i < parts.length; ++i) {
            // Any segment with a ".." part refuses the whole request with 400 before a path is
            // built.
            if (isParentReference(parts[i])) {
                this.response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                this.logger.error("GBC", this.request, "Invalid /ua/w request format.");
                UAMessage.error(this.response, "Invalid /ua/w request format.");
                return;
            }
            path = (path == null) ? new File(parts[i]) : new File(path, parts[i]);
        }

        // Debug output goes to the logger stored in the "logger" request attribute, not to
        // this.logger, which reports the errors above.
        Logger logger = (Logger) this.request.getAttribute("logger");
        GBCConfig gbcConfig = this.config.getGbcConfig(gbcName);
        if (gbcConfig != null) {
            logger.debug("GBC Config found", ", directory=", gbcConfig.getDirectory(), ", path=", path.toString());
            SendFile.sendFile(new File(gbcConfig.getDirectory(), path.toString()), this.request, this.response);
        } else {
            logger.debug("No GBC Config found", ", resource=/WEB-INF/gbc/" + path.toString());
            // File.toString uses the platform separator, so backslashes are turned into slashes to
            // form a resource path.
            SendFile.sendResource("/WEB-INF/gbc/" + path.toString().replace('\\', '/'), this.request, this.response);
        }
    }

    /**
     * Splits on both slash and backslash, so a segment such as a\..\b counts as a parent reference
     * even though the outer split cut only on slashes.
     */
    private static boolean isParentReference(String segment) {
        for (String s : segment.split("[/\\\\]")) {
            if (s.equals("..")) {
                return true;
            }
        }
        return false;
    }

}
