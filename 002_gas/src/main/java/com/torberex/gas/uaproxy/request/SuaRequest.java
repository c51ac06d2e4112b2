/*
 * Handles session requests for a running DVM. A GET returns the bootstrap page. A POST with a
 * pageId either replays the previous answer, is refused as out of sequence, or is forwarded to the
 * DVM. A forwarded request switches to asynchronous mode and schedules a REQUEST_RESULT timeout,
 * kept as the request attribute "requestResultTask". It then writes through the VM type's write
 * handler and starts receiving the VM's reply.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.config.GBCConfig;
import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.UAProxy;
import com.torberex.gas.uaproxy.VmState;

import java.io.IOException;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class SuaRequest extends ApplicationRequest {

    public SuaRequest(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
    }

    @Override
    public void go() {
        if (!prepareRequest()) {
            return;
        }

        if (this.request.getMethod().equals("GET")) {
            BootstrapRequest.sendBootstrap(this, this.request, this.response);
            return;
        }

        // A missing parameter also ends up as -1, because Integer.parseInt throws
        // NumberFormatException on null as well as on non-numeric text.
        String pageId = this.request.getParameter("pageId");
        int iPageId;
        try {
            iPageId = Integer.parseInt(pageId);
        } catch (NumberFormatException nfe) {
            iPageId = -1;
        }
        if (pageId == null || iPageId == -1) {
            this.response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            this.sessionLogger.error("SUA Request", this.request,
                            "Invalid /ua/sua request - Missing page identifier.");
            UAMessage.error(this.response, "Invalid /ua/sua request - Missing page identifier.");
            return;
        }

        // The previous page was re-sent: answer again with the retransmission buffer.
        if (iPageId == this.vm.getPageId() - 1) {
            int newTask;
            this.response.setStatus(HttpServletResponse.SC_OK);
            UAMessage answer = new UAMessage(null, this.response);
            // Example: with the VM at page 5, a request for page 4 lands here and gets the stored
            // buffer again. It also gets the stored new-task id, unless that id is -1.
            if ((newTask = this.vm.getRetransmissionNewTask()) != -1) {
                answer.newTask(newTask);
            }
            answer.setContentType("text/plain");

            try {
                // If the replay cannot be written, the VM is moved to the ERROR state rather than
                // the failure being reported to the client.
                this.response.getOutputStream().write(this.vm.getRetransmissionBuffer().toByteArray());
            } catch (IOException ioe) {
                this.sessionLogger.error("SUA Request", this.request, "Failed to write HTTP answer.", ioe);
                this.vm.setState(VmState.ERROR);
            }

            return;
        }

        // With the VM at page 5, only 4 and 5 pass the checks above, so 3 or 6 end here. The
        // answer still uses status 200 and carries the error in its message body.
        if (iPageId < this.vm.getPageId() - 1 || iPageId > this.vm.getPageId()) {
            this.response.setStatus(HttpServletResponse.SC_OK);
            this.sessionLogger.error("SUA Request", this.request,
                            "Invalid /ua/sua request - Out of sequence request.");
            this.sessionLogger.debug("SUA Request", this.request,
                            String.format("Expecting %d, got %d", this.vm.getPageId(), iPageId));
            UAMessage.error(this.response, "Invalid /ua/sua request - Out of sequence request.");
            return;
        }

        // The extra headers go only on page 1 of a request whose iAppId is non-zero.
        if (this.iAppId != 0 && iPageId == 1) // if pageId = 1 this is SUA
        {
            // Send Webcomponent gbc path
            String ua = this.request.getHeader("User-Agent");
            // Any User-Agent other than the four listed values counts as web. A missing header
            // counts as non-web, so such clients also get the GBC header. Example: without a GBC
            // config, a "GDC" client gets the URL prefix, "/", the servlet name and "/ua/w/gbc".
            boolean isWeb = ua != null && !ua.equals("GDC") && !ua.equals("GMA") && !ua.equals("GMI")
                            && !ua.equals("GGC");
            if (!isWeb) {
                GBCConfig gbcConfig = GBCConfig.lookupGBC(this.request);
                String gbcUrlPrefix = getUrlPrefix() + "/" + this.config.getServletName()
                                + ((gbcConfig == null) ? "/ua/w/gbc" : gbcConfig.getUrl());
                this.response.addHeader("X-TorbeRex-GBC", gbcUrlPrefix);
            }

            if (this.config.getEndUrl() != null) {
                this.response.addHeader("X-TorbeRex-End-Url", this.config.getEndUrl().toString());
            }
        }

        // Switch the request to asynchronous mode.
        final AsyncContext ctxt = this.request.startAsync();
        // Schedule a REQUEST_RESULT timeout task.
        this.request.setAttribute("requestResultTask", UAProxy.scheduleTask(new Runnable() {
            @Override
                            public void run() {

                // Runs after the configured REQUEST_RESULT timeout and ends the pending receive
                // through vmReceiveComplete with a null payload.
                SuaRequest.this.sessionLogger.error("SUA Request", SuaRequest.this.request,
                                "REQUEST_RESULT timeout expired.");
                SuaRequest.this.vm.vmReceiveComplete(null, false);
            }
        }, this.config.getRequestResultTimeout()));

        // send SUA request response data to DVM
        try {
            // When setAsyncContext returns true, go stops here: nothing is written to the DVM and
            // this request starts no receive.
            if (this.vm.setAsyncContext(ctxt)) {
                return;
            }
            // The VM type supplies the handler that writes this request's data on the DVM channel;
            // a UAException from it means the write failed.
            this.vm.getType().writeHandler(this.vm).go();
        } catch (UAException uae) {
            this.response.setStatus(HttpServletResponse.SC_OK);
            this.sessionLogger.error("SUA Request", this.request, "Failed to send data to DVM.", uae);
            UAMessage.error(this.response, "Failed to write on VM Socket.");
            // startAsync has already run, so the context must be completed here. Without that, the
            // response would stay open until the container's async timeout.
            ctxt.complete();
            return;
        }

        // wait for the REQUEST_RESULT
        this.vm.vmReceiveData();
    }

}
