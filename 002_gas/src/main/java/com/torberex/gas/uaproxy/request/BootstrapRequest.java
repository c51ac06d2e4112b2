/*
 * Builds the HTML bootstrap page that starts the web client. It loads a template from the
 * configured GBC bootstrap file or from the web application's bundled copy. It then fills a
 * property set with URLs and session data taken from the request and configuration, expands the
 * template through ResourceResolver, and writes the result as UTF-8 HTML. sendBootstrap is static
 * and takes the session request as an argument, so callers other than this class can use it; go()
 * only delegates to it.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.common.ProductInformation;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.config.GBCConfig;
import com.torberex.gas.config.ResourceExpansion;
import com.torberex.gas.config.ResourceResolver;
import com.torberex.gas.delegate.DelegateHelper;
import com.torberex.gas.logger.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to implement the bootstrap dispatch request on
 * the /ua/something and GBC/ pages.
 *
 */
class BootstrapRequest extends SessionRequest {
    public BootstrapRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
    }


    public static void sendBootstrap(final SessionRequest sessionRequest,
                             final HttpServletRequest request,
                             final HttpServletResponse response) {
        InputStream in;

        DelegateHelper.close(request);
        
        String template = null;
        final Logger logger = (Logger) request.getAttribute("logger");
        final Configuration config = sessionRequest.getConfig();
        final GBCConfig gbcConfig = GBCConfig.lookupGBC(request);
        boolean bootstrapOk = true;
        final StringBuilder out = new StringBuilder();
        // A missing bootstrap file makes the FileInputStream constructor throw, while a missing
        // bundled resource yields null; both cases end with bootstrapOk false.
        try {
            if (gbcConfig != null) {
                in = new FileInputStream(gbcConfig.getBootstrap());
            } else {
                in = request.getServletContext().getResourceAsStream("/WEB-INF/gbc/bootstrap.html");
            }
            // The try-with-resources closes the stream even when reading fails; a null resource is
            // allowed there and is simply not closed.
            try (InputStream is = in) {
                if (in == null) {
                    bootstrapOk = false;
                } else {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                        String line = br.readLine();

                        while (line != null) {
                            // Lines are re-joined with "\n", so any original line endings become
                            // "\n" and the template always ends with a newline.
                            out.append(line + "\n");
                            line = br.readLine();
                        }
                        template = out.toString();
                    }
                }
            }
        } catch (final IOException ioe) {
            bootstrapOk = false;
        }
        // On failure the client gets a 404 plain-text message and no template expansion takes
        // place.
        if (!bootstrapOk) {
            logger.error("Bootstrap request", request, "Failed to load bootstrap.html file.");
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            try {
                response.getWriter().println("Failed to load bootstrap.html");
            } catch (final IOException ioe) {
                logger.error("Bootstrap request", request, "Failed to write HTTP answer: ", ioe);
            }
            return;
        }
        // With URL prefix "/gas", servlet name "app" and no GBC configuration, the prefix becomes
        // "/gas/app/ua/w/gbc"; with a configuration, its own URL is appended instead.
        final String gbcUrlPrefix = sessionRequest.getUrlPrefix() + "/" + config.getServletName() +
                                    (gbcConfig == null ? "/ua/w/gbc" : gbcConfig.getUrl());
        String startupUrl = sessionRequest.getUrlPrefix() + request.getServletPath() + request.getPathInfo();
        
        if (request.getQueryString() != null) {
            startupUrl += "?" + request.getQueryString();
        }
        final Properties p = new Properties();

        p.setProperty("gbc.uri", gbcUrlPrefix);
        p.setProperty("gwc-js.uri", gbcUrlPrefix);
        // Drops the first three characters of the path info, so "/ua/r/demo" gives "/r/demo"; the
        // path info must be at least three characters long or substring throws.
        p.setProperty("short.session.name", request.getPathInfo().substring("/ua".length()));
        p.setProperty("connector.uri", String.format("%s/%s", config.getConnectorUri(), config.getServletName()));
        p.setProperty("gwc-js.debug", "");
        p.setProperty("application.start.uri", startupUrl);
        p.setProperty("reloadOnRestart", config.hasDelegation() ? "true" : "false");
        p.setProperty("server.version", ProductInformation.getVersion());
        if (request.getQueryString() != null) {
            p.setProperty("application.querystring", request.getQueryString());
        } else {
            p.setProperty("application.querystring", "");
        }
        // Only SUA requests carry a session and application identity into the page; every other
        // type gets an empty session id and app id "0".
        if (RequestType.get(request) == RequestType.SUA) {
            p.setProperty("session.id", sessionRequest.sessionId);
            p.setProperty("app.id", request.getParameter("appId"));
        } else {
            p.setProperty("session.id", "");
            p.setProperty("app.id", "0");
        }
        final ResourceResolver resolver = new ResourceResolver(p);
        final ResourceExpansion bootstrap = resolver.expand(template);

        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/html;charset=UTF-8");
        try {
            response.getWriter().print(bootstrap.getOutput());
        } catch (final IOException ioe) {
            logger.error("Bootstrap request", request, "Failed to write HTTP answer: ", ioe);
        }
    }

    @Override
    public void go() {
        sendBootstrap(this, request, response);
    }
}
