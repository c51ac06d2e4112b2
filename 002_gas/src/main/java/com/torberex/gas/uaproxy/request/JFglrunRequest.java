/*
 * Starts an in-process program for a new session. It loads and instantiates the configured program
 * and wraps the instance in a JFglrunSession, which it stores with the session manager. It then
 * creates the session's first process, attaches the request's async context to it and sends the
 * connection string.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.delegate.DelegateHelper;
import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.jfglrun.JFglrunProcess;
import com.torberex.gas.uaproxy.jfglrun.JFglrunSession;
import com.torberex.jfglrun.PCodeException;
import com.torberex.jfglrun.Program;
import com.torberex.jfglrun.ProgramInstance;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class implements the JFglrun start request handler.
 * 
 *
 */
class JFglrunRequest extends StartRequest {
    public JFglrunRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
    }

    
    /**
     * Loads the program from configuration before asking it for an instance; a null result from
     * newInstance is passed straight back to the caller.
     */
    @SuppressWarnings("resource")
    private static ProgramInstance createNewInstance(final Program prg) throws PCodeException, IOException {
        prg.loadFromConfig();
        final ProgramInstance app = prg.newInstance();

        if (app == null) {
            return null;
        }
        return app;
    }


    @Override
    public void go() {
        try {
            final ProgramInstance app = createNewInstance(config.getJFglrunProgram());

            // A null instance raises UAException, which the generic catch below handles like any
            // other failure.
            if (app == null) {
                throw new UAException("Cannot load " + config.getServletName());
            }
            gasSession = new JFglrunSession(app, config, getUrlPrefix(), getStartupUrl(), request.getParameterMap());
            // The session is stored before initSessionLogger runs and before the process is
            // created.
            sessionManager.storeSession(gasSession);
            initSessionLogger();
            final JFglrunProcess proc = ((JFglrunSession) gasSession).createNew();

            request.setAttribute("session", gasSession);
            request.setAttribute("vm", proc);
            // startAsync keeps the response open after go() returns, and the process holds that
            // context.
            proc.setAsyncContext(request.startAsync());
            proc.sendConnectionString();
        } catch (final PCodeException e) {
            proxyLogger.error("JFglrun Request", request, "Failed to start JFglrun", e);
            UAMessage.error(response, "Failed to start JFglrun.");
            return;
        } catch (final Exception uae) {
            proxyLogger.error("JFglrun Request", request, "Failed to start JFglrun", uae);
            UAMessage.error(response, "Failed to start JFglrun.");
            return;
        } finally {
            DelegateHelper.close(request);
        }
    }
}
