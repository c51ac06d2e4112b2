package com.torberex.gas.uaproxy.request;

import com.torberex.gas.common.SendFile;
import com.torberex.gas.config.RootConfig;
import com.torberex.gas.uaproxy.UAMessage;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements the &#47;ua&#47;components[&#47;path] HTTP request handler.
 * 
 * <p>
 * The goal of this requests is to expose the GWC's JS, CSS and image files to a WEB browser.
 * You provide in the request the path to find the file relative to the GWC root directory. The
 * directories are defined by the WebComponent configuration parameter, separated by ';'.
 * </p>
 *
 */
class ComponentsRequest extends FileRequest {
    public ComponentsRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
    }


    @Override
    public void go() {
        final String componentPath = config.getWebComponentDirectory();
        final String[] paths = componentPath.split(";");
        String pathPrefix = "";
        File toServe = null;
        
        for (final String path : paths) {
            pathPrefix = path;
            if (! new File(path).isAbsolute()) {
                pathPrefix = new File(RootConfig.INSTANCE.getGarDirectory(), path).getPath();
            }
            toServe = getFile("components", pathPrefix);
            if (toServe != null) {
                break;
            }
        }
        if (toServe == null){
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            logger.error("File transfer", "Invalid /ua/components request format.");
            UAMessage.error(response, "Invalid /ua/components request format.");
            return;
        }
        SendFile.sendFile(toServe, request, response);
    }
}
