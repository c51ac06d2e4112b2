/*
 * Waits for the DVM's next output without sending it any data. Once prepareRequest succeeds, the
 * request goes asynchronous and a REQUEST_RESULT timeout task is stored as "requestResultTask".
 * Receiving then starts unless setAsyncContext returns true.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.uaproxy.UAProxy;

import javax.servlet.AsyncContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class WaitRequest extends ApplicationRequest {

    public WaitRequest(HttpServletRequest request, HttpServletResponse response) {
        super(request, response);
        // The request type is replaced with NEWTASK once the superclass constructor has run.
        this.requestType = RequestType.NEWTASK;
    }

    @Override
    public void go() {
        if (!prepareRequest()) {
            return;
        }

        // Switch the request to asynchronous mode.
        final AsyncContext ctxt = this.request.startAsync();
        // Schedule a timeout task
        this.request.setAttribute("requestResultTask", UAProxy.scheduleTask(new Runnable() {
            @Override
                            public void run() {
                WaitRequest.this.sessionLogger.error("SUA Request", WaitRequest.this.request,
                                "REQUEST_RESULT timeout expired.");
                WaitRequest.this.vm.vmReceiveComplete(null, false);
            }
        }, this.config.getRequestResultTimeout()));

        // Same early exit as in a SUA request: true means this call starts no receive.
        if (this.vm.setAsyncContext(ctxt)) {
            return;
        }

        this.vm.vmReceiveData();
    }

}
