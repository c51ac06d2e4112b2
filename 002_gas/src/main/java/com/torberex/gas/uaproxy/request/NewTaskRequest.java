/*
 * Answers a new-task request on an existing session: once prepareRequest succeeds it replies 200
 * and, if getNewTask yields a process within the configured DVM-available timeout, writes that
 * process's id into the message.
 */
package com.torberex.gas.uaproxy.request;

import com.torberex.gas.uaproxy.UAMessage;
import com.torberex.gas.uaproxy.UAProcess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class NewTaskRequest extends SessionRequest {

  public NewTaskRequest(HttpServletRequest request, HttpServletResponse response) {
    super(request, response);
    requestType = RequestType.NEWTASK;
  }

  public void go() {

    if (!prepareRequest()) {
      return;
    }

    UAMessage msg = new UAMessage(null, response);

    response.setStatus(200);
    UAProcess vm = gasSession.getNewTask(config.getDvmAvailableTimeout());
    if (vm != null) {
      msg.newTask(vm.getId());
    }
  }
}
