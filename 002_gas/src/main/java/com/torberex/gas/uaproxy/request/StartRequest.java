/*
 * Gathers the per-request values that a newly started DVM receives as environment variables, and
 * records the URL that started the session. The constructor fills httpEnvironment from the servlet
 * request, builds the startup URL, and takes delegateEnvironment from DelegateHelper. Subclasses
 * read both maps, and getStartupUrl returns the URL.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.delegate.DelegateHelper;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class StartRequest extends SessionRequest {
    protected final HashMap<String, String> httpEnvironment = new HashMap<>();
    protected final HashMap<String, String> delegateEnvironment;
    private final String startupUrl;

    public StartRequest(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);

        // Set HTTP Environment Variables
        if (request.getRemoteAddr() != null) {
            // Each variable is added only when the container reports a value, so missing request
            // data leaves the key out of the map.
            httpEnvironment.put("FGL_WEBSERVER_REMOTE_ADDR", request.getRemoteAddr());
        }
        if (request.getRemoteHost() != null) {
            httpEnvironment.put("FGL_WEBSERVER_HTTP_HOST", request.getRemoteHost() + ":" + request.getRemotePort());
        }
        if (request.getHeader("User-Agent") != null) {
            httpEnvironment.put("FGL_WEBSERVER_HTTP_USER_AGENT", request.getHeader("User-Agent"));
        }
        if (request.getRemoteUser() != null) {
            httpEnvironment.put("FGL_WEBSERVER_REMOTE_USER", request.getRemoteUser());
        }
        if (request.getServerName() != null) {
            httpEnvironment.put("FGL_WEBSERVER_SERVER_NAME", request.getServerName());
        }
        if (request.isSecure()) {
            httpEnvironment.put("HTTPS", "on");
        }
        // Example: servlet path "/ua", path info "/r/app" and query "a=1" give the URL prefix
        // followed by "/ua/r/app?a=1".
        String surl = getUrlPrefix() + request.getServletPath() + request.getPathInfo();
        if (request.getQueryString() != null) {
            surl += "?" + request.getQueryString();
        }
        startupUrl = surl;

        // get environment variables forwarded by the Web Server delegate.
        delegateEnvironment = DelegateHelper.getEnvironment(request);
    }

    public String getStartupUrl() {
        return startupUrl;
    }
}
