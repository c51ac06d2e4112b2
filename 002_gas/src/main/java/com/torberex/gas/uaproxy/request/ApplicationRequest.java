/*
 * Resolves the appId request parameter of an already prepared session request into one of the
 * session's VM processes. It stores the raw string, its integer value and the process in fields
 * that subclasses read in go() once prepareRequest() has returned true. Each failure answers 400
 * with an error message and returns false.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.UAProcess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This abstract class is used to identify a subset of request types that can access to an application in the GAS server.
 *
 */
abstract class ApplicationRequest extends SessionRequest {
    /**
     * Raw appId parameter; it stays null only for a close request that omits it.
     */
    protected String appId = null;
    protected int iAppId = 0;
    protected UAProcess vm = null;
    
    public ApplicationRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
    }
    
    
    /**
     * The superclass session checks run first; a false result there means the response has already
     * been handled.
     */
    @Override
    public boolean prepareRequest() {
        if (! super.prepareRequest()) {
            return false;
        }
        appId = request.getParameter("appId");
        
        // The close request does not define an application.
        if (appId == null) {
            // Close is the only type allowed to omit appId; vm stays null, which the close handler
            // treats as every VM of the session.
            if (requestType == RequestType.CLOSE) {
                vm = null;
                return true;
            }
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            sessionLogger.error("Application request", request,
                                "Invalid request - missing application identifier.");
            UAMessage.error(response, "Invalid request - missing application identifier.");
            return false;
        }
        try {
            iAppId = Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            sessionLogger.error("Application request", request, "Invalid request - bad application identifier.");
            UAMessage.error(response, "Invalid request - bad application identifier.");
            return false;
        }
        // A well-formed but unknown number, such as "7" with no process 7 in this session, gets
        // the same answer as an unparsable one such as "abc".
        vm = gasSession.getVMProcess(iAppId);
        if (vm == null) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            sessionLogger.error("Application request", request, "Invalid request - bad application identifier.");
            UAMessage.error(response, "Invalid request - bad application identifier.");
            return false;
        }
        return true;
    }
}
