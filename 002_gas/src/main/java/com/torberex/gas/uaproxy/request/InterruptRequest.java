package com.torberex.gas.uaproxy.request;

import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.UAProcess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to handle the interrupt request: the interrupt event is
 * sent to the VM process identified by the appId parameter.
 *
 */
class InterruptRequest extends ApplicationRequest {
    public InterruptRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
        requestType = RequestType.INTERRUPT;
    }

    @Override
    public void go() {
        if (! prepareRequest()) {
            return;
        }
        vm.sendEvent("interrupt\n");
        response.setStatus(HttpServletResponse.SC_OK);
        final UAMessage answer = new UAMessage(null, response);

        final UAProcess newtask = gasSession.getNewTask(0);
        if (newtask != null) {
            answer.newTask(newtask.getId());
        }
    }
}
