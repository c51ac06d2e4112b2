/*
 * Starts a new VmSession and its process, then hands the request to that process asynchronously.
 * go() stores the session through the session manager, starts the VM and checks that it reached
 * CONNECTED. A timeout or a UAException ends the request with an error message. On success it
 * records the session and VM on the request, adds the GBC URL and end-URL headers where they
 * apply, and starts the VM's receive handler under an AsyncContext.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.config.GBCConfig;
import com.torberex.gas.delegate.DelegateHelper;
import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.VmState;
import com.torberex.gas.uaproxy.vm.VmSession;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class handles the request of creating and starting a new DVM process.
 */
class RRequest extends StartRequest {

    public RRequest(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    public void go() {
        VmSession vmSession = null;
        UAProcess vm = null;

        try {
            vmSession = new VmSession(config, getUrlPrefix(), getStartupUrl(), request.getParameterMap());
            // The session returned by storeSession, not vmSession itself, becomes gasSession. The
            // logger and the request count then use that returned session.
            gasSession = sessionManager.storeSession(vmSession);
            initSessionLogger();
            gasSession.incomingRequest();

            vm = vmSession.start(httpEnvironment, delegateEnvironment);

            // Any state other than CONNECTED is answered as a connection timeout. The assertion
            // records TIMEOUT as the only other expected state.
            if (vm.getState() != VmState.CONNECTED) {
                assert (vm.getState() == VmState.TIMEOUT);
                UAMessage.error(response, "DVM Connection timed out");
                return;
            }
        } catch (UAException uae) {
            sessionLogger.error("R Request", request, "Failed to start VM", uae);
            UAMessage.error(response, "Failed to start VM.");
            return;
        } finally {
            // The delegate is closed once startup has been attempted, whether it succeeded, timed
            // out or failed, and before any headers below are written.
            DelegateHelper.close(request);
        }

        request.setAttribute("session", gasSession);
        request.setAttribute("vm", vm);

        String ua = request.getHeader("User-Agent");
        // Only a non-null User-Agent other than GDC, GMA, GMI and GGC counts as web. A missing
        // header therefore gets the GBC header.
        boolean isWeb = ua != null && !ua.equals("GDC") && !ua.equals("GMA") && !ua.equals("GMI") && !(ua.equals("GGC"));
        if (!isWeb) {
            GBCConfig gbcConfig = GBCConfig.lookupGBC(request);
            String gbcUrlPrefix = getUrlPrefix() + "/" + config.getServletName() + ((gbcConfig == null) ? "/ua/w/gbc" : gbcConfig.getUrl());
            response.addHeader("X-TorbeRex-GBC", gbcUrlPrefix);
        }
        if (config.getEndUrl() != null) {
            response.addHeader("X-TorbeRex-End-Url", config.getEndUrl().toString());
        }

        AsyncContext ctxt = request.startAsync();
        vm.setAsyncContext(ctxt);
        vm.getType().receiveHandler(vm).go();
    }
}
