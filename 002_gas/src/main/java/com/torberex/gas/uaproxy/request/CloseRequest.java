package com.torberex.gas.uaproxy.request;

import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.vm.VmProcess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to process the close request.
 * 
 * <p>
 * When an application identifier is given, the close event is sent to that VM process only.
 * Otherwise the close event is sent to all VM processes of the session.
 * </p>
 * 
 *
 */
class CloseRequest extends ApplicationRequest {
    public CloseRequest(final HttpServletRequest request, final HttpServletResponse response) {
        super(request, response);
        requestType = RequestType.CLOSE;
    }


    @Override
    public void go() {
        if (! prepareRequest()) {
            return;
        }
        if (this.vm != null) {
            this.vm.sendEvent("close\n");
        } else {
            // Close the complete session, by sending the close application event to all VMs.
            for (final VmProcess vm : gasSession.getVMProcesses().toArray(
                    new VmProcess[gasSession.getVMProcesses().size()])) {
                vm.sendEvent("close\n");
            }
        }
        response.setStatus(HttpServletResponse.SC_OK);
        final UAMessage answer = new UAMessage(null, response);

        final UAProcess newtask = gasSession.getNewTask(0);
        if (newtask != null) {
            answer.newTask(newtask.getId());
        }
    }
}
